package com.teldaza.hxb.mobile.ui

import java.io.Serializable

/**
 * What the call screen is asked to dial. Serializable, as it travels in the "CALL_POJO" extra and
 * the "call" navigation argument.
 */
sealed class Call : Serializable

/** One terminal, by its number. */
data class P2PSingleCall(val number: String) : Call()

/** Several terminals invited together. */
data class P2PMultiCall(val inviteNumbers: List<String>) : Call()

/** A group (meeting) number that the server expands. */
data class GroupCall(val groupNumber: String) : Call()

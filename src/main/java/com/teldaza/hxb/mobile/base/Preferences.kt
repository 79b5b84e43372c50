package com.teldaza.hxb.mobile.base

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.teldaza.hxb.mobile.Appli

/**
 * The one preferences file of the app; the login writes login_token, login_phone_number and
 * login_user_id here.
 */
fun Context.sharedPreferences(): SharedPreferences =
    getSharedPreferences("hxb_mobile", Context.MODE_PRIVATE)

fun Fragment.sharedPreferences(): SharedPreferences = requireContext().sharedPreferences()

@JvmName("sharedPreferencesOf")
fun sharedPreferences(fragment: Fragment): SharedPreferences = fragment.sharedPreferences()

/** The user id the server answered at login, or "" when nobody is logged in. */
fun getLoginUserId(context: Context): String =
    context.sharedPreferences().getString("login_user_id", null) ?: ""

fun getString(@StringRes id: Int): String = Appli.getContext().getString(id)

package com.teldaza.hxb.mobile.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/** A list row; as a LayoutContainer its views can be reached through the synthetic properties. */
class ItemHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

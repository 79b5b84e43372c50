// Views of layout item_invite, as the kotlin-android-extensions plugin generates them for a
// LayoutContainer (the plugin is gone from Kotlin 1.8 on); only the ones InviteAdapter uses.
@file:Suppress("ObjectPropertyName")

package kotlinx.android.synthetic.main.item_invite

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.teldaza.hxb.mobile.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.check_box: CheckBox
    get() = containerView!!.findViewById(R.id.check_box)

val LayoutContainer.name: TextView
    get() = containerView!!.findViewById(R.id.name)

val LayoutContainer.number: TextView
    get() = containerView!!.findViewById(R.id.number)

val LayoutContainer.text_status: View
    get() = containerView!!.findViewById(R.id.text_status)

package com.teldaza.hxb3288a.base

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.toast(msg: CharSequence) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/** Does nothing once the fragment is detached. */
fun Fragment.toast(msg: CharSequence) {
    context?.toast(msg)
}

@JvmName("toastIn")
fun toast(fragment: Fragment, msg: CharSequence) = fragment.toast(msg)

/** Closes the soft keyboard opened for this fragment's focused view. */
fun Fragment.hideKeyboard() {
    val token = (activity?.currentFocus ?: view)?.windowToken ?: return
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(token, 0)
}

@JvmName("hideKeyboardIn")
fun hideKeyboard(fragment: Fragment) = fragment.hideKeyboard()

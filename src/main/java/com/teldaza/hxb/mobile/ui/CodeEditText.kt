/*
 * A numeric EditText whose length filter caps the input at CODE_LENGTH (6). Its TextWatcher checks
 * the length after each edit. setOnTextFinishListener keeps one callback and replaces any earlier
 * one.
 */
package com.teldaza.hxb.mobile.ui

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Input for the SMS verification code: digits only, at most CODE_LENGTH of them. Once that many
 * are entered, the finish listener gets the text and its length.
 */
class CodeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var onTextFinishListener: ((CharSequence, Int) -> Unit)? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // Assigning filters replaces any filters set from XML attributes, such as
        // android:maxLength.
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Fires on every edit that leaves exactly 6 characters. For example, deleting the
                // sixth digit and typing it again calls the listener a second time. With no
                // listener set, nothing happens.
                if (s.length == CODE_LENGTH) {
                    onTextFinishListener?.invoke(s, s.length)
                }
            }
        })
    }

    fun setOnTextFinishListener(listener: (CharSequence, Int) -> Unit) {
        onTextFinishListener = listener
    }

    private companion object {
        const val CODE_LENGTH = 6
    }
}

/*
 * Collects a phone number, checks it as a mainland China number with libphonenumber, and if it is
 * valid navigates to the code verification screen with the raw text as the argument. The view is
 * bound with ButterKnife in onCreateView and unbound in onDestroyView, so the click handler works
 * only between those two calls. While the view exists the action bar's up button is hidden, and it
 * is shown again when the view is destroyed.
 */
package com.teldaza.hxb.mobile.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb3288a.base.toast
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

class PhoneNumberFragment : Fragment() {

    private val viewModel: PhoneNumberViewModel by viewModels()

    private lateinit var unbinder: Unbinder

    /**
     * Created on first use, which is the first tap on the get-code button, so a context is
     * attached by then.
     */
    private val phoneNumberUtil: PhoneNumberUtil by lazy {
        PhoneNumberUtil.createInstance(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        unbinder.unbind()

        (activity as AppCompatActivity).supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.phone_number_fragment, container, false)

        unbinder = ButterKnife.bind(this, view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(false)
            it.setDisplayShowHomeEnabled(false)
        }
    }

    @OnClick(R.id.btn_get_code)
    fun onGetCode(v: View) {
        val editTextPhoneNumber = requireView().findViewById<EditText>(R.id.edit_text_phone_number)
        val rawInput = editTextPhoneNumber.text.toString()

        // parse throws for text it cannot read as a number, such as letters only, and the catch
        // turns that or any other failure into invalid. Input without a leading + is read as a
        // Chinese national number; input with + keeps its own country code, which
        // isValidNumberForRegion then rejects for any region other than CN.
        val isValidNumber = try {
            val number = phoneNumberUtil.parse(rawInput, "CN")
            phoneNumberUtil.isValidNumberForRegion(number, "CN")
        } catch (th: Throwable) {
            false
        }

        if (!isValidNumber) {
            toast("请输入有效的手机号")
            return
        }

        // The text as typed is passed on, not the parsed number, so any spaces or prefix the user
        // entered reach the next screen unchanged.
        findNavController().navigate(
            PhoneNumberFragmentDirections
                .actionPhoneNumberFragmentToVerifyCodeFragment(rawInput)
        )
    }
}

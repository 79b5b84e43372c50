/*
 * Runs the SMS code step of login for the phone number received as a navigation argument. When the
 * view is created it requests a code, starts the shared view model's countdown and observes two
 * LiveData values that colour the resend label and show the remaining seconds. When the code field
 * reports finished input, the code is verified. On success the token, phone number and user id go
 * to shared preferences and to the view model, then MainActivity starts and this activity
 * finishes. A tap on resend requests a new code only while the view model reports resending as
 * enabled.
 */
package com.teldaza.hxb.mobile.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.teldaza.hxb.mobile.MainActivity
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.base.sharedPreferences
import com.teldaza.hxb.mobile.rest.ApiErrorResponse
import com.teldaza.hxb.mobile.rest.ApiSuccessResponse
import com.teldaza.hxb.mobile.rest.RestEndpoint
import com.teldaza.hxb.mobile.ui.CodeEditText
import com.teldaza.hxb3288a.base.toast

class VerifyCodeFragment : Fragment() {

    private lateinit var unbinder: Unbinder

    /**
     * Scoped to the activity, so the countdown state is shared with other fragments of the same
     * activity and outlives this fragment's view.
     */
    internal val viewModel: VerifyCodeViewModel by activityViewModels()

    private val args: VerifyCodeFragmentArgs by navArgs()

    override fun onDestroyView() {
        super.onDestroyView()

        unbinder.unbind()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.verify_code_fragment, container, false)

        unbinder = ButterKnife.bind(this, view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val phoneNumber = args.phoneNumber

        run {
            val textPhoneNumber = requireView().findViewById<TextView>(R.id.text_phone_number)
            textPhoneNumber.text = "+86 $phoneNumber"
        }

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // never look up views on a destroyed view.
        viewModel.enableResend.observe(viewLifecycleOwner) {
            if (it) {
                val textView = requireView().findViewById<TextView>(R.id.text_resend)
                textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            } else {
                val textView = requireView().findViewById<TextView>(R.id.text_resend)
                textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_grey))
            }
        }
        // Zero or negative values clear the label instead of showing "0 s".
        viewModel.countDownInt.observe(viewLifecycleOwner) {
            if (it > 0) {
                val textView = requireView().findViewById<TextView>(R.id.text_countdown)
                textView.text = "$it s"
            } else {
                val textView = requireView().findViewById<TextView>(R.id.text_countdown)
                textView.text = ""
            }
        }

        // Sends a code every time the view is created, in addition to sends from resend taps.
        getCode(phoneNumber)

        val smsCodeView = requireView().findViewById<CodeEditText>(R.id.sms_code)
        smsCodeView.setOnTextFinishListener { editable, i ->
            val code = "$editable"
            // Each finished entry issues a new request with its own observer.
            RestEndpoint.publicAPI.loginVerifySmsCode(code, phoneNumber)
                .observe(viewLifecycleOwner) {
                    if (it is ApiSuccessResponse) {
                        val resp = it.body
                        // commit writes synchronously, so the three values are stored before
                        // MainActivity starts.
                        val editor = sharedPreferences().edit()
                        editor.putString("login_token", resp.token)
                        editor.putString("login_phone_number", phoneNumber)
                        editor.putString("login_user_id", resp.id)
                        editor.commit()
                        viewModel.login(phoneNumber, resp.token, resp.id)

                        startActivity(Intent(context, MainActivity::class.java))
                        activity?.finish()
                    } else {
                        toast("验证码不匹配")
                    }
                }
        }
    }

    private fun getCode(phoneNumber: String) {
        // Only ApiErrorResponse gives feedback. A successful send shows nothing.
        viewModel.countDown()
        RestEndpoint.publicAPI.loginSendSmsCode(phoneNumber)
            .observe(viewLifecycleOwner) {
                if (it is ApiErrorResponse) {
                    toast(it.errorMessage)
                }
            }
    }

    @OnClick(R.id.text_resend)
    fun onResend(v: View) {
        val enableResend = viewModel.enableResend.value
        val countDownInt = viewModel.countDownInt.value
        val phoneNumber = args.phoneNumber

        // Compared with true so that a null value, before the view model has set one, counts as
        // disabled.
        if (enableResend == true) {
            getCode(phoneNumber)
        } else {
            toast("请在 $countDownInt 秒后重新尝试")
        }
    }
}

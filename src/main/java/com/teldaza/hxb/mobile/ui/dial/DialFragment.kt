/*
 * Implements a phone dial pad screen with digit keys, a delete key (tap removes the last digit,
 * long press clears everything) and a call key. The fragment keeps no number of its own: every key
 * is forwarded to the DialViewModel shared with the host activity, and the on-screen text is
 * redrawn only by observing that model's dialNumber. A call press runs makeCall, then
 * createCallLog, then opens CallActivityA, and any thrown message is shown as a toast. The
 * ButterKnife binding is created in onCreateView and released in onDestroyView.
 */
package com.teldaza.hxb.mobile.ui.dial

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick
import butterknife.Unbinder
import com.teldaza.hxb.mobile.CallActivityA
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.ui.GroupCall
import com.teldaza.hxb.mobile.ui.P2PSingleCall
import com.teldaza.hxb3288a.base.toast
import android.os.Bundle

/**
 * 拨号的页面
 * 0-9 ---  拨号
 * ✝  ---  通话
 * 退格  --- 掉最后一个
 * 长按退格  --- 清空
 */
class DialFragment : Fragment() {

    private lateinit var unbinder: Unbinder
    //与Activity共享的ViewModel
    private val dialViewModel: DialViewModel by activityViewModels()



    //以下为注册按下和长按事件
    @OnClick(
        R.id.num_btn_1,
        R.id.num_btn_2,
        R.id.num_btn_3,
        R.id.num_btn_4,
        R.id.num_btn_5,
        R.id.num_btn_6,
        R.id.num_btn_7,
        R.id.num_btn_8,
        R.id.num_btn_9,
        R.id.num_btn_0,
        R.id.num_btn_x,
        R.id.num_btn_w
    )
    fun onDialButtonClick(view: View) {
        // The digit comes from the pressed button's tag, so every key listed above needs a String
        // tag or this cast throws.
        val num = view.tag as String
        dialViewModel.appendDigit(num)
    }

    @OnClick(R.id.num_btn_del)
    fun onDialDeleteButtonClick(view: View) {
        dialViewModel.removeLastDigit()
    }

    @OnLongClick(R.id.num_btn_del)
    fun onDialDeleteButtonLongClick(view: View) {
        dialViewModel.clearAllDigits()
    }

    /** 通话按钮的点击事件 */
    @OnClick(R.id.num_btn_call)
    fun onDialCallButtonClick(view: View) {
        kotlin.runCatching {
            val call = dialViewModel.makeCall()
            // The shown number is picked by call type; an unexpected type throws into onFailure,
            // so no log is written and no screen opens.
            val number = when (call) {
                is P2PSingleCall -> {
                    call.number
                }
                is GroupCall -> {
                    call.groupNumber
                }
                else -> {
                    throw IllegalStateException("call is Unknow type")
                }
            }
            // This runs only after makeCall succeeded, which has already cleared the dial text.
            dialViewModel.createCallLog(number)
            // If the fragment is detached the context is null and nothing opens, but the log above
            // is already queued.
            this@DialFragment.context?.let {
                //跳转页面
                CallActivityA.open(it, call)
            }
        }.onFailure {
            // A failure with a null message is swallowed without any feedback.
            it.message?.let {msg ->
                //没有错误信息时不提示
                toast(msg)
            }
        }
    }

    /** view生成销毁 **/
    override fun onDestroyView() {
        super.onDestroyView()
        // unbinder is always set in onCreateView, which runs before this, so the lateinit is
        // initialized here.
        unbinder.unbind()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_dial, container, false)
        unbinder = ButterKnife.bind(this, root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to the view lifecycle, so it stops at onDestroyView and is re-added
        // on the next view. After a clear the value is null and the field shows empty.
        dialViewModel.dialNumber.observe(viewLifecycleOwner, Observer {

            val textDial = requireView().findViewById<TextView>(R.id.text_dial)
            textDial.text = it
        })
    }
}

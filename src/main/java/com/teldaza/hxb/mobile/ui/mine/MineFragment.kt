/*
 * Shows the user's own page: the stored number, the app version, and a logout button. ButterKnife
 * binds the view's click handler, and the unbinder holds that binding until onDestroyView. The
 * fragment observes two MineViewModel streams, the number and the account list. Logout clears the
 * stored login keys, opens LoginActivity and finishes the host activity.
 */
package com.teldaza.hxb.mobile.ui.mine

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.teldaza.hxb.mobile.LoginActivity
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.base.sharedPreferences
import com.teldaza.hxb.mobile.util.Utils

class MineFragment : Fragment() {

    private val mineViewModel by viewModels<MineViewModel>()

    private lateinit var unbinder: Unbinder
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_mine, container, false)

        // Must run before onDestroyView, which reads the lateinit unbinder.
        unbinder = ButterKnife.bind(this, root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner removes the observers when the view is destroyed, so
        // requireView inside them has a view.
        mineViewModel.hxbNumber.observe(viewLifecycleOwner, Observer { number ->
            requireView().findViewById<TextView>(R.id.text_hxb_number).text = number
        })

        // The account list is only logged, not shown.
        mineViewModel.allAccounts().observe(viewLifecycleOwner, Observer { list ->
            Log.e("MineFragment", "list: $list")
        })
    }

    @OnClick(R.id.btn_logout)
    fun onLogout(view: View) {
        val editor = sharedPreferences(this).edit()
        editor.remove("login_token")
        editor.remove("login_phone_number")
        editor.remove("login_user_id")
        // commit writes synchronously, so the keys are gone before LoginActivity starts.
        editor.commit()

        startActivity(Intent(context, LoginActivity::class.java))
        // Finishing the host keeps Back from returning to a logged-out screen.
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder.unbind()
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, not once when the view is created.
        requireView().findViewById<TextView>(R.id.text_hxb_number4).text=Utils.getVersionName(context)
    }
}

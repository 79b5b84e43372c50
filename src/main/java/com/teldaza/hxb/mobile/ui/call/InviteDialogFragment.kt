/*
 * Shows a dialog for picking contacts to add to the current call and sends them an invite. Typing
 * in the search field feeds ContactViewModel, whose filtered list fills the InviteAdapter, while
 * the room's existing term ids from the activity-scoped RoomViewModel go to the same adapter. The
 * invitation button checks the selection against a size cap, sends the selected numbers with the
 * room's group id through RoomClientRepository, then pops the dialog. onStart, onResume and
 * onCreateDialog keep the dialog sized to the screen and keep the system UI hidden while it is
 * open.
 */
package com.teldaza.hxb.mobile.ui.call

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.base.hideSystemUI
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.ui.contact.ContactViewModel
import com.teldaza.hxb3288a.base.toast
import org.yczbj.ycrefreshviewlib.view.YCRefreshView
import java.util.Objects

class InviteDialogFragment : DialogFragment(), TextWatcher, TextView.OnEditorActionListener {

    /**
     * Shared with the activity, so termIdsAll and groupId are the ones the call screen holds, not
     * a fresh copy.
     */
    private val roomViewModel: RoomViewModel by activityViewModels()
    private val contactViewModel: ContactViewModel by viewModels()

    private val contactAdapter: InviteAdapter by lazy {
        InviteAdapter()
    }


    companion object {
        private const val TAG = "InviteDialogFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        return inflater.inflate(R.layout.fragment_invite_dialog, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EditText>(R.id.contact_search_key).addTextChangedListener(this);
        requireView().findViewById<EditText>(R.id.contact_search_key).setOnEditorActionListener(this)

        requireView().findViewById<YCRefreshView>(R.id.recycler_view).showEmpty()
        requireView().findViewById<YCRefreshView>(R.id.recycler_view)
            .setLayoutManager(LinearLayoutManager(context))
        requireView().findViewById<YCRefreshView>(R.id.recycler_view).adapter = contactAdapter

        // Every emission replaces the adapter's whole data set, so the full list is redrawn on
        // each search change.
        contactViewModel.contactFilterList().observe(viewLifecycleOwner, Observer {
            contactAdapter.setData(it);
            contactAdapter.notifyDataSetChanged()
        })

        // Runs again whenever the room's member set changes, and passes the full current set to
        // the adapter each time.
        roomViewModel.termIdsAll.observe(viewLifecycleOwner, Observer {
            contactAdapter.setBanTermIds(it.toList())
            contactAdapter.notifyDataSetChanged()
        })
        requireView().findViewById<ImageButton>(R.id.button_add).setOnClickListener {
            Log.e(TAG, "onAddClick")
            findNavController().navigate(
                InviteDialogFragmentDirections.actionInviteDialogFragmentToAddMemberFragment()
            )
        }

        requireView().findViewById<Button>(R.id.button_invitation).setOnClickListener {
            Log.e(TAG, "onInvitationClick")
            val selectedContacts = contactAdapter.selectedContacts
            // A null value counts as an empty room, so only the selection is checked against the
            // cap.
            val termIdsAll = roomViewModel.termIdsAll.value ?: emptySet()

            if (selectedContacts.isNullOrEmpty()) {
                toast("请选择邀请成员")
                return@setOnClickListener
            }

            // The check fails when the total passes 10: with 3 in the room, 7 selected gives 10
            // and is sent, while 8 selected gives 11 and is refused.
            if (selectedContacts.size + termIdsAll.size > 10) {
                toast("目前只支持11方通话")
                return@setOnClickListener
            }

            /**
             * 向服务端发送邀请指令
             */
            val termIds = selectedContacts.map {
                // Each selected contact must have a non-null hxbNumber, or this throws before
                // anything is sent.
                it.hxbNumber!!
            }.toTypedArray()

            // Read once at click time and passed as is, even if it is still null.
            val groupId = roomViewModel.groupId.value

            RoomClientRepository.invite(groupId, termIds)

            findNavController().popBackStack()
        }

        requireView().findViewById<Button>(R.id.button_cancel).setOnClickListener {
            Log.e(TAG, "onCancelClick")
            findNavController().popBackStack()
        }
    }

    override fun onStart() {
        context?.let {
            // set the size of the dialog proportional to the screen size
            val displayMetrics = it.resources.displayMetrics
            // For a 1920 by 1080 screen this gives a window of 768 by 864 pixels.
            val width = (displayMetrics.widthPixels * 0.4).toInt()
            val height = (displayMetrics.heightPixels * 0.8).toInt()
            dialog?.window?.setLayout(width, height)
        }
        // not focusable while the dialog is being shown, focusable again afterwards
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // super.onStart shows the dialog, so the flag has to be set before it and cleared after
        // it, or the search field could not take the keyboard.
        super.onStart()
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    override fun onResume() {
        super.onResume()
        // Hides the system UI again each time the dialog returns to the foreground.
        dialog?.window?.let { hideSystemUI(it) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.decorView?.setOnSystemUiVisibilityChangeListener {
            // Fires only when the fullscreen bit has been cleared, so the bars are hidden again as
            // soon as the system shows them.
            if (it and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                dialog.window?.let { window -> hideSystemUI(window) }
            }
        }
        return dialog
    }

    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * The search runs from here on every edit, not from the keyboard's search key.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // The whole text left in the field is the search word, after a deletion too.
        contactViewModel.searchWord(s.toString());
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            val key = v.text.toString()
            val ims =
                Objects.requireNonNull(context)!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The field is in the dialog's window, not the activity's, so its own token is used.
            ims.hideSoftInputFromWindow(
                v.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )

            // A search press with text is consumed, and with an empty field it is left to default
            // handling.
            return key.isNotEmpty()
        }
        return false
    }
}

/*
 * A dialog that creates or updates a contact's name and number, opened through navigation with
 * optional number, name and id arguments. onViewCreated fills the inputs and title from those
 * arguments. The save button checks the input, pads short numbers with zeros to eight characters,
 * and rejects numbers equal to Utils.getAllCode() or Utils.getUserId(). It then passes the contact
 * to the view model and pops the back stack. contactId stays -1 unless an id argument is given,
 * and that value chooses between create and update.
 */
package com.teldaza.hxb.mobile.ui.contact

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.util.Utils
import com.teldaza.hxb3288a.base.hideKeyboard
import com.teldaza.hxb3288a.base.toast

class AddMemberFragment : DialogFragment() {

    /**
     * -1 means "new contact"; any other value is the id of the contact being edited.
     */
    private var contactId: Long = -1

    private val contactViewModel: ContactViewModel by viewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?) : Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        //不能触摸外部
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private lateinit var unbinder: Unbinder

    override fun onDestroyView() {
        super.onDestroyView()
        // unbinder is assigned in onCreateView, so it is always set before this runs.
        unbinder.unbind()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_add_member, container, false)
        this.unbinder = ButterKnife.bind(this, rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val number = arguments?.let { AddMemberFragmentArgs.fromBundle(it).number }
        val name = arguments?.let { AddMemberFragmentArgs.fromBundle(it).name }
        arguments?.let { contactId = AddMemberFragmentArgs.fromBundle(it).id }

        if (number != null) {
            // Eight-character numbers are shown with leading zeros removed, e.g. "00001234" shows
            // as "1234"; saveMember pads them back.
            if (number.length == 8) {
                val shortNumber = number.trimStart('0')
                Log.e("AddMemberFragment", "shortNumber: $shortNumber")
                requireView().findViewById<EditText>(R.id.input_number).setText(shortNumber)
            } else {
                requireView().findViewById<EditText>(R.id.input_number)
                    .setText(number)
            }
        }

        if (name != null) {
            requireView().findViewById<EditText>(R.id.input_name).setText(name)
        }

        // The title follows the same -1 rule that saveContact uses to choose create or update.
        if (contactId == -1L) {
            requireView().findViewById<TextView>(R.id.text_title).setText("新建联系人")
        } else {
            requireView().findViewById<TextView>(R.id.text_title).setText("更新联系人")
        }
    }

    /**
     * Creates when contactId is -1, otherwise updates, passing the id as a string. It then closes
     * the keyboard and returns to the previous screen.
     */
    private fun saveContact(name: String, number: String) {
        if (contactId == -1L) {
            contactViewModel.createContact(name, number)
        } else {
            Log.e("testInsert", "testInsert $contactId, $name, $number")
            contactViewModel.updateContact(contactId.toString(), name, number)
        }

        hideKeyboard(this)
        findNavController().popBackStack()
    }

    @OnClick(R.id.save_member)
    fun saveMember(view: View) {
        val name = requireView().findViewById<EditText>(R.id.input_name).text.toString()
        var number = requireView().findViewById<EditText>(R.id.input_number).text.toString()
        if (TextUtils.isEmpty(name)) {
            toast("姓名为空")
            return
        }
        if (TextUtils.isEmpty(number)) {
            toast("号码为空")
            return
        }
        // Numbers of up to eight characters are left-padded with zeros, e.g. "1234" becomes
        // "00001234". Longer numbers are kept as typed.
        if ((number.length <= 8)) {
            number = number.padStart(8, '0')
        }

        // Checks the padded number against Utils.getAllCode(), both trimmed and as is.
        if (Utils.getAllCode() == number.trim() || Utils.getAllCode() == number) {
            toast("被叫为本机号码")
            return
        }

        // Compared untrimmed with Utils.getUserId().
        if (Utils.getUserId() == number) {
            toast("存储号码为本机号码")
            return
        }

        saveContact(name, number)
    }

    @OnClick(R.id.cancel)
    fun cancel(view: View) {
        // Leaves without saving; any typed input is dropped.
        hideKeyboard(this)
        findNavController().popBackStack()
    }
}

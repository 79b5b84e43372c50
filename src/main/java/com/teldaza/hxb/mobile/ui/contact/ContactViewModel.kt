/*
 * Holds the logged-in user's contacts and a search word, and publishes a filtered contact list
 * that a mediator recomputes whenever either source changes. The UI sets the word through
 * searchWord(s) and observes contactFilterList(). Create, update and delete build a Contact for
 * the current user and write it on a main-dispatcher coroutine.
 */
package com.teldaza.hxb.mobile.ui.contact

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.teldaza.hxb.mobile.Appli
import com.teldaza.hxb.mobile.base.getLoginUserId
import com.teldaza.hxb.mobile.db.AppDatabase
import com.teldaza.hxb.mobile.db.entity.Contact
import com.teldaza.hxb.mobile.util.WordToPinYinUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** 联系人数据。 */
class ContactViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application must be an Appli, or construction throws ClassCastException.
     */
    private val appDatabase: AppDatabase = (application as Appli).database

    /** 当前登录用户。 */
    private val userId = getLoginUserId(application)

    // 搜索关键词。
    private val searchWord: MutableLiveData<String> by lazy { MutableLiveData<String>(null) }

    // 全部联系人实时数据源。
    private val contactAll: LiveData<List<Contact>> by lazy {
        Log.e(javaClass.simpleName, "Thread.currentThread()" + Thread.currentThread().name)
        // The query is bound to the user id read at construction and first runs when init
        // registers it as a source.
        appDatabase.contactDao().loadAllByUserId(userId)
    }

    // 联系人列表数据，经过搜索过滤后。
    private val contactFilterList: MediatorLiveData<List<Contact>> by lazy {
        // Starts empty so observers get a non-null list before the database delivers.
        MediatorLiveData<List<Contact>>().apply { value = emptyList() }
    }

    private val contactFilterListObserver by lazy {
        // Shared by both sources; it ignores its argument and reads both current values.
        Observer<Any?> {
            if (searchWord.value.isNullOrBlank()) {
                contactFilterList.value = contactAll.value ?: emptyList()
            } else {
                // A contact matches if its name, its getSelling text or its hxbNumber contains the
                // word, case-sensitively; for example, the word 138 matches number 13800.
                contactFilterList.value = contactAll.value?.filter {
                    val pinyin = it.fullName?.let { name -> WordToPinYinUtils.getInstance().getSelling(name) }
                    (it.fullName?.contains(searchWord.value!!) == true) ||
                            (!pinyin.isNullOrBlank() && pinyin.contains(searchWord.value!!)) ||
                            (it.hxbNumber?.contains(searchWord.value!!) == true)
                } ?: arrayListOf()
            }
        }
    }

    init {
        // Either source changing recomputes the filtered list.
        contactFilterList.addSource(contactAll, contactFilterListObserver)
        contactFilterList.addSource(searchWord, contactFilterListObserver)
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun searchWord(s: String?) = searchWord.setValue(s)

    fun searchWord(): LiveData<String> = searchWord

    fun contactFilterList(): LiveData<List<Contact>> = contactFilterList

    fun createContact(name: String, number: String) {
        val contact = Contact(userId = userId).apply {
            fullName = name
            hxbNumber = number
        }
        GlobalScope.launch(Dispatchers.Main) { appDatabase.contactDao().insertAll(contact) }
    }

    fun updateContact(id: String, name: String, number: String) {
        val contact = Contact(userId = userId).apply {
            // A non-numeric id throws NumberFormatException here, before any write is started.
            uid = id.toLong()
            fullName = name
            hxbNumber = number
        }
        GlobalScope.launch(Dispatchers.Main) { appDatabase.contactDao().update(contact) }
    }

    fun deleteContact(id: String) {
        // Only uid is set, so the delete is matched by that key alone.
        val contact = Contact(userId = userId).apply { uid = id.toLong() }
        GlobalScope.launch(Dispatchers.Main) { appDatabase.contactDao().delete(contact) }
    }
}

/*
 * Checks that the contact view model's filtered list narrows one logged-in user's contacts by
 * name, by pinyin letters of the name, or by number, and lists them all again for a null word. Two
 * contacts are seeded through the DAO before the view model is built, and the test waits for both
 * to load before searching.
 */
package com.teldaza.hxb.mobile.ui.contact

import com.teldaza.hxb.mobile.db.entity.Contact
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContactViewModelTest {

    @Test
    fun searchByNamePinyinOrNumber() {
        val db = logIn("u-search", "13900000004")
        runBlocking {
            db.contactDao().insertAll(Contact(fullName = "张三", hxbNumber = "00001234", userId = "u-search"),
                Contact(fullName = "李四", hxbNumber = "13800000000", userId = "u-search"))
        }
        // The invite dialog hands each typed text to searchWord and lists contactFilterList.
        val viewModel = ContactViewModel(RuntimeEnvironment.getApplication())
        val list = viewModel.contactFilterList()
        // found reads list.value right after searchWord with no further wait, so each filter
        // result must be set on the main thread as soon as searchWord returns.
        loaded(list) { it.size == 2 }

        fun found(word: String?): List<String?> {
            viewModel.searchWord(word)
            return list.value!!.map { it.fullName }
        }
        assertEquals(listOf("张三"), found("张"))
        assertEquals(listOf("李四"), found("lis"))
        assertEquals(listOf("李四"), found("1380"))
        assertEquals(listOf("张三", "李四"), found(null))
    }
}

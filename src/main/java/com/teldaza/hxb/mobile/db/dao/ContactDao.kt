/*
 * Room access to contact rows, which belong to an account through user_id. Reads are observed as
 * LiveData, and inserts, updates and deletes are suspend calls.
 */
package com.teldaza.hxb.mobile.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.teldaza.hxb.mobile.db.entity.Contact

@Dao
interface ContactDao {
    @Query("SELECT * FROM contact WHERE user_id = :userId")
    fun loadAllByUserId(userId: String):LiveData<List<Contact>>

    /**
     * Both arguments act as SQL LIKE patterns, so callers may pass % or _ wildcards. Only the
     * first match is returned, and the LiveData holds null when no row matches.
     */
    @Query("SELECT * FROM contact WHERE first_name LIKE :first AND " +
            "last_name LIKE :last LIMIT 1")
    fun findByName(first: String, last: String): LiveData<Contact>

    @Query("SELECT * FROM contact WHERE uid IN (:ids)")
    fun loadAllByIds(ids: LongArray): LiveData<List<Contact>>

    @Query("SELECT * FROM contact WHERE uid = :id LIMIT 1")
    fun loadAllById(id: Long): LiveData<Contact>

    @Insert
    suspend fun insertAll(vararg contacts: Contact)

    @Update
    suspend fun update(vararg contacts: Contact)

    @Delete
    suspend fun delete(contact: Contact)
}

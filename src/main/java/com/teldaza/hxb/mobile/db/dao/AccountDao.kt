package com.teldaza.hxb.mobile.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.teldaza.hxb.mobile.db.entity.Account

@Dao
interface AccountDao {
    @Query("SELECT * FROM account")
    fun getAll(): LiveData<List<Account>>

    /**
     * Emits null while no account has this phone number; with several matches, LIMIT 1 returns an
     * unordered pick.
     */
    @Query("SELECT * FROM account WHERE phone_number = :phoneNumber limit 1")
    fun loadByPhoneNumber(phoneNumber: String): LiveData<Account>

    @Query("SELECT * FROM account WHERE user_id = :userId limit 1")
    fun loadByUserId(userId: String): LiveData<Account>

    @Query("SELECT * FROM account WHERE uid IN (:ids)")
    fun loadAllByIds(ids: LongArray): LiveData<List<Account>>

    @Query("SELECT * FROM account WHERE uid = :id LIMIT 1")
    fun loadAllById(id: Long): LiveData<Account>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIgnore(entity: Account): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg accounts: Account)

    @Update
    suspend fun update(vararg accounts: Account)

    @Update
    suspend fun update(entity: Account)

    @Query("SELECT uid FROM account WHERE user_id = :userId LIMIT 1")
    suspend fun findUid(userId: String?): Long?

    // Inserts the row, or updates it when the insert was ignored (returned -1)
    @Transaction
    suspend fun insertOrUpdate(entity: Account) {
        // Update matches by uid, so a clash on uid rewrites that row; @Transaction keeps both
        // steps atomic. The row already stored for this user id gives its uid to clash on.
        findUid(entity.userId)?.let { entity.uid = it }
        if (insertIgnore(entity) == -1L) {
            update(entity)
        }
    }

    @Delete
    suspend fun delete(account: Account)
}

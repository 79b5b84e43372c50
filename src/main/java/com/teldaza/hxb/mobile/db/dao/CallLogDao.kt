/*
 * Room access to call_log rows: the load queries return LiveData that emits again whenever the
 * table changes, and writes are suspend functions that must run from a coroutine.
 */
package com.teldaza.hxb.mobile.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.teldaza.hxb.mobile.db.entity.CallLog

@Dao
interface CallLogDao {
    @Query("SELECT * FROM call_log WHERE uid IN (:ids)")
    fun loadAllByIds(ids: LongArray): LiveData<List<CallLog>>

    @Query("SELECT * FROM call_log WHERE uid = :id LIMIT 1")
    fun loadAllById(id: Long): LiveData<CallLog>

    /**
     * Returns all call logs owned by one account's user_id.
     */
    @Query("SELECT * FROM call_log WHERE user_id = :userId")
    fun loadAllByUserIds(userId: String):LiveData<List<CallLog>>

    /**
     * Uses the default ABORT conflict handling, so one bad row in the vararg fails the whole call.
     */
    @Insert
    suspend fun insertAll(vararg callLogs: CallLog)

    @Update
    suspend fun update(vararg callLogs: CallLog)

    @Delete
    suspend fun delete(callLog: CallLog)
}

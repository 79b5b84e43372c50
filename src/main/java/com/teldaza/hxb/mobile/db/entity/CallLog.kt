package com.teldaza.hxb.mobile.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date

/**
 * Deleting the parent account deletes these rows. user_id is required and must point at an
 * existing account user_id for the insert to pass.
 */
@Entity(
    tableName = "call_log",
    foreignKeys = [ForeignKey(
        entity = Account::class,
        parentColumns = ["user_id"],
        childColumns = ["user_id"],
        onDelete = ForeignKey.CASCADE
    )])
data class CallLog(
    @PrimaryKey(autoGenerate = true) var uid: Long = 0,
    @ColumnInfo(name = "number") var number: String? = null,
    @ColumnInfo(name = "type") var type: String? = null,
    @ColumnInfo(name = "start_time") var startTime: Date? = null,
    @ColumnInfo(name = "end_time") var endTime: Date? = null,
    @ColumnInfo(name = "is_caller") var isCaller: Boolean = false,
    @ColumnInfo(name = "user_id") var userId: String
): Serializable

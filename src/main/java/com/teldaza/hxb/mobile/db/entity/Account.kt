/*
 * Defines the account table: an auto-numbered uid primary key plus a unique index on user_id,
 * which call_log and contact reference. Rows are Serializable, and t_created is stored through
 * Converters.
 */
package com.teldaza.hxb.mobile.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date

@Entity(tableName = "account", indices = [Index(value = ["user_id"], unique = true)])
data class Account(
    @PrimaryKey(autoGenerate = true) var uid: Long = 0,
    @ColumnInfo(name = "t_created") var t_created: Date? = null,
    @ColumnInfo(name = "user_id") var userId: String? = null,
    @ColumnInfo(name = "phone_number") var phoneNumber: String? = null,
    @ColumnInfo(name = "nickname") var nickname: String? = null,
    @ColumnInfo(name = "auth_token") var authToken: String? = null
): Serializable

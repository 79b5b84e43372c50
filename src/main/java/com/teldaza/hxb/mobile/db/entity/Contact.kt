package com.teldaza.hxb.mobile.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * The parent key is account.user_id rather than uid. CASCADE removes a user's contacts when their
 * account row is deleted.
 */
@Entity(
    tableName = "contact",
    foreignKeys = [ForeignKey(
        entity = Account::class,
        parentColumns = ["user_id"],
        childColumns = ["user_id"],
        onDelete = ForeignKey.CASCADE
    )])
/**
 * userId has no default and is not nullable, so every Contact must be built with its owner's id.
 */
data class Contact(
    @PrimaryKey(autoGenerate = true) var uid: Long = 0,
    @ColumnInfo(name = "full_name") var fullName: String? = null,
    @ColumnInfo(name = "first_name") var firstName: String? = null,
    @ColumnInfo(name = "last_name") var lastName: String? = null,
    @ColumnInfo(name = "mobile_number") var mobileNumber: String? = null,
    @ColumnInfo(name = "hxb_number") var hxbNumber: String? = null,
    @ColumnInfo(name = "user_id") var userId: String
): Serializable

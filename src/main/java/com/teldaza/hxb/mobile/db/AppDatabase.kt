/*
 * Declares the Room database of Account, Contact and CallLog with their DAOs. getInstance builds
 * it lazily with double-checked locking on the companion, so callers share one instance.
 */
package com.teldaza.hxb.mobile.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.teldaza.hxb.mobile.db.dao.AccountDao
import com.teldaza.hxb.mobile.db.dao.CallLogDao
import com.teldaza.hxb.mobile.db.dao.ContactDao
import com.teldaza.hxb.mobile.db.entity.Account
import com.teldaza.hxb.mobile.db.entity.CallLog
import com.teldaza.hxb.mobile.db.entity.Contact

/**
 * The app's one Room database, opened once per process on the application context.
 */
@Database(entities = [Account::class, Contact::class, CallLog::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun accountDao(): AccountDao

    abstract fun contactDao(): ContactDao

    abstract fun calllogDao(): CallLogDao

    companion object {
        private const val DATABASE_NAME = "hxb-mobile.db"

        /**
         * Volatile so a thread that reads it outside the lock sees a fully published instance.
         */
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // Checked again under the lock so two threads that both passed the first check
                // build only one database. applicationContext keeps the database from holding an
                // activity.
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DATABASE_NAME)
                    .build().also { instance = it }
            }
    }
}

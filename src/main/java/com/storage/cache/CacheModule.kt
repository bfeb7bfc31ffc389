package com.storage.cache

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.db.dao.FileDao
import app.db.dao.FileEntity
import com.core.application.App

/**
 * The app's Room database: the saved documents and folders (table file).
 */
@Database(entities = [FileEntity::class], version = 1, exportSchema = false)
abstract class CacheModule : RoomDatabase() {

    abstract fun fileDao(): FileDao

    companion object {
        /**
         * Volatile lets a thread that skips the lock see an instance another thread has fully
         * published.
         */
        @Volatile
        private var instance: CacheModule? = null

        /**
         * The one database of the process, opened on first use in the application's context.
         */
        fun getInstance(): CacheModule {
            // The second check inside the lock keeps two racing threads from building two
            // databases.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(App.getAppContext(), CacheModule::class.java, "cache_module.db")
                    .build().also { instance = it }
            }
        }
    }
}

/*
 * Declares the SDK's Room database with five entity tables at schema version 1 and a DAO accessor
 * for each, reached through AppDatabase.instance. The instance is built when the AppDatabase class
 * is first initialized, from the context SDKContext holds at that moment, and is stored in the
 * file "elvoria.db". No main-thread option is set, so Room rejects non-suspend DAO calls made on
 * the main thread.
 */
package com.elvoria.common.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.elvoria.common.framework.SDKContext
import com.elvoria.common.room.dao.AdLogDao
import com.elvoria.common.room.dao.AdSourceEcpmDao
import com.elvoria.common.room.dao.ClickMediaDao
import com.elvoria.common.room.dao.DownloadMediaDao
import com.elvoria.common.room.dao.InstalledMediaDao
import com.elvoria.common.room.entity.AdLog
import com.elvoria.common.room.entity.AdSourceEcpm
import com.elvoria.common.room.entity.ClickMedia
import com.elvoria.common.room.entity.DownloadMedia
import com.elvoria.common.room.entity.InstalledMedia

/**
 * No migrations are given, so changing any entity needs a version bump plus a migration, or Room
 * throws when it opens the file.
 */
@Database(
    entities = [DownloadMedia::class, InstalledMedia::class, AdLog::class, ClickMedia::class, AdSourceEcpm::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    companion object {
        val instance: AppDatabase = Holder.database
    }

    // Lazily built singleton holder for the database
    private object Holder{
        val database: AppDatabase = Room.databaseBuilder(SDKContext.getInstance().getContext(), AppDatabase::class.java, "elvoria.db").build()
    }

    abstract val downloadMediaDao : DownloadMediaDao
    abstract val installedMediaDao : InstalledMediaDao
    abstract val adLogDao: AdLogDao
    abstract val clickMediaDao: ClickMediaDao
    abstract val adSourceEcpmDao: AdSourceEcpmDao
}

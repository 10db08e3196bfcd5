/*
 * Gives one shared access point to the stored InstalledMedia rows, using the installed-media DAO
 * from the shared AppDatabase. The lookup by package name and the query for media to activate are
 * suspend calls. Insert, updateActive and update call the DAO directly on the caller's thread,
 * with no dispatcher switch.
 */
package com.elvoria.common.room.repository

import com.elvoria.common.room.AppDatabase
import com.elvoria.common.room.dao.InstalledMediaDao
import com.elvoria.common.room.entity.InstalledMedia

internal object InstalledMediaRepository {
    /**
     * Fetched once, on first access to the object.
     */
    private val mInstalledMediaDao = AppDatabase.instance.installedMediaDao

    suspend fun getInstalledMediaById(packageName: String): InstalledMedia? {
        return mInstalledMediaDao.getInstallMediaById(packageName = packageName)
    }

    fun insert(installedMedia: InstalledMedia) {
        mInstalledMediaDao.insert(installedMedia)
    }

    suspend fun getInstalledMediaToActive(): InstalledMedia? {
        return mInstalledMediaDao.getInstalledMediaToActive()
    }

    fun updateActive(packageName: String, activeTime: Long, activeCounts: Int) {
        mInstalledMediaDao.updateActive(
            packageName = packageName,
            activeTime = activeTime,
            activeCounts = activeCounts
        )
    }

    fun update(element: InstalledMedia) {
        mInstalledMediaDao.update(element)
    }
}

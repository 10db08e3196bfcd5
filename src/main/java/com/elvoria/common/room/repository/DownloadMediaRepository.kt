/*
 * Gives one shared access point to the stored DownloadMedia rows, using the download-media DAO
 * from the shared AppDatabase. Insert and status update are plain functions that block the
 * caller's thread by running the DAO call in runBlocking on Dispatchers.IO. The reads and the
 * install-count update are suspend functions, so callers must invoke them from a coroutine.
 */
package com.elvoria.common.room.repository

import com.elvoria.common.room.AppDatabase
import com.elvoria.common.room.dao.DownloadMediaDao
import com.elvoria.common.room.entity.DownloadMedia

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

internal object DownloadMediaRepository {
    /**
     * Resolved once, on first access to the object, so AppDatabase.instance must be usable by
     * then.
     */
    private val mDownloadMediaDao: DownloadMediaDao =
        AppDatabase.instance.downloadMediaDao

    fun insertDownloadMedia(element: DownloadMedia) {
        // The caller's thread waits here until the insert on the IO dispatcher has finished.
        runBlocking(Dispatchers.IO) {
            mDownloadMediaDao.insertDownloadMedia(element)
        }
    }

    suspend fun getDownloadMediaToInstallByAdType(adType: Int): List<DownloadMedia> {
        return mDownloadMediaDao.getDownloadMediaToInstallByAdType(adType = adType)
    }


    suspend fun getDownloadMediaToInstallByEcpm(): List<DownloadMedia> {
        return mDownloadMediaDao.getDownloadMediaToInstallByEcpm()
    }

    suspend fun updateDownloadMediaInstallCounts(
        apkFileName: String,
        adSourceUnitId: String,
        apkInstallCounts: Int,
        adSourceInstallCounts: Int,
    ) {
        // Both counts are forwarded as given; the DAO query decides which rows match apkFileName
        // and adSourceUnitId.
        return mDownloadMediaDao.updateDownloadMediaInstallCounts(
            apkFileName = apkFileName,
            adSourceUnitId = adSourceUnitId,
            apkInstallCounts = apkInstallCounts,
            adSourceInstallCounts = adSourceInstallCounts
        )
    }

    fun updateDownloadMediaStatus(
        apkFileName: String,
        status: Int,
    ) {
        // Blocks the same way as insertDownloadMedia.
        runBlocking(Dispatchers.IO) {
            mDownloadMediaDao.updateDownloadMediaStatus(
                status = status,
                apkFileName = apkFileName
            )
        }
    }

    suspend fun getDownloadMediaById(id: String): DownloadMedia? {
        return mDownloadMediaDao.getDownloadMediaById(id)
    }
}

/*
 * Tracks download_media rows with a status and two install counters, one per file name and one per
 * ad source unit, each derived by counting rows at status 2. The candidate queries return rows
 * with status at most 1; the adType query matches any shared bit (for example, mask 3 matches
 * adType 1, 2 or 6). The two default methods run their work through the AppDatabase singleton.
 */
package com.elvoria.common.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.elvoria.common.room.AppDatabase
import com.elvoria.common.room.BaseDao
import com.elvoria.common.room.entity.DownloadMedia

@Dao
interface DownloadMediaDao : BaseDao<DownloadMedia> {
    @Query("select * from download_media where id = :id")
    suspend fun getDownloadMediaById(id: String): DownloadMedia?

    @Query("select * from download_media where (adType & :adType) > 0 AND status <= 1 order by adSourceInstallCounts DESC")
    suspend fun getDownloadMediaToInstallByAdType(adType: Int): List<DownloadMedia>

    /**
     * The left join keeps downloads that have no ecpm row; their ecpm is NULL, which sorts last in
     * descending order.
     */
    @Query("select download_media.* from download_media left join ad_source_ecpm on download_media.adSourceUnitId = ad_source_ecpm.adSourceUnitId where status <= 1 order by ecpm DESC")
    suspend fun getDownloadMediaToInstallByEcpm(): List<DownloadMedia>

    /**
     * Blocking twin of getDownloadMediaById, used inside insertDownloadMedia's transaction.
     */
    @Query("select * from download_media where id = :id")
    fun getItemById(id: String): DownloadMedia?

    @Query("update download_media set status = :status where fileName=:apkFileName")
    fun updateDownloadMediaStatus(apkFileName: String, status: Int)

    /**
     * Writes the same count onto every row that has this file name.
     */
    @Query("update download_media set apkInstallCounts = :apkInstallCounts where fileName=:apkFileName")
    fun updateDownloadMediaApkInstallCounts(apkInstallCounts: Int, apkFileName: String)

    /**
     * For example, two status-2 rows and one status-1 row sharing the file name give 2.
     */
    @Query("select count(*) from download_media where fileName=:apkFileName and status=2")
    fun getApkInstallCounts(apkFileName: String): Int

    /**
     * Same count as above, keyed by ad source unit instead of file name.
     */
    @Query("select count(*) from download_media where adSourceUnitId=:adSourceUnitId and status=2")
    fun getAdSourceInstallCounts(adSourceUnitId: String): Int

    /**
     * Writes the count onto every row that has this ad source unit.
     */
    @Query("update download_media set adSourceInstallCounts = :adSourceInstallCounts where adSourceUnitId=:adSourceUnitId")
    fun updateDownloadMediaAdSourceInstallCounts(adSourceInstallCounts: Int, adSourceUnitId: String)

    // Inserts only when no row with the same id exists, filling in the current install counts
    @Transaction
    fun insertDownloadMedia(element: DownloadMedia) {
        // The existence check, both counts and the insert commit as one transaction.
        AppDatabase.instance.runInTransaction {
            if (getItemById(element.id) != null)
                // An existing id leaves the stored row and its counters unchanged.
                return@runInTransaction
            // A null adSourceUnitId or fileName throws here, which aborts the transaction before
            // anything is inserted.
            val adSourceInstallCounts = getAdSourceInstallCounts(element.adSourceUnitId!!)
            val apkInstallCounts = getApkInstallCounts(element.fileName!!)
            // Counts are taken before the insert, so the new row never counts itself.
            element.adSourceInstallCounts = adSourceInstallCounts
            element.apkInstallCounts = apkInstallCounts
            // Thanks to the id check above, this REPLACE insert only ever adds a new row.
            AppDatabase.instance.downloadMediaDao.insert(element)
        }
    }

    @Transaction
    suspend fun updateDownloadMediaInstallCounts(apkFileName: String, adSourceUnitId: String,apkInstallCounts : Int, adSourceInstallCounts : Int) {
        AppDatabase.instance.runInTransaction {
            // For example, passing 3 and 5 sets apkInstallCounts to 3 on the file's rows and
            // adSourceInstallCounts to 5 on the unit's rows, both committed together.
            updateDownloadMediaApkInstallCounts(apkInstallCounts,apkFileName)
            updateDownloadMediaAdSourceInstallCounts(adSourceInstallCounts, adSourceUnitId)
        }

    }

    /**
     * Plain insert that skips the counter filling done by insertDownloadMedia.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(element: DownloadMedia)
}

/*
 * DAO for installed_media rows keyed by package name, each with an activation count and time.
 * getInstalledMediaToActive returns one row with activeCounts at most 1; with no ordering, Room
 * takes the first row SQLite yields. updateActive then records a new count and time for that
 * package.
 */
package com.elvoria.common.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elvoria.common.room.BaseDao
import com.elvoria.common.room.entity.InstalledMedia

@Dao
interface InstalledMediaDao : BaseDao<InstalledMedia> {
    /**
     * Gives null when this package name has no row.
     */
    @Query("select * from installed_media where packageName = :packageName")
    suspend fun getInstallMediaById(packageName: String): InstalledMedia?

    @Query("select * from installed_media where activeCounts <= 1")
    suspend fun getInstalledMediaToActive(): InstalledMedia?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(installedMedia: InstalledMedia)

    /**
     * Sets activeCounts to the given count instead of adding to it. A null packageName matches no row.
     */
    @Query("update installed_media set activeCounts = :activeCounts, activeTime = :activeTime where packageName = :packageName")
    fun updateActive(packageName: String?, activeTime: Long, activeCounts: Int)
}

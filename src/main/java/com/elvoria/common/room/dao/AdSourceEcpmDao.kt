/*
 * DAO for per-ad-source ecpm values; DownloadMediaDao's ecpm query joins on this table to rank
 * downloads.
 */
package com.elvoria.common.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elvoria.common.room.BaseDao
import com.elvoria.common.room.entity.AdSourceEcpm

@Dao
interface AdSourceEcpmDao : BaseDao<AdSourceEcpm> {
    /**
     * Gives null when nothing matches; since adSourceUnitId is the primary key, at most one row
     * can.
     */
    @Query("select * from ad_source_ecpm where adSourceUnitId = :id")
    suspend fun query(id: String): AdSourceEcpm?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(element: AdSourceEcpm)
}

/*
 * DAO for ad_log, adding an ordered read-all and a single replace-on-conflict insert to the
 * BaseDao operations.
 */
package com.elvoria.common.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elvoria.common.room.BaseDao
import com.elvoria.common.room.entity.AdLog

@Dao
interface AdLogDao : BaseDao<AdLog> {
    /**
     * In SQLite, rows with a null time sort first.
     */
    @Query("select * from ad_log order by time")
    fun getAllAdLog(): List<AdLog>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(element: AdLog)
}

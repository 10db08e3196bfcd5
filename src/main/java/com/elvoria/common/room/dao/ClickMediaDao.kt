/*
 * DAO for click_media rows, read and deleted by their id string.
 */
package com.elvoria.common.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elvoria.common.room.BaseDao
import com.elvoria.common.room.entity.ClickMedia

@Dao
interface ClickMediaDao : BaseDao<ClickMedia> {
    /**
     * Gives null when no row has this id.
     */
    @Query("select * from click_media where id = :id")
    suspend fun getClickMediaById(id: String): ClickMedia?

    @Query("delete from click_media where id=:id")
    fun deleteById(id: String)

    /**
     * REPLACE overwrites any existing row whose primary key conflicts with the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(element: ClickMedia)
}

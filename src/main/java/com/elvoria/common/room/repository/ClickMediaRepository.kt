/*
 * Passes calls straight to the click media DAO, with plain functions for insert and deleteById and
 * suspend functions for lookup and delete, so callers need a coroutine only for the latter two.
 */
package com.elvoria.common.room.repository

import com.elvoria.common.room.AppDatabase
import com.elvoria.common.room.entity.ClickMedia

object ClickMediaRepository {

    private val mClickMediaDao = AppDatabase.instance.clickMediaDao

    fun insert(element: ClickMedia) {
        mClickMediaDao.insert(element)
    }

    suspend fun getClickMediaById(id: String): ClickMedia? {
        return mClickMediaDao.getClickMediaById(id)
    }

    suspend fun delete(element: ClickMedia) {
        mClickMediaDao.delete(element)
    }

    fun deleteById(id: String) {
        mClickMediaDao.deleteById(id)
    }

}

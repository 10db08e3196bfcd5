/*
 * Wraps the eCPM DAO, where inserts block the caller while running on the IO dispatcher and
 * lookups stay suspend calls.
 */
package com.elvoria.common.room.repository

import com.elvoria.common.room.AppDatabase
import com.elvoria.common.room.entity.AdSourceEcpm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object AdSourceEcpmRepository {

    private val mAdSourceEcpmDao = AppDatabase.instance.adSourceEcpmDao

    fun insert(element: AdSourceEcpm) = runBlocking(Dispatchers.IO) {
        // Scales ecpm by 7 in place on the caller's own object, so inserting the same object twice
        // scales it twice.
        element.apply {
            this.ecpm = this.ecpm * 7
        }
        mAdSourceEcpmDao.insert(element)
    }

    suspend fun query(id: String): AdSourceEcpm? {
        return mAdSourceEcpmDao.query(id)
    }

}

/*
 * Gives blocking access to the ad log DAO: each call wraps a suspend DAO function in runBlocking,
 * so the calling thread waits until the database work finishes.
 */
package com.elvoria.common.room.repository

import com.elvoria.common.room.AppDatabase
import com.elvoria.common.room.entity.AdLog
import kotlinx.coroutines.runBlocking

object AdLogRepository {

    private val mAdLogDao = AppDatabase.instance.adLogDao

    fun getAllAdLog(): List<AdLog> = runBlocking {
        mAdLogDao.getAllAdLog()
    }

    fun insert(element: AdLog) = runBlocking {
        mAdLogDao.insert(element)
    }

    fun deleteList(element: List<AdLog>) = runBlocking {
        mAdLogDao.deleteList(element)
    }

}

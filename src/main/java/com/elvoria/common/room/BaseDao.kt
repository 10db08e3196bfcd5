package com.elvoria.common.room

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<T> {

    /**
     * Update an object from the database.
     *
     * @param element the object to be updated
     */
    @Update
    fun update(element: T)

    /**
     * Delete an object from the database
     *
     * @param element the object to be deleted
     */
    @Delete
    fun delete(element: T)

    /**
     * Delete some objects from the database
     *
     * @param element the objects to be deleted
     */
    @Delete
    fun deleteSome(vararg element : T)

    /**
     * Rows are matched by primary key. Elements with no matching row are ignored.
     */
    @Delete
    fun deleteList(element : List<T>)

    /**
     * REPLACE deletes any row with the same primary key and inserts the new one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<T>)

}

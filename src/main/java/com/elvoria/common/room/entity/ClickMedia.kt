/*
 * Room entity for the click_media table, keyed by id, recording a file's name, total and current
 * size, its app, and the ad fields that go with it.
 */
package com.elvoria.common.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "click_media")
data class ClickMedia(
    @PrimaryKey var id: String,
    var fileName: String?,
    var fileSize: Long?,
    var currSize: Long?,
    var packageName: String?,
    var appName: String?,
    var adid: String?,
    var platform: String?,
    var adType: Int?,
    var areaId: String?,
    var adSourceUnitId: String?,
    var waterfallId: String?,
) {
    /**
     * Sets each other column to an empty string or zero rather than null.
     */
    constructor(pId: String) : this(
        pId,
        "",
        0,
        0,
        "",
        "",
        "",
        "",
        0,
        "",
        "",
        "",
    )

    override fun toString(): String =
        "ClickMedia(id=$id, fileName=$fileName, fileSize=$fileSize, currSize=$currSize, packageName=$packageName, adid=$adid, adType=$adType, areaId=$areaId, adSourceUnitId=$adSourceUnitId, waterfallId=$waterfallId)"
}

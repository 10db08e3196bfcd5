/*
 * Room entity for the download_media table, keyed by id, recording a downloaded file with its app,
 * finish and modification times, a status code, two install counters and the same ad fields.
 */
package com.elvoria.common.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "download_media")
data class DownloadMedia(
    @PrimaryKey var id: String,
    var fileName: String?,
    var packageName: String?,
    var appName: String?,
    var downloadFinishedTime: Long?,
    var lastModifiedTime: Long?,
    var status: Int?,
    var apkInstallCounts: Int = 0,
    var adSourceInstallCounts: Int = 0,
    var platform: String?,
    var adType: Int?,
    var adid: String?,
    var areaId: String?,
    var adSourceUnitId: String?,
    var waterfallId: String?,
) {
    /**
     * Builds a row from an id alone, and every other column becomes an empty string or zero.
     */
    constructor(pId: String) : this(
        pId,
        "",
        "",
        "",
        0,
        0,
        0,
        0,
        0,
        "",
        0,
        "",
        "",
        "",
        "",
    )

    /**
     * Wraps the text in newlines, so that several rows logged together each sit on their own line.
     */
    override fun toString(): String =
        "\nDownloadMedia(id=$id, fileName=$fileName, packageName=$packageName, appName=$appName, downloadFinishedTime=$downloadFinishedTime, lastModifiedTime=$lastModifiedTime, status=$status, apkInstallCounts=$apkInstallCounts, adSourceInstallCounts=$adSourceInstallCounts, platform=$platform, adType=$adType, adid=$adid, areaId=$areaId, adSourceUnitId=$adSourceUnitId, waterfallId=$waterfallId)\n"
}

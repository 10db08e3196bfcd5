/*
 * Room entity for table installed_media, keyed by package name, holding install and activation
 * times, an activation count and the ad fields linked to that package.
 */
package com.elvoria.common.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "installed_media")
data class InstalledMedia(
    @PrimaryKey
    var packageName: String,
    var installTime : Long?,
    var activeTime : Long?,
    var activeCounts: Int? = 0, // 激活次数
    var platform: String?,
    var adType: Int?,
    var adid: String?,
    var areaId: String?,
    var adSourceUnitId: String?,
    var waterfallId: String?
) {

    /**
     * Builds a row from the package name alone, filling every other field with 0 or an empty
     * string rather than null.
     */
    constructor(packageName: String) : this(
        packageName,
        0,
        0,
        0,
        "",
        0,
        "", "", "", "")

    /**
     * Omits activeTime and activeCounts from the text.
     */
    override fun toString(): String {
        return "InstallMedia(packageName=$packageName, installTime=$installTime, platform=$platform, adType=$adType, adid=$adid, areaId=$areaId, adSourceUnitId=$adSourceUnitId, waterfallId=$waterfallId)"
    }
}

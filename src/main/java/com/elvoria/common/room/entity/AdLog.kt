package com.elvoria.common.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ad_log")
data class AdLog(
    var key: String?,
    var unitId: String?,
    var waterfallId: String?,
    var mediationAd: String?,
    var mediationUnitId: String?,
    var adSource: Int?,
    var adSourceUnitId: String?,
    var adType: Int?,
    var realAdType: Int?,
    var time: Long?,
    var value: String?
    ) {
    /**
     * No-argument constructor that fills every field with an empty string or zero.
     */
    constructor() : this("", "", "", "", "", 0, "", 0, 0, 0, "")
    /**
     * Room treats an id of 0 as unset, so each such insert gets a new row id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    /**
     * The id lives outside the primary constructor, so the generated toString, equals and hashCode
     * would leave it out; this override adds it to the text.
     */
    override fun toString(): String {
        return "AdLog(id=$id, key=$key, unitId=$unitId, waterfallId=$waterfallId, mediationAd=$mediationAd, " +
                "mediationUnitId=$mediationUnitId, adSource=$adSource, adSourceUnitId=$adSourceUnitId, " +
                "adType=$adType, realAdType=$realAdType, time=$time, value=$value)"
    }
}

/*
 * Room entity holding one ecpm and placement id per ad source unit id, which is the primary key.
 */
package com.elvoria.common.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ad_source_ecpm")
data class AdSourceEcpm(
    @PrimaryKey var adSourceUnitId: String,
    var placementId: String,
    var ecpm: Double
)

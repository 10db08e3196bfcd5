/*
 * Turns one ad behavior into an AdLog row with a key, a timestamp and a JSON value. It then hands
 * the row to TrackAdLog.add, which stores it on its worker thread rather than the caller's.
 */
package com.elvoria.track.adlog.producer

import com.elvoria.common.room.entity.AdLog
import com.elvoria.track.adlog.TrackAdLog
import com.elvoria.track.constants.TrackBehavior
import org.json.JSONObject

/**
 * 广告行为日志的生产者：每次调用记一条 ad_log（key 为行为、time 为时间、value 为参数的 JSON 文本），
 * 由 TrackAdLog 存库并分批上报
 */
object TrackAdLogProducer {

    fun report(
        behavior: TrackBehavior,
        reqId: String?,
        dspName: String?,
        sceneType: String?,
        adSourceType: String?,
        rf: Int,
        id: String?,
        orderId: String?,
        ext: String?,
        reason: Int,
        delay: Int
    ) {
        // Android's JSONObject.put drops a key whose value is null, so null string arguments are
        // absent from the text. rf, reason and delay are always present, even when they are 0.
        val value = JSONObject()
        value.put("req_id", reqId)
        value.put("dsp_name", dspName)
        value.put("scene_type", sceneType)
        value.put("ad_source_type", adSourceType)
        value.put("rf", rf)
        value.put("id", id)
        value.put("order_id", orderId)
        value.put("ext", ext)
        value.put("reason", reason)
        value.put("delay", delay)

        val adLog = AdLog()
        adLog.key = behavior.behaviorKey
        adLog.time = System.currentTimeMillis()
        adLog.value = value.toString()
        TrackAdLog.add(adLog)
    }
}

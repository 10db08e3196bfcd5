/*
 * Reports two app-start tracking events to TrackController.trackMsLog. Each call builds a one-item
 * JSON array whose entry carries the behavior key, the current time and the current session's
 * req_id. The two events differ only in their key and in the extras map, which only the callback
 * event sends.
 */
package com.elvoria.track.start

import com.elvoria.common.framework.SDKContext
import com.elvoria.track.TrackController
import com.elvoria.track.constants.TrackBehavior

import java.util.LinkedHashMap

import org.json.JSONArray
import org.json.JSONObject

object TrackStart {

    fun sendStart() {
        val items = JSONArray()

        val track = JSONObject()
        track.put("key", TrackBehavior.START_APP.behaviorKey)
        // The timestamp is sent as a string of epoch milliseconds, not as a number.
        track.put("ts", System.currentTimeMillis().toString())

        val valueJson = JSONObject()
        valueJson.put("req_id", SDKContext.getInstance().lifeSessionId)

        // value holds the JSON object serialized as text rather than as a nested object.
        track.put("value", valueJson.toString())
        items.put(track)
        TrackController.trackMsLog(items, null)
    }

    fun sendStartCallback(thirdParty: String) {
        val items = JSONArray()

        val track = JSONObject()
        track.put("key", TrackBehavior.START_CALLBACK.behaviorKey)
        track.put("ts", System.currentTimeMillis().toString())

        val valueJson = JSONObject()
        valueJson.put("req_id", SDKContext.getInstance().lifeSessionId)

        track.put("value", valueJson.toString())
        items.put(track)
        // A LinkedHashMap keeps the extras in insertion order.
        val extras: MutableMap<String, Any> = LinkedHashMap()
        extras["ext3"] = thirdParty
        TrackController.trackMsLog(items, extras)
    }
}

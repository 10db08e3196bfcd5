/*
 * Moves ad log rows from the database to the upload call on one background thread. add queues an
 * insert and init starts the periodic upload. Because both run on the same single thread, an
 * upload never overlaps an insert, and rows added before init wait in the table for the first
 * upload.
 */
package com.elvoria.track.adlog

import com.elvoria.common.room.entity.AdLog
import com.elvoria.common.room.repository.AdLogRepository
import com.elvoria.common.utils.CommonLogUtil
import com.elvoria.track.TrackController
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * AD日志上报tracker：生产者的日志先存进 ad_log 表，每 UPLOAD_PERIOD 毫秒把表里的全部日志按时间顺序
 * 经 TrackController.trackMsLog 上报一次，交出去的行随即删除。存库和上报都在同一个后台线程（Room 不许在主线程）。
 */
class TrackAdLog {
    companion object {
        private const val TAG = "JCExtLog"
        /**
         * The upload runs with a fixed delay, not at a fixed rate. The first upload runs 5000 ms
         * after init; if it finishes at 5300 ms, the next starts at 10300 ms.
         */
        private const val UPLOAD_PERIOD = 5000L

        private val worker = Executors.newSingleThreadScheduledExecutor { r ->
            val thread = Thread(r, "jc-track-adlog")
            thread.isDaemon = true
            thread
        }
        private val started = AtomicBoolean(false)

        fun init() {
            // Only the first init schedules uploads; later calls find the flag already true and do
            // nothing.
            if (started.compareAndSet(false, true)) {
                worker.scheduleWithFixedDelay({ upload() }, UPLOAD_PERIOD, UPLOAD_PERIOD, TimeUnit.MILLISECONDS)
            }
        }

        internal fun add(adLog: AdLog) {
            worker.execute {
                try {
                    AdLogRepository.insert(adLog)
                } catch (e: Exception) {
                    // A failed insert drops that log; nothing retries it.
                    CommonLogUtil.e(TAG, "JCTrack adlog save failure ==> $e")
                }
            }
        }

        private fun upload() {
            try {
                val logs = AdLogRepository.getAllAdLog()
                if (logs.isEmpty()) {
                    return
                }
                val items = JSONArray()
                for (log in logs) {
                    val item = JSONObject()
                    item.put("key", log.key)
                    item.put("ts", log.time.toString())
                    item.put("value", log.value)
                    items.put(item)
                }
                // Rows are deleted only after trackMsLog returns. If it throws, the catch skips
                // deleteList and the same rows go out again on the next pass.
                TrackController.trackMsLog(items, null)
                AdLogRepository.deleteList(logs)
            } catch (e: Exception) {
                CommonLogUtil.e(TAG, "JCTrack adlog upload failure ==> $e")
            }
        }
    }
}

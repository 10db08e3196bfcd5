/*
 * Numbers each ad request so that later reports can add its ad id and elapsed time. reportRequest
 * stores the ad id and the clock time under a new number. The other reports look that entry up in
 * report, and a failed result or a close removes it. Each call writes one TrackAdLogProducer row.
 */
package com.elvoria.track.router.service;

import com.elvoria.router.service.BHTService;
import com.elvoria.track.adlog.producer.TrackAdLogProducer;
import com.elvoria.track.constants.TrackBehavior;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 广告行为上报：每次请求给一个序号（作为 req_id），结果、展示、点击、关闭按序号找回广告 id 和请求时间，
 * 都记进广告行为日志（TrackAdLogProducer）。delay 为距请求的毫秒数；序号为空或未知时 req_id、id 为空、delay 为 0。
 */
public class BHTServiceImpl implements BHTService {
    private static final String RESULT_SUCCESS = "success";

    /**
     * Starts at 0, so the first request gets 1. The method parameters named seqNo hide this field.
     */
    private final AtomicInteger seqNo = new AtomicInteger();
    private final Map<Integer, Request> requests = new ConcurrentHashMap<>();

    private static class Request {
        final String adid;
        final long time;

        Request(String adid, long time) {
            this.adid = adid;
            this.time = time;
        }
    }

    @Override
    public int reportRequest(AdType adType, String adid) {
        int seq = seqNo.incrementAndGet();
        requests.put(seq, new Request(adid, System.currentTimeMillis()));
        report(TrackBehavior.REQUEST, adType, seq, null, 0);
        return seq;
    }

    /**
     * result 为 "success" 或失败信息；失败时 reason 为 1，这次请求到此结束
     */
    @Override
    public void reportRequestResult(AdType adType, Integer seqNo, String result) {
        boolean success = RESULT_SUCCESS.equals(result);
        report(TrackBehavior.RESPONSE, adType, seqNo, result, success ? 0 : 1);
        if (!success && seqNo != null) {
            // Once the entry is removed, a later show, click or close with this number logs no ad
            // id and a delay of 0.
            requests.remove(seqNo);
        }
    }

    @Override
    public void reportShow(AdType adType, Integer seqNo) {
        report(TrackBehavior.SHOW, adType, seqNo, null, 0);
    }

    @Override
    public void reportClick(AdType adType, Integer seqNo) {
        report(TrackBehavior.CLICK, adType, seqNo, null, 0);
    }

    @Override
    public void reportClose(AdType adType, Integer seqNo) {
        report(TrackBehavior.CLOSE, adType, seqNo, null, 0);
        if (seqNo != null) {
            // A successful request keeps its entry through show and click; close is where it is
            // dropped.
            requests.remove(seqNo);
        }
    }

    private void report(TrackBehavior behavior, AdType adType, Integer seq, String ext, int reason) {
        // A null or removed number finds no entry, but req_id still carries any non-null number.
        // Example: a request at 1000 ms and a show at 3500 ms give a delay of 2500.
        Request request = seq == null ? null : requests.get(seq);
        int delay = request == null ? 0 : (int) (System.currentTimeMillis() - request.time);
        // The ad type's name goes into scene_type. DSP name, ad source type and order id stay
        // null, and rf is 0. adType must be non-null because name() is called on it.
        TrackAdLogProducer.INSTANCE.report(
                behavior,
                seq == null ? null : String.valueOf(seq),
                null,
                adType.name(),
                null,
                0,
                request == null ? null : request.adid,
                null,
                ext,
                reason,
                delay);
    }
}

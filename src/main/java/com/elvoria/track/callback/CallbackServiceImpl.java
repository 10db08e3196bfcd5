/*
 * Maps each callback event onto a normal analytics event, using the track service fetched from
 * JCRouter on every call. Pay and register send fixed names with empty maps.
 */
package com.elvoria.track.callback;

import com.elvoria.router.JCRouter;
import com.elvoria.router.service.CallbackService;

import java.util.HashMap;
import java.util.Map;

/**
 * 回传服务：付费、注册和广告行为事件都作为普通事件交给统计服务
 */
public class CallbackServiceImpl implements CallbackService {

    @Override
    public void eventPay() {
        JCRouter.getInstance().getTrackService().upNormalEvent("event_jc_pay", new HashMap<>());
    }

    @Override
    public void eventRegister() {
        JCRouter.getInstance().getTrackService().upNormalEvent("event_jc_register", new HashMap<>());
    }

    /**
     * 事件名取自 eventName（如 event_1 展示、event_2 点击），全部键值作为参数
     */
    @Override
    public void eventReport(Map<String, String> params) {
        // params must be non-null. The eventName entry stays in the map as a parameter, and a map
        // without it sends a null name.
        JCRouter.getInstance().getTrackService().upNormalEvent(params.get("eventName"), params);
    }
}

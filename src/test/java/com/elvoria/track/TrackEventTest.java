package com.elvoria.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elvoria.plugin.ELVORIAProxy;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Events from the game to the analytics sinks (Umeng is watched through ShadowMobclickAgent). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class)
public class TrackEventTest {

    // The game's trackEvent: its JSON is flattened to strings and the event reaches Umeng, TalkingData and ThinkingData.
    @Test
    public void trackEventReachesEverySink() throws Exception {
        ELVORIAProxy.trackEvent("level_up", "{\"level\":3,\"boss\":\"dragon\"}");

        Map<String, String> umeng = ShadowMobclickAgent.last("level_up");
        assertEquals("3", umeng.get("level"));
        assertEquals("dragon", umeng.get("boss"));
        TCAgent.Event talking = TrackServiceTest.lastTalking("level_up");
        assertEquals("3", talking.params.get("level"));
        assertEquals("", talking.label);
        JSONObject thinking = TrackServiceTest.lastThinking("level_up");
        assertEquals("3", thinking.getJSONObject("properties").getString("level"));
        assertEquals("2.2.0", thinking.getJSONObject("properties").getString("jc_sdk_version"));
    }

    // eventPay / eventRegister (instance methods of the proxy) go through CallbackService to the same sinks.
    @Test
    public void eventPayAndRegisterGoThroughCallbackService() throws Exception {
        new ELVORIAProxy().eventPay();
        new ELVORIAProxy().eventRegister();

        assertNotNull(ShadowMobclickAgent.last("event_jc_pay"));
        assertNotNull(ShadowMobclickAgent.last("event_jc_register"));
        TrackServiceTest.lastTalking("event_jc_pay");
        TrackServiceTest.lastThinking("event_jc_register");
    }
}

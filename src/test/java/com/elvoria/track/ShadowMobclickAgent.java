/*
 * A Robolectric shadow that turns MobclickAgent.onEvent into recording. Each call appends its
 * event id and a copy of its params at the same index of two lists. last returns the params of the
 * latest event with a given id, or null if there is none. Both methods synchronize on the class.
 */
package com.elvoria.track;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Records the events handed to Umeng's MobclickAgent.onEvent, whose effect is otherwise not visible. */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
    static final List<String> eventIds = new ArrayList<>();
    static final List<Map<String, String>> eventParams = new ArrayList<>();

    @Implementation
    protected static synchronized void onEvent(Context context, String eventId, Map<String, String> params) {
        eventIds.add(eventId);
        eventParams.add(new HashMap<>(params));
    }

    static synchronized Map<String, String> last(String eventId) {
        int i = eventIds.lastIndexOf(eventId);
        return i < 0 ? null : eventParams.get(i);
    }
}

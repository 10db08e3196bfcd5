// Stand-in for TalkingData's TCAgent (com.tendcloud.tenddata): keeps the events it is given, in memory, and sends
// nothing.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCAgent {
    public static boolean LOG_ON = true;

    private static final List<Event> events = new ArrayList<>();

    /** One event as it was given. */
    public static final class Event {
        public final String eventId;
        public final String label;
        public final Map<String, Object> params;

        Event(String eventId, String label, Map<String, Object> params) {
            this.eventId = eventId;
            this.label = label;
            this.params = params;
        }
    }

    /**
     * Both init and setReportUncaughtExceptions do nothing here, unlike TalkingData's, which set
     * up the SDK and its crash reporting.
     */
    public static void init(Context context, String appId, String channel) {
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
    }

    public static synchronized void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
        events.add(new Event(eventId, label, params == null ? new HashMap<>() : new HashMap<>(params)));
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }
}

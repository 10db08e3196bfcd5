package com.ss.android.downloadlib.event;

import com.ss.android.downloadad.core.model.AdDownloadModel;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the download library's event reporter (analytics): keeps each event it is given with
 * its model and sends nothing.
 */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();
    private static final List<Map.Entry<String, AdDownloadModel>> REPORTED = new ArrayList<>();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public static synchronized void report(String event, AdDownloadModel model) {
        REPORTED.add(new AbstractMap.SimpleImmutableEntry<>(event, model));
    }

    /** What was reported so far, oldest first. */
    public static synchronized List<Map.Entry<String, AdDownloadModel>> getReported() {
        return new ArrayList<>(REPORTED);
    }
}

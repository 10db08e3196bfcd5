/*
 * Mutable holder of a key, a value, and a start and end time.
 */
package com.norvabex.sspsdk.ssp.ad;

public class TrackingEntry {
    public String key;
    public String value;
    public long startTime;
    public long endTime;
}

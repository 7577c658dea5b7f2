package com.calvazo.mhbsdk.util;

/**
 * Time windows of the SDK: the least time between two fetches, and how long a production counts
 * against the quota.
 */
public class ExpiryChecker {
    private static final long FETCH_INTERVAL = 60 * 1000L;
    private static final long QUOTA_WINDOW = 24 * 60 * 60 * 1000L;

    /** Whether the fetch interval since then has passed. */
    public static boolean isExpired(long then, long now) {
        return now - then >= FETCH_INTERVAL;
    }

    /** Whether a production made then still counts against the quota. */
    public static boolean isUnexpired(long then, long now) {
        return now - then < QUOTA_WINDOW;
    }
}

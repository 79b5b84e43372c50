package com.teldaza.hxb.mobile.util;

/**
 * Labels for the SDK's network quality levels: 0 unknown, 1 (best) to 6 (connection down).
 */
public class NetMap {
    private static final String[] LABELS = {"未知", "极好", "好", "一般", "差", "很差", "断开"};

    public static String getTxQuality(int quality) {
        return label(quality);
    }

    public static String getRxQuality(int quality) {
        return label(quality);
    }

    private static String label(int quality) {
        return quality >= 0 && quality < LABELS.length ? LABELS[quality] : LABELS[0];
    }
}

/*
 * Stream ids join parts with "-". getStreamVideoIdById builds "video-<uid>" or
 * "video-<uid>-<device>", and the split methods take the uid or device name back out. A uid or
 * device name that itself contains "-" changes the part count and the result.
 */
package com.lanberio.paassdk.utils;

public class StreamIdUtils {

    final static String SEPARATOR = "-";
    final static String VIDEO_PREFIX = "video";

    /**
     * Examples: "video-42" gives "42", "42-cam" gives "42", and "video-42-cam" gives "42". Any
     * other part count returns the whole input.
     */
    public static String splitGetUid(String streamId) {
        String[] split = streamId.split(SEPARATOR);
        if (split.length == 2) {
            if (split[0].equals(VIDEO_PREFIX)) {
                return split[1];
            }
            return split[0];
        }
        if (split.length == 3) return split[1];
        return streamId;

    }

    /**
     * Examples: "video-42" gives "", "42-cam" gives "cam", and "video-42-cam" gives "cam". Any
     * other part count gives "".
     */
    public static String splitGetDeviceName(String streamId) {
        String[] split = streamId.split(SEPARATOR);
        if (split.length == 2) {
            if (split[0].equals(VIDEO_PREFIX)) {
                return "";
            }
            return split[1];
        }
        if (split.length == 3) return split[2];
        return "";
    }

    public static String getStreamVideoIdById(String uid, String deviceName) {
        // A null or empty device name gives the two-part form, e.g. uid "42" gives "video-42".
        if (deviceName == null || "".equals(deviceName)) {
            return VIDEO_PREFIX + SEPARATOR + uid;
        }
        return new StringBuilder()
                .append(VIDEO_PREFIX).append(SEPARATOR)
                .append(uid).append(SEPARATOR)
                .append(deviceName).toString();
    }
}

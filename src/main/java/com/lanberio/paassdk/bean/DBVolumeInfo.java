/*
 * Public-field record of one user's volume and vad value, with a toString for logging.
 */
package com.lanberio.paassdk.bean;

public class DBVolumeInfo {

    public String userId;
    public int volume;
    public int vad;

    public DBVolumeInfo(String userId, int volume, int vad) {
        this.userId = userId;
        this.volume = volume;
        this.vad = vad;
    }

    @Override
    public String toString() {
        return "DBVolumeInfo{" +
                "userId='" + userId + '\'' +
                ", volume=" + volume +
                ", vad=" + vad +
                '}';
    }
}

/*
 * Read-only record of one API uid's audio and video start and end times, set once in the
 * constructor and read through getters. A span for either medium is its end time minus its start
 * time, in whatever unit the caller supplied; for example, 5000 and 8000 give 3000.
 */
package com.lanberio.paassdk.bean.stats;

public class AVDuration {
    private String apiUid;
    private long audioStartTime;
    private long audioEndTime;
    private long videoStartTime;
    private long videoEndTime;

    /**
     * The arguments are all long except the first, and they go in the order audio start, audio
     * end, video start, video end. Because they share a type, swapping two of them still compiles.
     */
    public AVDuration(String apiUid, long audioStartTime, long audioEndTime, long videoStartTime, long videoEndTime) {
        this.apiUid = apiUid;
        this.audioStartTime = audioStartTime;
        this.audioEndTime = audioEndTime;
        this.videoStartTime = videoStartTime;
        this.videoEndTime = videoEndTime;
    }

    public String getApiUid() {
        return apiUid;
    }

    public long getAudioStartTime() {
        return audioStartTime;
    }

    public long getAudioEndTime() {
        return audioEndTime;
    }

    public long getVideoStartTime() {
        return videoStartTime;
    }

    public long getVideoEndTime() {
        return videoEndTime;
    }

    @Override
    public String toString() {
        return "AVDuration{" +
                "apiUid='" + apiUid + '\'' +
                ", audioStartTime=" + audioStartTime +
                ", audioEndTime=" + audioEndTime +
                ", videoStartTime=" + videoStartTime +
                ", videoEndTime=" + videoEndTime +
                '}';
    }
}

package com.lanberio.paassdk.bean;

import com.lanberio.paassdk.utils.StatusCode;

/**
 * Gson bean of the playback auth reply: {"code":200,"data":{"playback":{"convertStatus":"SUCCESS"}}}.
 */
public class RecordIdAuthInfo {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private PlaybackBean playback;

        public PlaybackBean getPlayback() {
            return playback;
        }

        public static class PlaybackBean {
            private String convertStatus;

            public String getConvertStatus() {
                return convertStatus;
            }
        }
    }

    /**
     * Conversion state of a recording. The server sends the constant's name; code is the status
     * reported when the recording cannot be played.
     */
    public enum ConvertStatus {
        DEFAULT(StatusCode.Playback.RECORD_DEFAULT),
        PROCESS(StatusCode.Playback.RECORD_PROCESS),
        SUCCESS(StatusCode.Playback.RECORD_SUCCESS),
        FAILED(StatusCode.Playback.RECORD_FAILED),
        EMPTY(StatusCode.Playback.RECORD_EMPTY);

        public final int code;

        ConvertStatus(int code) {
            this.code = code;
        }

        public String value() {
            return name();
        }
    }
}

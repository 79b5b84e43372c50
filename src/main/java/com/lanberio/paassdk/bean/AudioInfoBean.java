/*
 * Read-only holder for a user id, API uid and stream id. The constructor sets all three, and there
 * are no setters.
 */
package com.lanberio.paassdk.bean;

public class AudioInfoBean {

    private String userId;
    private String apiUid;
    private String streamId;

    public String getUserId() {
        return userId;
    }

    public String getApiUid() {
        return apiUid;
    }

    public String getStreamId() {
        return streamId;
    }

    public AudioInfoBean(String userId, String apiUid, String streamId) {
        this.userId = userId;
        this.apiUid = apiUid;
        this.streamId = streamId;
    }
}

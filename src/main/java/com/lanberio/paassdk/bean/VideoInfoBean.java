package com.lanberio.paassdk.bean;

/**
 * One remote video stream: whose it is (internal and api uid), its stream id and its state.
 */
public class VideoInfoBean {

    private String userId;
    private String apiUid;
    private String streamId;
    private AVideoState aVideoState;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getApiUid() {
        return apiUid;
    }

    public void setApiUid(String apiUid) {
        this.apiUid = apiUid;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public AVideoState getAVideoState() {
        return aVideoState;
    }

    public void setAVideoState(AVideoState aVideoState) {
        this.aVideoState = aVideoState;
    }
}

/*
 * Mutable, serializable record of one user: role, uid, name, API uid, a flag for the local user,
 * and audio and video mute flags. All seven fields are primitives or Strings, so default
 * serialization covers them without custom code.
 */
package com.lanberio.paassdk.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
    private int role;
    private String uid;
    private String username;
    private String apiUid;
    /**
     * The boolean fields are named with an "is" prefix, so their accessors are isMySelf/setMySelf
     * and isMuteAudio/setMuteAudio rather than isIsMySelf.
     */
    private boolean isMySelf;
    private boolean isMuteAudio;
    private boolean isMuteVideo;


    public boolean isMySelf() {
        return isMySelf;
    }

    public void setMySelf(boolean mySelf) {
        isMySelf = mySelf;
    }

    public String getApiUid() {
        return apiUid;
    }

    public void setApiUid(String apiUid) {
        this.apiUid = apiUid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isMuteAudio() {
        return isMuteAudio;
    }

    public void setMuteAudio(boolean muteAudio) {
        isMuteAudio = muteAudio;
    }

    public boolean isMuteVideo() {
        return isMuteVideo;
    }

    public void setMuteVideo(boolean muteVideo) {
        isMuteVideo = muteVideo;
    }

    /**
     * Both mute flags are not parameters; they start false until their setters are called.
     */
    public UserBean(int role, String uid, String username, String apiUid, boolean isMySelf) {
        this.role = role;
        this.uid = uid;
        this.username = username;
        this.apiUid = apiUid;
        this.isMySelf = isMySelf;
    }

    @Override
    public String toString() {
        // Lists all seven fields, so it is suited to logging a user's full state.
        return "UserBean{" +
                "role=" + role +
                ", uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", apiUid='" + apiUid + '\'' +
                ", isMySelf=" + isMySelf +
                ", isMuteAudio=" + isMuteAudio +
                ", isMuteVideo=" + isMuteVideo +
                '}';
    }
}

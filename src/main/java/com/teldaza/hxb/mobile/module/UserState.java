package com.teldaza.hxb.mobile.module;

/**
 * The answer for one invited terminal: its id, the error code the server gave it, and the session
 * it joins with (null when the server named none).
 */
public class UserState {
    private String userId;
    private String errorCode;
    private String sessionId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "UserState{" +
                "userId='" + userId + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}

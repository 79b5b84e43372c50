package com.teldaza.hxb.mobile.module;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers to an invitation sent during a call, one UserState per invited terminal.
 */
public class BusyMulInviteRequestBody {
    private List<UserState> userState = new ArrayList<>();

    public List<UserState> getUserState() {
        return userState;
    }

    public void setUserState(List<UserState> userState) {
        this.userState = userState;
    }
}

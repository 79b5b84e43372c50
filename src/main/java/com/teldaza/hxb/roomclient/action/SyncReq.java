/*
 * Sync request carrying a single public id field and nothing else.
 */
package com.teldaza.hxb.roomclient.action;

import java.io.Serializable;

/**
 * Sync同步 request
 */

public class SyncReq implements Serializable {

    public String id;
}

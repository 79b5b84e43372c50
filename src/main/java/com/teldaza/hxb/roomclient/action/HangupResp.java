/*
 * Empty serializable reply for a hangup call that carries no fields.
 */
package com.teldaza.hxb.roomclient.action;

import java.io.Serializable;

public class HangupResp implements Serializable {

}

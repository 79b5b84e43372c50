package com.teldaza.hxb.mobile.state;

/**
 * Three integer stream-mode codes. The fields are public static but not final, so they can be
 * reassigned.
 */
public class StreamMode {

    public static int SEND_DOUBLE = 1;
    public static int SINGLE = 0;
    public static int RECEIVE_DOUBLE = 2;

}

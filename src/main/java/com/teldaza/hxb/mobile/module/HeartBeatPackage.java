/*
 * Mutable carrier for one public terminal id field.
 */
package com.teldaza.hxb.mobile.module;

public class HeartBeatPackage {
    public String  termId;
}

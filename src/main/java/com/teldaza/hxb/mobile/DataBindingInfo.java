/*
 * Declares an empty public class with no fields or methods.
 */
package com.teldaza.hxb.mobile;

public class DataBindingInfo {
}

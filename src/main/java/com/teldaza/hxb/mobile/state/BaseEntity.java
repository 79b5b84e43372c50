package com.teldaza.hxb.mobile.state;

/**
 * A stored value wrapped in an envelope; SPreference saves the JSON of its data.
 */
public class BaseEntity<T> {
    private T data;

    public T getData() {
        return data;
    }
}

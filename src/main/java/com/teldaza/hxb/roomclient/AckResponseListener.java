/*
 * Single-method generic callback that receives one response value of type T.
 */
package com.teldaza.hxb.roomclient;

public interface AckResponseListener<T> {

    void onResponse(T t);
}

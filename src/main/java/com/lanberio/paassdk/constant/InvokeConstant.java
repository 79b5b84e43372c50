/*
 * Return codes for engine calls and callbacks: zero means success, and negative values name the
 * kind of failure.
 */
package com.lanberio.paassdk.constant;

public interface InvokeConstant {
     int CALL_RESULT_SUCCESS = 0;
     int CALLBACK_SUCCCESS = 0;
     int CALLBACK_FAIL = -1;

     int CALL_NOT_INIT_CONTENT = -1;
     int CALL_PARAMETER_IS_NULL = -2;
     int CALL_PARAMETER_NOT_FOUND = -3;
     int CALL_NOT_JOIN_CHANNEL = -4;
     int CALL_EXCEPTION = -5;
     int SDK_IS_STOP = -6;

}

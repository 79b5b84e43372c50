/*
 * Serializable holder for a single terminal id, read and written through its getter and setter.
 */
package com.teldaza.hxb.mobile.module;

import java.io.Serializable;

public class HangUpBody implements Serializable {
    String termId;

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }
}

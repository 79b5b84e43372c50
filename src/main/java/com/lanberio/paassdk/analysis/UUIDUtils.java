package com.lanberio.paassdk.analysis;

import java.util.UUID;

public class UUIDUtils {

    /**
     * A new random session id, 32 hex digits.
     */
    public static String getSissionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

package com.lanberio.paassdk.utils;

import java.util.ArrayList;

public class DBCollectionUtils {

    /**
     * A null list gives an empty array.
     */
    public static String[] strArrayList2strArray(ArrayList<String> list) {
        if (list == null) {
            return new String[0];
        }
        return list.toArray(new String[0]);
    }
}

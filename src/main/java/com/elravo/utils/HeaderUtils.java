package com.elravo.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class HeaderUtils {

    /**
     * Pairs k1, v1, k2, v2, ... into a header map; a pair with a null value is left out.
     */
    public static Map<String, String> Make(String... kv) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) headers.put(kv[i], kv[i + 1]);
        }
        return headers;
    }
}

// Small replacement of the NoHttp library, written for this project: the response headers, names case-insensitive.
package com.yolanda.nohttp;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers {

    private final Map<String, List<String>> values = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

    Headers(Map<String, List<String>> fields) {
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            // HttpURLConnection keeps the status line under the null name.
            if (e.getKey() != null) {
                values.put(e.getKey(), e.getValue());
            }
        }
    }

    public String getValue(String key, int index) {
        List<String> list = values.get(key);
        return list == null || index >= list.size() ? null : list.get(index);
    }

    public String getContentType() {
        return getValue("Content-Type", 0);
    }
}

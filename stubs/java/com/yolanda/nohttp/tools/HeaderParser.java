// Small replacement of the NoHttp library, written for this project: reads one parameter of a header value.
package com.yolanda.nohttp.tools;

public class HeaderParser {

    /**
     * parseHeadValue("text/html; charset=utf-8", "charset", "") gives "utf-8"; a missing key gives defaultValue.
     */
    public static String parseHeadValue(String content, String key, String defaultValue) {
        if (content != null) {
            for (String part : content.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
                    return part.substring(eq + 1).trim().replace("\"", "");
                }
            }
        }
        return defaultValue;
    }
}

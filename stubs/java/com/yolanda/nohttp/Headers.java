/*
 * Stand-in for NoHttp's response headers (com.yolanda.nohttp.Headers), which are not served: the
 * headers of a download's answer, which DownloadListener.onStart receives.
 */
package com.yolanda.nohttp;

import java.util.List;
import java.util.Map;

public class Headers {

    private final Map<String, List<String>> fields;

    public Headers(Map<String, List<String>> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}

/*
 * Collects query parameters and joins them into a URL-encoded query string, in the insertion order
 * that the backing LinkedHashMap keeps.
 */
package com.obbenex.base.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters in the order they were added; getQueryString encodes them as UTF-8.
 */
public class HttpParam {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void addParam(String key, String value) {
        // A repeated key replaces the value but keeps its first position.
        params.put(key, value);
    }

    /**
     * "a=1&b=x%20y"; a null value is sent empty.
     */
    public String getQueryString() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to run; wrapping the
            // exception keeps the method free of checked exceptions.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}

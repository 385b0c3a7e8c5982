package com.norvelin.alpaca;

import java.util.List;
import java.util.Map;

/**
 * API response returned by API call: the HTTP status, the response headers and the decoded body.
 *
 * @param <T> The type of data that is deserialized from response body
 */
public class ApiResponse<T> {
    private final int statusCode;
    private final Map<String, List<String>> headers;
    private final T data;

    public ApiResponse(int statusCode, Map<String, List<String>> headers, T data) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.data = data;
    }

    public T getData() {
        return data;
    }
}

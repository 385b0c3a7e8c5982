package com.norvelin.alpaca;

import java.util.List;
import java.util.Map;

/**
 * Failure of a request: a missing required parameter (code 0), a transport error (code 0, with
 * the IOException as cause), or an HTTP status outside 2xx (the status as code, with the response
 * headers and body). Alpaca device errors inside a 200 answer are not exceptions; they travel in
 * the ErrorNumber of the decoded response.
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Stays 0 when no HTTP status is known.
     */
    private int code = 0;
    private Map<String, List<String>> responseHeaders = null;
    private String responseBody = null;

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable throwable, int code, Map<String, List<String>> responseHeaders) {
        super(message, throwable);
        this.code = code;
        this.responseHeaders = responseHeaders;
    }

    public ApiException(String message, int code, Map<String, List<String>> responseHeaders, String responseBody) {
        super(message);
        this.code = code;
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
    }

    /**
     * Get the HTTP status code.
     *
     * @return HTTP status code, 0 when there was no HTTP answer
     */
    public int getCode() {
        return code;
    }

    /**
     * Get the HTTP response body.
     *
     * @return HTTP response body
     */
    public String getResponseBody() {
        return responseBody;
    }

    /**
     * Get the HTTP response headers.
     *
     * @return A map of list of string
     */
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }
}

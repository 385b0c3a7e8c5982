/*
 * Carries an HTTP status code, response headers and response body along with the message and cause
 * of a failed API call. Several constructors chain to the five-argument form, and any field a
 * constructor does not set stays 0 or null. getMessage combines the base message with code, body
 * and headers, so logging the exception shows all four.
 */
package com.norvelin.smarteye;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * API Exception
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;
    private int code = 0;
    private Map<String, List<String>> responseHeaders = null;
    private String responseBody = null;

    public ApiException() {}

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable throwable, int code, Map<String, List<String>> responseHeaders) {
        this(message, throwable, code, responseHeaders, null);
    }

    public ApiException(String message, Throwable throwable, int code, Map<String, List<String>> responseHeaders, String responseBody) {
        super(message, throwable);
        this.code = code;
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
    }

    public ApiException(String message, int code, Map<String, List<String>> responseHeaders, String responseBody) {
        this(message, (Throwable) null, code, responseHeaders, responseBody);
    }

    public ApiException(int code, Map<String, List<String>> responseHeaders, String responseBody) {
        // The message is built from the response itself; code 404 with body "x" gives "Response
        // Code: 404 Response Body: x".
        this("Response Code: " + code + " Response Body: " + responseBody, (Throwable) null, code, responseHeaders, responseBody);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Map<String, List<String>> responseHeaders, String responseBody) {
        this(code, message);
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
    }

    /**
     * Get the HTTP status code.
     *
     * @return HTTP status code
     */
    public int getCode() {
        return code;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        // Locale.ROOT keeps the formatting locale-independent, %n inserts the platform line
        // separator, and a null body or null headers print as "null".
        return String.format(Locale.ROOT, "Message: %s%nHTTP response code: %s%nHTTP response body: %s%nHTTP response headers: %s",
                super.getMessage(), this.getCode(), this.getResponseBody(),
                this.getResponseHeaders());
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

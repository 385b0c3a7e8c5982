package com.norvelin.smarteye;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP client of the SmartEye API classes. The device's address comes from the server template
 * "http://{host}/api": setServerIndex picks the template (there is one, index 0) and
 * setServerVariables fills {host}, e.g. "192.168.1.30" or "127.0.0.1:8080". The API classes
 * describe a request and this class turns it into an okhttp Call, runs it blocking or queued, and
 * decodes the JSON answer through {@link JSON}.
 */
public class ApiClient {
    private static final Pattern JSON_MIME = Pattern.compile("(?i)^(application/json|[^;/ \t]+/[^;/ \t]+[+]json)[ \t]*(;.*)?$");

    /**
     * Server URL templates; {host} is filled from the server variables.
     */
    private static final String[] SERVER_URLS = { "http://{host}/api" };
    /**
     * The value of a variable missing from the server variables: the device's own mDNS name.
     */
    private static final Map<String, String> SERVER_VARIABLE_DEFAULTS = new HashMap<String, String>();

    static {
        SERVER_VARIABLE_DEFAULTS.put("host", "smarteye.local");
    }

    private int serverIndex = 0;
    private Map<String, String> serverVariables = null;

    private OkHttpClient httpClient;

    public ApiClient() {
        this.httpClient = new OkHttpClient();
    }

    public ApiClient setServerIndex(int serverIndex) {
        this.serverIndex = serverIndex;
        return this;
    }

    /**
     * Replaces all variables; a variable left out takes its default.
     */
    public ApiClient setServerVariables(Map<String, String> serverVariables) {
        this.serverVariables = serverVariables;
        return this;
    }

    /**
     * Connect timeout of the requests built from now on, in milliseconds.
     */
    public ApiClient setConnectTimeout(int connectionTimeout) {
        this.httpClient = this.httpClient.newBuilder().connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS).build();
        return this;
    }

    private String serverUrl() {
        if (serverIndex < 0 || serverIndex >= SERVER_URLS.length) {
            throw new ArrayIndexOutOfBoundsException(String.format("Invalid index %d when selecting the host settings. Must be less than %d", serverIndex, SERVER_URLS.length));
        }
        String url = SERVER_URLS[serverIndex];
        for (Map.Entry<String, String> variable : SERVER_VARIABLE_DEFAULTS.entrySet()) {
            String value = variable.getValue();
            if (serverVariables != null && serverVariables.containsKey(variable.getKey())) {
                value = serverVariables.get(variable.getKey());
            }
            url = url.replace("{" + variable.getKey() + "}", value);
        }
        return url;
    }

    private String escapeString(String str) {
        try {
            return URLEncoder.encode(str, "utf8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Text form of a parameter: "" for null; a date-time in the JSON format set on {@link JSON};
     * comma-joined items for a collection; otherwise String.valueOf.
     */
    private String parameterToString(Object param) {
        if (param == null) {
            return "";
        } else if (param instanceof OffsetDateTime) {
            String jsonStr = JSON.serialize(param);
            return jsonStr.substring(1, jsonStr.length() - 1);
        } else if (param instanceof Collection) {
            StringBuilder b = new StringBuilder();
            for (Object o : (Collection<?>) param) {
                if (b.length() > 0) {
                    b.append(",");
                }
                b.append(String.valueOf(o));
            }
            return b.toString();
        } else {
            return String.valueOf(param);
        }
    }

    /**
     * One query pair for a value. A null value or a collection gives no pair.
     */
    public List<Pair> parameterToPair(String name, Object value) {
        List<Pair> params = new ArrayList<Pair>();
        if (name == null || name.isEmpty() || value == null || value instanceof Collection) {
            return params;
        }
        params.add(new Pair(name, parameterToString(value)));
        return params;
    }

    private boolean isJsonMime(String mime) {
        return mime != null && (JSON_MIME.matcher(mime).matches() || mime.equals("*/*"));
    }

    /**
     * The JSON type when one is offered, otherwise all offered types joined; null for none.
     */
    public String selectHeaderAccept(String[] accepts) {
        if (accepts.length == 0) {
            return null;
        }
        for (String accept : accepts) {
            if (isJsonMime(accept)) {
                return accept;
            }
        }
        return String.join(",", accepts);
    }

    /**
     * The JSON type when one is offered, otherwise the first; null for none (no body).
     */
    public String selectHeaderContentType(String[] contentTypes) {
        if (contentTypes.length == 0) {
            return null;
        }
        for (String contentType : contentTypes) {
            if (isJsonMime(contentType)) {
                return contentType;
            }
        }
        return contentTypes[0];
    }

    /**
     * Builds the okhttp Call for a request without running it. baseUrl, when non-null, replaces the
     * server URL. authNames name no scheme in this API and the callback is not needed to build.
     */
    public Call buildCall(String baseUrl, String path, String method, List<Pair> queryParams, List<Pair> collectionQueryParams, Object body, Map<String, String> headerParams, Map<String, String> cookieParams, Map<String, Object> formParams, String[] authNames, ApiCallback callback) throws ApiException {
        final String url = buildUrl(baseUrl, path, queryParams, collectionQueryParams);
        final Request.Builder reqBuilder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headerParams.entrySet()) {
            reqBuilder.header(header.getKey(), header.getValue());
        }
        if (cookieParams != null && !cookieParams.isEmpty()) {
            StringBuilder cookies = new StringBuilder();
            for (Map.Entry<String, String> cookie : cookieParams.entrySet()) {
                if (cookies.length() > 0) {
                    cookies.append("; ");
                }
                cookies.append(cookie.getKey()).append("=").append(cookie.getValue());
            }
            reqBuilder.header("Cookie", cookies.toString());
        }

        String contentType = headerParams.get("Content-Type");
        RequestBody reqBody;
        if ("GET".equals(method) || "HEAD".equals(method)) {
            reqBody = null;
        } else if ("application/x-www-form-urlencoded".equals(contentType)) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, Object> param : formParams.entrySet()) {
                formBuilder.add(param.getKey(), parameterToString(param.getValue()));
            }
            reqBody = formBuilder.build();
        } else if (body == null) {
            if ("DELETE".equals(method)) {
                reqBody = null;
            } else {
                // PUT and POST need a body in okhttp; these endpoints carry their values in the
                // query string, so the body is empty.
                reqBody = RequestBody.create("", contentType == null ? null : MediaType.parse(contentType));
            }
        } else {
            reqBody = RequestBody.create(JSON.serialize(body), MediaType.parse(contentType == null ? "application/json" : contentType));
        }
        return httpClient.newCall(reqBuilder.method(method, reqBody).build());
    }

    /**
     * Base URL (baseUrl, or the selected server URL) + path + escaped query pairs. With a null
     * baseUrl and an empty path this is the device's API root, e.g. "http://smarteye.local/api".
     */
    public String buildUrl(String baseUrl, String path, List<Pair> queryParams, List<Pair> collectionQueryParams) {
        final StringBuilder url = new StringBuilder();
        url.append(baseUrl != null ? baseUrl : serverUrl()).append(path);
        boolean first = url.indexOf("?") < 0;
        if (queryParams != null) {
            for (Pair param : queryParams) {
                if (param.getValue() != null) {
                    url.append(first ? "?" : "&");
                    first = false;
                    url.append(escapeString(param.getName())).append("=").append(escapeString(param.getValue()));
                }
            }
        }
        if (collectionQueryParams != null) {
            for (Pair param : collectionQueryParams) {
                if (param.getValue() != null) {
                    url.append(first ? "?" : "&");
                    first = false;
                    url.append(escapeString(param.getName())).append("=").append(param.getValue());
                }
            }
        }
        return url.toString();
    }

    /**
     * Runs the call on the current thread; the body is not decoded.
     */
    public <T> ApiResponse<T> execute(Call call) throws ApiException {
        return execute(call, null);
    }

    /**
     * Runs the call on the current thread and decodes the body into returnType.
     *
     * @throws ApiException on a transport error (code 0) or a non-2xx status (with code and body)
     */
    public <T> ApiResponse<T> execute(Call call, Type returnType) throws ApiException {
        try (Response response = call.execute()) {
            T data = handleResponse(response, returnType);
            return new ApiResponse<T>(response.code(), response.headers().toMultimap(), data);
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }

    /**
     * Queues the call; the callback gets a null result on success.
     */
    public <T> void executeAsync(Call call, ApiCallback<T> callback) {
        executeAsync(call, null, callback);
    }

    /**
     * Queues the call on okhttp's dispatcher. The callback runs on okhttp's thread with the decoded
     * body, or with the failure (status 0 and no headers for a transport error).
     */
    public <T> void executeAsync(Call call, final Type returnType, final ApiCallback<T> callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(new ApiException(e), 0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                T result;
                try {
                    result = handleResponse(response, returnType);
                } catch (ApiException e) {
                    callback.onFailure(e, response.code(), response.headers().toMultimap());
                    return;
                } catch (Exception e) {
                    callback.onFailure(new ApiException(e), response.code(), response.headers().toMultimap());
                    return;
                } finally {
                    response.close();
                }
                callback.onSuccess(result, response.code(), response.headers().toMultimap());
            }
        });
    }

    private <T> T handleResponse(Response response, Type returnType) throws ApiException {
        if (response.isSuccessful()) {
            if (returnType == null || response.code() == 204) {
                return null;
            }
            return deserialize(response, returnType);
        }
        String respBody = null;
        ResponseBody body = response.body();
        if (body != null) {
            try {
                respBody = body.string();
            } catch (IOException e) {
                throw new ApiException(response.message(), e, response.code(), response.headers().toMultimap());
            }
        }
        throw new ApiException(response.message(), response.code(), response.headers().toMultimap(), respBody);
    }

    private <T> T deserialize(Response response, Type returnType) throws ApiException {
        String respBody;
        try {
            ResponseBody body = response.body();
            respBody = body != null ? body.string() : null;
        } catch (IOException e) {
            throw new ApiException(e);
        }
        if (respBody == null || respBody.isEmpty()) {
            return null;
        }
        String contentType = response.header("Content-Type");
        if (contentType == null) {
            // Without a content type the body is taken as JSON.
            contentType = "application/json";
        }
        if (isJsonMime(contentType) || returnType.equals(String.class)) {
            try {
                return JSON.deserialize(respBody, returnType);
            } catch (JsonParseException e) {
                throw new ApiException("Cannot decode the response as " + returnType.getTypeName() + ": " + e.getMessage(), response.code(), response.headers().toMultimap(), respBody);
            }
        }
        throw new ApiException("Content type \"" + contentType + "\" is not supported for type: " + returnType.getTypeName(), response.code(), response.headers().toMultimap(), respBody);
    }
}

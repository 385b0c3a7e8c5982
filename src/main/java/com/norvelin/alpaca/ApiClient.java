package com.norvelin.alpaca;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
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
 * HTTP client of the Alpaca API classes. The API classes describe a request (path, method, query
 * pairs, headers, form fields) and this class turns it into an okhttp Call, runs it blocking
 * (execute) or queued (executeAsync), and decodes the JSON answer with gson into the model type the
 * caller names.
 */
public class ApiClient {
    private static final Pattern JSON_MIME = Pattern.compile("(?i)^(application/json|[^;/ \t]+/[^;/ \t]+[+]json)[ \t]*(;.*)?$");

    /**
     * Alpaca device API root, e.g. "http://192.168.1.20:11111/api/v1". The paths of the API classes
     * ("/camera/0/gain") are appended to it.
     */
    private String basePath = "http://localhost/api/v1";

    private OkHttpClient httpClient;
    private final Gson gson = new Gson();

    public ApiClient() {
        this(new OkHttpClient());
    }

    /**
     * The given client's timeouts and connection pool are used for every request.
     */
    public ApiClient(OkHttpClient client) {
        this.httpClient = client;
    }

    public String getBasePath() {
        return basePath;
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    /**
     * URL-escapes a path segment or query text. Spaces become %20, not +.
     */
    public String escapeString(String str) {
        try {
            return URLEncoder.encode(str, "utf8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Text form of a parameter: "" for null, comma-joined items for a collection, otherwise
     * String.valueOf (so Boolean true is "true" and a BigDecimal keeps its own digits).
     */
    private String parameterToString(Object param) {
        if (param == null) {
            return "";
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
     * One query pair for a value. A null value or a collection gives no pair (collections go
     * through the collection query list).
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
     * The JSON type when one is offered, otherwise the first; null for none (requests without a
     * body).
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
     * base path. authNames name no scheme in this API and the callback is not needed to build.
     */
    public Call buildCall(String baseUrl, String path, String method, List<Pair> queryParams, List<Pair> collectionQueryParams, Object body, Map<String, String> headerParams, Map<String, String> cookieParams, Map<String, Object> formParams, String[] authNames, ApiCallback callback) throws ApiException {
        Request request = buildRequest(baseUrl, path, method, queryParams, collectionQueryParams, body, headerParams, cookieParams, formParams);
        return httpClient.newCall(request);
    }

    private Request buildRequest(String baseUrl, String path, String method, List<Pair> queryParams, List<Pair> collectionQueryParams, Object body, Map<String, String> headerParams, Map<String, String> cookieParams, Map<String, Object> formParams) throws ApiException {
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
                reqBody = RequestBody.create("", contentType == null ? null : MediaType.parse(contentType));
            }
        } else {
            reqBody = RequestBody.create(gson.toJson(body), MediaType.parse(contentType == null ? "application/json" : contentType));
        }
        return reqBuilder.method(method, reqBody).build();
    }

    /**
     * Base (baseUrl or the base path) + path + escaped query pairs; collection pairs are appended
     * as they are.
     */
    private String buildUrl(String baseUrl, String path, List<Pair> queryParams, List<Pair> collectionQueryParams) {
        final StringBuilder url = new StringBuilder();
        url.append(baseUrl != null ? baseUrl : basePath).append(path);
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

    @SuppressWarnings("unchecked")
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
        if (isJsonMime(contentType)) {
            try {
                return gson.fromJson(respBody, returnType);
            } catch (JsonParseException e) {
                throw new ApiException("Cannot decode the response as " + returnType.getTypeName() + ": " + e.getMessage(), response.code(), response.headers().toMultimap(), respBody);
            }
        } else if (returnType.equals(String.class)) {
            return (T) respBody;
        }
        throw new ApiException("Content type \"" + contentType + "\" is not supported for type: " + returnType.getTypeName(), response.code(), response.headers().toMultimap(), respBody);
    }
}

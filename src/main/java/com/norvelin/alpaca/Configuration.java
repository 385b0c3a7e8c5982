package com.norvelin.alpaca;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Global configuration of SDK: the client used by the API classes created without one.
 */
public class Configuration {

    /**
     * Holds the shared client, created lazily on first request.
     */
    private static final AtomicReference<ApiClient> defaultApiClient = new AtomicReference<>();

    private Configuration() {
    }

    /**
     * Get the default API client, which would be used when creating API instance without providing
     * API client.
     *
     * @return ApiClient
     */
    public static ApiClient getDefaultApiClient() {
        final ApiClient client = defaultApiClient.get();
        if (client == null) {
            // updateAndGet may reapply its function under contention, so more than one client can
            // be made, but only one is stored.
            return defaultApiClient.updateAndGet(current -> current != null ? current : new ApiClient());
        }
        return client;
    }
}

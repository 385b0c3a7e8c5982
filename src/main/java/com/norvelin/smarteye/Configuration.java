package com.norvelin.smarteye;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * Global configuration of SDK. To configure Api client in the global context set defaultApiClient,
 * or set the detailed logic to return ApiClient by setting apiClientFactory.
 */
public class Configuration {

    /**
     * Version of the SDK.
     */
    public static final String VERSION = "1.1.0";

    /**
     * Holds the shared client, created lazily on first request.
     */
    private static final AtomicReference<ApiClient> defaultApiClient = new AtomicReference<>();

    private static volatile Supplier<ApiClient> apiClientFactory = () -> new ApiClient();

    private Configuration() {
    }

    /**
     * Get the default API client, which would be used when creating API
     * instance without providing API client.
     *
     * @return ApiClient
     */
    public static ApiClient getDefaultApiClient() {
        final ApiClient client = defaultApiClient.get();
        if (client == null) {
            // updateAndGet may reapply its function under contention, so the factory can run more
            // than once, but only one client is stored.
            return defaultApiClient.updateAndGet(current -> current != null ? current : apiClientFactory.get());
        }
        return client;
    }

    /**
     * Set the apiClientFactory.
     *
     * @param factory Factory to get ApiClient instance
     */
    public static void setApiClientFactory(Supplier<ApiClient> factory) {
        // A null factory throws NullPointerException.
        apiClientFactory = Objects.requireNonNull(factory);
    }

    /**
     * Set the default api client, which would be used when creating API
     * instance without providing api client.
     *
     * @param apiClient API client
     */
    public static void setDefaultApiClient(ApiClient apiClient) {
        // Setting null makes the next getDefaultApiClient build a new client from the factory.
        defaultApiClient.set(apiClient);
    }
}

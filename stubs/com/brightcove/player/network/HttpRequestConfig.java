// Stand-in for the Brightcove SDK's HttpRequestConfig: extra query parameters for a Catalog
// request.
package com.brightcove.player.network;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequestConfig {
    private final Map<String, String> queryParameters;

    private HttpRequestConfig(Map<String, String> queryParameters) {
        this.queryParameters = queryParameters;
    }

    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    public static class Builder {
        private final Map<String, String> queryParameters = new LinkedHashMap<>();

        public Builder addQueryParameter(String name, String value) {
            queryParameters.put(name, value);
            return this;
        }

        public HttpRequestConfig build() {
            return new HttpRequestConfig(new LinkedHashMap<>(queryParameters));
        }
    }
}

package io.swagger.client.api;

import io.swagger.client.ApiInvoker;

/**
 * What the four API classes share: the base path, read when each request is built, and the
 * headers, which go to ApiInvoker's default headers and so reach every request of every API.
 */
public abstract class BaseApi {

    private String basePath = "https://api.tours.example/v1";

    public void addHeader(String key, String value) {
        ApiInvoker.getInstance().addDefaultHeader(key, value);
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getBasePath() {
        return basePath;
    }

    protected ApiInvoker invoker() {
        return ApiInvoker.getInstance();
    }
}

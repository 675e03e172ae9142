package com.zalsavo.faar.service.util.url;

/**
 * The backend's base URL as the settings give it, with a trailing "/"; refresh makes the next
 * resolveUrl work it out again.
 */
public class BaseUrlResolver {
    private final String configuredUrl;
    private String resolved;

    public BaseUrlResolver(String configuredUrl) {
        this.configuredUrl = configuredUrl;
    }

    public final synchronized String resolveUrl() {
        if (resolved == null) {
            String url = configuredUrl == null ? "" : configuredUrl.trim();
            resolved = url.endsWith("/") ? url : url + "/";
        }
        return resolved;
    }

    public final synchronized void refresh() {
        resolved = null;
    }
}

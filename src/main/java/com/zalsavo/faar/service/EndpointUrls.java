/*
 * Builds backend URLs from a base that is made to end in a slash: the users collection, the
 * logged-in user's URL, and paths joined under either. Per-user URLs come from the UserService set
 * after construction, and they throw ServiceException 10000 until that service returns a user with
 * an id.
 */
package com.zalsavo.faar.service;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.exception.ServiceException;
import com.zalsavo.faar.service.user.UserService;

/**
 * Builds the backend URLs: "users" for the user collection and "users/{id}/..." for the
 * logged-in user's resources.
 */
public class EndpointUrls {
    private final String baseUrl;
    private UserService userService;

    public EndpointUrls(String baseUrl) {
        // Adds a missing trailing slash, so a base of "api" becomes "api/" and getUserUrl gives
        // "api/users" either way.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public final void setUserService(UserService userService) {
        this.userService = userService;
    }

    public final String getUserUrl() {
        return baseUrl + "users";
    }

    /**
     * @throws ServiceException (10000) while no user is registered
     */
    public final String getUrl() {
        User user = userService == null ? null : userService.getUser();
        if (user == null || user.getId() == null) {
            throw new ServiceException(10000, "No registered user");
        }
        return getUserUrl() + "/" + user.getId();
    }

    public final String getUrl(String resource) {
        return getUrl() + "/" + resource;
    }

    public final String buildPath(String... parts) {
        return getUrl() + "/" + join(parts);
    }

    public final String buildUrl(String... parts) {
        return baseUrl + join(parts);
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // No slash goes before the first part or before a part starting with "?": ("places",
            // "7", "?full=1") joins to "places/7?full=1".
            if (sb.length() > 0 && !part.startsWith("?")) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}

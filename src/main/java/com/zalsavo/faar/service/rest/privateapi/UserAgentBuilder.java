package com.zalsavo.faar.service.rest.privateapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.user.UserService;

/**
 * The User-Agent of the service's requests: app package and version, Android release and device
 * model, and the user id once there is one.
 */
public class UserAgentBuilder {
    private final String base;
    private UserService userService;

    public UserAgentBuilder(Context context) {
        String version = "0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keeps "0"
        }
        base = context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public final void setUserProcessor(UserService userService) {
        this.userService = userService;
    }

    public final String getUserAgent() {
        User user = userService == null ? null : userService.getUser();
        return user == null || user.getId() == null ? base : base + " user/" + user.getId();
    }
}

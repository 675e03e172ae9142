package com.drasano.gimbalproximity.core.oauth;

import android.webkit.CookieManager;

/** Web settings the OAuth page needs: the sign-in session is kept in cookies. */
public final class OAuthWebSetup {
    private OAuthWebSetup() {
    }

    public static void prepare() {
        CookieManager.getInstance().setAcceptCookie(true);
    }
}

/*
 * A WebView that runs the authorization-code step for the stored app. load asks for the authorize
 * page using the stored app id and callback URL. Every navigation then passes through
 * handleRedirect, which catches the callback and hands either the code or an OAuthFailure to a
 * RegistrationManager built in the constructor. Both the app id and the callback URL must already
 * be in ProximityStore before load is called.
 */
package com.drasano.gimbalproximity.core.oauth;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrelix.service.ProximityServiceManager;
import com.drasano.gimbalproximity.core.datamask.ProximityStore;
import com.drasano.gimbalproximity.core.proximity.registration.RegistrationManager;
import com.drasano.gimbalproximity.core.service.api.ProximityApiClient;
import com.drasano.gimbalproximity.core.service.handler.RestRequestHandler;

/**
 * Shows the server's authorization page for the registered app. When the page redirects to the
 * app's callback URL, the "code" it carries goes to the listener (the RegistrationManager, which
 * turns it into tokens) and the activity closes.
 */
public class OAuthClient extends WebView {

    /** Receives the outcome of the authorization page. */
    public interface Listener {
        void handleAuthCode(String authCode);

        void onFailure(OAuthFailure reason);
    }

    private final Activity activity;
    private final ProximityStore store;
    private final Listener listener;

    public OAuthClient(Activity activity) {
        super(activity);
        this.activity = activity;
        this.store = new ProximityStore(activity);
        this.listener = new RegistrationManager(ProximityApiClient.getInstance(),
                ProximityServiceManager.getInstance(activity).getEngine(), store);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the callback URL itself.
                return handleRedirect(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any page-load error is reported as a failure. The activity is not finished here,
                // so the page stays open.
                listener.onFailure(OAuthFailure.PAGE_LOAD_FAILED);
            }
        });
    }

    public void load() {
        loadUrl(Uri.parse(RestRequestHandler.oauthUrl("authorize")).buildUpon()
                .appendQueryParameter("client_id", store.getAppId())
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", store.getCallbackUrl())
                .build().toString());
    }

    final boolean handleRedirect(String url) {
        String callbackUrl = store.getCallbackUrl();
        // Other navigations, and all of them before a callback URL is stored, return false so the
        // page loads normally. Matching is by prefix, so the callback URL with any query string
        // attached is caught.
        if (callbackUrl == null || url == null || !url.startsWith(callbackUrl)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        if (code != null) {
            listener.handleAuthCode(code);
        } else {
            // An error parameter is read as a refusal (ACCESS_DENIED). A callback with neither a
            // code nor an error is NO_CODE.
            listener.onFailure(uri.getQueryParameter("error") != null ? OAuthFailure.ACCESS_DENIED : OAuthFailure.NO_CODE);
        }
        // Reached on every callback, success or failure, so the activity always closes once the
        // redirect arrives.
        activity.finish();
        return true;
    }
}

/*
 * Builds Apache HTTP clients whose interceptor adds basic authentication to requests sent to the
 * backend's host. The factory listens for user changes, and each request reads the current user at
 * the moment it is sent, so clients made earlier pick up a new user too.
 */
package com.zalsavo.faar.service.rest.privateapi;

import android.net.Uri;
import android.util.Base64;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.user.UserListener;
import com.zalsavo.faar.service.user.store.Credentials;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Creates the HTTP clients of the service. Requests to the backend's host carry the user's
 * credentials (basic authentication): those of the last user announced, else the stored ones.
 */
public class HttpClientFactory implements UserListener {
    /**
     * Only the host name is compared, not the scheme or port; if baseUrl has no host, this is null
     * and no request gets the header.
     */
    private final String host;
    private final Credentials credentials;
    /**
     * Written by onUserChanged and read on the request threads, hence volatile.
     */
    private volatile User user;

    public HttpClientFactory(String baseUrl, Credentials credentials) {
        this.host = Uri.parse(baseUrl).getHost();
        this.credentials = credentials;
    }

    @Override
    public final void onUserChanged(User user) {
        this.user = user;
    }

    /**
     * Each call gives a new client, but all of them share this factory's user and credentials.
     */
    public final DefaultHttpClient createClient() {
        // The REST calls and the jobs share one client from several threads, so its connections are pooled.
        HttpParams params = new BasicHttpParams();
        SchemeRegistry schemes = new SchemeRegistry();
        schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) {
                // String.equals makes the comparison exact and case-sensitive; requests to other
                // hosts go out without credentials.
                HttpHost target = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                if (target != null && target.getHostName().equals(host)) {
                    // Reading the field once keeps the email and the password from the same user
                    // even if it changes meanwhile.
                    User u = user;
                    // For example, email "u" and password "p" give "u:p", sent Base64-encoded;
                    // NO_WRAP keeps the header value on one line.
                    String login = (u != null ? u.getEmail() : credentials.getEmail()) + ":"
                            + (u != null ? u.getPassword() : credentials.getPassword());
                    request.setHeader("Authorization", "Basic " + Base64.encodeToString(login.getBytes(), Base64.NO_WRAP));
                }
            }
        });
        return client;
    }
}

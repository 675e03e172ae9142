/*
 * Stand-in for Google Play services' ConnectionResult (Play services is a device service that no
 * registry serves): the result codes the app reads.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    public ConnectionResult(int errorCode) {
    }
}

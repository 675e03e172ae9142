package com.ralrelix.android.battery;

/** Outcome of a one-off request. */
public interface ResultListener {
    void onSuccess();

    void onFailure(int code, String message);
}

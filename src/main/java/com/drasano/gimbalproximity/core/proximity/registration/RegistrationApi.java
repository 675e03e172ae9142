package com.drasano.gimbalproximity.core.proximity.registration;

import com.ralrelix.android.battery.ResultListener;
import com.drasano.gimbalproximity.ResponseCallback;

/** Registration of this receiver with the proximity server. */
public interface RegistrationApi {
    void register(ResponseCallback<Void> callback);

    void deleteSession(ResultListener listener);

    void refreshSession();
}

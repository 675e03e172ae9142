package com.zalsavo.faar.plugins.api;

import android.app.Activity;
import android.view.View;

import com.dorrizo.usercontext.connector.PrivacyControl;
import com.dorrizo.usercontext.ui.DebugDialog;

import java.util.List;

/**
 * A feature the user can allow or refuse (such as place detection or interests), with the control
 * and views the consent panel shows for it.
 */
public interface PrivacyItem {
    void init();

    PrivacyControl getPrivacyControl();

    List<RecommendedSensor> getRecommendedSensors(Activity activity);

    View getDebugView(Activity activity);

    void appRevoked();

    View getDetailView(Activity activity, DebugDialog dialog);
}

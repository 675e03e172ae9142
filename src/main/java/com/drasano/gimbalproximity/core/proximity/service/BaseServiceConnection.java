/*
 * Runs one action against the proximity service through a short-lived binding. bind requests the
 * service with BIND_AUTO_CREATE, and onServiceConnected hands the binder to the subclass's
 * onBound, then unbinds. Subclasses supply only onBound.
 */
package com.drasano.gimbalproximity.core.proximity.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralrelix.service.ProximityService;
import com.fenrirel.util.AppUtils;

public abstract class BaseServiceConnection implements ServiceConnection {

    private static final com.ralrelix.logging.TraceLogger logger = AppUtils.newTraceLogger(BaseServiceConnection.class.getSimpleName());

    private final Context context;

    /**
     * ProximityManager passes the application context when binding and the raw stored context when
     * stopping.
     */
    public BaseServiceConnection(Context context) {
        this.context = context;
    }

    public final void bind() {
        // The explicit service class plus the host package keeps the bind inside the app.
        Intent gimbalServiceIntent = new Intent(context, ProximityService.class);
        gimbalServiceIntent.setPackage(context.getPackageName());

        context.bindService(gimbalServiceIntent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // run the subclass action once, then release the binding
        onBound((ProximityService.ServiceBinder) service);
        // Unbinding right after onBound means onBound must finish any work that needs the binder
        // before it returns.
        context.unbindService(this);
    }

    public abstract void onBound(ProximityService.ServiceBinder binder);

    @Override
    public void onServiceDisconnected(ComponentName name) {
        name.getClassName();
    }
}

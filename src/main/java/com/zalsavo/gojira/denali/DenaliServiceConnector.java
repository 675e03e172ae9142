package com.zalsavo.gojira.denali;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;

/**
 * Starts and binds the in-process Denali context engine service and keeps the bound instance.
 */
public class DenaliServiceConnector implements ServiceConnection {
    private final Context context;
    private volatile DenaliContextEngineService service;
    private boolean bound;

    public DenaliServiceConnector(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Starts the service (it stays running) and binds it; the instance arrives in onServiceConnected. */
    public void startService(Context caller) {
        Intent intent = new Intent(caller, DenaliContextEngineService.class);
        caller.startService(intent);
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        if (bound) {
            bound = false;
            context.unbindService(this);
        }
        service = null;
    }

    /** The bound service, or null while not connected. */
    public DenaliContextEngineService getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof DenaliContextEngineService.LocalBinder) {
            service = ((DenaliContextEngineService.LocalBinder) binder).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}

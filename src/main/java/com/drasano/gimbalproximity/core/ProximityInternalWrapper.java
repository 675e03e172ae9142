/*
 * Guards each call to a delegate ProximityInternal with precondition checks before forwarding it.
 * initialize, startService and optimizeBTScanningInForeground run their checks and the delegate
 * call inside one try. An IllegalArgumentException from either is rethrown as a ProximityException
 * with PROXIMITY_APP_NOT_INITIALIZED and the original message, whichever check actually failed.
 * currentAppInfo, stopService and deleteVisitsAndSightings run their checks outside any try, so
 * their exceptions reach the caller unchanged. The two location-update methods forward with no
 * check at all.
 */
package com.drasano.gimbalproximity.core;

import android.app.Application;
import android.content.Context;

import com.ralrelix.proximity.ProximityAppInfo;
import com.ralrelix.proximity.ProximityError;
import com.ralrelix.proximity.ProximityListener;
import com.drasano.gimbalproximity.core.check.ApiLevelCheck;
import com.drasano.gimbalproximity.core.check.BleCheck;
import com.drasano.gimbalproximity.core.check.BluetoothCheck;
import com.drasano.gimbalproximity.core.check.ProximityCheck;
import com.drasano.gimbalproximity.core.exception.ProximityException;

/**
 * Wrapper for ProximityInternal
 *
 * @see ProximityInternal
 */
public final class ProximityInternalWrapper implements ProximityInternal {

    /**
     * Receives every call once its checks pass; the constructor stores it without checking it.
     */
    private ProximityInternal delegate;
    /**
     * Each wrapper builds its own check instances, and none is replaced after construction.
     */
    private BluetoothCheck bluetoothCheck = new BluetoothCheck();
    private BleCheck bleCheck = new BleCheck();
    private ApiLevelCheck apiLevelCheck = new ApiLevelCheck();
    private ProximityCheck initializedCheck = new ProximityCheck();

    /**
     * @param delegate <b>ProximityInternal</b> delegate
     */
    public ProximityInternalWrapper(final ProximityInternal delegate) {
        this.delegate = delegate;
    }

    /**
     * @param appContext    The application context
     * @param appId         The application id
     * @param appInstanceId Unique id identifying the app instance
     */
    @Override
    public final void initialize(final Context appContext, final String appId, final String appInstanceId) {
        try {
            // Only the API level is checked before initializing; the initialized check that the
            // other guarded methods use is not applied here.
            this.apiLevelCheck.requireSupportedApiLevel();
            delegate.initialize(appContext, appId, appInstanceId);
        } catch (IllegalArgumentException exception) {
            throw new ProximityException(ProximityError.PROXIMITY_APP_NOT_INITIALIZED.getCode(), exception.getMessage());
        }
    }

    /**
     * @param listener The <b>ProximityListener</b> object used to receive service
     *                 events in the application.
     */
    @Override
    public final void startService(final ProximityListener listener) {
        try {
            // The checks run in this order and the first failure ends the call. An uninitialized
            // service is reported before a disabled adapter, and the delegate is reached only when
            // all four pass.
            this.initializedCheck.requireServiceInitialized();
            bluetoothCheck.requireEnabled();
            this.apiLevelCheck.requireSupportedApiLevel();
            this.bleCheck.requireBleSupport();
            delegate.startService(listener);
        } catch (IllegalArgumentException exception) {
            throw new ProximityException(ProximityError.PROXIMITY_APP_NOT_INITIALIZED.getCode(), exception.getMessage());
        }
    }

    /**
     * Returns the current app info
     *
     * @return <b>ProximityAppInfo</b>
     */
    @Override
    public final ProximityAppInfo currentAppInfo() {
        this.initializedCheck.requireServiceInitialized();
        return delegate.currentAppInfo();
    }

    @Override
    public final void stopService() {
        this.initializedCheck.requireServiceInitialized();
        // Unlike startService, stopping does not require Bluetooth to be enabled, and failures
        // here are not converted into ProximityException.
        this.apiLevelCheck.requireSupportedApiLevel();
        this.bleCheck.requireBleSupport();
        delegate.stopService();
    }

    @Override
    public final void enableLocationUpdates() {
        // Forwarded with no checks, so this can be called before initialization; what happens then
        // is up to the delegate.
        delegate.enableLocationUpdates();
    }

    @Override
    public final void disableLocationUpdates() {
        delegate.disableLocationUpdates();
    }

    @Override
    public final void deleteVisitsAndSightings() {
        this.initializedCheck.requireServiceInitialized();
        delegate.deleteVisitsAndSightings();
    }

    @Override
    public final void optimizeBTScanningInForeground(final Application application) {
        try {
            this.initializedCheck.requireServiceInitialized();
            delegate.optimizeBTScanningInForeground(application);
        } catch (IllegalArgumentException exception) {
            throw new ProximityException(ProximityError.PROXIMITY_APP_NOT_INITIALIZED.getCode(), exception.getMessage());
        }
    }
}

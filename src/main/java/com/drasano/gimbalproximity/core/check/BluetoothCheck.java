/*
 * Checks that Bluetooth is switched on, reading the adapter state through the BluetoothManager
 * system service obtained from the ProximityContext context. It returns true or throws
 * BluetoothDisabledException, never false.
 */
package com.drasano.gimbalproximity.core.check;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.context.ProximityContext;
import com.drasano.gimbalproximity.core.exception.BluetoothDisabledException;

public class BluetoothCheck
{
    private static final Logger logger = AppUtils.newLogger(BluetoothCheck.class.getName());

    /**
     * Verifies if Bluetooth has been switched on. Throws {@link BluetoothDisabledException} if it
     * hasn't.
     * 
     * @return Boolean value indicating if Bluetooth is on.
     */
    public static boolean requireEnabled()
    {
        ProximityContext appContext = ProximityContext.getInstance();
        boolean btOn = false;

        BluetoothManager bluetoothManager = (BluetoothManager)appContext.getContext()
                .getSystemService( Context.BLUETOOTH_SERVICE );
        // A missing BluetoothManager or a null adapter leaves btOn false. A device with no
        // Bluetooth hardware is therefore reported with the same BluetoothDisabledException as one
        // with Bluetooth turned off.
        if ( bluetoothManager != null )
        {
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            btOn = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        }

        if ( !btOn )
        {
            logger.error( "Bluetooth is not Switched ON" );
            throw new BluetoothDisabledException();
        }
        return btOn;
    }

}

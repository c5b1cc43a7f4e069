/*
 * Runs BLE readiness checks on creation, but only when a subclass turns them on, and asks the user
 * for whatever is missing. onCreate builds a BleWorkerVerify from the system Bluetooth adapter and
 * the location manager. When doVerify() fails, handleErrors walks every reported BleWorkerError.
 * For each one it shows a toast, starts the Bluetooth or GPS prompt, or adds runtime permissions
 * to one list that is requested once at the end.
 */
package com.fenvara.blelib.activity;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvara.blelib.R;
import com.fenvara.blelib.scan.BleWorkerError;
import com.fenvara.blelib.scan.BleWorkerVerify;
import com.fenvara.blelib.scan.impl.BleWorkerVerifyImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that use Bluetooth LE. When isEnableWorkBleLibBluetoothActivity() is true,
 * it checks BLE support, the Bluetooth switch, GPS and the permissions on creation and asks the
 * user for what is missing.
 */
public class BleLibPermissionBtActivity extends FragmentActivity {
    /**
     * Request codes passed to the Bluetooth prompt and to the permission request; the results of
     * those calls come back carrying 1 and 2.
     */
    public static final int REQUEST_ENABLE_BLUETOOTH = 1;
    public static final int REQUEST_PERMISSIONS = 2;

    /**
     * Returns false here, so a plain subclass skips every check; a screen that needs BLE overrides
     * this to return true.
     */
    protected boolean isEnableWorkBleLibBluetoothActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isEnableWorkBleLibBluetoothActivity()) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BleWorkerVerify verify = new BleWorkerVerifyImpl(this, bluetoothManager.getAdapter(),
                    (LocationManager) getSystemService(Context.LOCATION_SERVICE));
            if (!verify.doVerify()) {
                handleErrors(verify);
            }
        }
    }

    private void handleErrors(BleWorkerVerify verify) {
        // Permissions from all errors are gathered here so that one dialog asks for them together;
        // an empty list means no request is made.
        List<String> permissions = new ArrayList<>();
        for (BleWorkerError error : verify.getBleWorkerErrors()) {
            switch (error) {
                // A missing BLE feature only shows a toast; the loop still goes on to handle the
                // other errors.
                case ERROR_NOT_SUPPORT_BLE:
                    Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
                    break;
                case ERROR_BLUETOOTH_DISABLE:
                    verify.enableBluetooth(this, REQUEST_ENABLE_BLUETOOTH);
                    break;
                case ERROR_GPS_DISABLE:
                    verify.enableGps(this);
                    break;
                case ERROR_NOT_LOCATION_PERMISSION:
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    break;
                case ERROR_SCAN_PERMISSION:
                    // Only reported from Android 12 on.
                    permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                    permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                    break;
            }
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }
}

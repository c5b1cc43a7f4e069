/*
 * Scanner contract whose registered listeners receive each found device with its advertisement
 * bytes and signal strength, or the errors that blocked scanning.
 */
package com.fenvara.blelib.scan;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface IDevScanner {
    void addFindDeviceListener(FindDeviceListener listener);

    void removeFindDeviceListener(FindDeviceListener deviceListener);

    void start();

    void stop();

    interface FindDeviceListener {
        void onFindDevice(BluetoothDevice device, byte[] scanRecord, int rssi);

        void onFoundError(List<BleWorkerError> bleWorkerErrors);
    }
}

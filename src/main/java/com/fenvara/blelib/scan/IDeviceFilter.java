/*
 * Predicate that accepts or rejects one scan result by device, advertisement bytes and RSSI.
 */
package com.fenvara.blelib.scan;

import android.bluetooth.BluetoothDevice;

public interface IDeviceFilter {
    // 筛选设备
    boolean test(BluetoothDevice device, byte[] scanRecord, int rssi);
}

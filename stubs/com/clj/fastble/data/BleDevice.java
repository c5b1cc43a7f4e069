/*
 * Stand-in for FastBle's BleDevice (com.clj.fastble), which no registry here serves: a device
 * found by a scan, with the signal strength and advertising record it was seen with.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * Not Parcelable here, unlike FastBle's BleDevice, so it can't be put in an Intent or Bundle.
 */
public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}

/*
 * Checks that BLE scanning can run, collecting failed checks as BleWorkerError values, plus the
 * inherited actions to correct them.
 */
package com.fenvara.blelib.scan;

import java.util.List;

public interface BleWorkerVerify extends BleWorkerErrorHandler {
    List<BleWorkerError> getBleWorkerErrors();

    boolean doVerify();

    boolean isSupportBLE();

    boolean isEnableBluetoothScan();

    boolean isEnableBluetooth();

    // Gps 校验：扫描支持区域
    boolean isEnableGps();

    boolean isLocationPermission();
}

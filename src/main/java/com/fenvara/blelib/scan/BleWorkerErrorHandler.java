/*
 * Actions that try to clear scan blockers: switching Bluetooth on and opening location settings.
 */
package com.fenvara.blelib.scan;

import android.app.Activity;

public interface BleWorkerErrorHandler {
    void enableBluetooth();

    // 开启蓝牙开关
    void enableBluetooth(Activity activity, int requestCode);

    // 开启 Gps 校验：扫描支持区域
    void enableGps(Activity activity);
}

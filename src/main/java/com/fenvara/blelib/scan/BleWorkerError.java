package com.fenvara.blelib.scan;

public enum BleWorkerError {
    ERROR_NOT_SUPPORT_BLE,              // 手机不支持蓝牙服务
    ERROR_BLUETOOTH_DISABLE,            // 未开启蓝牙开关
    ERROR_GPS_DISABLE,                  // 安全校验，未开启 GPS：扫描支持区域
    ERROR_NOT_LOCATION_PERMISSION,      // 安全校验，未获得 GPS 权限
    ERROR_SCAN_PERMISSION,
}

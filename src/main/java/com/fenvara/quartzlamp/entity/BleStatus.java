/*
 * Integer codes for Bluetooth connection state: connected, disconnected or connecting.
 */
package com.fenvara.quartzlamp.entity;

public class BleStatus {
    //蓝牙已连接
    public static final int CONNECTED = 0;

    //蓝牙已断开连接
    public static final int DISCONNECTED = 1;

    //蓝牙连接中
    public static final int CONNECTING = 2;
}

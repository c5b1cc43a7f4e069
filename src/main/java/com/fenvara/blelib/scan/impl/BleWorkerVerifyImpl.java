/*
 * Checks what BLE scanning depends on (hardware support, adapter state, GPS provider, location
 * permission and, from Android 12, the Bluetooth runtime permissions) using the context, adapter
 * and location manager passed in. doVerify runs every check and records each failure in one shared
 * list, so callers read getBleWorkerErrors after doVerify. The enable methods then let an activity
 * get Bluetooth or location turned on.
 */
package com.fenvara.blelib.scan.impl;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.fenvara.blelib.scan.BleWorkerError;
import com.fenvara.blelib.scan.BleWorkerVerify;

import java.util.ArrayList;
import java.util.List;

public class BleWorkerVerifyImpl implements BleWorkerVerify {

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private LocationManager mLm;
    /**
     * Reused across calls: doVerify clears it before each run, and getBleWorkerErrors returns this
     * same list, so a held reference changes on the next verify.
     */
    private final List<BleWorkerError> mBleWorkerErrors = new ArrayList<>();

    public BleWorkerVerifyImpl(Context context, BluetoothAdapter bluetoothAdapter, LocationManager lm) {
        this.mContext = context;
        this.mBluetoothAdapter = bluetoothAdapter;
        this.mLm = lm;
    }

    @Override
    public List<BleWorkerError> getBleWorkerErrors() {
        return mBleWorkerErrors;
    }

    @Override
    public boolean doVerify() {
        mBleWorkerErrors.clear();
        boolean success = true;

        // Checks don't short-circuit: with Bluetooth off and no location permission, the list
        // holds ERROR_BLUETOOTH_DISABLE then ERROR_NOT_LOCATION_PERMISSION, and the result is
        // false.
        if (!isSupportBLE()) {
            mBleWorkerErrors.add(BleWorkerError.ERROR_NOT_SUPPORT_BLE);
            success = false;
        }

        if (!isEnableBluetooth()) {
            mBleWorkerErrors.add(BleWorkerError.ERROR_BLUETOOTH_DISABLE);
            success = false;
        }

        if (!isEnableGps()) {
            mBleWorkerErrors.add(BleWorkerError.ERROR_GPS_DISABLE);
            success = false;
        }

        if (!isLocationPermission()) {
            mBleWorkerErrors.add(BleWorkerError.ERROR_NOT_LOCATION_PERMISSION);
            success = false;
        }

        //Android 12 及更高版本蓝牙权限
        if (!isEnableBluetoothScan()) {
            mBleWorkerErrors.add(BleWorkerError.ERROR_SCAN_PERMISSION);
            success = false;
        }
        return success;
    }

    @Override
    public boolean isSupportBLE() {
        // BLE APIs start at API 18, so older systems report no support without asking the package
        // manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }

        // 判断系统是否支持蓝牙通讯
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @Override
    public boolean isEnableBluetoothScan() {
        //Android 12 及更高版本蓝牙权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31 and above, scan, advertise and connect must all be granted; lacking any
            // one fails the check.
            return ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        // Below API 31 these are not runtime permissions, so the check passes.
        return true;
    }

    @Override
    public boolean isEnableBluetooth() {
        return mBluetoothAdapter.isEnabled();
    }

    @Override
    public boolean isEnableGps() {
        // Only the GPS provider counts; network location being on still reports false.
        return mLm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Coarse and fine location must both be granted; coarse alone fails.
     */
    @Override
    public boolean isLocationPermission() {
        // 检测是否有位置权限
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void enableBluetooth() {
        mBluetoothAdapter.enable();
    }

    @Override
    public void enableBluetooth(Activity activity, int requestCode) {
        // Asks the user through the system dialog; the answer returns to the activity's
        // onActivityResult under requestCode.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, requestCode);
    }

    @Override
    public void enableGps(Activity activity) {
        // 未打开位置开关，可能导致定位失败或定位不准，提示用户或做相应处理
        if (!mLm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Reached only while GPS is off, so calling enableGps with GPS already on does
            // nothing.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}

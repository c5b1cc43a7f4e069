/*
 * Application singleton that owns the FastBle manager and the shared BLE state read by the list
 * adapter. startScan keeps only named devices whose advertisement carries two marker bytes.
 * filterDevice then puts each hit into bindBleDeviceHashMap when its MAC is in the Room table, and
 * otherwise into bleDeviceHashMap. connect drives one connection: it writes each status change to
 * the database and posts an EventBus event. After a drop it reconnects unless the MAC is in
 * disReConnectBles or is no longer bound. getInstance returns null until onCreate has run.
 */
package com.fenvara.quartzlamp.application;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.fenvara.quartzlamp.R;
import com.fenvara.quartzlamp.entity.BleListItem;
import com.fenvara.quartzlamp.entity.BleStatus;
import com.fenvara.quartzlamp.eventbus.EventType;
import com.fenvara.quartzlamp.eventbus.MessageEvent;
import com.fenvara.quartzlamp.room.AppDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {
    /**
     * The service that holds the characteristic used by write and read (CharacterUuid) and the
     * characteristic used by notify (CharacterUuidNotify).
     */
    public final static String ServiceUuid = "0000FFF0-0000-1000-8000-00805f9b34fb";
    public final static String CharacterUuid = "0000FFF3-0000-1000-8000-00805f9b34fb";
    public final static String CharacterUuidNotify = "0000FFF4-0000-1000-8000-00805f9b34fb";
    public static int sensitivity = 100;/*设备灵敏度*/
    private static MyApplication myApplication;
    public BleManager bleManager;

    public static MyApplication getInstance() {
        return myApplication;
    }

    public MyApplication() {
        /*水晶球小夜灯设备初始化*/
        bleManager = BleManager.getInstance();
    }

    /*filterDevice中扫到的设备获取到*/
    public Map<BleListItem, BleDevice> bleDeviceHashMap = new LinkedHashMap<>();
    /**
     * Holds scan hits whose MAC is bound. Both maps are keyed by a new BleListItem for each hit
     * and are cleared at every scan start. LinkedHashMap keeps entries in the order they were
     * seen.
     */
    public Map<BleListItem, BleDevice> bindBleDeviceHashMap = new LinkedHashMap<>();
    /**
     * Read by isBleReConnect on every disconnect. The adapter adds a device when the user
     * disconnects it and removes it when the user connects it.
     */
    public List<BleDevice> disReConnectBles = new ArrayList<>();    /*主动断开、不需要重连的设备*/
    /*新设备匹配 byte[i + 3]/byte[i + 4]*/
    private byte colorfulByte1 = 0x22;/*34*/
    private byte colorfulByte2 = 0x20;/*32*/
    /**
     * Set only by startScan, and only when its permission check passes.
     */
    public boolean isAutoConnect = true;    /*已绑定设备，是否扫描自动连接*/


    public int brightness = 1000;
    public int speed = 100;
    public boolean direction = true;

    public int chooseColorfulTab = 0;
    public int chooseWheel = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that getInstance works in the callbacks started below.
        myApplication = this;
        bleManager.init(this);
        // FastBle retries a failed connect twice, 4000 ms apart, and times out reads and writes
        // after 5000 ms.
        bleManager.enableLog(true).setReConnectCount(2, 4000)/*重连次数及间隔*/.setOperateTimeout(5000);/*读写数据超时时间*/

        setScanRule();
    }

    /*水晶球小夜灯ble设备-start*/

    private void setScanRule() {
        // The scan stops after 8000 ms, which triggers onScanFinished and BT_END_SCAN. Connections
        // are started by filterDevice, not by the scanner.
        BleScanRuleConfig bleScanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(false)
                .setScanTimeOut(8000)              // 扫描超时时间
                .build();
        bleManager.initScanRule(bleScanRuleConfig);
    }

    public void stopScan() {
        Log.d("停止扫描", "");
        bleManager.cancelScan();
    }

    public void startScan(boolean autoConnect) {
        // On Android 12 and later all three permissions are required. If one is missing, the
        // method returns before isAutoConnect changes, so the previous setting stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            /*缺少蓝牙权限时提示并返回*/
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED /*蓝牙扫描*/
                    || checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED /*蓝牙广播*/
                    || checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) /*获取已蓝牙配对权限*/ {
                Toast.makeText(MyApplication.this, getString(R.string.dialog_scan_message), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        isAutoConnect = autoConnect;
        bleManager.scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.d("扫描状态监听", "扫描开始");
                // Both maps start empty for each scan. Devices not seen again drop out of the
                // lists, and connectBindDevice can no longer reach them.
                bleDeviceHashMap.clear();
                bindBleDeviceHashMap.clear();
                EventBus.getDefault().post(new MessageEvent(EventType.BT_START_SCAN, null));
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Log.d("扫描状态监听", "设备名:" + bleDevice.getName() + ",MAC地址:" + bleDevice.getMac());

                if ("".equals(bleDevice.getName()) || bleDevice.getName() == null || bleDevice.getName().equals(null)) {
                    /*无名称*/
                    return;
                }
                /*过滤广播数据*/
                byte[] scanRecord = bleDevice.getScanRecord();
                if (scanRecord == null || scanRecord.length == 0) {
                    return;
                }
                // scanRecord[0] is the length of the first advertising structure, so index + 3 and
                // index + 4 are the first two data bytes of the next structure. For example, a
                // record starting with 2 has bytes 5 and 6 checked and needs at least 7 bytes.
                int index = scanRecord[0];
                // A negative first byte, or a record too short to hold index + 4, ends the check
                // before any array access could go out of range.
                if (index < 0 || index + 4 >= scanRecord.length) {
                    return;
                }
                if (scanRecord[index + 3] != colorfulByte1) {
                    return;
                }
                if (scanRecord[index + 4] != colorfulByte2) {
                    /*广播内容不匹配*/
                    return;
                }
                /*过滤成功*/
                filterDevice(bleDevice);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Log.d("扫描状态监听", "扫描结束");
                EventBus.getDefault().post(new MessageEvent(EventType.BT_END_SCAN, null));
            }
        });
    }

    public void filterDevice(BleDevice bleDevice) {
        Log.d("扫描状态监听(过滤后)", "设备名:" + bleDevice.getName() + ",MAC地址:" + bleDevice.getMac());
        // A new item always starts as DISCONNECTED. connect() updates the stored status.
        BleListItem bleListItem = new BleListItem(bleDevice.getName(), bleDevice.getMac(), bleDevice.getRssi(), BleStatus.DISCONNECTED);/*初始为已断开状态*/

        // A MAC present in the bound table makes this a bound device. With isAutoConnect on,
        // connect runs for each of its matching advertisements during the scan.
        if (AppDatabase.getInstance(getApplicationContext()).bleDao().selectBindBleMac(bleDevice.getMac()) != null) {
            /*已绑定*/
            bindBleDeviceHashMap.put(bleListItem, bleDevice);
            if (isAutoConnect) {
                /*autoConn*/
                connect(bleDevice);
            }
        } else {
            // containsValue compares BleDevice objects with equals. When no match is found, any
            // older item with the same MAC is removed first, so the scan list keeps one row per
            // MAC with the latest name and RSSI.
            if (bleDeviceHashMap.containsValue(bleDevice) == false) {
                /*若Map集合中不存在当前设备则存放*/
                removeByIterator(bleListItem);/*删除已经添加的同mac项*/
                bleDeviceHashMap.put(bleListItem, bleDevice);
                EventBus.getDefault().post(new MessageEvent(EventType.BT_UPDATE_SCAN, null));
            }
        }
    }

    public void connectBindDevice(String mac) {
        // Connects every bound entry with this MAC. None is found if the device has not advertised
        // since onScanStarted last cleared the map.
        for (Map.Entry<BleListItem, BleDevice> bindItem : bindBleDeviceHashMap.entrySet()) {
            if (bindItem.getKey().getMac().equals(mac)) {
                Log.d("ble连接", "开始连接已绑定设备");
                connect(bindItem.getValue());
            }
        }
    }

    public void disConnectBindDevice(String mac) {
        // Only currently connected devices are checked, so a MAC that is not connected causes no
        // action.
        List<BleDevice> devices = bleManager.getAllConnectedDevice();

        for (BleDevice bleDevice : devices) {
            if (bleDevice.getMac().equals(mac)) {
                Log.d("ble连接", "断开已绑定设备");
                bleManager.disconnect(bleDevice);
            }
        }
    }

    /**
     * A connected device is looked up first, then a bound device found by a scan. Otherwise the
     * result is null.
     */
    public BleDevice selectDeviceByMac(String mac) {
        List<BleDevice> connectedDevices = bleManager.getAllConnectedDevice();

        for (BleDevice connectedDevice : connectedDevices) {
            if (connectedDevice.getMac().equals(mac)) {
                return connectedDevice;
            }
        }

        for (BleDevice bleDevice : bindBleDeviceHashMap.values()) {
            if (bleDevice.getMac().equals(mac)) {
                return bleDevice;
            }
        }
        return null;
    }

    /**
     * The stored status goes CONNECTING on start, CONNECTED on success, and DISCONNECTED on
     * failure or disconnect. Each update is written before the matching event is posted.
     */
    public void connect(BleDevice bleDevice) {
        // onStartConnect uses the captured bleDevice parameter; the other callbacks use the device
        // that FastBle passes in.
        bleManager.connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.d("连接状态监听", "设备名:" + bleDevice.getName() + "开始连接");
                /*更新连接状态*/
                setBleStatus(bleDevice, BleStatus.CONNECTING);
                EventBus.getDefault().post(new MessageEvent(EventType.BT_CONNECTING, null));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.d("连接状态监听", "设备名:" + bleDevice.getName() + "连接失败");
                setBleStatus(bleDevice, BleStatus.DISCONNECTED);
                EventBus.getDefault().post(new MessageEvent(EventType.BT_DISCONNECTED, null));

            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.d("连接状态监听", "设备名:" + bleDevice.getName() + "连接成功");
                setBleStatus(bleDevice, BleStatus.CONNECTED);
                // The fixed command goes through write, which sends it to every connected device,
                // not just this one. Notify is then enabled, so replies arrive as
                // BT_NOTIFY_MESSAGE events.
                write(new byte[]{(byte) 0xbc, (byte) 0x50, (byte) 0x01, (byte) 0x01, (byte) 0x55});
                MyApplication.getInstance().notify(bleDevice);
                EventBus.getDefault().post(new MessageEvent(EventType.BT_CONNECTED, null));
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.d("连接状态监听", "设备名:" + bleDevice.getName() + "连接断开");
                setBleStatus(bleDevice, BleStatus.DISCONNECTED);
                EventBus.getDefault().post(new MessageEvent(EventType.BT_DISCONNECTED, null));
                // Reconnects only when the MAC is not in disReConnectBles and is still bound.
                // connect is called again with a new callback, so each later drop is checked the
                // same way.
                if (isBleReConnect(bleDevice)) {
                    if (AppDatabase.getInstance(getApplicationContext()).bleDao().selectBindBleMac(bleDevice.getMac()) == null) {
                        /*没绑定(入库)不触发connect*/
                        return;
                    }
                    connect(bleDevice);
                }
            }
        });
    }

    /**
     * Removes every scan-map entry whose key has the item's MAC. The iterator is used so that
     * removing during traversal does not throw.
     */
    public void removeByIterator(BleListItem mItem) {
        Iterator<Map.Entry<BleListItem, BleDevice>> iterator = bleDeviceHashMap.entrySet().iterator();

        while (iterator.hasNext()) {
            if (iterator.next().getKey().getMac().equals(mItem.getMac())) {
                iterator.remove();
            }
        }
    }

    /**
     * Status is kept only in the Room table, keyed by MAC. BleListItem objects held in memory are
     * not changed.
     */
    public void setBleStatus(BleDevice bleDevice, int status) {
        AppDatabase.getInstance(getApplicationContext()).bleDao().updateBindBleStatus(bleDevice.getMac(), status);
    }

    /*判断设备断开后是否需要重连*/
    public boolean isBleReConnect(BleDevice bleDevice) {
        // Starts as true, so an empty disReConnectBles always allows a reconnect. Any entry with
        // the same MAC turns it false.
        boolean isReconnect = true;
        for (BleDevice disBle : disReConnectBles) {
            if (bleDevice.getMac().equals(disBle.getMac())) {
                /*如果mac地址存在，则为需要断开连接的*/
                isReconnect = false;
            }
        }
        return isReconnect;
    }

    /*需要延时的write*/
    public void write(byte[] bytes) {
        Log.d("BLE-WRITE", ByteUtils.byteToString(bytes));
        // Sends to each connected device. With none connected, the bytes are only logged.
        List<BleDevice> bleDevices = bleManager.getAllConnectedDevice();

        for (BleDevice bleDevice : bleDevices) {
            // FastBle splits data longer than one packet, sends the next packet only after the
            // previous one succeeded, and waits 200 ms between packets.
            bleManager.write(
                    bleDevice,
                    ServiceUuid,
                    CharacterUuid,
                    bytes,
                    true,
                    true,
                    200,
                    new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            //蓝牙写入操作成功
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            //蓝牙写入操作失败
                            Log.d("BLE-WRITE", "WriteFailure" + ByteUtils.byteToString(bytes));
                            // A failed write is resent only when the command's second byte is
                            // 0x0B, 0x0C or 0x50. The resend goes through write to every connected
                            // device, and bytes must hold at least two bytes.
                            if (bytes[1] == 0x0B || bytes[1] == 0x0C || bytes[1] == 0x50) {
                                write(bytes);
                            }
                        }
                    });
        }
    }


    public void read(BleDevice bleDevice) {
        // Reads the write characteristic. The result is only logged, not posted or returned.
        bleManager.read(
                bleDevice,
                ServiceUuid,
                CharacterUuid,
                new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        Log.d("设备通知消息", "read成功，内容:" + ByteUtils.byteToString(data));
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                        Log.d("设备通知消息", "read失败");
                    }
                });
    }

    public void notify(BleDevice bleDevice) {
        bleManager.notify(
                bleDevice,
                ServiceUuid,
                CharacterUuidNotify,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        //打开通知操作成功
                        Log.d("设备通知消息", "打开通知操作成功");

                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        //打开通知操作失败
                        Log.d("设备通知消息", "打开通知操作失败");

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        //打开通知后，设备发过来的数据将在这里出现
                        Log.d("设备通知消息", "长度:" + data.length + ",内容:" + ByteUtils.byteToString(data));
                        // Each notification is posted with its unparsed byte array as the event
                        // payload.
                        EventBus.getDefault().post(new MessageEvent(EventType.BT_NOTIFY_MESSAGE, data));
                    }
                });
    }
    /*水晶球小夜灯ble设备-end*/

}

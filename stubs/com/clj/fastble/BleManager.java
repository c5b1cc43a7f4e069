/*
 * Stand-in for FastBle's BleManager (com.clj.fastble), which no registry here serves: the members
 * the app calls, done over android.bluetooth. LE scans end after the scan rule's timeout; a
 * connection is a connectGatt and a service discovery, retried as setReConnectCount says; writes
 * (split into 20-byte packets), reads and notifications run one at a time on each device and fail
 * after the operate timeout, in the order they were asked for. Callbacks come on the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class BleManager {
    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Fixed at 20 bytes here, while FastBle's BleManager lets setSplitWriteNum change the packet
     * size.
     */
    private static final int PACKAGE_SIZE = 20;
    private static final BleManager instance = new BleManager();

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private Handler handler;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private boolean enableLog;
    private int reConnectCount;
    private long reConnectInterval;
    private long operateTimeout = 5000;
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        return instance;
    }

    /**
     * Binds the manager to the application and forgets every earlier scan and connection.
     */
    public void init(Application application) {
        context = application;
        BluetoothManager bluetoothManager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler(Looper.getMainLooper());
        connections.clear();
        scanCallback = null;
    }

    public BleManager enableLog(boolean enable) {
        enableLog = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalBetweenTwoConnect) {
        reConnectCount = count;
        reConnectInterval = intervalBetweenTwoConnect;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    private void log(String message) {
        if (enableLog) {
            Log.d(TAG, message);
        }
    }

    /**
     * Starts an LE scan, ending a running one first. It stops by itself after the scan rule's
     * timeout, or on cancelScan.
     */
    public void scan(BleScanCallback callback) {
        // A scan already running is ended and replaced here; FastBle instead leaves it running and
        // answers the new call with onScanStarted(false).
        cancelScan();
        BluetoothLeScanner scanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null || !bluetoothAdapter.isEnabled()) {
            callback.onScanStarted(false);
            return;
        }
        bleScanCallback = callback;
        scanResults.clear();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                if (scanCallback == this) {
                    onFound(new BleDevice(result.getDevice(), result.getRssi(),
                            result.getScanRecord() == null ? null : result.getScanRecord().getBytes()));
                }
            }
        };
        scanner.startScan(scanCallback);
        log("scan started");
        callback.onScanStarted(true);
        handler.postDelayed(scanTimeout, scanRuleConfig.getScanTimeOut());
    }

    private void onFound(BleDevice bleDevice) {
        bleScanCallback.onLeScan(bleDevice);
        for (BleDevice found : scanResults) {
            if (found.getMac().equals(bleDevice.getMac())) {
                return;
            }
        }
        scanResults.add(bleDevice);
        bleScanCallback.onScanning(bleDevice);
    }

    public void cancelScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanCallback == null) {
            return;
        }
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        log("scan finished, " + scanResults.size() + " devices");
        bleScanCallback.onScanFinished(new ArrayList<>(scanResults));
    }

    /**
     * Connects the device and discovers its services. A device already connected or connecting
     * is left as it is.
     */
    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        if (connection == null) {
            connection = new Connection(bleDevice, callback);
            connections.put(bleDevice.getMac(), connection);
            handler.post(callback::onStartConnect);
            connection.connectGatt();
        }
        return connection.gatt;
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        if (connection != null) {
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Connection connection : connections.values()) {
            if (connection.connected) {
                devices.add(connection.bleDevice);
            }
        }
        return devices;
    }

    /**
     * On the main thread, hands the device's connection and characteristic to the action, or a
     * BleException to the failure when the device isn't connected or lacks the characteristic.
     */
    private void withCharacteristic(BleDevice bleDevice, String uuidService, String uuidCharacteristic,
                                    Consumer<BleException> failure, BiConsumer<Connection, BluetoothGattCharacteristic> action) {
        handler.post(() -> {
            Connection connection = connections.get(bleDevice.getMac());
            BluetoothGattService service = connection == null || !connection.connected ? null
                    : connection.gatt.getService(UUID.fromString(uuidService));
            BluetoothGattCharacteristic characteristic = service == null ? null
                    : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
            if (characteristic == null) {
                failure.accept(new BleException("characteristic " + uuidCharacteristic + " not found"));
            } else {
                action.accept(connection, characteristic);
            }
        });
    }

    /**
     * Writes data to the characteristic; with split, in packets of 20 bytes, each after the one
     * before it succeeded (sendNextWhenLastSuccess) or after the interval.
     */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, boolean split,
                      boolean sendNextWhenLastSuccess, long intervalBetweenTwoPackage, BleWriteCallback callback) {
        // Null data isn't checked here, whereas FastBle answers it at once through onWriteFailure.
        withCharacteristic(bleDevice, uuidService, uuidWrite, callback::onWriteFailure, (connection, characteristic) -> {
            List<byte[]> packets = new ArrayList<>();
            int size = split ? PACKAGE_SIZE : Math.max(1, data.length);
            for (int start = 0; start == 0 || start < data.length; start += size) {
                packets.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + size)));
            }
            writePacket(connection, characteristic, packets, 0, sendNextWhenLastSuccess, intervalBetweenTwoPackage, callback);
        });
    }

    private void writePacket(Connection connection, BluetoothGattCharacteristic characteristic, List<byte[]> packets, int index,
                             boolean sendNextWhenLastSuccess, long interval, BleWriteCallback callback) {
        byte[] packet = packets.get(index);
        boolean last = index == packets.size() - 1;
        Runnable following = () -> writePacket(connection, characteristic, packets, index + 1, sendNextWhenLastSuccess, interval, callback);
        connection.enqueue(new Operation() {
            @Override
            boolean start(BluetoothGatt gatt) {
                characteristic.setValue(packet);
                return gatt.writeCharacteristic(characteristic);
            }

            @Override
            void done(boolean success, byte[] value) {
                if (!success) {
                    callback.onWriteFailure(new BleException("write of " + packet.length + " bytes failed"));
                    return;
                }
                callback.onWriteSuccess(index + 1, packets.size(), packet);
                if (sendNextWhenLastSuccess && !last) {
                    handler.postDelayed(following, interval);
                }
            }
        });
        if (!sendNextWhenLastSuccess && !last) {
            handler.postDelayed(following, interval);
        }
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead, BleReadCallback callback) {
        withCharacteristic(bleDevice, uuidService, uuidRead, callback::onReadFailure, (connection, characteristic) -> {
            connection.enqueue(new Operation() {
                @Override
                boolean start(BluetoothGatt gatt) {
                    return gatt.readCharacteristic(characteristic);
                }

                @Override
                void done(boolean success, byte[] value) {
                    if (success) {
                        callback.onReadSuccess(value);
                    } else {
                        callback.onReadFailure(new BleException("read failed"));
                    }
                }
            });
        });
    }

    /**
     * Turns on the characteristic's notifications and writes its client configuration descriptor;
     * every change then reaches the callback.
     */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        withCharacteristic(bleDevice, uuidService, uuidNotify, callback::onNotifyFailure, (connection, characteristic) -> {
            connection.enqueue(new Operation() {
                @Override
                boolean start(BluetoothGatt gatt) {
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                        return false;
                    }
                    connection.notifyCallbacks.put(characteristic.getUuid(), callback);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    return gatt.writeDescriptor(descriptor);
                }

                @Override
                void done(boolean success, byte[] value) {
                    if (success) {
                        callback.onNotifySuccess();
                    } else {
                        connection.notifyCallbacks.remove(characteristic.getUuid());
                        callback.onNotifyFailure(new BleException("notify failed"));
                    }
                }
            });
        });
    }

    private abstract static class Operation {
        abstract boolean start(BluetoothGatt gatt);

        abstract void done(boolean success, byte[] value);
    }

    /**
     * One device's GATT connection and its queue of operations.
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final Queue<Operation> operations = new ArrayDeque<>();
        final Runnable timeout = () -> finish(false, null);
        BluetoothGatt gatt;
        Operation current;
        boolean connected;
        boolean activeDisconnect;
        int retries;

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        void connectGatt() {
            log("connect " + bleDevice.getMac());
            gatt = bleDevice.getDevice().connectGatt(context, scanRuleConfig.isAutoConnect(), this, BluetoothDevice.TRANSPORT_LE);
        }

        void enqueue(Operation operation) {
            operations.add(operation);
            if (current == null) {
                next();
            }
        }

        private void next() {
            current = operations.poll();
            if (current != null) {
                handler.postDelayed(timeout, operateTimeout);
                if (!current.start(gatt)) {
                    handler.post(() -> finish(false, null));
                }
            }
        }

        private void finish(boolean success, byte[] value) {
            handler.removeCallbacks(timeout);
            Operation operation = current;
            current = null;
            if (operation != null) {
                operation.done(success, value);
            }
            if (connected && current == null) {
                next();
            }
        }

        private void lost(BluetoothGatt lostGatt, int status) {
            lostGatt.close();
            handler.removeCallbacks(timeout);
            current = null;
            operations.clear();
            if (connected) {
                connections.remove(bleDevice.getMac());
                log("disconnected " + bleDevice.getMac() + ", status " + status);
                callback.onDisConnected(activeDisconnect, bleDevice, lostGatt, status);
            } else if (!activeDisconnect && retries < reConnectCount) {
                retries++;
                log("connect " + bleDevice.getMac() + " failed, retry " + retries);
                handler.postDelayed(this::connectGatt, reConnectInterval);
            } else {
                connections.remove(bleDevice.getMac());
                callback.onConnectFail(bleDevice, new BleException("connect failed, gatt status " + status));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    lost(g, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt || connected) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    log("connected " + bleDevice.getMac());
                    callback.onConnectSuccess(bleDevice, g, status);
                } else {
                    g.disconnect();
                    lost(g, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> finish(status == BluetoothGatt.GATT_SUCCESS, null));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            handler.post(() -> finish(status == BluetoothGatt.GATT_SUCCESS, value));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead(g, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> finish(status == BluetoothGatt.GATT_SUCCESS, null));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            handler.post(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
                if (notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(value);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue().clone());
        }
    }
}

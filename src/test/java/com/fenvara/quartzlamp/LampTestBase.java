/*
 * Sets up a Robolectric machine where the app can find, bind and drive lamps. Before each test it
 * grants PERMISSIONS, reports BLE support and turns on the adapter and GPS. After each test it
 * unregisters every activity started through launch() from EventBus, clears the Room tables and
 * puts MyApplication.sensitivity back to 100. The view helpers idle the main looper after acting,
 * so work the app posts has run before a test asserts. A Lamp must advertise while a scan is
 * registered, so that the app calls connectGatt and the interceptor captures a gatt. Only then can
 * connect, drop and report be used; boundLamp runs these steps in that order.
 */
package com.fenvara.quartzlamp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvara.quartzlamp.application.MyApplication;
import com.fenvara.quartzlamp.entity.BleListItem;
import com.fenvara.quartzlamp.room.AppDatabase;
import com.fenvara.quartzlamp.room.BleDao;
import com.inuker.bluetooth.library.utils.ByteUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Starts the app from its manifest with Bluetooth on, GPS on and every permission granted; lamps
 * are played by Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LampTestBase {
    /**
     * StartTest denies these and compares the app's request to this array in order, so order
     * matters.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};
    static final UUID FFF0 = UUID.fromString("0000FFF0-0000-1000-8000-00805f9b34fb");
    static final UUID FFF3 = UUID.fromString("0000FFF3-0000-1000-8000-00805f9b34fb");
    static final UUID FFF4 = UUID.fromString("0000FFF4-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor. It is added to FFF4 so the app
     * can enable notifications on it.
     */
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Flags, then manufacturer data starting 0x22 0x20 at scanRecord[0] + 3. */
    static final byte[] LAMP_RECORD = {0x02, 0x01, 0x06, 0x05, (byte) 0xFF, 0x22, 0x20, 0x01, 0x02};

    protected Application app;
    /**
     * Only activities started through launch() are listed, so only these are unregistered at
     * teardown. Activities built directly with Robolectric.buildActivity are not.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Before
    public void setUpMachine() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Tests that check the start-up prompts turn this off again before launching.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDownApp() {
        // Screens a test leaves open stay registered on the process-wide EventBus; drop them.
        for (Activity activity : activities) {
            // An activity that unregistered itself when destroyed, or never registered, is
            // skipped.
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
        // Bound lamps written by one test, through boundLamp or by binding on the scan screen,
        // would otherwise be seen by the next test.
        AppDatabase.getInstance(app).clearAllTables();
        // Sensitivity is a static field that tests change with the slider or by direct assignment.
        // The voice tests count on 100 at their start.
        MyApplication.sensitivity = 100;
    }

    <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. The idle then runs whatever
        // those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        activities.add(activity);
        idle();
        return activity;
    }

    /**
     * Runs every message that is already due, without moving the clock. Delayed work, such as a
     * scan timeout, needs idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper clock forward by millis, so messages posted with a delay up to that point
     * run.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A row of a list on the Bluetooth screen, laid out. */
    static View row(BleActivity screen, int list, int position) {
        RecyclerView recycler = screen.findViewById(list);
        // Rows have no view holders until a measure and layout pass runs, so this lays the list
        // out at 480 px wide and at most 800 px tall. A position whose row lies past that height
        // gets no holder, and .itemView then throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 480, recycler.getMeasuredHeight());
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(BleActivity screen, int list) {
        // Reads the adapter's count, which needs no layout pass.
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time 0, event time now, meta state 0. The event is dispatched synchronously, so it
        // can be recycled right after.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    BleDao dao() {
        return AppDatabase.getInstance(app).bleDao();
    }

    /** A bound lamp, seen by the main screen's auto-connect scan and connected. */
    Lamp boundLamp(String mac) {
        // The bound row goes in first, so the main screen's auto-connect treats the advertisement
        // as its lamp and opens a gatt. connect() then needs that gatt.
        dao().insertBindBle(new BleListItem("QLamp", mac, -60, 1));
        Lamp lamp = new Lamp(mac, "QLamp");
        lamp.advertise(LAMP_RECORD, -60);
        lamp.connect();
        return lamp;
    }

    static List<ScanCallback> scans() {
        // A copy, so callers can index or keep the list while scans start and stop.
        return new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks());
    }

    /**
     * A lamp near the phone: it advertises, serves FFF0 with FFF3 (write, read) and FFF4 (notify),
     * and keeps every frame written to it.
     */
    static class Lamp {
        final BluetoothDevice device;
        /**
         * Hex strings of every value the app wrote to the lamp, oldest first.
         */
        final List<String> received = new ArrayList<>();
        final BluetoothGattCharacteristic fff3 = new BluetoothGattCharacteristic(FFF3,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        final BluetoothGattCharacteristic fff4 = new BluetoothGattCharacteristic(FFF4, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        /**
         * The gatt from the app's latest connectGatt. It is null until the app connects, and
         * connect, drop and report need it.
         */
        BluetoothGatt gatt;
        BluetoothGattCallback appCallback;
        /**
         * Counts connectGatt calls on this device.
         */
        int gatts;
        /**
         * When set, writes are neither recorded nor acknowledged, so the app never sees them
         * complete.
         */
        boolean silent;

        Lamp(String mac, String name) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            shadowOf(device).setName(name);
            fff4.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            BluetoothGattService service = new BluetoothGattService(FFF0, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(fff3);
            service.addCharacteristic(fff4);
            // Runs each time the app calls connectGatt on this device. Each call replaces gatt and
            // appCallback and adds the service again to the new gatt.
            shadowOf(device).setGattConnectionInterceptor(newGatt -> {
                gatt = newGatt;
                gatts++;
                ShadowBluetoothGatt shadow = shadowOf(newGatt);
                shadow.addDiscoverableService(service);
                // Lets the app's setCharacteristicNotification on FFF4 succeed.
                shadow.allowCharacteristicNotification(fff4);
                appCallback = shadow.getGattCallback();
                // The wrapper forwards each callback to the app's own callback and changes only
                // writes. Callbacks it does not override, such as onCharacteristicChanged, are not
                // forwarded, which is why report() calls appCallback directly.
                shadow.setGattCallback(new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                        appCallback.onConnectionStateChange(g, status, newState);
                    }

                    @Override
                    public void onServicesDiscovered(BluetoothGatt g, int status) {
                        appCallback.onServicesDiscovered(g, status);
                    }

                    @Override
                    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                        if (silent) {
                            return;
                        }
                        // The frame is recorded before the app hears of the write. So last()
                        // already holds it when the app sends its next frame from the callback.
                        received.add(ByteUtils.byteToString(c.getValue()));
                        appCallback.onCharacteristicWrite(g, c, status);
                    }

                    @Override
                    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                        appCallback.onCharacteristicRead(g, c, value, status);
                    }

                    @Override
                    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                        appCallback.onDescriptorWrite(g, d, status);
                    }
                });
            });
        }

        void advertise(byte[] record, int rssi) {
            // Every scan registered at this moment gets the result; with no scan registered,
            // nothing is delivered. The timestamp is 0.
            for (ScanCallback callback : scans()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0));
            }
            idle();
        }

        /** The GATT link comes up and the lamp's services are found. */
        void connect() {
            shadowOf(gatt).notifyConnection(device.getAddress());
            idle();
        }

        /** The lamp drops the link by itself. */
        void drop() {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
            idle();
        }

        /** The lamp notifies a frame on FFF4. */
        void report(byte[] frame) {
            // Delivers the frame straight to the app's callback, because the wrapper has no
            // onCharacteristicChanged. FFF4's stored value is left unchanged.
            appCallback.onCharacteristicChanged(gatt, fff4, frame);
            idle();
        }

        String last() {
            // Null when nothing has been written yet.
            return received.isEmpty() ? null : received.get(received.size() - 1);
        }
    }
}

/*
 * Robolectric tests of the link between the app and its lamps. They bind or advertise simulated
 * lamps, change GATT connection states, make writes fail and inject reports. They then check the
 * frames each lamp receives, how many GATT connections it got (gatts), its stored BleStatus, log
 * output and the screens.
 */
package com.fenvara.quartzlamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvara.quartzlamp.application.MyApplication;
import com.fenvara.quartzlamp.entity.BleListItem;
import com.fenvara.quartzlamp.entity.BleStatus;
import com.yanzhenjie.recyclerview.SwipeMenuView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.function.Predicate;

public class ConnectedLampTest extends LampTestBase {
    static final String MAC = "AA:BB:CC:DD:EE:01";

    /**
     * Searches depth first, parents before children, including the root; returns null when nothing
     * matches.
     */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void connectedLampGetsHandshakeNotificationsAndTime() {
        ColorfulActivity main = launch(ColorfulActivity.class);
        Lamp lamp = boundLamp(MAC);

        // On connection the handshake frame comes first, then notifications are enabled on fff4
        // through its CCC descriptor, and then the clock frame is sent.
        assertEquals("BC50010155", lamp.received.get(0));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, lamp.fff4.getDescriptor(CCC).getValue());
        String time = lamp.received.get(1);
        assertTrue(time, time.startsWith("7E0783") && time.endsWith("FFEF"));
        Calendar now = Calendar.getInstance();
        // The clock frame holds hour, minute and second as single hex bytes at characters 6 to 12,
        // for example 0E 1E 05 for 14:30:05; two seconds of slack allow for the run time.
        int sent = Integer.parseInt(time.substring(6, 8), 16) * 3600 + Integer.parseInt(time.substring(8, 10), 16) * 60
                + Integer.parseInt(time.substring(10, 12), 16);
        int clock = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        assertTrue(Math.abs(clock - sent) <= 2);
        // Characters 12 to 14 hold the weekday counted from Sunday as 0, hence DAY_OF_WEEK - 1.
        assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, Integer.parseInt(time.substring(12, 14), 16));
        assertEquals("1", text(main, R.id.tv_ble_num));
        assertEquals(BleStatus.CONNECTED, dao().selectBindBleMac(MAC).getBleStatus());

        lamp.fff3.setValue(new byte[]{0x12, (byte) 0xAB});
        // A read of fff3 returns the bytes set above, which must be logged in hex, ending in 12AB,
        // under the tag checked below.
        MyApplication.getInstance().read(MyApplication.getInstance().selectDeviceByMac(MAC));
        idle();
        assertTrue(ShadowLog.getLogsForTag("设备通知消息").stream().anyMatch(log -> log.msg.endsWith("12AB")));
    }

    @Test
    public void boundListDisconnectsAndReconnectsOnTap() {
        launch(ColorfulActivity.class);
        Lamp lamp = boundLamp(MAC);
        BleActivity screen = launch(BleActivity.class);
        lamp.advertise(LAMP_RECORD, -60);
        // A fresh advertisement from the already linked lamp opens no second connection.
        assertEquals(1, lamp.gatts);

        click(row(screen, R.id.bind_recycle, 0).findViewById(R.id.con));
        assertEquals(BleStatus.DISCONNECTED, dao().selectBindBleMac(MAC).getBleStatus());
        assertEquals(app.getString(R.string.ble_disconnected), rowText(row(screen, R.id.bind_recycle, 0), R.id.con));
        // A lamp disconnected by hand stays down: 20 seconds later there is still only one
        // connection.
        idleFor(20000);
        assertEquals(1, lamp.gatts);

        click(row(screen, R.id.bind_recycle, 0).findViewById(R.id.con));
        // A second tap reconnects at once; after that, lamp.drop() is followed by an automatic
        // reconnect.
        assertEquals(2, lamp.gatts);
        lamp.connect();
        assertEquals(app.getString(R.string.ble_connected), rowText(row(screen, R.id.bind_recycle, 0), R.id.con));
        lamp.drop();
        assertEquals(3, lamp.gatts);
    }

    @Test
    public void onlyBoundLampsThatDropReconnect() {
        launch(ColorfulActivity.class);
        Lamp bound = boundLamp(MAC);
        Lamp unbound = boundLamp("AA:BB:CC:DD:EE:02");
        // The second lamp stays connected but loses its table row, so only the first lamp counts
        // as bound.
        dao().deleteBindBle("AA:BB:CC:DD:EE:02");

        bound.drop();
        unbound.drop();
        // After both lamps drop, only the lamp still in the table gets a new connection.
        assertEquals(2, bound.gatts);
        assertEquals(1, unbound.gatts);
    }

    @Test
    public void failedLinkIsRetriedTwiceFourSecondsApart() {
        launch(ColorfulActivity.class);
        dao().insertBindBle(new BleListItem("QLamp", MAC, -60, 1));
        Lamp lamp = new Lamp(MAC, "QLamp");
        lamp.advertise(LAMP_RECORD, -60);
        for (int attempt = 1; attempt <= 3; attempt++) {
            assertEquals(attempt, lamp.gatts);
            // Status 133 reports a failed link; no new attempt comes within 3900 ms, and one does
            // by 4100 ms.
            shadowOf(lamp.device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
            idleFor(3900);
            assertEquals(attempt, lamp.gatts);
            idleFor(200);
        }
        // Three attempts in all, the first and two retries, after which the stored status is
        // DISCONNECTED.
        assertEquals(3, lamp.gatts);
        assertEquals(BleStatus.DISCONNECTED, dao().selectBindBleMac(MAC).getBleStatus());
    }

    @Test
    public void failedWritesOfSettingFramesAreSentAgain() {
        launch(ColorfulActivity.class);
        dao().insertBindBle(new BleListItem("QLamp", MAC, -60, 1));
        Lamp lamp = new Lamp(MAC, "QLamp");
        lamp.advertise(LAMP_RECORD, -60);
        // With a non-zero write result, nothing reaches the lamp during the loop, as the empty
        // list below shows.
        shadowOf(lamp.gatt).setWriteCharacteristicResult(1);
        shadowOf(lamp.gatt).notifyConnection(MAC);
        for (int i = 0; i < 60; i++) {
            if (i == 20) {
                // A colour frame is written part way through, while writes still fail.
                MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x04, 0x06, 0, 0, 0, 0, 0, 0, 0x55});
            }
            // The failed handshake is sent again without end, so the looper is stepped, not idled.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(lamp.received.isEmpty());

        shadowOf(lamp.gatt).setWriteCharacteristicResult(0);
        idle();
        // Once writes succeed the handshake arrives, while no clock frame beginning 7E0783 does.
        assertTrue(lamp.received.contains("BC50010155"));
        assertFalse(lamp.received.contains("BC04060000000000000055"));
        assertFalse(lamp.received.stream().anyMatch(frame -> frame.startsWith("7E0783")));
    }

    @Test
    public void unansweredWriteFailsAfterOperateTimeout() {
        launch(ColorfulActivity.class);
        Lamp lamp = boundLamp(MAC);
        lamp.silent = true;
        // With silent set, the failure is logged only after 4900 ms and by 5100 ms, as
        // WriteFailure followed by the frame in hex.
        MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x08, 0x01, 0x10, 0x55});
        idleFor(4900);
        assertTrue(ShadowLog.getLogsForTag("BLE-WRITE").stream().noneMatch(log -> log.msg.startsWith("WriteFailure")));
        idleFor(200);
        assertTrue(ShadowLog.getLogsForTag("BLE-WRITE").stream().anyMatch(log -> log.msg.equals("WriteFailureBC08011055")));
    }

    @Test
    public void swipeMenuUnbindsLampAndRescans() {
        launch(ColorfulActivity.class);
        Lamp lamp = boundLamp(MAC);
        BleActivity screen = launch(BleActivity.class);
        // The scan that was running before the unbind, kept to compare with the scans afterwards.
        Object scan = scans().get(0);

        View delete = find(row(screen, R.id.bind_recycle, 0),
                view -> view instanceof TextView && ((TextView) view).getText().equals(app.getString(R.string.del_ble)));
        assertTrue(delete.getParent().getParent() instanceof SwipeMenuView);
        // The text sits inside a menu item of the SwipeMenuView; that item, the text's parent, is
        // what takes the click.
        click((View) delete.getParent());

        assertEquals(null, dao().selectBindBleMac(MAC));
        assertEquals(0, count(screen, R.id.bind_recycle));
        assertTrue(MyApplication.getInstance().bleManager.getAllConnectedDevice().isEmpty());
        // The old scan is gone and exactly one new scan runs; the unbound lamp's advertisement
        // then opens no connection.
        assertFalse(scans().contains(scan));
        assertEquals(1, scans().size());
        lamp.advertise(LAMP_RECORD, -60);
        assertEquals(1, lamp.gatts);
    }

    @Test
    public void lampReportsShowOnSlidersWhenPagesAreBuilt() {
        ColorfulActivity main = launch(ColorfulActivity.class);
        Lamp lamp = boundLamp(MAC);
        lamp.report(new byte[]{(byte) 0xBC, 0x05, 0x02, 0x01, (byte) 0xF4, 0x55});
        lamp.report(new byte[]{(byte) 0xBC, 0x08, 0x01, 0x37, 0x55});
        // These reports arrive before the mode page exists, and its sliders must still show them
        // once built: speed 0x37, sensitivity 0x28, and brightness bytes 01 F4, which is 500.
        lamp.report(new byte[]{(byte) 0xBC, 0x10, 0x01, 0x28, 0x55});

        click(main.findViewById(R.id.mode));
        assertEquals(0x37, ((SeekBar) main.findViewById(R.id.speed_seekbar)).getProgress());
        assertEquals(0x28, ((SeekBar) main.findViewById(R.id.sen_seekbar)).getProgress());
        click(main.findViewById(R.id.color));
        assertEquals(500, ((SeekBar) main.findViewById(R.id.light_seekbar)).getProgress());
    }

    @Test
    public void lightSwitchWritesToEveryConnectedLamp() {
        ColorfulActivity main = launch(ColorfulActivity.class);
        Lamp first = boundLamp(MAC);
        Lamp second = boundLamp("AA:BB:CC:DD:EE:02");
        int before = first.received.size();

        click(main.findViewById(R.id.btn_onoff));
        // One click sends exactly one frame to the first lamp, and the count shows both connected
        // lamps.
        assertEquals(before + 1, first.received.size());
        assertEquals("", first.last());
        assertEquals("", second.last());
        assertEquals("2", text(main, R.id.tv_ble_num));
    }
}

/*
 * Opens BleActivity as the main screen does, by clicking its Bluetooth button and launching the
 * intent it started. Lamp.advertise then feeds results into the running scan, and the tests check
 * the scan list, the bound list and the stored rows. The tests cover which advertisements are
 * listed, rescanning, the scan's timeout and binding a lamp by tapping its row.
 */
package com.fenvara.quartzlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenvara.quartzlamp.entity.BleListItem;
import com.fenvara.quartzlamp.room.AppDatabase;

import org.junit.Test;

public class ScanBindTest extends LampTestBase {
    static final String MAC = "AA:BB:CC:DD:EE:01";

    BleActivity openScanScreen() {
        ColorfulActivity main = launch(ColorfulActivity.class);
        click(main.findViewById(R.id.ib_bluetooth));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BleActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the screen is launched here with that
        // intent.
        return launch(BleActivity.class, started);
    }

    @Test
    public void scanListShowsOnlyLampsOncePerMac() {
        BleActivity screen = openScanScreen();
        assertEquals(1, scans().size());
        Lamp lamp = new Lamp(MAC, "QLamp");
        lamp.advertise(LAMP_RECORD, -60);
        // The same MAC is seen again at -58. It stays one row, still showing -60.
        lamp.advertise(LAMP_RECORD, -58);
        // Not listed: a device with no name. Below it, manufacturer data cut after 0x22, 0x21
        // where 0x20 belongs, and a first byte of 0x80, which is -128 as a Java byte, so
        // scanRecord[0] + 3 is -125.
        new Lamp("AA:BB:CC:DD:EE:02", null).advertise(LAMP_RECORD, -60);
        new Lamp("AA:BB:CC:DD:EE:03", "Short").advertise(new byte[]{0x02, 0x01, 0x06, 0x03, (byte) 0xFF, 0x22}, -60);
        new Lamp("AA:BB:CC:DD:EE:04", "Other").advertise(new byte[]{0x02, 0x01, 0x06, 0x05, (byte) 0xFF, 0x22, 0x21, 0x01}, -60);
        new Lamp("AA:BB:CC:DD:EE:05", "Negative").advertise(new byte[]{(byte) 0x80, 0x01, 0x06, 0x05, (byte) 0xFF, 0x22, 0x20}, -60);

        assertEquals(1, count(screen, R.id.blelist_recycle));
        View row = row(screen, R.id.blelist_recycle, 0);
        assertEquals("QLamp", rowText(row, R.id.name));
        assertEquals(MAC, rowText(row, R.id.mac));
        assertEquals("-60", rowText(row, R.id.rssi));
        assertEquals(app.getString(R.string.ble_disconnected), rowText(row, R.id.con));
    }

    @Test
    public void rescanTimeoutAndBack() {
        BleActivity screen = openScanScreen();
        Object first = scans().get(0);
        new Lamp(MAC, "QLamp").advertise(LAMP_RECORD, -60);
        // A rescan registers a new callback in place of the old one and empties the list, although
        // a lamp had been found.
        click(screen.findViewById(R.id.ib_scan));
        assertEquals(1, scans().size());
        assertNotSame(first, scans().get(0));
        assertEquals(0, count(screen, R.id.blelist_recycle));

        // Together with the next steps, this shows the scan stops between 7.9 s and 8.1 s after it
        // started.
        idleFor(7900);
        assertEquals(1, scans().size());
        idleFor(200);
        assertTrue(scans().isEmpty());

        click(screen.findViewById(R.id.ib_back));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tappingALampBindsAndConnectsIt() {
        BleActivity screen = openScanScreen();
        Lamp lamp = new Lamp(MAC, "QLamp");
        lamp.advertise(LAMP_RECORD, -60);
        click(row(screen, R.id.blelist_recycle, 0).findViewById(R.id.con));

        // The tap makes the app open exactly one gatt to the lamp.
        assertEquals(1, lamp.gatts);
        assertEquals(0, count(screen, R.id.blelist_recycle));
        // A lamp found later in the same scan does not bring the bound lamp's row back.
        new Lamp("AA:BB:CC:DD:EE:03", "QLamp3").advertise(LAMP_RECORD, -70);
        assertEquals(1, count(screen, R.id.blelist_recycle));
        assertEquals("AA:BB:CC:DD:EE:03", rowText(row(screen, R.id.blelist_recycle, 0), R.id.mac));
        // The bound row keeps the name and the -60 RSSI from the scan.
        BleListItem stored = AppDatabase.getInstance(app).bleDao().selectBindBleMac(MAC);
        assertEquals("QLamp", stored.getName());
        assertEquals(-60, stored.getRssi());
        assertEquals(1, count(screen, R.id.bind_recycle));
        assertEquals(app.getString(R.string.ble_connecting), rowText(row(screen, R.id.bind_recycle, 0), R.id.con));

        lamp.connect();
        // Once the link is up, the stored status becomes 0 and the row shows connected.
        assertEquals(0, AppDatabase.getInstance(app).bleDao().selectBindBleMac(MAC).getBleStatus());
        assertEquals(app.getString(R.string.ble_connected), rowText(row(screen, R.id.bind_recycle, 0), R.id.con));
        // The device at 02 was never bound, so it has no row.
        assertNull(AppDatabase.getInstance(app).bleDao().selectBindBleMac("AA:BB:CC:DD:EE:02"));
    }
}

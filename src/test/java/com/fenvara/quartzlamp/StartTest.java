/*
 * Checks start-up. The launcher must resolve to ColorfulActivity under MyApplication. With
 * everything ready, the main screen shows its first page and starts exactly one scan. With
 * Bluetooth, GPS, BLE support or permissions withheld, it must show the right system screens,
 * permission requests and toasts. The base class enables everything, so each test withholds things
 * before launch(), because the checks run as the screen starts.
 */
package com.fenvara.quartzlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import android.content.Intent;
import android.view.View;

import androidx.navigation.Navigation;

import com.fenvara.quartzlamp.application.MyApplication;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends LampTestBase {
    @Test
    public void launcherOpensMainScreenAndScans() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ColorfulActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(app instanceof MyApplication);

        ColorfulActivity activity = launch(ColorfulActivity.class);
        assertEquals(app.getString(R.string.title_color), text(activity, R.id.tv_topbar));
        // No lamp is connected yet, so the count shows 0.
        assertEquals("0", text(activity, R.id.tv_ble_num));
        assertNotNull(activity.findViewById(R.id.ib_bluetooth));
        assertNotNull(activity.findViewById(R.id.ib_set));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.light_switch).getVisibility());
        assertNotNull(activity.findViewById(R.id.btn_onoff));
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(2, nav.getMenu().size());
        assertEquals(R.id.color, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertNotNull(activity.findViewById(R.id.colorview_01));
        assertEquals(1, scans().size());
        // With everything granted and enabled, no system screen is opened and no permission is
        // requested.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Built outside launch(), so teardown does not unregister it. The assertion therefore
        // shows that destroy itself leaves EventBus.
        ActivityController<ColorfulActivity> closed = Robolectric.buildActivity(ColorfulActivity.class).setup();
        closed.destroy();
        assertFalse(EventBus.getDefault().isRegistered(closed.get()));
    }

    @Test
    public void checksAskForBluetoothGpsAndPermissions() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app).denyPermissions(PERMISSIONS);

        ColorfulActivity activity = launch(ColorfulActivity.class);
        List<String> asked = startedActions(activity);
        assertTrue(asked.contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        assertTrue(asked.contains(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        // All five are requested in one request, in PERMISSIONS order.
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Without the scan permissions no scan starts and the user is told why.
        assertEquals(app.getString(R.string.dialog_scan_message), ShadowToast.getTextOfLatestToast());
        assertTrue(scans().isEmpty());
    }

    @Test
    public void checksTellWhenBleIsUnsupported() {
        // Only BLUETOOTH_SCAN is denied. Yet the three Bluetooth permissions are requested
        // together, while the two location ones, still granted, are not requested.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);

        ColorfulActivity activity = launch(ColorfulActivity.class);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ble_not_supported)));
        assertFalse(startedActions(activity).contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    /**
     * Takes the started intents off the queue until it is empty and returns their actions in
     * order.
     */
    private static List<String> startedActions(Activity activity) {
        List<String> actions = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}

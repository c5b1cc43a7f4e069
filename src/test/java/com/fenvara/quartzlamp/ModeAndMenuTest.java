/*
 * Drives the main screen with a connected lamp, through the mode page, its tabs and wheel, the
 * speed and sensitivity bars, the settings popup and the bottom navigation. It checks the frames
 * the lamp received, the current navigation destination and the top-bar text. Each test assigns
 * main first, because destination(), slide() and openSettings() all read it.
 */
package com.fenvara.quartzlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.fenvara.quartzlamp.application.MyApplication;
import com.google.android.material.tabs.TabLayout;
import com.itheima.wheelpicker.WheelPicker;

import org.junit.Test;

public class ModeAndMenuTest extends LampTestBase {
    ColorfulActivity main;

    int destination() {
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    int slide(int bar) {
        SeekBar seekBar = main.findViewById(bar);
        // Presses and lifts at 30% of the bar's width, at mid-height. The resulting progress
        // depends on the bar's width and padding, so it is read back rather than assumed.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() * 0.3f, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() * 0.3f, seekBar.getHeight() / 2f);
        return seekBar.getProgress();
    }

    @Test
    public void modePageSendsModesSpeedAndSensitivity() {
        main = launch(ColorfulActivity.class);
        Lamp lamp = boundLamp("AA:BB:CC:DD:EE:01");
        // Opening the mode page already sends a frame, before any mode is chosen.
        click(main.findViewById(R.id.mode));
        assertEquals("BC0602000155", lamp.last());
        TabLayout tabs = main.findViewById(R.id.tab_mode);
        WheelPicker wheel = main.findViewById(R.id.wp_mode);
        assertEquals(9, tabs.getTabCount());
        assertEquals(17, wheel.getAdapter().getCount());
        assertEquals(app.getString(R.string.cmode17), wheel.getAdapter().getItem(16));

        // Clicks wheel position 4, the fifth entry; the id passed equals the position.
        wheel.performItemClick(wheel.getChildAt(4), 4, 4);
        idle();
        assertEquals("BC0602000555", lamp.last());
        // Tab 2 swaps the wheel's list, so entry 0 becomes cmode35 and the frames change range.
        click(tabs.getTabAt(2).view);
        assertEquals("BC0602002755", lamp.last());
        assertEquals(app.getString(R.string.cmode35), wheel.getAdapter().getItem(0));
        wheel.performItemClick(wheel.getChildAt(16), 16, 16);
        idle();
        assertEquals("BC0602003355", lamp.last());

        int speed = slide(R.id.speed_seekbar);
        // The progress is formatted as two hex digits. For example, progress 30 gives 1E and the
        // frame BC08011E55.
        assertEquals(String.format("BC0801%02X55", speed), lamp.last());
        assertEquals(app.getString(R.string.speed) + ":" + speed, text(main, R.id.speed_text));
        // Speed is stored on the application instance, and sensitivity on the static field that
        // teardown resets.
        assertEquals(speed, MyApplication.getInstance().speed);
        int sensitivity = slide(R.id.sen_seekbar);
        assertEquals(String.format("BC1001%02X55", sensitivity), lamp.last());
        assertEquals(app.getString(R.string.sensitivity) + ":" + sensitivity, text(main, R.id.sen_text));
        assertEquals(sensitivity, MyApplication.sensitivity);

        // Back from the about page, the same fragment builds its view again.
        click(main.findViewById(R.id.ib_set));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_about));
        // Goes back through the dispatcher, as the system back button does.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        tabs = main.findViewById(R.id.tab_mode);
        wheel = main.findViewById(R.id.wp_mode);
        assertEquals(9, tabs.getTabCount());
        assertEquals(17, wheel.getAdapter().getCount());
    }

    /**
     * Opens the popup from the settings button. It asserts that the popup shows and that the
     * window behind it is dimmed to alpha 0.3 with FLAG_DIM_BEHIND.
     */
    PopupWindow openSettings() {
        click(main.findViewById(R.id.ib_set));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(0.3f, main.getWindow().getAttributes().alpha, 0.001f);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        return popup;
    }

    @Test
    public void settingsPopupOpensAboutAndInstructions() {
        main = launch(ColorfulActivity.class);
        PopupWindow popup = openSettings();
        View anchor = main.findViewById(R.id.tv_topbar);
        int[] anchorAt = new int[2];
        anchor.getLocationOnScreen(anchorAt);
        int[] popupAt = new int[2];
        popup.getContentView().getLocationOnScreen(popupAt);
        // The popup must sit entirely below the top bar.
        assertTrue(popupAt[1] >= anchorAt[1] + anchor.getHeight());

        click(popup.getContentView().findViewById(R.id.tv_about));
        assertFalse(popup.isShowing());
        // Choosing an item closes the popup and sets the window alpha back to 1.
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0.001f);
        assertEquals(R.id.about, destination());
        assertEquals(app.getString(R.string.about), text(main, R.id.tv_topbar));
        assertEquals(app.getString(R.string.about_text), text(main, R.id.text));
        assertEquals(View.GONE, main.findViewById(R.id.light_switch).getVisibility());

        popup = openSettings();
        click(popup.getContentView().findViewById(R.id.tv_instruct));
        assertEquals(R.id.instruct, destination());
        assertEquals(app.getString(R.string.instructions), text(main, R.id.tv_topbar));
        assertEquals(app.getString(R.string.instruct_text), text(main, R.id.text));
    }

    @Test
    public void bottomItemsSwitchPagesAndReselectShowsSwitch() {
        main = launch(ColorfulActivity.class);
        click(main.findViewById(R.id.mode));
        assertEquals(R.id.mode, destination());
        assertEquals(app.getString(R.string.title_mode), text(main, R.id.tv_topbar));

        click(main.findViewById(R.id.ib_set));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_about));
        // Pressing mode from the about page returns to mode and shows the light switch again,
        // which the about page hides.
        click(main.findViewById(R.id.mode));
        assertEquals(R.id.mode, destination());
        assertEquals(View.VISIBLE, main.findViewById(R.id.light_switch).getVisibility());

        click(main.findViewById(R.id.color));
        assertEquals(R.id.color, destination());
        assertEquals(app.getString(R.string.title_color), ((TextView) main.findViewById(R.id.tv_topbar)).getText());
    }
}

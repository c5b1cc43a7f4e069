/*
 * Robolectric tests of the colour page. Each test opens ColorfulActivity with one bound lamp and
 * drives the pickers, segments, slot buttons and brightness slider with taps and clicks. It then
 * checks the frames the lamp receives, the colours ShareData saves, and which slot button shows
 * its hook.
 */
package com.fenvara.quartzlamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.fenvara.quartzlamp.application.MyApplication;
import com.fenvara.quartzlamp.utils.ShareData;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class ColorPageTest extends LampTestBase {
    /**
     * The frame expected whenever a picker or slot yields pure red.
     */
    static final String RED = "BC0406000003EB000055";
    ColorfulActivity main;
    Lamp lamp;

    @Before
    public void openColourPage() {
        main = launch(ColorfulActivity.class);
        lamp = boundLamp("AA:BB:CC:DD:EE:01");
        // Binding sends frames of its own, such as the handshake, so they are cleared here and
        // each test sees only what its own actions caused.
        lamp.received.clear();
    }

    View view(int id) {
        return main.findViewById(id);
    }

    int buttonColor(int id) {
        // A slot button's colour is the background of its inner container, which must be a
        // ColorDrawable.
        return ((ColorDrawable) view(id).findViewById(R.id.container_color_btn).getBackground()).getColor();
    }

    boolean hook(int id) {
        return view(id).findViewById(R.id.hook).getVisibility() == View.VISIBLE;
    }

    /** One tap of a finger at a point of a picker, given as parts of its width and height. */
    String tap(int picker, float x, float y) {
        View view = view(picker);
        touch(view, MotionEvent.ACTION_DOWN, x * view.getWidth(), y * view.getHeight());
        touch(view, MotionEvent.ACTION_UP, x * view.getWidth(), y * view.getHeight());
        return lamp.last();
    }

    void segment(int position) {
        // Clicks a child of the segment group by position: 0 shows colorview_01, 1 the wheel
        // colorview_04, and 2 the two-colour colorview_02.
        click(((android.view.ViewGroup) view(R.id.sbg_chang_color)).getChildAt(position));
    }

    @Test
    public void brightnessSliderSendsAtLeastThree() {
        SeekBar bar = (SeekBar) view(R.id.light_seekbar);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
        int value = bar.getProgress();
        // Brightness is sent as two bytes, value / 255 then value % 255; for example, a progress
        // of 500 gives 01 and F5.
        assertEquals(String.format("BC0506%02X%02X0000000055", value / 255, value % 255), lamp.last());
        assertEquals(value, MyApplication.getInstance().brightness);

        touch(bar, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f);
        assertEquals(0, bar.getProgress());
        // At the left end the slider reads 0, yet 3 is both sent in the frame and stored as the
        // brightness.
        assertEquals("BC050600030000000055", lamp.last());
        assertEquals(3, MyApplication.getInstance().brightness);
    }

    @Test
    public void fullColourPickerSendsWhileTouchedAndSavesSlot() {
        View picker = view(R.id.colorview_01);
        touch(picker, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(RED, lamp.last());
        assertArrayEquals(new int[]{255, 0, 0}, ShareData.getColorByIndex(app, 1));
        assertEquals(Color.RED, buttonColor(R.id.button_11));

        // Moving to a third of the width gives hue 120, which appears as 0078 in the frame 100 ms
        // later, while the finger is still down.
        touch(picker, MotionEvent.ACTION_MOVE, picker.getWidth() / 3f, 0);
        idleFor(100);
        assertEquals("BC0406007803EB000055", lamp.last());
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() / 3f, 0);
        int sent = lamp.received.size();
        // No new frame arrives in the 500 ms after the finger lifts, so the stream stops on
        // ACTION_UP, and the slot button keeps the last colour.
        idleFor(500);
        assertEquals(sent, lamp.received.size());
        assertEquals(Color.GREEN, buttonColor(R.id.button_11));
    }

    @Test
    public void cancelledTouchAndRebuiltPageKeepOneQuietLoop() {
        View picker = view(R.id.colorview_01);
        touch(picker, MotionEvent.ACTION_DOWN, 0, 0);
        // ACTION_CANCEL must stop the stream just as ACTION_UP does.
        touch(picker, MotionEvent.ACTION_CANCEL, 0, 0);
        int sent = lamp.received.size();
        idleFor(500);
        assertEquals(sent, lamp.received.size());

        // Back from the about page, a held finger is streamed by one loop, every 100 ms.
        click(view(R.id.ib_set));
        // Opens the About entry of the settings popup; the back press then brings the colour page
        // back.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_about));
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        touch(view(R.id.colorview_01), MotionEvent.ACTION_DOWN, 0, 0);
        sent = lamp.received.size();
        idleFor(1000);
        // 1000 ms at one frame per 100 ms gives 10 frames; a loop left over from the first page
        // would double that.
        assertEquals(sent + 10, lamp.received.size());
    }

    @Test
    public void segmentsSwitchPickersAndEachGivesItsColours() {
        segment(1);
        assertEquals(View.VISIBLE, view(R.id.colorview_04).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.colorview_01).getVisibility());
        // The wheel's right edge is hue 0 (red) and its bottom centre is hue 90, so one frame
        // matches RED and the other must not.
        assertEquals(RED, tap(R.id.colorview_04, 1f, 0.5f));
        assertNotEquals(RED, tap(R.id.colorview_04, 0.5f, 1f));
        assertEquals(1, ShareData.getColorTypeByIndex(app, 1));

        segment(2);
        assertEquals(View.VISIBLE, view(R.id.colorview_02).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.colorview_04).getVisibility());
        // The cold end is blue 255: rgbToHsv(0, 100, 255) gives hue 216, saturation 1000.
        assertEquals("BC040600D803EB000055", tap(R.id.colorview_02, 1f, 0.5f));
        String warm = tap(R.id.colorview_02, 0f, 0.5f);
        assertNotEquals("BC040600D803EB000055", warm);
        // The warm end is ColorView02's startColor, whose red channel is 255; it lands in slot 7,
        // and button_17 now holds the hook.
        assertEquals(255, ShareData.getColorByIndex(app, 7)[0]);
        assertEquals(true, hook(R.id.button_17));
        assertEquals(false, hook(R.id.button_11));

        segment(0);
        tap(R.id.colorview_01, 0f, 0f);
        assertEquals(true, hook(R.id.button_11));
        assertArrayEquals(new int[]{255, 0, 0}, ShareData.getColorByIndex(app, 1));
    }

    @Test
    public void slotButtonsSelectAndSendTheirColours() {
        click(view(R.id.button_13));
        assertEquals("BC040600B403EB000055", lamp.last());
        assertEquals(true, hook(R.id.button_13));
        assertEquals(false, hook(R.id.button_11));

        click(view(R.id.button_21));
        assertEquals(RED, lamp.last());
        assertEquals(true, hook(R.id.button_21));
        assertEquals(false, hook(R.id.button_13));
        // With button_21 selected, the picked green is stored in slot 3.
        tap(R.id.colorview_01, 1f / 3, 0f);
        assertArrayEquals(new int[]{0, 255, 0}, ShareData.getColorByIndex(app, 3));

        int sent = lamp.received.size();
        click(view(R.id.button_17));
        // button_17 sends two frames in this order and switches to the two-colour picker, labelled
        // CCT.
        assertEquals(Arrays.asList("BC040600F003EB000055", "BC040600000000000055"), lamp.received.subList(sent, sent + 2));
        assertEquals(View.VISIBLE, view(R.id.colorview_02).getVisibility());
        assertEquals("CCT", ((android.widget.TextView) view(R.id.button_17).findViewById(R.id.text_tip)).getText());
    }

    @Test
    public void firstRunSeedsColoursThatButtonsShowNextTime() {
        // The first run has already written the preferences file named data, so slot 5 holds
        // yellow from the start.
        assertEquals(255, app.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("1g", 0));
        assertArrayEquals(new int[]{255, 255, 0}, ShareData.getColorByIndex(app, 5));
        // Going to the mode page and back builds the buttons again from the stored colours.
        click(view(R.id.mode));
        click(view(R.id.color));
        assertEquals(Color.GREEN, buttonColor(R.id.button_11));
        assertEquals(Color.RED, buttonColor(R.id.button_12));
        assertEquals(Color.YELLOW, buttonColor(R.id.button_15));
    }
}

/*
 * Tests VoiceDBModule's sound-to-colour path with a MediaRecorder shadow whose peak amplitude the
 * test sets. Each voice test gets a connected lamp from lampAndLoudRoom and opens the module.
 * listen() then waits real time so the recorder's polling thread runs, and idles the main looper
 * so queued writes reach the lamp. Microphone's fields and Calculator.dblast are static and
 * outlive a test. lampAndLoudRoom resets starts, amplitude and dblast but not busy, so a test that
 * sets busy must clear it. The rest checks ColorUtils, TimerUtils, DurtingUtils and WeekBtn
 * directly.
 */
package com.fenvara.quartzlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.widget.TextView;

import com.fenvara.quartzlamp.application.MyApplication;
import com.fenvara.quartzlamp.utils.Calculator;
import com.fenvara.quartzlamp.utils.ColorUtils;
import com.fenvara.quartzlamp.utils.DurtingUtils;
import com.fenvara.quartzlamp.utils.TimerUtils;
import com.fenvara.quartzlamp.utils.VoiceDBModule;
import com.fenvara.quartzlamp.view.WeekBtn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

/**
 * Every MediaRecorder in this class's tests is backed by Microphone.
 */
@Config(shadows = VoiceAndHelpersTest.Microphone.class)
public class VoiceAndHelpersTest extends LampTestBase {
    /** The microphone: every poll hears this peak amplitude. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * The recorder's polling thread reads this while the test thread writes it.
         */
        static volatile int amplitude;
        static int starts;
        /**
         * While set, start() throws, as a recorder that cannot start would.
         */
        static boolean busy;
        /**
         * The recorder started last, used to read its audio source and output path.
         */
        static Microphone last;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }

        @Override
        @Implementation
        protected void start() {
            if (busy) {
                throw new IllegalStateException("start failed");
            }
            starts++;
            last = this;
            super.start();
        }
    }

    /** Lets the recorder's polling thread run for a while, then delivers what it wrote. */
    static void listen(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    /** A connected lamp, and the microphone hearing 1120: 1120 % 140 picks AliceBlue, F0F8FF. */
    Lamp lampAndLoudRoom() {
        launch(ColorfulActivity.class);
        Lamp lamp = boundLamp("AA:BB:CC:DD:EE:01");
        lamp.received.clear();
        // Zeroing the static level means each test starts rising from the same point.
        Calculator.dblast = 0;
        Microphone.starts = 0;
        Microphone.amplitude = 1120;
        return lamp;
    }

    @Test
    public void loudSoundSendsColourFromTheListUntilClosed() throws Exception {
        Lamp lamp = lampAndLoudRoom();
        VoiceDBModule voice = VoiceDBModule.getInstance();
        voice.openVoiceDB();
        // A second open while already open does not start the recorder again.
        voice.openVoiceDB();
        idle();
        assertEquals(1, Microphone.starts);
        assertEquals(MediaRecorder.AudioSource.MIC, Microphone.last.getAudioSource());
        File file = new File(app.getCacheDir(), "test.amr");
        assertEquals(file.getAbsolutePath(), Microphone.last.getOutputPath());

        // About 61 dB, above 120 - 100 once the smoothed level has risen.
        listen(900);
        assertTrue(lamp.received.contains("7E070503F0F8FF00EF"));

        // Only a jump of more than 10 dB sends again; 980000 % 140 still picks AliceBlue.
        voice.isRGB = false;
        listen(300);
        lamp.received.clear();
        // 20 × log10(980000) is about 119.8 dB, some 59 dB above the earlier level, so it crosses
        // the 10 dB step.
        Microphone.amplitude = 980000;
        listen(500);
        assertTrue(lamp.received.stream().allMatch(frame -> frame.startsWith("BC0906") && frame.endsWith("55")));
        assertFalse(lamp.received.isEmpty());
        voice.isRGB = true;

        voice.closeVoiceDB();
        // Closing deletes the record file.
        assertFalse(file.exists());
        // The first wait lets frames in flight land; the next 500 ms must then bring nothing,
        // showing that polling stopped.
        listen(300);
        lamp.received.clear();
        listen(500);
        assertTrue(lamp.received.isEmpty());
    }

    @Test
    public void busyMicrophoneMissingFileOrQuickCloseLeaveVoiceWorking() throws Exception {
        Lamp lamp = lampAndLoudRoom();
        VoiceDBModule voice = VoiceDBModule.getInstance();
        // The microphone is busy: nothing is polled or sent.
        Microphone.busy = true;
        voice.openVoiceDB();
        idle();
        listen(500);
        assertTrue(lamp.received.isEmpty());
        voice.closeVoiceDB();
        Microphone.busy = false;

        // A directory in the way of the record file.
        File blocker = new File(app.getCacheDir(), "test.amr/x");
        // A directory named test.amr, holding a file, takes the recorder's output path; both the
        // mkdirs and the file creation must succeed.
        assertTrue(blocker.getParentFile().mkdirs() && blocker.createNewFile());
        voice.openVoiceDB();
        idle();
        voice.closeVoiceDB();
        // Removes the blocker so later opens can write the file.
        assertTrue(blocker.delete() && blocker.getParentFile().delete());

        // Closed before its start is handled, voice opens again.
        voice.openVoiceDB();
        voice.closeVoiceDB();
        idle();
        voice.openVoiceDB();
        idle();
        listen(900);
        assertFalse(lamp.received.isEmpty());
        voice.closeVoiceDB();
    }

    @Test
    public void soundBelowSensitivityAndZeroChannelsSendNothing() throws Exception {
        Lamp lamp = lampAndLoudRoom();
        // 20 * log10(1120) is about 61 dB, below 120 - 20.
        MyApplication.sensitivity = 20;
        VoiceDBModule voice = VoiceDBModule.getInstance();
        voice.openVoiceDB();
        idle();
        listen(900);
        assertTrue(lamp.received.isEmpty());
        voice.closeVoiceDB();

        // A colour with a zero channel sends nothing, so only the second call reaches the lamp.
        voice.convertArgbToRgb(ColorUtils.argb(1f, 0, 255, 255));
        voice.convertArgbToRgb(ColorUtils.argb(1f, 1, 2, 3));
        idle();
        assertEquals(1, lamp.received.size());
        assertEquals("7E07050301020300EF", lamp.received.get(0));
        // Channels above 127 reach the HSV form unsigned: hue 208, saturation 15/255 as 58.
        voice.isRGB = false;
        voice.convertArgbToRgb(ColorUtils.argb(1f, 240, 248, 255));
        voice.isRGB = true;
        idle();
        assertEquals("BC090600D0003A000055", lamp.received.get(1));
        assertEquals(140, ColorUtils.COLOR_LIST_140.length);
        // 0.5f × 255 is 127.5, and the alpha comes out as 0x80.
        assertEquals(0x80FF0102, ColorUtils.argb(0.5f, 255, 1, 2));
    }

    @Test
    public void weekButtonShowsItsStates() {
        // Built from an empty attribute set, so only the calls below set its look.
        WeekBtn button = new WeekBtn(app, Robolectric.buildAttributeSet().build());
        button.setWeekString("Mon");
        TextView text = button.findViewById(R.id.text_tip);
        assertEquals("Mon", text.getText().toString());
        button.setSelect(true);
        assertEquals(app.getColor(R.color.blue), ((ColorDrawable) button.findViewById(R.id.container).getBackground()).getColor());
        button.setSelect(false);
        assertEquals(app.getColor(R.color.gray_line), ((ColorDrawable) button.findViewById(R.id.container).getBackground()).getColor());
        // The byte form sets fixed colours: 0x01 gives blue with white text, and 0x02 gives
        // translucent grey with black text.
        button.setSelect((byte) 0x01);
        assertEquals(Color.BLUE, ((ColorDrawable) button.findViewById(R.id.container).getBackground()).getColor());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        button.setSelect((byte) 0x02);
        assertEquals(Color.argb(0x42, 0x42, 0x42, 0x42), ((ColorDrawable) button.findViewById(R.id.container).getBackground()).getColor());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
    }

    @Test
    public void timeHelpersFormatAndJoinBytes() {
        assertEquals("07:05", TimerUtils.getTimerString(7, 5));
        assertEquals("12:30", TimerUtils.getTimerString(12, 30));
        // 125000 ms is 125 s, which gives 02:05. 6000000 ms is 100 minutes, and the minutes are
        // not cut to two digits.
        assertEquals("02:05", DurtingUtils.getDurtingString(125000));
        assertEquals("100:00", DurtingUtils.getDurtingString(6000000));
        // Joins two bytes from the given offset, high byte first, as unsigned values. 0x01 and
        // 0xF4 give 256 + 244 = 500, and two 0xFF bytes give 65535, not -1.
        assertEquals(500, TimerUtils.bytesToInt2(new byte[]{0, 0x01, (byte) 0xF4}, 1));
        assertEquals(0xFFFF, TimerUtils.bytesToInt2(new byte[]{(byte) 0xFF, (byte) 0xFF}, 0));
    }
}

/*
 * Runs a colour-control screen: four picker views, fourteen colour buttons and a brightness
 * seekbar, all sending fixed ten-byte frames through MyApplication.write. Touching a picker copies
 * its RGB into colorArray. The colour is sent in the way the current picker mode selects, saved in
 * ShareData under the selected slot, and painted onto that slot's button. Slot buttons 1–7 reload
 * a slot's saved picker type and colour and send them. Buttons 21–27 send a fixed colour without
 * saving it. A Handler loop, started in onViewCreated and stopped in onDestroyView, resends
 * colorArray while a finger stays down.
 */
package com.fenvara.quartzlamp.colorful_ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.fenvara.quartzlamp.R;
import com.fenvara.quartzlamp.application.MyApplication;
import com.fenvara.quartzlamp.entity.ColorPickerMode;
import com.fenvara.quartzlamp.utils.RgbToHsv;
import com.fenvara.quartzlamp.utils.ShareData;
import com.fenvara.quartzlamp.view.ColorBtn;
import com.fenvara.quartzlamp.view.ColorView01;
import com.fenvara.quartzlamp.view.ColorView02;
import com.fenvara.quartzlamp.view.ColorView03;
import com.fenvara.quartzlamp.view.ColorView04;

import java.util.ArrayList;
import java.util.List;

/**
 * One onTouch serves all four picker views, because the fragment registers itself as each view's
 * touch listener; it tells them apart by view id.
 */
public class color extends Fragment implements View.OnTouchListener {

    /**
     * A no-argument Handler posts to the looper of the thread that builds the fragment, so
     * sendLoop and onTouch run on that thread.
     */
    final Handler mHandler = new Handler();
    /**
     * This task re-posts itself every 100 ms while the fragment has its view. It sends the current
     * picker colour only while a finger is down. DOWN and UP events also send straight away from
     * onTouch, so this loop is what streams colour updates during a drag.
     */
    Runnable sendLoop = new Runnable() {

        @Override
        public void run() {
            if (isTouching) {
                writeColorByMode();
            }
            mHandler.postDelayed(this, 100);
        }
    };
    /**
     * Order matters: indices 0–6 hold buttons 11–17, which are slots 1–7, and indices 7–13 hold
     * the fixed-colour buttons 21–27; onTouch uses index 0 for slot 1 and index 6 for slot 7.
     */
    List<ColorBtn> colorBtnList = new ArrayList<>();
    ColorBtn colorBtn11, colorBtn12, colorBtn13, colorBtn14, colorBtn15, colorBtn16, colorBtn17;
    ColorBtn colorBtn21, colorBtn22, colorBtn23, colorBtn24, colorBtn25, colorBtn26, colorBtn27;

    /**
     * Last RGB triple read from a picker, as R, G, B at indices 0–2; onTouch replaces the
     * reference with each getRGBArray result.
     */
    int[] colorArray = new int[]{1, 2, 3};
    private ColorView01 colorView01;
    private ColorView02 colorView02;
    private ColorView03 colorView03;
    private ColorView04 colorView04;
    private SeekBar lightSeekbar;
    /**
     * Slot 1–7 that picker touches save into; it starts at 1 to match the hook shown on button 11
     * in initView.
     */
    private int currentSelectBtnIndex = 1;
    private SegmentedButtonGroup sbgChangeColor;
    /**
     * Set true on ACTION_DOWN and false on ACTION_UP or ACTION_CANCEL in onTouch; sendLoop reads
     * it to decide whether to send.
     */
    boolean isTouching = false;
    /**
     * Changed only by the segmented group listener, and read by writeColorByMode to pick the send
     * routine.
     */
    ColorPickerMode colorPickerMode = ColorPickerMode.COLOR_FULL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_colorful, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first load, slots 1–6 get starting colours before initView paints the buttons from
        // ShareData; slot 7 is not written here.
        if (ShareData.isFirstLoad(getContext())) {
            setDefaultColor();
        }

        initView(view);

        // The first run comes after 10 ms; onDestroyView removes it, so a rebuilt view starts a
        // single new loop.
        mHandler.postDelayed(sendLoop, 10);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // run only schedules itself, so dropping its pending post here ends the loop.
        mHandler.removeCallbacks(sendLoop);
    }

    void setDefaultColor() {
        ShareData.setColorByIndex(getContext(), 1, 0, 255, 0);
        ShareData.setColorByIndex(getContext(), 2, 255, 0, 0);
        ShareData.setColorByIndex(getContext(), 3, 0, 255, 255);
        ShareData.setColorByIndex(getContext(), 4, 255, 0, 255);
        ShareData.setColorByIndex(getContext(), 5, 255, 255, 0);
        ShareData.setColorByIndex(getContext(), 6, 255, 255, 255);
    }

    private void initView(View view) {
        colorView01 = view.findViewById(R.id.colorview_01);
        colorView02 = view.findViewById(R.id.colorview_02);
        colorView03 = view.findViewById(R.id.colorview_03);
        colorView04 = view.findViewById(R.id.colorview_04);
        sbgChangeColor = view.findViewById(R.id.sbg_chang_color);
        colorView01.setOnTouchListener(this);
        colorView02.setOnTouchListener(this);
        colorView03.setOnTouchListener(this);
        colorView04.setOnTouchListener(this);

        // The listener is registered before anything calls setPosition (selectPickerByType, button
        // 17), so those calls also switch mode and visible picker.
        setColorPickerMode();

        lightSeekbar = view.findViewById(R.id.light_seekbar);
        // Starts from the brightness saved on the application object by the last
        // onStopTrackingTouch.
        lightSeekbar.setProgress(MyApplication.getInstance().brightness);
        lightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing is sent while dragging; only the final progress is written, and values
                // below 3 are raised to 3.
                int brightness = seekBar.getProgress();
                if (brightness < 3) {
                    brightness = 3;
                }
                // Brightness is split as quotient and remainder by 255 into bytes 3 and 4: 200
                // gives 0 and 200, and 255 gives 1 and 0.
                MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x05, 0x06, (byte) (brightness / 255), (byte) (brightness % 255), 0x00, 0x00, 0x00, 0x00, (byte) 0x55});

                MyApplication.getInstance().brightness = brightness;
            }
        });


        colorBtn11 = view.findViewById(R.id.button_11);
        colorBtn12 = view.findViewById(R.id.button_12);
        colorBtn13 = view.findViewById(R.id.button_13);
        colorBtn14 = view.findViewById(R.id.button_14);
        colorBtn15 = view.findViewById(R.id.button_15);
        colorBtn16 = view.findViewById(R.id.button_16);
        colorBtn17 = view.findViewById(R.id.button_17);

        colorBtn21 = view.findViewById(R.id.button_21);
        colorBtn22 = view.findViewById(R.id.button_22);
        colorBtn23 = view.findViewById(R.id.button_23);
        colorBtn24 = view.findViewById(R.id.button_24);
        colorBtn25 = view.findViewById(R.id.button_25);
        colorBtn26 = view.findViewById(R.id.button_26);
        colorBtn27 = view.findViewById(R.id.button_27);

        // The list is a field that outlives the view, so clearing it stops buttons from an earlier
        // view from being kept when the view is built again.
        colorBtnList.clear();
        colorBtnList.add(colorBtn11);
        colorBtnList.add(colorBtn12);
        colorBtnList.add(colorBtn13);
        colorBtnList.add(colorBtn14);
        colorBtnList.add(colorBtn15);
        colorBtnList.add(colorBtn16);
        colorBtnList.add(colorBtn17);
        colorBtnList.add(colorBtn21);
        colorBtnList.add(colorBtn22);
        colorBtnList.add(colorBtn23);
        colorBtnList.add(colorBtn24);
        colorBtnList.add(colorBtn25);
        colorBtnList.add(colorBtn26);
        colorBtnList.add(colorBtn27);
        // Button 11 starts hooked to match currentSelectBtnIndex 1.
        colorBtn11.setShowHook(true);
        colorBtn17.setBtnType(2);


        Log.e("ShareData颜色", ShareData.getColorByIndex(getContext(), 1).toString());
        int[] defaultColor = ShareData.getColorByIndex(getContext(), 1);
        // An all-zero slot 1 is treated as having no saved colours, so seven defaults are written.
        // The buttons are not painted in this pass; the stored values are used the next time this
        // view is built.
        if (defaultColor[0] == 0 && defaultColor[1] == 0 && defaultColor[2] == 0) {
            ShareData.setColorByIndex(getContext(), 1, 225, 0, 0);
            ShareData.setColorByIndex(getContext(), 2, 225, 225, 0);
            ShareData.setColorByIndex(getContext(), 3, 0, 225, 0);
            ShareData.setColorByIndex(getContext(), 4, 0, 225, 225);
            ShareData.setColorByIndex(getContext(), 5, 0, 0, 225);
            ShareData.setColorByIndex(getContext(), 6, 225, 0, 225);
            ShareData.setColorByIndex(getContext(), 7, 225, 225, 225);
        } else {
            colorBtn11.setBackGroundColor(defaultColor);
            colorBtn12.setBackGroundColor(ShareData.getColorByIndex(getContext(), 2));
            colorBtn13.setBackGroundColor(ShareData.getColorByIndex(getContext(), 3));
            colorBtn14.setBackGroundColor(ShareData.getColorByIndex(getContext(), 4));
            colorBtn15.setBackGroundColor(ShareData.getColorByIndex(getContext(), 5));
            colorBtn16.setBackGroundColor(ShareData.getColorByIndex(getContext(), 6));
            colorBtn17.setBackGroundColor(ShareData.getColorByIndex(getContext(), 7));
        }

        // Every button gets its own listener, but all of them share this body and branch on the
        // clicked view id.
        for (int i = 0; i < colorBtnList.size(); i++) {
            colorBtnList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every hook first, so exactly one button shows its hook after a
                    // handled click.
                    for (int j = 0; j < colorBtnList.size(); j++) {
                        colorBtnList.get(j).setShowHook(false);
                    }
                    switch (v.getId()) {
                        case R.id.button_11:
                            currentSelectBtnIndex = 1;
                            colorBtn11.setShowHook(true);
                            // Restores the picker saved for this slot, type 0 or 1, and then sends
                            // the slot's stored colour.
                            selectPickerByType(ShareData.getColorTypeByIndex(getContext(), 1));

                            sendColorByIndex(1);
                            break;
                        case R.id.button_12:
                            currentSelectBtnIndex = 2;
                            colorBtn12.setShowHook(true);
                            selectPickerByType(ShareData.getColorTypeByIndex(getContext(), 2));
                            sendColorByIndex(2);

                            break;
                        case R.id.button_13:
                            currentSelectBtnIndex = 3;
                            colorBtn13.setShowHook(true);
                            selectPickerByType(ShareData.getColorTypeByIndex(getContext(), 3));
                            sendColorByIndex(3);

                            break;
                        case R.id.button_14:
                            currentSelectBtnIndex = 4;
                            colorBtn14.setShowHook(true);
                            selectPickerByType(ShareData.getColorTypeByIndex(getContext(), 4));
                            sendColorByIndex(4);

                            break;
                        case R.id.button_15:
                            currentSelectBtnIndex = 5;
                            colorBtn15.setShowHook(true);
                            selectPickerByType(ShareData.getColorTypeByIndex(getContext(), 5));
                            sendColorByIndex(5);

                            break;
                        case R.id.button_16:
                            currentSelectBtnIndex = 6;
                            colorBtn16.setShowHook(true);
                            selectPickerByType(ShareData.getColorTypeByIndex(getContext(), 6));
                            sendColorByIndex(6);

                            break;
                        case R.id.button_17:
                            currentSelectBtnIndex = 7;
                            // Slot 7 first sends (0,0,255), then switches to segment 2, the
                            // warm/cold picker, and then sends the colour stored for slot 7, so
                            // two frames go out.
                            changColorRGB(0, 0, 255);
                            colorBtn17.setShowHook(true);
                            sbgChangeColor.setPosition(2, true);
                            sendColorByIndex(7);

                            break;

                        // Buttons 21–27 only send a fixed RGB. They leave currentSelectBtnIndex
                        // and ShareData alone, so the next picker touch still saves into the slot
                        // chosen before.
                        case R.id.button_21:
                            changColorRGB(255, 0, 0);
                            colorBtn21.setShowHook(true);

                            break;
                        case R.id.button_22:
                            changColorRGB(255, 255, 0);
                            colorBtn22.setShowHook(true);

                            break;
                        case R.id.button_23:
                            changColorRGB(0, 255, 0);

                            colorBtn23.setShowHook(true);

                            break;
                        case R.id.button_24:
                            changColorRGB(0, 255, 255);

                            colorBtn24.setShowHook(true);

                            break;

                        case R.id.button_25:
                            changColorRGB(0, 0, 255);
                            colorBtn25.setShowHook(true);

                            break;
                        case R.id.button_26:
                            changColorRGB(255, 0, 255);
                            colorBtn26.setShowHook(true);

                            break;
                        case R.id.button_27:
                            changColorRGB(255, 254, 255);


                            colorBtn27.setShowHook(true);
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    private void writeColorByMode() {
        // COLOR_FULL and COLOR_WHEEL both send the raw RGB through changColor_01. COLOR_BLACK_WHITE
        // is not set by the segmented group.
        switch (colorPickerMode) {

            case COLOR_FULL:
                changColor_01();
                Log.e("模式判定", "COLOR_FULL");
                break;
            case COLOR_WHEEL:
                Log.e("模式判定", "COLOR_WHEEL");

                changColor_01();
                break;
            case COLOR_WARM_COLD:
                Log.e("模式判定", "COLOR_WARM_COLD");

                changColor_02();
                break;
            case COLOR_BLACK_WHITE:
                Log.e("模式判定", "COLOR_BLACK_WHITE");

                changColor_03();
                break;


        }
    }

    /**
     * Used by slot buttons 1–7, so the device receives the colour saved for that slot rather than
     * the one on the picker.
     */
    private void sendColorByIndex(int index) {
        int[] rgb = ShareData.getColorByIndex(getContext(), index);
        float[] hsv = RgbToHsv.rgbToHsv(rgb[0], rgb[1], rgb[2]);
        int H = (int) hsv[0];
        // Only the saturation, index 1 of the conversion result, is used, multiplied by 1000.
        // Index 2 is never sent.
        int S = (int) (hsv[1] * 1000);

        // The same frame is built by every colour send: H and S are each split as quotient and
        // remainder by 255. For example, H 300 gives bytes 1 and 45, and S 1000 gives bytes 3 and
        // 235.
        MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x04, 0x06, (byte) (H / 255), (byte) (H % 255), (byte) (S / 255), (byte) (S % 255), 0x00, 0x00, (byte) 0x55});
    }

    /**
     * Sends the given RGB directly and stores nothing, so it serves the fixed-colour buttons and
     * the first frame of slot 7.
     */
    private void changColorRGB(int r, int g, int b) {
        float[] hsv = RgbToHsv.rgbToHsv(r, g, b);
        int H = (int) hsv[0];
        int S = (int) (hsv[1] * 1000);

        MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x04, 0x06, (byte) (H / 255), (byte) (H % 255), (byte) (S / 255), (byte) (S % 255), 0x00, 0x00, (byte) 0x55});
    }

    /**
     * Converts the picker RGB unchanged, used for both the full picker and the wheel.
     */
    private void changColor_01() {
        float[] hsv = RgbToHsv.rgbToHsv(colorArray[0], colorArray[1], colorArray[2]);
        int H = (int) hsv[0];
        int S = (int) (hsv[1] * 1000);


        MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x04, 0x06, (byte) (H / 255), (byte) (H % 255), (byte) (S / 255), (byte) (S % 255), 0x00, 0x00, (byte) 0x55});


    }

    private void changColor_02() {
        // Only the blue channel is used, scaled to 0–100 by integer division. Blue 128 gives r
        // 12800/255 = 50 and wr 50, so (50, 50, 255) is converted, while blue 255 gives (0, 100,
        // 255).
        int r = colorArray[2] * 100 / 255;
        int wr = 100 - r;
        float[] hsv = RgbToHsv.rgbToHsv(wr, r, 255);
        int H = (int) hsv[0];
        int S = (int) (hsv[1] * 1000);
        MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x04, 0x06, (byte) (H / 255), (byte) (H % 255), (byte) (S / 255), (byte) (S % 255), 0x00, 0x00, (byte) 0x55});


    }

    private void changColor_03() {
        // Same 0–100 scaling of blue as changColor_02, but used as an equal grey triple; blue 255
        // gives (100, 100, 100).
        int r = colorArray[2] * 100 / 255;
        Log.e("黑白", "R" + r);
        float[] hsv = RgbToHsv.rgbToHsv(r, r, r);
        int H = (int) hsv[0];
        // Here the cast happens before the multiply. Only the integer part of index 1 is scaled,
        // so S can only be a multiple of 1000.
        int S = (int) hsv[1] * 1000;
        MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x04, 0x06, (byte) (H / 255), (byte) (H % 255), (byte) (S / 255), (byte) (S % 255), 0x00, 0x00, (byte) 0x55});
    }

    /**
     * Paints colorArray onto the button for currentSelectBtnIndex; any index outside 1–7 falls
     * back to button 11.
     */
    private void setBackColorByid() {
        ColorBtn btn = colorBtn11;
        switch (currentSelectBtnIndex) {
            case 1:
                btn = colorBtn11;
                break;
            case 2:
                btn = colorBtn12;
                break;
            case 3:
                btn = colorBtn13;
                break;
            case 4:
                btn = colorBtn14;
                break;
            case 5:
                btn = colorBtn15;
                break;
            case 6:
                btn = colorBtn16;
                break;
            case 7:
                btn = colorBtn17;
                break;
        }

        btn.setBackGroundColor(colorArray[0], colorArray[1], colorArray[2]);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // colorArray is read before any send, so frames from this event carry the colour under the
        // finger. A view id not listed here keeps the previous array.
        switch (v.getId()) {
            case R.id.colorview_01:
                colorArray = colorView01.getRGBArray();
                break;
            case R.id.colorview_02:
                colorArray = colorView02.getRGBArray();
                break;
            case R.id.colorview_03:
                colorArray = colorView03.getRGBArray();
                break;
            case R.id.colorview_04:
                colorArray = colorView04.getRGBArray();
                break;
        }
        // Only DOWN, UP and CANCEL send from here; move events just refresh colorArray, and
        // sendLoop sends it while isTouching is true.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouching = false;
            writeColorByMode();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouching = true;
            writeColorByMode();
        }

        Log.e("颜色变化", currentSelectBtnIndex + ",R" + colorArray[0] + ",G" + colorArray[1] + ",B" + colorArray[2]);

        //保存设置项
        switch (v.getId()) {
            // Type 0 is saved for the full picker and type 1 for the wheel, matching segment
            // positions 0 and 1 in selectPickerByType. Slot 7 belongs to the warm/cold picker, so
            // a touch here while slot 7 is selected moves the selection back to slot 1 before
            // saving.
            case R.id.colorview_01:
                ShareData.setColorTypeByIndex(getContext(), currentSelectBtnIndex, 0);

                if (currentSelectBtnIndex == 7) {
                    for (int j = 0; j < colorBtnList.size(); j++) {
                        colorBtnList.get(j).setShowHook(false);
                    }
                    currentSelectBtnIndex = 1;
                    colorBtnList.get(0).setShowHook(true);
                }

                break;
            case R.id.colorview_02:
                // The warm/cold picker always edits slot 7, whatever slot was selected, and no
                // picker type is saved for it.
                currentSelectBtnIndex = 7;
                for (int j = 0; j < colorBtnList.size(); j++) {
                    colorBtnList.get(j).setShowHook(false);
                }
                colorBtnList.get(6).setShowHook(true);


                break;
            case R.id.colorview_04:
                ShareData.setColorTypeByIndex(getContext(), currentSelectBtnIndex, 1);
                if (currentSelectBtnIndex == 7) {
                    for (int j = 0; j < colorBtnList.size(); j++) {
                        colorBtnList.get(j).setShowHook(false);
                    }
                    currentSelectBtnIndex = 1;
                    colorBtnList.get(0).setShowHook(true);
                }

                break;
        }
        //保存当前颜色
        ShareData.setColorByIndex(getContext(), currentSelectBtnIndex, colorArray[0], colorArray[1], colorArray[2]);


        setBackColorByid();

        // Returning false lets each picker view also handle the event itself.
        return false;
    }

    //设置选择项
    private void selectPickerByType(int type) {
        // Types other than 0 and 1 leave the segment position, and so the mode, unchanged.
        if (type == 0) {
            sbgChangeColor.setPosition(0, true);
        }
        if (type == 1) {
            sbgChangeColor.setPosition(1, true);
        }

    }

    private void setColorPickerMode() {
        // Each position sets the send mode and shows one picker: 0 shows view 01, 1 shows view 04,
        // and 2 shows view 02.
        sbgChangeColor.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                switch (position) {
                    case 0:
                        colorPickerMode = ColorPickerMode.COLOR_FULL;
                        colorView01.setVisibility(View.VISIBLE);
                        colorView02.setVisibility(View.INVISIBLE);
                        colorView03.setVisibility(View.INVISIBLE);
                        colorView04.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        colorPickerMode = ColorPickerMode.COLOR_WHEEL;

                        colorView01.setVisibility(View.INVISIBLE);
                        colorView02.setVisibility(View.INVISIBLE);
                        colorView03.setVisibility(View.INVISIBLE);
                        colorView04.setVisibility(View.VISIBLE);
                        break;
                    // Segment 2 shows the picker whose touches onTouch saves into slot 7.
                    case 2:
                        colorPickerMode = ColorPickerMode.COLOR_WARM_COLD;
                        colorView01.setVisibility(View.INVISIBLE);
                        colorView02.setVisibility(View.VISIBLE);
                        colorView03.setVisibility(View.INVISIBLE);
                        colorView04.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
    }

}

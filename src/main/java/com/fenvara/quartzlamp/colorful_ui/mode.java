/*
 * Lets the user pick one of 153 lamp modes and set speed and sensitivity, sending each choice
 * through MyApplication.write as a byte frame. When a view is created, initView looks up the
 * widgets, setData fills nine 17-name lists from string resources cmode1 to cmode153 and adds one
 * tab per list, setListener attaches handlers, and mode 1 is sent. A mode's global index is 1 + 17
 * × tab position + wheel position, and both the tab and wheel listeners turn their pair into that
 * index for setModeByIndex. Speed and sensitivity are shared with MyApplication, which seeds the
 * seek bars and is updated when a drag ends.
 */
package com.fenvara.quartzlamp.colorful_ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.itheima.wheelpicker.WheelPicker;
import com.fenvara.quartzlamp.R;
import com.fenvara.quartzlamp.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class mode extends Fragment {
    private WheelPicker wpMode;
    private TabLayout mTab;
    SeekBar speedSeekbar;
    SeekBar senSeekbar;
    TextView tvSpeed, tvSen;

    /**
     * Tab titles in tab order; entry k is the title of tab k and pairs with the (k+1)th mode list
     * below.
     */
    List<String> listTab = new ArrayList<>();
    /**
     * Wheel entries for the first tab, cmode1 to cmode17; each of the nine lists holds 17
     * consecutive names, each list starting where the previous one ends.
     */
    List<String> listMode1 = new ArrayList<>();
    List<String> listMode2 = new ArrayList<>();
    List<String> listMode3 = new ArrayList<>();
    List<String> listMode4 = new ArrayList<>();
    List<String> listMode5 = new ArrayList<>();
    List<String> listMode6 = new ArrayList<>();
    List<String> listMode7 = new ArrayList<>();
    List<String> listMode8 = new ArrayList<>();
    List<String> listMode9 = new ArrayList<>();

    public mode() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mode_colorful, container, false);
    }

    /**
     * Runs initView for every newly created view, so the widget fields are replaced and the
     * startup mode frame is sent again.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    /**
     * Every widget must be found before setData and setListener, which write into and attach to
     * them; the closing call sends index 1, the first name of the first tab, each time a view is
     * built.
     */
    private void initView(View view) {
        tvSpeed = view.findViewById(R.id.speed_text);
        tvSen = view.findViewById(R.id.sen_text);

        wpMode = view.findViewById(R.id.wp_mode);
        mTab = view.findViewById(R.id.tab_mode);

        senSeekbar = view.findViewById(R.id.sen_seekbar);
        speedSeekbar = view.findViewById(R.id.speed_seekbar);

        setData();
        setListener();

        //set default mode
        setModeByIndex(1);
    }

    private void setData() {
        // A view rebuilt for the same fragment, e.g. on returning from the back stack, fills the
        // lists afresh.
        listTab.clear();
        listMode1.clear();
        listMode2.clear();
        listMode3.clear();
        listMode4.clear();
        listMode5.clear();
        listMode6.clear();
        listMode7.clear();
        listMode8.clear();
        listMode9.clear();
        listTab.add(getString(R.string.tab_mode1));
        listTab.add(getString(R.string.tab_mode2));
        listTab.add(getString(R.string.tab_mode3));
        listTab.add(getString(R.string.tab_mode4));
        listTab.add(getString(R.string.tab_mode5));
        listTab.add(getString(R.string.tab_mode6));
        listTab.add(getString(R.string.tab_mode7));
        listTab.add(getString(R.string.tab_mode8));
        listTab.add(getString(R.string.tab_mode9));

        // The nine loops cover 1..153 in blocks of 17, so block k starts at 1 + 17k (1, 18, 35,
        // ... 137), the same offsets the listeners add. Every name must exist as a string
        // resource: getIdentifier returns 0 for an unknown name and getString then throws
        // Resources.NotFoundException.
        for (int x = 1; x <= 17; x++) {
            String resourceName = "cmode" + x;
            int resId = getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
            String resValue = getString(resId);
            listMode1.add(resValue);
        }

        for (int x = 18; x <= 34; x++) {
            String resourceName = "cmode" + x;
            int resId = getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
            String resValue = getString(resId);
            listMode2.add(resValue);
        }

        for (int x = 35; x <= 51; x++) {
            String resourceName = "cmode" + x;
            int resId = getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
            String resValue = getString(resId);
            listMode3.add(resValue);
        }
        for (int x = 52; x <= 68; x++) {
            String resourceName = "cmode" + x;
            int resId = getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
            String resValue = getString(resId);
            listMode4.add(resValue);
        }
        for (int x = 69; x <= 85; x++) {
            String resourceName = "cmode" + x;
            int resId = getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
            String resValue = getString(resId);
            listMode5.add(resValue);
        }
        for (int x = 86; x <= 102; x++) {
            String resourceName = "cmode" + x;
            int resId = getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
            String resValue = getString(resId);
            listMode6.add(resValue);
        }
        for (int x = 103; x <= 119; x++) {
            String resourceName = "cmode" + x;
            int resId = getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
            String resValue = getString(resId);
            listMode7.add(resValue);
        }
        for (int x = 120; x <= 136; x++) {
            String resourceName = "cmode" + x;
            int resId = getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
            String resValue = getString(resId);
            listMode8.add(resValue);
        }
        for (int x = 137; x <= 153; x++) {
            String resourceName = "cmode" + x;
            int resId = getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
            String resValue = getString(resId);
            listMode9.add(resValue);
        }

        // Tabs are added in listTab order, so tab position k in onWheelSelected lines up with the
        // k-th mode list.
        for (int i = 0; i < listTab.size(); i++) {
            mTab.addTab(mTab.newTab().setText(listTab.get(i)));
        }

        // The wheel starts on the first list to match the first tab.
        wpMode.setData(listMode1);
        // Seek bars start from the values last stored in MyApplication; the labels are set here
        // because setListener attaches the change listeners only afterward, so these setProgress
        // calls update no text and send nothing.
        speedSeekbar.setProgress(MyApplication.getInstance().speed);
        senSeekbar.setProgress(MyApplication.sensitivity);
        tvSpeed.setText(getString(R.string.speed) + ":" + speedSeekbar.getProgress());
        tvSen.setText(getString(R.string.sensitivity) + ":" + senSeekbar.getProgress());

    }

    private void setListener() {
        speedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Refreshes the label on every change, drags included, but sends nothing; the device
            // is written only from onStopTrackingTouch, once per release.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSpeed.setText(getString(R.string.speed) + ":" + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tvSpeed.setText(getString(R.string.speed) + ":" + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tvSpeed.setText(getString(R.string.speed) + ":" + seekBar.getProgress());
                // Stored before sending so that a rebuilt view's setData restores the bar to this
                // value.
                MyApplication.getInstance().speed = seekBar.getProgress();
                // Five-byte frame with the progress as its fourth byte; the cast keeps only the
                // low 8 bits, so a progress of 200 goes out as 0xC8.
                MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x08, 0x01, (byte) seekBar.getProgress(), 0x55});
            }
        });

        senSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSen.setText(getString(R.string.sensitivity) + ":" + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tvSen.setText(getString(R.string.sensitivity) + ":" + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tvSen.setText(getString(R.string.sensitivity) + ":" + seekBar.getProgress());
                // Sensitivity is kept in a static field of MyApplication, while speed lives on the
                // instance; setData reads both back.
                MyApplication.sensitivity = seekBar.getProgress();
                // Same layout as the speed frame, with 0x10 in place of 0x08 as the second byte.
                MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x10, 0x01, (byte) seekBar.getProgress(), 0x55});
            }
        });

        wpMode.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            // Turns the wheel position into a global index by adding the selected tab's block
            // start, e.g. tab 1 with position 3 gives 3 + 18 = 21, which is cmode21, the fourth
            // name in the second list. With no tab selected the tab position is -1, and the
            // default branch sends nothing.
            @Override
            public void onWheelSelected(int position) {
                Log.e("mode", "=" + position);

                switch (mTab.getSelectedTabPosition()) {
                    case 0:
                        setModeByIndex(position + 1);
                        break;
                    case 1:
                        setModeByIndex(position + 18);
                        break;
                    case 2:
                        setModeByIndex(position + 35);
                        break;
                    case 3:
                        setModeByIndex(position + 52);
                        break;
                    case 4:
                        setModeByIndex(position + 69);
                        break;
                    case 5:
                        setModeByIndex(position + 86);
                        break;
                    case 6:
                        setModeByIndex(position + 103);
                        break;
                    case 7:
                        setModeByIndex(position + 120);
                        break;
                    case 8:
                        setModeByIndex(position + 137);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        mTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Chooses the list by comparing the tab text with each title string rather than by
            // position, so if two titles are equal the first match wins, and text matching none
            // changes nothing. After swapping the wheel data it sends the block start plus
            // whatever position the wheel then reports.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getText().equals(getResources().getString(R.string.tab_mode1))) {
                    wpMode.setData(listMode1);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 1);
                } else if (tab.getText().equals(getResources().getString(R.string.tab_mode2))) {
                    wpMode.setData(listMode2);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 18);
                } else if (tab.getText().equals(getResources().getString(R.string.tab_mode3))) {
                    wpMode.setData(listMode3);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 35);
                } else if (tab.getText().equals(getResources().getString(R.string.tab_mode4))) {
                    wpMode.setData(listMode4);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 52);
                } else if (tab.getText().equals(getResources().getString(R.string.tab_mode5))) {
                    wpMode.setData(listMode5);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 69);
                } else if (tab.getText().equals(getResources().getString(R.string.tab_mode6))) {
                    wpMode.setData(listMode6);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 86);
                } else if (tab.getText().equals(getResources().getString(R.string.tab_mode7))) {
                    wpMode.setData(listMode7);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 103);
                } else if (tab.getText().equals(getResources().getString(R.string.tab_mode8))) {
                    wpMode.setData(listMode8);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 120);
                } else if (tab.getText().equals(getResources().getString(R.string.tab_mode9))) {
                    wpMode.setData(listMode9);
                    setModeByIndex(wpMode.getCurrentItemPosition() + 137);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * @param index 1-153
     */
    private void setModeByIndex(int index) {
        Log.d("modeIndex", "=" + index);
        // Splits the index into index / 255 and index % 255 for bytes four and five; for 1..153
        // the first is 0, e.g. 153 gives 0 and 153, sent as 0x00 and 0x99.
        MyApplication.getInstance().write(new byte[]{(byte) 0xBC, 0x06, 0x02, (byte) (index / 255), (byte) (index % 255), 0x55});
    }
}

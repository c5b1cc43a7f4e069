/*
 * Main screen: bottom navigation swaps pages under a title bar, a settings popup opens the about
 * and instructions pages, and a counter shows how many devices the BLE manager reports connected.
 * Scanning starts once at creation, and EventBus events handled on the main thread keep state in
 * step with the lamp: notify messages copy brightness, speed and sensitivity into the application
 * singleton, and connect or disconnect events refresh the counter, a connect also calling
 * TimerUtils.updatePhoneTimerToLight. The popup dims the window while open and its dismiss
 * listener restores it.
 */
package com.fenvara.quartzlamp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fenvara.blelib.activity.BleLibPermissionBtActivity;
import com.fenvara.quartzlamp.application.MyApplication;
import com.fenvara.quartzlamp.eventbus.MessageEvent;
import com.fenvara.quartzlamp.utils.LayoutGravity;
import com.fenvara.quartzlamp.utils.ShareData;
import com.fenvara.quartzlamp.utils.TimerUtils;
import com.fenvara.quartzlamp.view.CommonPopupWindow;
import com.liys.lswitch.BaseSwitch;
import com.liys.lswitch.LSwitch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//主界面逻辑
public class ColorfulActivity extends BleLibPermissionBtActivity implements View.OnClickListener {
    private ImageButton ibSet, ibBlueTooth;
    private TextView tvTopbar, tvBleNum;
    private LinearLayout lightSwitch;
    private LSwitch switchButton;
    BottomNavigationView navView;
    NavController navController;
    /**
     * Recreated by each showSetDialog call; the about and instructions clicks come from views
     * inside it and dismiss it through this field.
     */
    private CommonPopupWindow mPopWindow;

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("getAllConnectedDevice", "=" + MyApplication.getInstance().bleManager.getAllConnectedDevice().size());
        // Refreshed on every resume, so the count is current after returning from the device
        // screen.
        tvBleNum.setText(Integer.toString(MyApplication.getInstance().bleManager.getAllConnectedDevice().size()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorful);
        ShareData.setDefaultActivity(this, 2);

        initView();
        // Scanning starts once here; the device screen restarts it on its own resume.
        MyApplication.getInstance().startScan(true);

        //绑定事件一般抽出来写
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-applied on each focus gain because the system clears the hidden-navigation flag
            // when the user reveals the bars; sticky immersive mode lets a swipe show them only
            // briefly. setSystemUiVisibility replaces the whole flag set, so this also drops the
            // stable-layout and light-status-bar flags set in initView.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    //eventbus 订阅方法类型主线程执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getEventType()) {
            case BT_NOTIFY_MESSAGE:
                //同步 明度 灵敏度 速度
                if (event.getBytesInfo()[1] == 0x05) {
                    Log.d("", "" + TimerUtils.bytesToInt2(event.getBytesInfo(), 3));
                    MyApplication.getInstance().brightness = TimerUtils.bytesToInt2(event.getBytesInfo(), 3);
                }
                if (event.getBytesInfo()[1] == 0x08) {
                    Log.d("", "" + event.getBytesInfo()[3]);
                    MyApplication.getInstance().speed = event.getBytesInfo()[3];
                }
                if (event.getBytesInfo()[1] == 0x10) {
                    Log.d("", "" + event.getBytesInfo()[3]);
                    MyApplication.getInstance().sensitivity = event.getBytesInfo()[3];
                }
                break;
            //更改连接数
            case BT_DISCONNECTED:
                // Both connection events recount from the manager rather than adjusting a stored
                // number, so one missed event is corrected by the next event or by onResume;
                // runOnUiThread runs at once here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvBleNum.setText(Integer.toString(MyApplication.getInstance().bleManager.getAllConnectedDevice().size()));
                        Log.d("getAllConnectedDevice", "=" + MyApplication.getInstance().bleManager.getAllConnectedDevice().size());
                    }
                });
                break;
            case BT_CONNECTED:
                //同步多色计时器
                TimerUtils.updatePhoneTimerToLight();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvBleNum.setText(Integer.toString(MyApplication.getInstance().bleManager.getAllConnectedDevice().size()));
                        Log.d("getAllConnectedDevice", "=" + MyApplication.getInstance().bleManager.getAllConnectedDevice().size());
                    }
                });
                break;
            default:
                break;
        }
    }

    private void initView() {
        //透明状态栏，浅色状态栏图标
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        navView = findViewById(R.id.nav_view);
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        //获取底部导航栏和topbar
        ibBlueTooth = findViewById(R.id.ib_bluetooth);
        ibSet = findViewById(R.id.ib_set);
        tvTopbar = findViewById(R.id.tv_topbar);
        lightSwitch = findViewById(R.id.light_switch);
        switchButton = findViewById(R.id.btn_onoff);
        tvBleNum = findViewById(R.id.tv_ble_num);
        ibBlueTooth.setOnClickListener(this);
        ibSet.setOnClickListener(this);

        //底部导航栏选中监听
        navView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                NavigationUI.onNavDestinationSelected(item, navController);
                lightSwitch.setVisibility(View.VISIBLE);
                changeTopbar(item.getItemId());
            }
        });
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                NavigationUI.onNavDestinationSelected(item, navController);
                lightSwitch.setVisibility(View.VISIBLE);
                changeTopbar(item.getItemId());
                // Returning true marks the tapped item as selected in the bar.
                return true;
            }
        });

        //开关监听
        switchButton.setOnCheckedListener(new BaseSwitch.OnCheckedListener() {
            @Override
            public void onChecked(boolean checked) {
                if (checked) {
                    MyApplication.getInstance().write(new byte[]{});
                } else {
                    MyApplication.getInstance().write(new byte[]{});
                }
            }
        });
    }

    /**
     * Only the color and mode tabs set a title; other ids leave the text unchanged.
     */
    private void changeTopbar(int id) {
        switch (id) {
            case R.id.color:
                tvTopbar.setText(getResources().getString(R.string.title_color));
                break;
            case R.id.mode:
                tvTopbar.setText(getResources().getString(R.string.title_mode));
                break;
            default:
                break;
        }
    }

    //设置弹出窗口
    private void showSetDialog() {
        mPopWindow = new CommonPopupWindow(this, R.layout.layout_setdialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
        };
        // Shown below the title bar, centered horizontally, with no offset.
        mPopWindow.showBashOfAnchor(tvTopbar, new LayoutGravity(LayoutGravity.TO_BOTTOM | LayoutGravity.CENTER_HORI), 0, 0);
        //各类监听、动态代码段
        mPopWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
        //popwindow展示时改变背景透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha 0.3 makes the whole activity window 30% opaque while the popup shows; the dismiss
        // listener sets it back to 1.
        lp.alpha = 0.3f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // Both items route to this activity's onClick, which navigates and then dismisses the
        // popup.
        TextView tvAbout = mPopWindow.getContentView().findViewById(R.id.tv_about);
        TextView tvInstruct = mPopWindow.getContentView().findViewById(R.id.tv_instruct);
        tvAbout.setOnClickListener(this);
        tvInstruct.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_bluetooth:
                // After returning from the device list, onResume updates the connected count.
                Intent intent = new Intent(this, BleActivity.class);
                startActivity(intent);
                break;
            case R.id.ib_set:
                showSetDialog();
                break;
            case R.id.tv_about:
                // Pages reached from the popup hide the on/off switch; selecting a bottom tab
                // shows it again.
                tvTopbar.setText(getResources().getString(R.string.about));
                navController.navigate(R.id.about);
                lightSwitch.setVisibility(View.GONE);
                mPopWindow.getPopupWindow().dismiss();
                break;
            case R.id.tv_instruct:
                tvTopbar.setText(getResources().getString(R.string.instructions));
                navController.navigate(R.id.instruct);
                lightSwitch.setVisibility(View.GONE);
                mPopWindow.getPopupWindow().dismiss();
                break;
        }
    }

    /**
     * Returns true for the base activity's hook of this name.
     */
    @Override
    protected boolean isEnableWorkBleLibBluetoothActivity() {
        return true;
    }
}

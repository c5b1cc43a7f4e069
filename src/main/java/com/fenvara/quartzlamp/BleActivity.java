/*
 * Device screen showing devices found by the application's scanner above a swipe-to-delete list of
 * bound devices loaded from the database. Scanning restarts on each resume and stops on destroy.
 * Apart from the delete action, both lists change only through EventBus events handled on the main
 * thread: scan events rebuild the found list from the application's device map, and connection
 * events reload the bound list from the database. Deleting a bound device disconnects it, removes
 * its database row and list entry, then restarts scanning.
 */
package com.fenvara.quartzlamp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvara.quartzlamp.adapter.BleListAdapter;
import com.fenvara.quartzlamp.application.MyApplication;
import com.fenvara.quartzlamp.entity.BleListItem;
import com.fenvara.quartzlamp.eventbus.MessageEvent;
import com.fenvara.quartzlamp.room.AppDatabase;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//扫描界面逻辑
public class BleActivity extends Activity implements View.OnClickListener {
    private ImageButton ibScan, ibBack;
    private RecyclerView recyclerView;
    private SwipeRecyclerView bindRecycler;
    private BleListAdapter bleAdapter, bleBindAdapter;
    /**
     * Both lists are passed to adapters in initView and afterwards only changed in place, followed
     * by notifyDataSetChanged.
     */
    private List<BleListItem> bleList = new ArrayList<>();
    private List<BleListItem> bleBindList = new ArrayList<>();


    /**
     * Scanning restarts every time this screen comes back to the front, not only on first
     * creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        //进入扫描蓝牙设备页面时重新开始扫描
        MyApplication.getInstance().startScan(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops scanning as the screen goes away, then drops the EventBus subscription made in
        // onCreate.
        MyApplication.getInstance().stopScan();
        //解除事件绑定
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble);
        //绑定事件一般抽出来写
        if (!EventBus.getDefault().isRegistered(this)) {
            // The guard avoids the error EventBus raises when the same subscriber is registered
            // twice.
            EventBus.getDefault().register(this);
        }
        //获取已绑定蓝牙设备
        bleBindList = AppDatabase.getInstance(this).bleDao().selectBindBle();

        // Must follow the database load so the bound-list adapter is built over the loaded list
        // rather than the empty initial one.
        initView();
    }

    //初始化控件
    private void initView() {
        recyclerView = findViewById(R.id.blelist_recycle);
        bindRecycler = findViewById(R.id.bind_recycle);
        ibScan = findViewById(R.id.ib_scan);
        ibBack = findViewById(R.id.ib_back);

        ibScan.setOnClickListener(this);
        ibBack.setOnClickListener(this);

        bleAdapter = new BleListAdapter(bleList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));//这里用线性显示 类似于listview
        recyclerView.setAdapter(bleAdapter);

        bleBindAdapter = new BleListAdapter(bleBindList, this);
        bindRecycler.setLayoutManager(new LinearLayoutManager(this));//这里用线性显示 类似于listview
        // Every bound row gets one right-side delete item, as tall as the row, with a fixed width
        // of 170.
        bindRecycler.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int i) {
                // 设置菜单项，新建一个菜单项，同⼀个 menu 下的 item 高度⼀般是等⾼的
                SwipeMenuItem deleteItem = new SwipeMenuItem(BleActivity.this);
                deleteItem.setBackgroundColor(getResources().getColor(R.color.red)) // 背景
                        .setText(getResources().getString(R.string.del_ble)) // 菜单⽂本
                        .setTextColor(Color.WHITE) // 文本颜⾊
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT) // ⾼度，这⾥使⽤和 item ⾼度⼀样
                        .setWidth(170); // 宽度
                rightMenu.addMenuItem(deleteItem);
            }
        });
        bindRecycler.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                // ⼀般在这⾥实现菜单点击事件就 ok 了
                menuBridge.closeMenu();
                // The MAC is read before the entry is removed, since both the disconnect and the
                // database delete need it and removal shifts later positions.
                MyApplication.getInstance().disConnectBindDevice(bleBindList.get(adapterPosition).getMac());
                AppDatabase.getInstance(BleActivity.this).bleDao().deleteBindBle(bleBindList.get(adapterPosition).getMac());
                bleBindList.remove(adapterPosition);
                bleBindAdapter.notifyDataSetChanged();
                MyApplication.getInstance().startScan(false);
            }
        });
        bindRecycler.setAdapter(bleBindAdapter);
    }

    //eventbus 订阅方法类型主线程执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getEventType()) {
            case BT_START_SCAN:
            case BT_UPDATE_SCAN:
                // Rebuilt from scratch: every key of the application's device map becomes a row,
                // in the iteration order of that key set.
                bleList.clear();
                for (BleListItem item : MyApplication.getInstance().bleDeviceHashMap.keySet()) {
                    bleList.add(item);
                }
                bleAdapter.notifyDataSetChanged();
                break;
            case REMOVE_SCAN_BLE:
                // The first payload element goes to List.remove; for a primitive byte this
                // resolves to remove(int), deleting by position, and a value outside the list's
                // range throws. The case then falls through to reload the bound list.
                bleList.remove(event.getBytesInfo()[0]);
                bleAdapter.notifyDataSetChanged();
                // 继续执行，同时刷新已绑定列表
            case BT_CONNECTED:
                case BT_DISCONNECTED:
                case BT_CONNECTING:
                    // The bound list is cleared at once and refilled in the runnable; as this
                    // handler already runs on the main thread, runOnUiThread executes it
                    // immediately.
                    bleBindList.clear();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bleBindList.addAll(AppDatabase.getInstance(getApplicationContext()).bleDao().selectBindBle());
                            bleBindAdapter.notifyDataSetChanged();
                            Log.d("","");
                        }
                    });
                Log.d("","");

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Stops first, so each press begins a fresh startScan(false).
        switch (view.getId()) {
            case R.id.ib_scan:
                MyApplication.getInstance().stopScan();
                MyApplication.getInstance().startScan(false);
                break;
            case R.id.ib_back:
                finish();
                break;
            default:
                break;
        }
    }

}

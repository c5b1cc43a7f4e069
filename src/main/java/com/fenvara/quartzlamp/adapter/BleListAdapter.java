/*
 * Binds a list of BleListItem rows to item views and turns a tap on each row's button into a BLE
 * action through the MyApplication singleton. A tap on a connected row marks the device in
 * disReConnectBles and then disconnects it. A tap on a disconnected row connects it, and first
 * stores it as bound in the Room table if it was only scanned. The adapter never changes an item's
 * status itself, so the status shown is the one the items carried when they were handed in.
 */
package com.fenvara.quartzlamp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.data.BleDevice;
import com.fenvara.quartzlamp.R;
import com.fenvara.quartzlamp.application.MyApplication;
import com.fenvara.quartzlamp.entity.BleListItem;
import com.fenvara.quartzlamp.entity.BleStatus;
import com.fenvara.quartzlamp.eventbus.EventType;
import com.fenvara.quartzlamp.eventbus.MessageEvent;
import com.fenvara.quartzlamp.room.AppDatabase;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Each row shows one scanned or bound device. The button's text and style follow getBleStatus(), a
 * BleStatus code.
 */
public class BleListAdapter extends RecyclerView.Adapter<BleListAdapter.ItemHolder> {
    /**
     * Kept as passed in, not copied; getItemCount and onBindViewHolder both read it directly.
     */
    private List<BleListItem> mItems;
    /**
     * Used only for the Room database lookups in the click handler.
     */
    private Context mContext;

    /**
     * Caches the four views of layout_ble_item so that a rebind does not need to call findViewById
     * again.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        Button con;
        TextView name;
        TextView mac;
        TextView rssi;

        ItemHolder(View itemView) {
            super(itemView);
            con = itemView.findViewById(R.id.con);
            name = itemView.findViewById(R.id.name);
            mac = itemView.findViewById(R.id.mac);
            rssi = itemView.findViewById(R.id.rssi);
        }
    }

    public BleListAdapter(List<BleListItem> mItems, Context mContext) {
        this.mItems = mItems;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public BleListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ble_item, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BleListAdapter.ItemHolder holder, final int position) {
        // mItem is captured by the click listener below, so a later click acts on this item, with
        // its status read at click time.
        BleListItem mItem = mItems.get(position);
        holder.name.setText(mItem.getName());/*桌面显示用名称*/
        holder.mac.setText(mItem.getMac());
        holder.rssi.setText(Integer.toString(mItem.getRssi()));

        // A status other than the three BleStatus codes leaves the button as the recycled holder
        // last showed it.
        switch (mItem.getBleStatus()) {
            case BleStatus.CONNECTED:/*已连接*/
                holder.con.setText(holder.con.getContext().getResources().getString(R.string.ble_connected));
                holder.con.setBackgroundResource(R.drawable.style_btn_connected);
                break;
            case BleStatus.DISCONNECTED:/*已断开*/
                holder.con.setText(holder.con.getContext().getResources().getString(R.string.ble_disconnected));
                holder.con.setBackgroundResource(R.drawable.style_btn_disconnect);
                break;
            case BleStatus.CONNECTING:/*连接中*/
                holder.con.setText(holder.con.getContext().getResources().getString(R.string.ble_connecting));
                holder.con.setBackgroundResource(R.drawable.style_btn_connected);
                break;
        }
        // Each bind replaces the listener left on a recycled button. A CONNECTING row has no click
        // action.
        holder.con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mItem.getBleStatus()) {
                    case BleStatus.CONNECTED:/*已连接点击执行断开*/
                        // Adding the device to disReConnectBles before disconnecting makes
                        // isBleReConnect return false in onDisConnected, so no automatic reconnect
                        // follows this disconnect.
                        BleDevice bleDevice = MyApplication.getInstance().selectDeviceByMac(mItem.getMac());
                        if (bleDevice != null){
                            MyApplication.getInstance().disReConnectBles.add(bleDevice);
                        }
                        MyApplication.getInstance().disConnectBindDevice(mItem.getMac());
                        break;
                    case BleStatus.DISCONNECTED:/*已断开点击执行连接*/
                        // selectDeviceByMac finds a connected or scanned bound device. Removing it
                        // from disReConnectBles lets a later drop trigger reconnects again.
                        if (MyApplication.getInstance().selectDeviceByMac(mItem.getMac()) != null){
                            removeByIterator(MyApplication.getInstance().selectDeviceByMac(mItem.getMac()));
                        }
                        // No bound row for this MAC means the item came from the scan list. The
                        // device is connected, dropped from the scan map and stored as bound, and
                        // listeners are told which position to remove.
                        if (AppDatabase.getInstance(mContext).bleDao().selectBindBleMac(mItem.getMac()) == null) {/*没绑定(入库)*/
                            // Map.get uses the item itself as the key, so this finds the device
                            // only when mItem matches a key that filterDevice stored during the
                            // current scan.
                            BleDevice scannedDevice = MyApplication.getInstance().bleDeviceHashMap.get(mItem);
                            MyApplication.getInstance().connect(scannedDevice);
                            removeByIterator(scannedDevice);/*移除list中的*/
                            MyApplication.getInstance().removeByIterator(mItem);
                            AppDatabase.getInstance(mContext).bleDao().insertBindBle(mItem);
                            // The row position travels as a single byte in the REMOVE_SCAN_BLE
                            // payload.
                            byte[] bs = {(byte) position};
                            EventBus.getDefault().post(new MessageEvent(EventType.REMOVE_SCAN_BLE, bs));
                        } else {
                            // connectBindDevice only reaches devices seen since the last scan
                            // start. The button shows connecting at once, without waiting for
                            // onStartConnect.
                            MyApplication.getInstance().connectBindDevice(mItem.getMac());
                            holder.con.setText(holder.con.getContext().getResources().getString(R.string.ble_connecting));
                            holder.con.setBackgroundResource(R.drawable.style_btn_connected);
                        }
                        break;
                }
            }
        });

    }

    /**
     * Removes every disReConnectBles entry with the device's MAC, so duplicates are removed as
     * well. Iterator.remove avoids the ConcurrentModificationException that removing inside a
     * for-each loop would raise. bleDevice must not be null.
     */
    public void removeByIterator(BleDevice bleDevice) {
        Iterator<BleDevice> iterator = MyApplication.getInstance().disReConnectBles.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getMac().equals(bleDevice.getMac())) {
                iterator.remove();
            }
        }
    }

}

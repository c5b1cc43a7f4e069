/*
 * Declares the storage operations on BleListItem records that BleDao_Impl carries out against the
 * ble table, keyed mostly by MAC string.
 */
package com.fenvara.quartzlamp.room;

import com.fenvara.quartzlamp.entity.BleListItem;

import java.util.List;

public interface BleDao {
    public void insertBindBle(BleListItem bleListItem);

    public void deleteBindBle(String mac);

    public void updateBindBleStatus(String mac ,int bleStatus);

    public void updateAllBindBleStatus();

    public List<BleListItem> selectBindBle();

    public BleListItem selectBindBleMac(String mac);

}

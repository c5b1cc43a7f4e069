/*
 * A Room row for one lamp, whose fields map one to one onto the columns of the ble table.
 */
package com.fenvara.quartzlamp.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One lamp row: a scanned device in the scan list, or a bound device stored in the table "ble".
 * bleStatus holds a BleStatus code.
 */
@Entity(tableName = "ble")
public class BleListItem {
    /**
     * The constructor leaves this at 0, so Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String name;
    public String mac;
    /**
     * Stored in NOT NULL integer columns, unlike name and mac, which may be null.
     */
    public int rssi;
    public int bleStatus;

    public BleListItem(String name, String mac, int rssi, int bleStatus) {
        this.name = name;
        this.mac = mac;
        this.rssi = rssi;
        this.bleStatus = bleStatus;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public int getBleStatus() {
        return bleStatus;
    }
}

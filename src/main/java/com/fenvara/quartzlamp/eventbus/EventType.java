/*
 * Kinds of event a MessageEvent carries, covering scanning, connection and notifications.
 */
package com.fenvara.quartzlamp.eventbus;

public enum EventType {
    BT_START_SCAN,
    BT_UPDATE_SCAN,
    BT_END_SCAN,
    BT_CONNECTED,
    BT_CONNECTING,
    BT_DISCONNECTED,
    BT_NOTIFY_MESSAGE,
    REMOVE_SCAN_BLE
}

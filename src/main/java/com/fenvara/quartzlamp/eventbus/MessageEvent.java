/*
 * Holds an EventType together with a byte payload; the constructor routes both through the
 * setters, and the array is kept by reference, so later changes to it show through getBytesInfo.
 */
package com.fenvara.quartzlamp.eventbus;

public class MessageEvent {
    private byte[] bytesInfo;
    private EventType eventType;
    public MessageEvent(EventType eventType, byte[] info) {
        setEventType(eventType);
        setBytesInfo(info);
    }

    public byte[] getBytesInfo() {
        return bytesInfo;
    }

    public void setBytesInfo(byte[] bytesInfo) {
        this.bytesInfo = bytesInfo;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }
}

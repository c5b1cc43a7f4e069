/*
 * Stand-in for the byte helper of the BluetoothKit library (com.inuker.bluetooth.library), which no
 * registry here serves: only byteToString, which the app uses for its logs.
 */
package com.inuker.bluetooth.library.utils;

public class ByteUtils {
    /**
     * The bytes as upper-case hex, two digits each, e.g. {0x0B, (byte) 0xC5} gives "0BC5".
     */
    public static String byteToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format("%02X", b & 0xFF));
            }
        }
        return builder.toString();
    }
}

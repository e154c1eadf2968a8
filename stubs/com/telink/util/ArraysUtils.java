// Stand-in for the Telink SDK's ArraysUtils: bytes as hex.
package com.telink.util;

public class ArraysUtils {
    /** E.g. {0x09, 0x83} with "," gives "09,83". */
    public static String bytesToHexString(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}

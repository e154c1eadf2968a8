// Stand-in for the lamp mesh SDK's MeshBeacon: reads a lamp's advertisement. A mesh lamp's scan record holds a
// manufacturer-specific AD structure (type 0xFF) with company id 0x0211 followed by its mesh address (2 bytes
// LE).
package com.antheroiot.utils;

public class MeshBeacon {
    public String mac;
    public String deviceName;
    public int rssi;
    public int meshAddress;
    private boolean mesh;

    public void load(String mac, String name, int rssi, byte[] scanRecord) {
        this.mac = mac;
        this.deviceName = name;
        this.rssi = rssi;
        mesh = false;
        if (scanRecord == null) return;
        for (int i = 0; i + 1 < scanRecord.length; ) {
            int len = scanRecord[i] & 0xff;
            if (len == 0 || i + len >= scanRecord.length) break;
            if ((scanRecord[i + 1] & 0xff) == 0xFF && len >= 5
                    && scanRecord[i + 2] == 0x11 && scanRecord[i + 3] == 0x02) {
                meshAddress = (scanRecord[i + 4] & 0xff) | (scanRecord[i + 5] & 0xff) << 8;
                mesh = true;
            }
            i += len + 1;
        }
    }

    public boolean isMeshDevice() {
        return mesh;
    }
}

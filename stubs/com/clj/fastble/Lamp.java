// Stand-in for a Spectrum mesh lamp, the device BleManager's links reach. A test or a run places lamps in range
// with place(...), removes them with leave() or clear(), and reads their state from the public fields. Commands
// written to MeshProtocol.CHARA_COMMAND are relayed at once, in order, to every lamp in range the destination
// address names (see CommandFactory's layout).
package com.clj.fastble;

import com.antheroiot.mesh.CommandFactory;
import com.antheroiot.mesh.MeshProtocol;
import com.clj.fastble.data.BleDevice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class Lamp {
    static final List<Lamp> IN_RANGE = new ArrayList<>();

    public final String mac;
    public final String name;
    public int rssi;
    public final int meshAddress;
    /** False for a plain advertiser: its scan record lacks the mesh marker. */
    public final boolean mesh;

    public boolean on;
    public int color;
    public float cct;
    public int brightness;
    /** Time-sync commands received. */
    public int timeSyncs;
    public final Set<Integer> groups = new TreeSet<>();
    public final Timer[] timers = new Timer[10];
    /** Every command packet this lamp acted on, in order. */
    public final List<byte[]> commands = new ArrayList<>();
    /** Writes to characteristics other than the mesh ones (each answered by a notification). */
    public final List<byte[]> written = new ArrayList<>();
    public String version = "V5.6.1";
    /** The firmware image put together from the OTA packets. */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();

    private byte[] commandValue = new byte[0];
    private int askedSlot = -1;

    public static class Timer {
        public boolean enabled;
        public boolean on;
        public int hour;
        public int minute;
        public int mode;
        public int warm;
        public int cool;
    }

    private Lamp(String mac, String name, int rssi, int meshAddress, boolean mesh) {
        this.mac = mac;
        this.name = name;
        this.rssi = rssi;
        this.meshAddress = meshAddress;
        this.mesh = mesh;
    }

    /** Places a mesh lamp in range; mac must be an upper-case Android address like "A4:C1:38:00:00:01". */
    public static Lamp place(String mac, String name, int rssi, int meshAddress) {
        return place(mac, name, rssi, meshAddress, true);
    }

    public static Lamp place(String mac, String name, int rssi, int meshAddress, boolean mesh) {
        Lamp lamp = new Lamp(mac, name, rssi, meshAddress, mesh);
        IN_RANGE.add(lamp);
        BleManager.getInstance().seen(lamp);
        return lamp;
    }

    /** Removes every lamp and forgets BleManager's scan and links. */
    public static void clear() {
        IN_RANGE.clear();
        BleManager.getInstance().reset();
    }

    /** Goes out of range; a link to it drops (onDisConnected with isActiveDisConnected false). */
    public void leave() {
        IN_RANGE.remove(this);
        BleManager.getInstance().lost(this);
    }

    static Lamp find(String mac) {
        for (Lamp lamp : IN_RANGE) {
            if (lamp.mac.equalsIgnoreCase(mac)) return lamp;
        }
        return null;
    }

    public BleDevice device() {
        return new BleDevice(mac, name, rssi, scanRecord());
    }

    /** Flags, complete local name, and for a mesh lamp the manufacturer data 0x0211 + mesh address. */
    public byte[] scanRecord() {
        byte[] n = name == null ? new byte[0] : name.getBytes();
        byte[] r = new byte[3 + 2 + n.length + (mesh ? 6 : 0)];
        r[0] = 2;
        r[1] = 0x01;
        r[2] = 0x06;
        r[3] = (byte) (1 + n.length);
        r[4] = 0x09;
        System.arraycopy(n, 0, r, 5, n.length);
        if (mesh) {
            int i = 5 + n.length;
            r[i] = 5;
            r[i + 1] = (byte) 0xFF;
            r[i + 2] = 0x11;
            r[i + 3] = 0x02;
            r[i + 4] = (byte) meshAddress;
            r[i + 5] = (byte) (meshAddress >> 8);
        }
        return r;
    }

    /** A write from the connected link; returns the notification it answers with, or null. */
    byte[] write(UUID chara, byte[] data) {
        if (chara.equals(MeshProtocol.CHARA_COMMAND)) {
            commandValue = data;
            int address = u16(data, 1);
            for (Lamp lamp : new ArrayList<>(IN_RANGE)) {
                if (address == 0 ? lamp == this : lamp.mesh && (address == 0xFFFF
                        || (address >= 0x8000 ? lamp.groups.contains(address) : lamp.meshAddress == address))) {
                    lamp.apply(data);
                }
            }
        } else if (chara.equals(MeshProtocol.CHARA_OTA)) {
            if (u16(data, 0) == 0) image.reset();
            image.write(data, 2, data.length - 2);
        } else {
            written.add(data);
            return data;
        }
        return null;
    }

    private void apply(byte[] d) {
        commands.add(d);
        int slot = d.length > 3 && (d[3] & 0xff) < 10 ? d[3] : -1;
        switch (d[0]) {
            case CommandFactory.OP_TIME:
                timeSyncs++;
                break;
            case CommandFactory.OP_COLOR:
                color = (d[3] & 0xff) << 24 | (d[4] & 0xff) << 16 | (d[5] & 0xff) << 8 | (d[6] & 0xff);
                break;
            case CommandFactory.OP_LIGHT:
                cct = (d[3] & 0xff) / 100f;
                brightness = u16(d, 4);
                break;
            case CommandFactory.OP_POWER:
                on = d[3] != 0;
                break;
            case CommandFactory.OP_TIMER:
                if (slot < 0) break;
                Timer t = new Timer();
                t.enabled = d[4] != 0;
                t.hour = d[5];
                t.minute = d[6];
                t.mode = d[7];
                t.on = d[8] != 0;
                t.warm = d[9] & 0xff;
                t.cool = d[10] & 0xff;
                timers[slot] = t;
                break;
            case CommandFactory.OP_REMOVE_TIMER:
                if (slot >= 0) timers[slot] = null;
                break;
            case CommandFactory.OP_REQUEST_TIMER:
                askedSlot = slot;
                break;
            case CommandFactory.OP_GROUP:
                if (d[3] != 0) groups.add(u16(d, 4));
                else groups.remove(u16(d, 4));
                break;
        }
    }

    /** A read from the connected link. */
    byte[] read(UUID chara) {
        if (chara.equals(MeshProtocol.CHARA_FIRMWARE_VERSION)) return version.getBytes();
        if (!chara.equals(MeshProtocol.CHARA_COMMAND)) {
            return written.isEmpty() ? new byte[0] : written.get(written.size() - 1);
        }
        if (askedSlot < 0) return commandValue;
        // Timer answer: 09 03 (0x80 + slot) (mode | 0x80 if on) enabled hour minute 0 warm cool 0;
        // an empty slot answers 09 03 slot with zeros.
        byte[] r = new byte[11];
        r[0] = 0x09;
        r[1] = 0x03;
        r[2] = (byte) askedSlot;
        Timer t = timers[askedSlot];
        if (t != null) {
            r[2] |= 0x80;
            r[3] = (byte) (t.mode | (t.on ? 0x80 : 0));
            r[4] = (byte) (t.enabled ? 1 : 0);
            r[5] = (byte) t.hour;
            r[6] = (byte) t.minute;
            r[8] = (byte) t.warm;
            r[9] = (byte) t.cool;
        }
        askedSlot = -1;
        return r;
    }

    private static int u16(byte[] d, int i) {
        return (d[i] & 0xff) | (d[i + 1] & 0xff) << 8;
    }
}

// Stand-in for the lamp mesh SDK's CommandFactory. Packets use this stand-in's own layout: byte 0 opcode, bytes
// 1-2 destination mesh address (little-endian; 0 = the connected lamp, 0xFFFF = all lamps, 0x8001..0x8008 = a
// group, else one lamp's address), then the parameters.
package com.antheroiot.mesh;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CommandFactory {
    public static final int OP_TIME = 1;
    public static final int OP_COLOR = 2;
    public static final int OP_LIGHT = 3;
    public static final int OP_POWER = 4;
    public static final int OP_TIMER = 5;
    public static final int OP_REMOVE_TIMER = 6;
    public static final int OP_REQUEST_TIMER = 7;
    public static final int OP_GROUP = 8;
    public static final int OP_DATA = 9;
    /** Image bytes per firmware packet, after the 2-byte packet number. */
    static final int FW_CHUNK = 18;

    public static class Command {
        private final byte[] data;

        Command(byte[] data) {
            this.data = data;
        }

        /** The packet; this stand-in's link has no session key, so encrypt changes nothing. */
        public byte[] getData(boolean encrypt) {
            return data.clone();
        }
    }

    private static Command command(int op, int address, int... params) {
        byte[] b = new byte[3 + params.length];
        b[0] = (byte) op;
        b[1] = (byte) address;
        b[2] = (byte) (address >> 8);
        for (int i = 0; i < params.length; i++) b[3 + i] = (byte) params[i];
        return new Command(b);
    }

    /** year (2 bytes LE), month 1-12, day, hour, minute, second of the phone's clock. */
    public static Command updateDeviceTime(int address) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        return command(OP_TIME, address, year, year >> 8, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
    }

    /** a, r, g, b. */
    public static Command setColor(int address, int argb) {
        return command(OP_COLOR, address, argb >>> 24, argb >> 16, argb >> 8, argb);
    }

    /** cct in percent (0..100), brightness (2 bytes LE). */
    public static Command setLight(int address, float cct, int brightness) {
        return command(OP_LIGHT, address, Math.round(cct * 100), brightness, brightness >> 8);
    }

    /** 1 on, 0 off. */
    public static Command power(int address, boolean on) {
        return command(OP_POWER, address, on ? 1 : 0);
    }

    /** timerId, enable, hour, minute, repeatMode, onoff, warm, cool. */
    public static Command setOldTimer(int address, int timerId, boolean enable, int hour, int minute,
                                      int repeatMode, boolean onoff, int warm, int cool) {
        return command(OP_TIMER, address, timerId, enable ? 1 : 0, hour, minute, repeatMode,
                onoff ? 1 : 0, warm, cool);
    }

    public static Command removeTimer(int address, int timerId) {
        return command(OP_REMOVE_TIMER, address, timerId);
    }

    /** The lamp answers the slot on its next read of the command characteristic. */
    public static Command requestTimer(int address, int slot) {
        return command(OP_REQUEST_TIMER, address, slot);
    }

    /** 1 join / 0 leave, group id (2 bytes LE). */
    public static Command setGroupId(int address, boolean add, int groupId) {
        return command(OP_GROUP, address, add ? 1 : 0, groupId, groupId >> 8);
    }

    /** The payload as is. */
    public static Command packetData(int address, byte[] payload) {
        int[] params = new int[payload.length];
        for (int i = 0; i < payload.length; i++) params[i] = payload[i];
        return command(OP_DATA, address, params);
    }

    /** Packets of at most 20 bytes: packet number (2 bytes LE, from 0), then up to 18 image bytes. */
    public static List<byte[]> pktFirmware(byte[] image) {
        List<byte[]> packets = new ArrayList<>();
        for (int n = 0, off = 0; off < image.length; n++, off += FW_CHUNK) {
            int len = Math.min(FW_CHUNK, image.length - off);
            byte[] p = new byte[2 + len];
            p[0] = (byte) n;
            p[1] = (byte) (n >> 8);
            System.arraycopy(image, off, p, 2, len);
            packets.add(p);
        }
        return packets;
    }
}

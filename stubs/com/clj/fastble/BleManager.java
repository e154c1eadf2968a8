// Stand-in for FastBle's BleManager: a BLE link layer over Android's BluetoothAdapter whose far ends are the
// Lamp stand-ins in range. The lamp changes at once inside each call; every callback is posted to the main
// looper.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private Application app;
    private BleScanRuleConfig rule = new BleScanRuleConfig.Builder().build();
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private int splitWriteNum = 20;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    /** Open links by mac. */
    private final Map<String, Link> links = new HashMap<>();

    private static class Link {
        BleDevice device;
        Lamp lamp;
        BluetoothGatt gatt;
        BleGattCallback callback;
        BleNotifyCallback notifyCallback;
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        this.app = app;
        reset();
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /**
     * Both values are only stored: this stub never retries a failed or dropped connection, while
     * FastBle reconnects that many times at that interval.
     */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    /**
     * Only stored: writes, reads and notify here never time out, while FastBle fails an operation
     * that gets no answer in this time.
     */
    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        rule = config;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public BleScanState getScanSate() {
        return scanCallback != null ? BleScanState.STATE_SCANNING : BleScanState.STATE_IDLE;
    }

    public void scan(BleScanCallback callback) {
        if (!isBlueEnable()) {
            post(() -> callback.onScanStarted(false), 0);
            return;
        }
        // FastBle instead answers onScanStarted(false) and keeps the running scan when one is
        // already going.
        cancelScan(); // one scan at a time: a running one finishes first
        scanCallback = callback;
        scanResults.clear();
        post(() -> callback.onScanStarted(true), 0);
        for (Lamp lamp : new ArrayList<>(Lamp.IN_RANGE)) {
            seen(lamp);
        }
        post(() -> {
            if (scanCallback == callback) cancelScan();
        }, rule.getScanTimeOut());
    }

    public void cancelScan() {
        BleScanCallback callback = scanCallback;
        if (callback == null) return;
        scanCallback = null;
        List<BleDevice> list = new ArrayList<>(scanResults);
        post(() -> callback.onScanFinished(list), 0);
    }

    /** A lamp in range is heard: reported when a scan runs and its name passes the rule. */
    void seen(Lamp lamp) {
        BleScanCallback callback = scanCallback;
        if (callback == null || !nameMatches(lamp.name)) return;
        BleDevice device = lamp.device();
        post(() -> {
            if (scanCallback != callback) return;
            scanResults.add(device);
            callback.onScanning(device);
        }, 0);
    }

    private boolean nameMatches(String name) {
        String[] names = rule.getDeviceNames();
        if (names == null || names.length == 0) return true;
        for (String n : names) {
            if (name != null && (rule.isFuzzy() ? name.contains(n) : name.equals(n))) return true;
        }
        return false;
    }

    public void connect(String mac, BleGattCallback callback) {
        Lamp lamp = Lamp.find(mac);
        connect(lamp != null ? lamp.device() : new BleDevice(mac, null, 0, null), callback);
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        post(callback::onStartConnect, 0);
        Lamp lamp = isBlueEnable() ? Lamp.find(device.getMac()) : null;
        if (lamp == null) {
            post(() -> callback.onConnectFail(device, new BleException("connect timeout")), connectOverTime);
            return;
        }
        Link link = new Link();
        link.device = device;
        link.lamp = lamp;
        link.callback = callback;
        // Android's GATT object is only handed on to callbacks; success is posted at once, without
        // the connection and service discovery FastBle waits for.
        link.gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getMac().toUpperCase())
                .connectGatt(app, false, new BluetoothGattCallback() {
                });
        links.put(device.getMac(), link);
        post(() -> {
            if (link.callback != null) link.callback.onConnectSuccess(device, link.gatt, BluetoothGatt.GATT_SUCCESS);
        }, 0);
    }

    public boolean isConnected(BleDevice device) {
        return link(device) != null;
    }

    public void disconnect(BleDevice device) {
        if (device != null) drop(links.get(device.getMac()), true);
    }

    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links.values())) {
            drop(link, true);
        }
    }

    public void removeConnectGattCallback(BleDevice device) {
        Link link = link(device);
        if (link != null) link.callback = null;
    }

    /** A lamp went out of range: its links drop without being asked. */
    void lost(Lamp lamp) {
        for (Link link : new ArrayList<>(links.values())) {
            if (link.lamp == lamp) drop(link, false);
        }
    }

    private void drop(Link link, boolean active) {
        if (link == null) return;
        links.remove(link.device.getMac());
        BleGattCallback callback = link.callback;
        if (callback != null) post(() -> callback.onDisConnected(active, link.device, link.gatt, 0), 0);
    }

    /** Forgets every scan and link (Lamp.clear and init call it). */
    void reset() {
        scanCallback = null;
        scanResults.clear();
        links.clear();
    }

    public void write(BleDevice device, String serviceUuid, String charaUuid, byte[] data, BleWriteCallback callback) {
        write(device, serviceUuid, charaUuid, data, true, callback);
    }

    public void write(BleDevice device, String serviceUuid, String charaUuid, byte[] data, boolean split,
                      BleWriteCallback callback) {
        Link link = link(device);
        if (link == null) {
            post(() -> callback.onWriteFailure(new BleException("not connected")), 0);
            return;
        }
        // The service UUID is ignored and every packet reaches the lamp at once, in this call,
        // while FastBle looks up the service and sends each packet after the last one succeeds.
        UUID chara = UUID.fromString(charaUuid);
        int size = split && data.length > splitWriteNum ? splitWriteNum : Math.max(1, data.length);
        int total = Math.max(1, (data.length + size - 1) / size);
        for (int i = 0; i < total; i++) {
            byte[] packet = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
            byte[] answer = link.lamp.write(chara, packet);
            int current = i + 1;
            post(() -> callback.onWriteSuccess(current, total, packet), 0);
            BleNotifyCallback notify = link.notifyCallback;
            if (answer != null && notify != null) post(() -> notify.onCharacteristicChanged(answer), 0);
        }
    }

    public void read(BleDevice device, String serviceUuid, String charaUuid, BleReadCallback callback) {
        Link link = link(device);
        if (link == null) {
            post(() -> callback.onReadFailure(new BleException("not connected")), 0);
            return;
        }
        byte[] value = link.lamp.read(UUID.fromString(charaUuid));
        post(() -> callback.onReadSuccess(value), 0);
    }

    public void notify(BleDevice device, String serviceUuid, String charaUuid, BleNotifyCallback callback) {
        Link link = link(device);
        if (link == null) {
            post(() -> callback.onNotifyFailure(new BleException("not connected")), 0);
            return;
        }
        // Both UUIDs are ignored and one callback per link replaces the last, while FastBle
        // subscribes to the named characteristic.
        link.notifyCallback = callback;
        post(callback::onNotifySuccess, 0);
    }

    private Link link(BleDevice device) {
        return device == null ? null : links.get(device.getMac());
    }

    private static void post(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}

/*
 * Application subclass that keeps a static reference to itself and sets up BLE, dialog style, the
 * DbFlow database and crash reporting once when the process starts. getInstance returns null until
 * onCreate has run. isControlAll is a process-wide flag that any screen can read or change through
 * the accessors.
 */
package com.jallalor.brilliant.base;

import android.app.Application;

import com.clj.fastble.BleManager;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.kongzue.dialog.v2.DialogSettings;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.tencent.bugly.crashreport.CrashReport;

public class App extends Application {

    static App instance;
    boolean isControlAll = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        BleManager.getInstance().init(this);
        // BLE options: 2 reconnect attempts 8000 ms apart, writes split into 20-byte chunks, a
        // 10000 ms connect timeout and a 5000 ms limit per operation.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(2, 8000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);
        // Scans keep only devices named "Spectrum", with the fuzzy flag on, never auto-connect,
        // and stop after 10000 ms.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "Spectrum")
                .setAutoConnect(false)
                .setScanTimeOut(10000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        DialogSettings.use_blur = true;
        DialogSettings.type = 1;
        FlowManager.init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }


    public static App getInstance() {
        return instance;
    }

    public boolean isControlAll() {
        return isControlAll;
    }

    public void setControlAll(boolean controlAll) {
        isControlAll = controlAll;
    }

}

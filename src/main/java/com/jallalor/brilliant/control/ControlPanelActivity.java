/*
 * Control screen for one light group that hosts dim, timer and music tabs and keeps a BLE link to
 * a nearby mesh device. Each resume without a live link calls scanAndConnect. That picks the first
 * strong mesh beacon, connects to it, and on success syncs the device time. Fragments post
 * ControlEvent objects on the default EventBus, and onMessageEvent writes their bytes to the mesh
 * command characteristic through the shared device field. EventBus registration happens in
 * onCreate and ends in onDestroy. Scanning and all links are dropped in onStop, but only once the
 * screen is finishing.
 */
package com.jallalor.brilliant.control;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.antheroiot.mesh.CommandFactory;
import com.antheroiot.mesh.MeshProtocol;
import com.antheroiot.utils.MeshBeacon;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.control.dim.DimFragment;
import com.jallalor.brilliant.control.music.MusicFragment;
import com.jallalor.brilliant.control.timer.TimerFragment;
import com.jallalor.brilliant.widget.MyProgressDialog;
import com.kongzue.dialog.v2.Notification;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlPanelActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.fragLayout)
    FrameLayout fragLayout;

    /**
     * Refreshed by showTab from tag lookups, so fragments restored after recreation are reused.
     */
    DimFragment dimFragment;
    MusicFragment musicFragment;
    TimerFragment timerFragment;
    /**
     * Taken from the "groupId" extra, with 0 as the default, and passed to each tab fragment.
     */
    int groupId;
    MyProgressDialog progressDialog;
    /**
     * Counts the extra scans made after a scan ends with no device; at most one is allowed.
     */
    int rescanCount = 0;
    /**
     * The chosen mesh device. It is cleared when a scan starts, set by the first qualifying
     * beacon, and used for every write.
     */
    BleDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_panel);
        ButterKnife.bind(this);
        // Registered before showTab creates the fragments that post ControlEvent; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        toolbar.setNavigationIcon(R.drawable.ic_back_black_24dp);
        toolbar.setTitle(getIntent().getStringExtra("groupName"));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((v) -> finish());

        groupId = getIntent().getIntExtra("groupId", 0);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Shows the dim tab first, because the listener above fires only on later selections.
        showTab(0);
        initProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume without a live link. Resetting rescanCount allows one retry scan
        // each time.
        if (device == null || !BleManager.getInstance().isConnected(device)) {
            rescanCount = 0;
            scanAndConnect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a finishing screen releases BLE. A screen that merely goes to the background keeps
        // its link and any running scan.
        if (isFinishing()) {
            if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                BleManager.getInstance().cancelScan();
            }
            // Drops every link held by BleManager, not just this screen's device.
            BleManager.getInstance().disconnectAllDevice();
        }
    }

    /**
     * Runs on the main thread for each posted ControlEvent. The bytes go to the mesh command
     * characteristic of device, and the write results are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ControlEvent event) {
        BleManager.getInstance().write(device, MeshProtocol.SERVICE_MESH.toString(), MeshProtocol.CHARA_COMMAND.toString(), event.cmd, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {

            }

            @Override
            public void onWriteFailure(BleException exception) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void start(Context context, int groupId, String groupName) {
        Intent intent = new Intent(context, ControlPanelActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        context.startActivity(intent);
    }


    /**
     * Adds all three fragments to one container on first use and afterwards only toggles which one
     * is visible, so switching tabs keeps each fragment's state. Looking them up by tag picks up
     * fragments the manager restored, which avoids adding duplicates. Any position other than 1 or
     * 2 falls to default and shows the dim tab.
     */
    void showTab(int pos) {
        FragmentManager fm = getSupportFragmentManager();
        dimFragment = (DimFragment) fm.findFragmentByTag("Dim");
        timerFragment = (TimerFragment) fm.findFragmentByTag("Timer");
        musicFragment = (MusicFragment) fm.findFragmentByTag("Music");

        if (dimFragment == null) {
            dimFragment = DimFragment.newInstance(groupId);
        }
        if (timerFragment == null) {
            timerFragment = TimerFragment.newInstance(groupId);
        }
        if (musicFragment == null) {
            musicFragment = MusicFragment.newInstance(groupId);
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (!dimFragment.isAdded()) {
            ft.add(R.id.fragLayout, dimFragment, "Dim");
        }
        if (!timerFragment.isAdded()) {
            ft.add(R.id.fragLayout, timerFragment, "Timer");
        }
        if (!musicFragment.isAdded()) {
            ft.add(R.id.fragLayout, musicFragment, "Music");
        }
        switch (pos) {
            default:
                ft.show(dimFragment);
                ft.hide(timerFragment);
                ft.hide(musicFragment);
                break;
            case 1:
                ft.show(timerFragment);
                ft.hide(dimFragment);
                ft.hide(musicFragment);
                break;
            case 2:
                ft.show(musicFragment);
                ft.hide(dimFragment);
                ft.hide(timerFragment);
                break;
        }
        ft.commit();
    }

    void scanAndConnect() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // device is still null only when no beacon qualified. This allows one extra scan
                // (rescanCount 0 → 1), then the screen closes.
                if (device == null) {
                    if (rescanCount < 1) {
                        rescanCount++;
                        scanAndConnect();
                    } else finish();
                }
            }

            @Override
            public void onScanStarted(boolean success) {
                // A new scan forgets the previous choice, so onScanning can pick again and
                // onScanFinished can tell whether anything qualified.
                device = null;
                if (!success) {
                    finish();
                } else {
                    if (progressDialog != null) {
                        progressDialog.setMsg("discovering device...");
                        progressDialog.show(getFragmentManager(), "");
                    }
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // MeshBeacon parses the advertisement to decide whether the device is part of a
                // mesh.
                MeshBeacon beacon = new MeshBeacon();
                beacon.load(bleDevice.getMac(), bleDevice.getName(), bleDevice.getRssi(), bleDevice.getScanRecord());
                // The signal must be stronger than -75 dBm: -70 passes and -80 is skipped.
                if (beacon.isMeshDevice() && beacon.rssi > -75) {
                    // Only the first qualifying device is connected; later hits in the same scan
                    // are ignored.
                    if (device == null) {
                        device = bleDevice;
                        Log.e("onScanning: ", beacon.mac);
                        connect(device);
                    }
                }
            }
        });
    }

    /**
     * On success this syncs the time and closes the dialog. A failed connection, or a drop the app
     * did not request, shows a notice, detaches the callback and closes the screen.
     */
    private void connect(BleDevice bleDevice) {
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                progressDialog.setMsg(getString(R.string.logging));
            }


            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Notification.show(ControlPanelActivity.this, 0, getString(R.string.login_failed), 3);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                BleManager.getInstance().removeConnectGattCallback(device);
                finish();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                syncDeviceTime();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Notification.show(ControlPanelActivity.this, 0, getString(R.string.login_success), 1);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Here device is the callback parameter, which hides the field. The GATT handle is
                // closed on every disconnect.
                gatt.disconnect();
                gatt.close();
                if (!isActiveDisConnected) {
                    Notification.show(ControlPanelActivity.this, 0, getString(R.string.disconnected), 3);
                    BleManager.getInstance().removeConnectGattCallback(device);
                    finish();
                }
            }
        });
    }

    /**
     * 同步设备时间
     */
    void syncDeviceTime() {
        // Runs from onConnectSuccess and pauses the calling thread for 200 ms before the time
        // command is built and written.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // CommandFactory builds the command and getData(false) turns it into bytes; the write
        // results are ignored.
        byte[] cmd = CommandFactory.updateDeviceTime(65535).getData(false);
        BleManager.getInstance().write(device, MeshProtocol.SERVICE_MESH.toString(), MeshProtocol.CHARA_COMMAND.toString(), cmd, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {

            }

            @Override
            public void onWriteFailure(BleException exception) {

            }
        });
    }


    /**
     * Created once in onCreate. The scan and connect callbacks reuse it to show progress text.
     */
    void initProgressDialog() {
        progressDialog = new MyProgressDialog();
    }

}

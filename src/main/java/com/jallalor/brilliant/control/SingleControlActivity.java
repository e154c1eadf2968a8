/*
 * Hosts the control screen for one BLE device passed in the intent under "device". A tab bar
 * switches between three fragments kept in one container. Every ControlEvent posted on the
 * EventBus is written as raw bytes to that device's mesh command characteristic. onResume connects
 * when no link exists and shows a progress dialog meanwhile; success sends a device time update,
 * while a failed connect or a disconnect the app did not request closes the screen. onDestroy
 * drops every BLE connection and unregisters from the bus, and start() builds the intent that
 * onCreate reads.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.antheroiot.mesh.CommandFactory;
import com.antheroiot.mesh.MeshProtocol;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.control.device_timer.DeviceTimerFragment;
import com.jallalor.brilliant.control.dim.DimFragment;
import com.jallalor.brilliant.control.music.MusicFragment;
import com.jallalor.brilliant.device.MeshDevice;
import com.jallalor.brilliant.device.MeshDevice_Table;
import com.jallalor.brilliant.widget.MyProgressDialog;
import com.kongzue.dialog.v2.Notification;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.telink.util.ArraysUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingleControlActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    /**
     * The target of every write and read here. onCreate calls getMac() on it right away, so the
     * intent must carry it under "device", as start() does.
     */
    BleDevice device;

    /**
     * Shown while a connection is being set up and dismissed from both the success and the failure
     * callbacks.
     */
    MyProgressDialog progressDialog;

    /**
     * These three fields are reassigned on every showTab call, from the FragmentManager or as new
     * instances.
     */
    DimFragment dimFragment;
    DeviceTimerFragment timerFragment;
    MusicFragment musicFragment;

    void initProgressDialog() {
        progressDialog = new MyProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_panel);
        ButterKnife.bind(this);

        // Registered here and unregistered in onDestroy, so ControlEvents reach the device for the
        // whole life of the activity.
        EventBus.getDefault().register(this);
        toolbar.setNavigationIcon(R.drawable.ic_back_black_24dp);
        initProgressDialog();
        device = getIntent().getParcelableExtra("device");
        // The title comes from the stored nick of the row whose MAC matches the device. With no
        // such row the toolbar keeps its layout title. The title is set before setSupportActionBar
        // takes over the toolbar.
        MeshDevice meshDevice = SQLite.select().from(MeshDevice.class).where(MeshDevice_Table.mac.eq(device.getMac())).querySingle();
        if (meshDevice != null) {
            toolbar.setTitle(meshDevice.nick);
        }
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });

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

        // The listener fires only when the selection changes, so the first tab has to be shown
        // explicitly.
        showTab(0);
    }

    /**
     * Delivered on the main thread. The event's bytes go unchanged to the command characteristic,
     * and write failures are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ControlEvent event) {
        BleManager.getInstance().write(
                device,
                MeshProtocol.SERVICE_MESH.toString(),
                MeshProtocol.CHARA_COMMAND.toString(),
                event.cmd,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {

                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This closes every BLE link the manager holds, not just this device's.
        BleManager.getInstance().disconnectAllDevice();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fragments are looked up by tag first, so the instances a recreated FragmentManager restores
     * are reused instead of being added again. Position 1 shows the timer and 2 shows music; any
     * other value, for example 0 or 5, shows the dim fragment. The two fragments that are not
     * chosen are always hidden.
     */
    void showTab(int i) {
        FragmentManager manager = getSupportFragmentManager();
        dimFragment = (DimFragment) manager.findFragmentByTag("Dim");
        timerFragment = (DeviceTimerFragment) manager.findFragmentByTag("Timer");
        musicFragment = (MusicFragment) manager.findFragmentByTag("Music");

        if (dimFragment == null) {
            dimFragment = DimFragment.newInstance(0);
        }
        if (timerFragment == null) {
            timerFragment = DeviceTimerFragment.newInstance(device);
        }
        if (musicFragment == null) {
            musicFragment = MusicFragment.newInstance(0);
        }

        // All three fragments share R.id.fragLayout. The isAdded checks make each fragment join it
        // only once, so later calls only toggle visibility in this same transaction.
        FragmentTransaction transaction = manager.beginTransaction();
        if (!dimFragment.isAdded()) {
            transaction.add(R.id.fragLayout, dimFragment, "Dim");
        }
        if (!timerFragment.isAdded()) {
            transaction.add(R.id.fragLayout, timerFragment, "Timer");
        }
        if (!musicFragment.isAdded()) {
            transaction.add(R.id.fragLayout, musicFragment, "Music");
        }

        switch (i) {
            default:
                transaction.show(dimFragment);
                transaction.hide(timerFragment);
                transaction.hide(musicFragment);
                break;
            case 1:
                transaction.show(timerFragment);
                transaction.hide(dimFragment);
                transaction.hide(musicFragment);
                break;
            case 2:
                transaction.show(musicFragment);
                transaction.hide(dimFragment);
                transaction.hide(timerFragment);
                break;
        }
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the activity reuses an existing link. Only a missing link triggers a new
        // connect and its dialog.
        if (!BleManager.getInstance().isConnected(device))
            BleManager.getInstance().connect(device, new BleGattCallback() {
                @Override
                public void onStartConnect() {
                    progressDialog.setMsg(getString(R.string.logging));
                    progressDialog.show(getFragmentManager(), "");
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Notification.show(SingleControlActivity.this, 0, getString(R.string.login_failed), 3);
                    // The callback is detached before finish(), so nothing else on this connection
                    // reaches the closing activity.
                    BleManager.getInstance().removeConnectGattCallback(device);

                    finish();
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    // syncDeviceTime() sleeps 200 ms before writing, so the dialog stays up at
                    // least that long after the link is made.
                    syncDeviceTime();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Notification.show(SingleControlActivity.this, 0, getString(R.string.login_success), 1);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    Notification.show(SingleControlActivity.this, 0, getString(R.string.disconnected), 3);
                    // The GATT is disconnected and closed on every disconnect, whoever started it.
                    gatt.disconnect();
                    gatt.close();
                    // Only a disconnect the app did not request closes the screen. When
                    // isActiveDisConnected is true, the activity stays open.
                    if (!isActiveDisConnected) {
                        BleManager.getInstance().removeConnectGattCallback(bleDevice);
                        finish();
                    }
                }
            });
    }

    /**
     * The device goes in under "device", the key onCreate reads back.
     */
    public static void start(Context context, BleDevice bleDevice) {
        Intent intent = new Intent(context, SingleControlActivity.class);
        intent.putExtra("device", bleDevice);
        context.startActivity(intent);
    }


    /**
     * The 200 ms pause blocks whichever thread calls this before the time update command is
     * written. Write results are ignored.
     */
    void syncDeviceTime() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] data = CommandFactory.updateDeviceTime(0).getData(false);
        BleManager.getInstance().write(
                device
                , MeshProtocol.SERVICE_MESH.toString()
                , MeshProtocol.CHARA_COMMAND.toString()
                , data
                , new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                    }
                }
        );
    }

    /**
     * Writes a one-byte packet and, once the write succeeds, reads the command characteristic back
     * through readCommand().
     */
    void writePacketThenRead() {
        byte[] data = CommandFactory.packetData(0, new byte[]{(byte) 0x42}).getData(false);
        BleManager.getInstance().write(
                device
                , MeshProtocol.SERVICE_MESH.toString()
                , MeshProtocol.CHARA_COMMAND.toString()
                , data
                , new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // This sleep runs on the thread that delivers the write callback. It
                        // delays the read-back by 200 ms after the write is reported.
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        readCommand();
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                    }
                }
        );
    }

    /**
     * On success the returned bytes are logged as comma-separated hex. A failed read is ignored.
     */
    void readCommand() {
        BleManager.getInstance().read(
                device
                , MeshProtocol.SERVICE_MESH.toString()
                , MeshProtocol.CHARA_COMMAND.toString()
                , new BleReadCallback() {
                    @Override
                    public void onReadSuccess(byte[] data) {
                        Log.e("onReadSuccess: ", ArraysUtils.bytesToHexString(data, ","));
                    }

                    @Override
                    public void onReadFailure(BleException exception) {
                    }
                }
        );
    }
}

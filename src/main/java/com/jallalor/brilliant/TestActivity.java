/*
 * Test screen that connects by MAC address to one BLE device, subscribes to notifications on a
 * receive characteristic and writes a single byte to a write characteristic. start puts the
 * address into the Intent, and onCreate reads it and connects at once. notification() runs only
 * after onConnectSuccess has stored device. write() needs that same device and is called from the
 * button or from the notify-success dialog. onDestroy detaches the connect callback and
 * disconnects that device.
 */
package com.jallalor.brilliant;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.kongzue.dialog.v2.MessageDialog;
import com.kongzue.dialog.v2.Notification;
import com.kongzue.dialog.v2.WaitDialog;

public class TestActivity extends AppCompatActivity {

    /**
     * Filled in by ButterKnife.bind in onCreate and null until then.
     */
    @BindView(R.id.button)
    Button button;
    /**
     * The MAC address from the "mac" extra written by start.
     */
    String mac;
    /**
     * Set only in onConnectSuccess. Both notification() and write() pass it to BleManager, so they
     * depend on a completed connection.
     */
    BleDevice device;
    /**
     * UUID strings of the GATT service and characteristics used by notification() and write().
     */
    public static String SAMPLE128_SERVICE = "00001C00-D102-11E1-9B23-000EFB0000A9";
    public static String SAMPLE128_CHARACTERISTIC_WRITE = "00001C01-D102-11E1-9B23-000EFB0000A9";
    public static String SAMPLE128_CHARACTERISTIC_RECIVE = "00001C0F-D102-11E1-9B23-000EFB0000A9";
    public static String SAMPLE128_DESCRIPTOR_NOTIFY = "00002902-0000-1000-8000-00805f9b34fb";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);
        mac = getIntent().getStringExtra("mac");
        // Connects on creation. The callbacks below drive the wait dialog and the rest of the
        // setup.
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                WaitDialog.show(TestActivity.this, "logging");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                WaitDialog.dismiss();
                Notification.show(TestActivity.this, 0, "login failed", 3);
                finish();
            }


            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                device = bleDevice;
                WaitDialog.dismiss();
                // Subscribes only after device is stored, because notification() reads that field.
                notification();
                Notification.show(TestActivity.this, 0, "login success", 1);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // The GATT handle is disconnected and closed whatever the cause. The screen closes
                // only when the link dropped without an explicit disconnect call.
                gatt.disconnect();
                gatt.close();
                if (!isActiveDisConnected) {
                    finish();
                }
            }
        });
        button.setOnClickListener((v)->{
            write();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen drops its link. The callback is removed first, so the link no longer
        // holds this activity.
        BleManager.getInstance().removeConnectGattCallback(device);
        BleManager.getInstance().disconnect(device);
    }

    /**
     * Enables notifications on the receive characteristic. On success a dialog appears, and
     * pressing OK sends one write. Each incoming value only shows a short toast; its bytes are not
     * read.
     */
    public void notification() {
        BleManager.getInstance().notify(
                device,
                SAMPLE128_SERVICE,
                SAMPLE128_CHARACTERISTIC_RECIVE,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        MessageDialog.show(TestActivity.this, "123", "onNotifySuccess", "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                write();
                            }
                        });
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        MessageDialog.show(TestActivity.this, "123", "onNotifyFailure");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Toast.makeText(TestActivity.this,"111",Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Sends the one-byte payload with the split flag off. With a single byte, the 20-byte split
     * size set in App would not come into play anyway.
     */
    public void write() {
        BleManager.getInstance().write(
                device,
                SAMPLE128_SERVICE.toLowerCase(),
                SAMPLE128_CHARACTERISTIC_WRITE.toLowerCase(),
                new byte[]{(byte) 0x88},
                false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        // Results go only to the log under the tag "write"; the user sees nothing.
                        Log.e("write", "onWriteSuccess() called with: current = [" + current + "], total = [" + total + "], justWrite = [" + justWrite + "]");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e("write", "onWriteFailure() called with: exception = [" + exception + "]");
                    }
                });
    }

    /**
     * Launch helper that carries the MAC string in the "mac" extra that onCreate reads back.
     */
    public static void start(Context context, String mac) {
        Intent intent = new Intent(context, TestActivity.class);
        intent.putExtra("mac", mac);
        context.startActivity(intent);
    }
}

/*
 * Updates a Bluetooth LE device's firmware, with the device passed in the starting intent.
 * onResume connects through BleManager, or reads the firmware version if already connected, and a
 * successful connect enables the update button and reads the version as well. An update loads a
 * firmware asset into memory, has CommandFactory split it into packets in taskList, and writes
 * them one at a time, with each write's success callback starting the next write. pktSize holds
 * the starting packet count so progress can be shown as the fraction sent.
 */
package com.jallalor.brilliant.ota;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.antheroiot.mesh.CommandFactory;
import com.antheroiot.mesh.MeshProtocol;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.widget.MyProgressDialog;
import com.jallalor.brilliant.widget.TextProgressView;
import com.kongzue.dialog.v2.Notification;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OtaActivity extends AppCompatActivity {
    /**
     * Set from the "device" extra in onCreate and used by the connect, read, write and disconnect
     * calls.
     */
    BleDevice device;
    /**
     * Holds the packets still to send; startUpgrade removes from the front, so its size shrinks as
     * the update runs.
     */
    List<byte[]> taskList = new ArrayList<>();
    /**
     * Packet count at the start of an update, used as the progress denominator.
     */
    int pktSize;
    String fwName = "Spectrum_v5.6.2(g161112).bin";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.fwVersionTx)
    TextView fwVersionTx;
    @BindView(R.id.checkFwBtn)
    Button checkFwBtn;
    @BindView(R.id.text_progress_view)
    TextProgressView textProgressView;
    @BindView(R.id.updateBtn)
    Button updateBtn;
    MyProgressDialog progressDialog;

    /**
     * Connection callback passed to connect in onResume; a failed connect or a disconnect the app
     * did not request closes the activity.
     */
    BleGattCallback callback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            progressDialog = new MyProgressDialog();
            progressDialog.setMsg("Connecting...");
            progressDialog.show(getFragmentManager(), "");
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            BleManager.getInstance().removeConnectGattCallback(device);
            finish();
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Updating is possible only after a connect, since onCreate disables the button.
            updateBtn.setEnabled(true);
            readFirmwareVersion();
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            Notification.show(OtaActivity.this, 0, getString(R.string.disconnected), 3);
            gatt.disconnect();
            gatt.close();
            // A disconnect the app asked for, such as the one in onStop while finishing, leaves
            // the activity alone; any other disconnect closes it.
            if (!isActiveDisConnected) {
                BleManager.getInstance().removeConnectGattCallback(bleDevice);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        updateBtn.setEnabled(false);
        device = getIntent().getParcelableExtra("device");

    }

    @OnClick({R.id.checkFwBtn, R.id.updateBtn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.checkFwBtn:

                readFirmwareVersion();

                break;
            case R.id.updateBtn:
                // The update starts only while connected, so otherwise the tap does nothing, and
                // exceptions from preUpgrade are only printed.
                if (BleManager.getInstance().isConnected(device)) {
                    try {
                        preUpgrade();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    public static void start(Context context, BleDevice device) {
        Intent intent = new Intent(context, OtaActivity.class);
        intent.putExtra("device", device);
        context.startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only when the activity is finishing, so a screen that is merely hidden keeps
        // its link.
        if (isFinishing()) {
            progressDialog = null;
            BleManager.getInstance().disconnect(device);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, so a link lost while hidden is rebuilt here.
        if (!BleManager.getInstance().isConnected(device)) {
            BleManager.getInstance().connect(device, callback);

        } else {
            readFirmwareVersion();
        }
    }

    /**
     * 读取固件版本
     */
    void readFirmwareVersion() {
        fwVersionTx.setText("Reading firmware version...");

        // Reads the info service's version characteristic, and the returned bytes are shown as
        // text in the platform default charset.
        BleManager.getInstance().read(device,
                MeshProtocol.SERVICE_INFO.toString(),
                MeshProtocol.CHARA_FIRMWARE_VERSION.toString(), new BleReadCallback() {
                    @Override
                    public void onReadSuccess(final byte[] data) {
                        fwVersionTx.setText(new String(data));
                    }

                    @Override
                    public void onReadFailure(final BleException exception) {
                        fwVersionTx.setText("Failed to get the version，please try again！");
                    }
                });

    }

    private void preUpgrade() throws IOException {

        InputStream is = getAssetsInputStream(fwName);

        // Nothing happens if the asset could not be opened, because getAssetsInputStream then
        // returns null.
        if (is != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();


            byte[] buffer = new byte[1024];
            int length;
            // Copies the asset in chunks of up to 1024 bytes until read returns -1; a 2500-byte
            // file takes 1024, 1024, then 452.
            while ((length = is.read(buffer, 0, buffer.length)) > 0) {
                stream.write(buffer, 0, length);
            }
            byte[] pkt = stream.toByteArray();
            is.read(pkt);
            is.close();

            // The new packet list replaces taskList and its size becomes the total, so progress
            // starts at 0.
            taskList = CommandFactory.pktFirmware(pkt);
            pktSize = taskList.size();
            startUpgrade();
        }

    }

    private void startUpgrade() {
        // Ends the send chain, because after the last packet the success callback calls back here
        // with an empty list.
        if (taskList == null || taskList.size() == 0) {
            return;
        }
        if (pktSize <= 0) {
            return;
        }
        // Fraction sent. With 100 packets, 100 left gives 0.0 and 25 left gives 0.75.
        final float progress = (float) (pktSize - taskList.size()) / pktSize;
        textProgressView.setProgress(progress);
        BleManager.getInstance().write(device,
                MeshProtocol.SERVICE_MESH.toString(),
                MeshProtocol.CHARA_OTA.toString(),
                taskList.remove(0), new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.i("startUpgrade", "progress: " + taskList.size());
                        // The button stays disabled while packets go out, which blocks a second
                        // update.
                        if (updateBtn.isEnabled()) {
                            updateBtn.setEnabled(false);
                        }
                        // An empty list after a success means the last packet went out, so the
                        // button is re-enabled, progress reset and the success dialog shown.
                        if (taskList.size() == 0) {
                            if (!updateBtn.isEnabled()){
                                updateBtn.setEnabled(true);
                                textProgressView.setProgress(0);
                                taskList.clear();
                            }
                            showSuccessDialog();
                        }
                        startUpgrade();
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // A failed write ends the update: the remaining packets are dropped and
                        // the button is enabled for a retry.
                        if (!updateBtn.isEnabled()){
                            updateBtn.setEnabled(true);
                            textProgressView.setProgress(0);
                            taskList.clear();
                        }
                    }
                });
    }

    void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Update success!");
        builder.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }


    /**
     * Returns null instead of throwing when the asset cannot be opened, so callers must check.
     */
    InputStream getAssetsInputStream(String name) {
        try {
            return getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * A single dialog either creates a scene or renames one, depending on whether a GroupDB row
 * already exists for the groupId argument. In create mode it scans for mesh beacons, feeds them to
 * AddSceneAdapter and keeps the strongest-signal device. On OK it stops the scan, connects to that
 * device, writes group commands for each checked device through it, inserts the row, posts a
 * SceneChangedEvent and closes. In rename mode it hides the list, updates the name and posts the
 * same event. The scan is cancelled on detach, and all connections are dropped when the view is
 * destroyed.
 */
package com.jallalor.brilliant.group;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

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
import com.kongzue.dialog.v2.Notification;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class AddSceneDialog extends DialogFragment {


    /**
     * The group id travels in the arguments bundle, so onCreate can read it again whenever the
     * fragment is rebuilt.
     */
    public static AddSceneDialog newInstance(int groupId) {
        AddSceneDialog addSceneDialog = new AddSceneDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("groupId", groupId);
        addSceneDialog.setArguments(bundle);
        return addSceneDialog;
    }

    EditText sceneNameEt;
    RecyclerView deviceListView;
    AddSceneAdapter adapter;
    /**
     * Null means create mode, because no stored row exists for groupId.
     */
    GroupDB group;//已存在时为修改模式

    /**
     * Any real RSSI above this floor replaces it. Example: hits at -80, -60 and -70 leave bestRssi
     * at -60 and bestDevice set to the second device.
     */
    int bestRssi = -127;
    BleDevice bestDevice;

    int groupId;

    /**
     * Set in onCreateDialog. It chooses the OK-button path and is copied into the posted event.
     */
    boolean isAdd;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored row is looked up here, before onCreateDialog reads group to pick the mode.
        if (getArguments() != null) {
            groupId = getArguments().getInt("groupId");
            group = SQLite.select().from(GroupDB.class)
                    .where(GroupDB_Table.groupId.eq(groupId))
                    .querySingle();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The root is null because the AlertDialog supplies the parent view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_add_scene_dialog,null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        dialog.setView(view);
        sceneNameEt = view.findViewById(R.id.sceneNameEt);
        deviceListView = view.findViewById(R.id.deviceListView);

        deviceListView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new AddSceneAdapter();
        deviceListView.setAdapter(adapter);


        // Rename mode needs no device selection, so the list is hidden and no scan starts.
        if (group != null) {//修改模式
            sceneNameEt.setText(group.sceneName);
            isAdd = false;
            deviceListView.setVisibility(View.GONE);
        } else {
            isAdd = true;
            deviceListView.setVisibility(View.VISIBLE);

            //扫描蓝牙设备，发现的设备经过滤后加入列表

            scan();

        }

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            String sceneName = sceneNameEt.getText().toString();
            // An empty name is rejected in both modes before the database is touched.
            if (TextUtils.isEmpty(sceneName)) {
                Notification.show(v.getContext(), 0, "Scene name can't be empty!", 3);
                return;
            }
            ModelAdapter<GroupDB> groupDBAdapter = FlowManager.getModelAdapter(GroupDB.class);
            if (isAdd) {
                // Creating a scene requires at least one checked device.
                if (adapter.getCheckItemArray().size() <= 0) {
                    Notification.show(v.getContext(), 0, "You must choose a device!", 3);
                    return;
                }
                // Saving waits until the connection succeeds, and the dialog stays open in the
                // meantime.
                connect(sceneName, groupDBAdapter);
            } else {
                // Only the name changes; the groupId primary key stays the same, so the update
                // hits the same row.
                group.sceneName = sceneName;
                groupDBAdapter.update(group);
                SceneChangedEvent event = new SceneChangedEvent();
                event.isAdd = isAdd;
                event.group = group;
                EventBus.getDefault().post(event);
                dismiss();
            }

        });
        return dialog.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops scan hits from reaching the adapter after the fragment is detached.
        stopScan();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the connection opened in connect().
        BleManager.getInstance().disconnectAllDevice();
    }

    void scan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Each scan hit is parsed, and only beacons recognised as mesh devices are used.
                MeshBeacon mb = new MeshBeacon();
                mb.load(bleDevice.getMac(), bleDevice.getName(), bleDevice.getRssi(), bleDevice.getScanRecord());
                if (mb.isMeshDevice()) {
                    //最强信号
                    if (mb.rssi > bestRssi) {
                        bestRssi = mb.rssi;
                        bestDevice = bleDevice;
                    }
                    // Every mesh hit is passed on, including repeats; the adapter collapses them
                    // by mac.
                    adapter.addItem(mb);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

            }
        });
    }

    void stopScan() {
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * Called from onConnectSuccess. It first writes setGroupId with add false and address 0xffff,
     * then one add write per checked mac, each followed by the 100 ms pause in setGroupId. Only
     * after all writes does it insert the row, post the event and dismiss. If anything throws
     * partway, the exception is printed and nothing is inserted.
     */
    void startConfigure(String sceneName, ModelAdapter<GroupDB> groupDBAdapter) {
        try {
            setGroupId(false, 0xffff);

            for (String mac : adapter.getCheckItemArray()) {
                MeshBeacon mb = adapter.getFilterMap().get(mac);
                // Uses the mesh address from the most recent beacon seen for this mac.
                setGroupId(true, mb.meshAddress);
            }
            // The new row takes the groupId argument and replaces the null group field.
            this.group = new GroupDB(groupId);
            this.group.sceneName = sceneName;
            groupDBAdapter.insert(group);

            SceneChangedEvent event = new SceneChangedEvent();
            event.isAdd = isAdd;
            event.group = group;
            EventBus.getDefault().post(event);
            dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void connect(String sceneName, ModelAdapter<GroupDB> groupDBAdapter) {
        // The scan is stopped first, so bestDevice no longer changes and the list stops growing
        // during configuration.
        stopScan();


        BleManager.getInstance().connect(bestDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {

            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Configuration runs only on a successful connection; the start and fail callbacks
                // do nothing.
                startConfigure(sceneName, groupDBAdapter);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Closing the GATT on disconnect releases that connection's resources.
                gatt.disconnect();
                gatt.close();
            }
        });


    }

    /**
     * Builds a command for the target address, the add/remove flag and this dialog's groupId, then
     * writes it to the mesh command characteristic of bestDevice; the write callbacks ignore the
     * result. The sleep blocks the calling thread, so back-to-back calls are at least 100 ms
     * apart. An interrupt propagates to the catch block in startConfigure.
     */
    private void setGroupId(boolean add, int address) throws InterruptedException {
        byte[] data = CommandFactory.setGroupId(address, add, groupId).getData(false);
        BleManager.getInstance().write(
                bestDevice,
                MeshProtocol.SERVICE_MESH.toString(),
                MeshProtocol.CHARA_COMMAND.toString(),
                data,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {

                    }
                });
        Thread.sleep(100);
    }

}

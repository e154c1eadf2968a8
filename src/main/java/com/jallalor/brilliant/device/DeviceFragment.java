/*
 * Shows a three-column grid of nearby mesh devices found by a BLE scan, which starts from the
 * floating button or a pull-to-refresh. preScan checks location permission, Bluetooth and GPS and
 * prompts for each one that is missing; it scans only when all three pass. When a scan starts, the
 * list is cleared; after that, each mesh device is added once per MAC if its signal is strong
 * enough. Tapping a device icon opens control, tapping its name opens a rename dialog, and a long
 * press on the icon opens OTA. While the view exists the fragment is registered with EventBus, so
 * a NickUpdatedEvent updates the adapter's nickname map and redraws one cell.
 */
package com.jallalor.brilliant.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.antheroiot.utils.MeshBeacon;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.control.SingleControlActivity;
import com.jallalor.brilliant.ota.OtaActivity;
import com.kongzue.dialog.v2.SelectDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Unbinder unbinder;
    @BindView(R.id.deviceListView)
    RecyclerView deviceListView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.scanFab)
    FloatingActionButton scanFab;
    DeviceAdapter deviceAdapter;
    /**
     * MACs already listed during the current scan. It is cleared together with the adapter data in
     * onScanStarted, so each device appears at most once per scan.
     */
    List<String> macFilterList = new ArrayList<>();

    /**
     * requestLocationPermission asks for all of these together. isPermissionReady checks only
     * coarse location, so that one permission alone decides whether the request is made.
     */
    String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflaterView = inflater.inflate(R.layout.fragment_device, container, false);
        // The unbinder lets onDestroyView null the bound views. After that, scanFab and
        // refreshLayout are null, which is why the scan helpers check them.
        unbinder = ButterKnife.bind(this, inflaterView);
        // Paired with the unregister in onDestroyView, so events reach onMessageEvent only while
        // the view and its adapter exist.
        EventBus.getDefault().register(this);
        return inflaterView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts empty. Rows are added only by onScanning.
        deviceAdapter = new DeviceAdapter(R.layout.item_device, new ArrayList<>());
        deviceListView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        deviceListView.setAdapter(deviceAdapter);
        refreshLayout.setOnRefreshListener(this);

        // convert wires child clicks only for the icon and the name, so this switch handles those
        // two views. The beacon is parsed from the advertisement to get the MAC for the rename
        // dialog. The position is passed along as well, so the event the dialog posts can redraw
        // just this cell.
        deviceAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            BleDevice bleDevice = deviceAdapter.getItem(position);
            MeshBeacon meshBeacon = new MeshBeacon();
            meshBeacon.load(
                    bleDevice.getMac(),
                    bleDevice.getName(),
                    bleDevice.getRssi(),
                    bleDevice.getScanRecord());
            switch (view1.getId()) {
                case R.id.deviceIcon:
                    SingleControlActivity.start(view1.getContext(), bleDevice);
                    break;
                case R.id.deviceNameTx:
                    EditDeviceNickDialog editDeviceNickDialog =
                            EditDeviceNickDialog.newInstance(meshBeacon.mac, position);
                    editDeviceNickDialog.show(getChildFragmentManager(), "");
                    break;
            }
        });

        // Returning true consumes a long press on the icon. Any other view reports it as not
        // handled.
        deviceAdapter.setOnItemChildLongClickListener((adapter, view1, position) -> {
            if (R.id.deviceIcon == view1.getId()) {
                BleDevice bleDevice = deviceAdapter.getItem(position);
                OtaActivity.start(view1.getContext(), bleDevice);
                return true;
            }
            return false;
        });
    }

    /**
     * Runs on the main thread so the adapter can be touched. Storing the saved device under its
     * MAC makes convert show the new nick, and only the cell at the posted position is rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NickUpdatedEvent event) {
        deviceAdapter.meshDeviceMap.put(event.device.mac, event.device);
        deviceAdapter.notifyItemChanged(event.position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.scanFab)
    public void onViewClicked() {
        preScan();
    }

    @Override
    public void onRefresh() {
        preScan();
    }

    /**
     * Every failed check raises its own prompt. For example, with Bluetooth and location both off,
     * one call shows two dialogs, and it may also start the permission request. The context is
     * read once and captured by the dialog callbacks.
     */
    void preScan() {
        Context context = getContext();
        boolean isReady = true;
        if (!isPermissionReady(context)) {
            isReady = false;
            requestLocationPermission();
        }
        if (!isBluetoothReady()) {
            isReady = false;
            SelectDialog.show(context, getString(R.string.Warning),
                    getString(R.string.you_must_open_bluetooth),
                    getString(R.string.go_setting), (dialog, which) -> {
                        goBluetoothSetting(context, 101);
                    },
                    getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });
        }
        if (!isLocationReady(context)) {
            isReady = false;
            SelectDialog.show(context, getString(R.string.Warning),
                    getString(R.string.you_must_open_location),
                    getString(R.string.go_setting), (dialog, which) -> {
                        goLocationSetting(context, 102);
                    },
                    getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });
        }

        if (isReady) {
            scan();
        } else {
            // A pull-to-refresh spins on its own; nothing else clears it when no scan starts.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A scan still running when the fragment stops is cancelled. A new scan has to go through
        // preScan again.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }

    private void scan() {
        // A second press while scanning works as stop: the scan is cancelled and no new one
        // starts. This matches the stop icon that startScanAnim sets.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
            return;
        }

        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean b) {
                macFilterList.clear();
                deviceAdapter.getData().clear();
                deviceAdapter.notifyDataSetChanged();
                // b is false when the scan could not start. In that case the list is still
                // emptied, no stop icon is shown and a pull's spinner is cleared.
                if (b) {
                    // A scan started from the button also shows the spinner. During a pull the
                    // spinner is already showing.
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                    }
                    startScanAnim();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> list) {
                // Restores the refresh icon and hides the spinner. refreshLayout is null if unbind
                // ran before the scan ended.
                stopScanAnim();
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onScanning(BleDevice device) {
                MeshBeacon meshBeacon = new MeshBeacon();
                meshBeacon.load(device.getMac(), device.getName(),
                        device.getRssi(), device.getScanRecord());
                // Devices that MeshBeacon does not report as mesh devices are dropped before any
                // other check.
                if (!meshBeacon.isMeshDevice()) {
                    return;
                }

                if (macFilterList.contains(meshBeacon.mac)) {
                    return;
                }

                // Only devices stronger than -70 dBm are listed: -65 passes, while -70 and -80 are
                // dropped. A weak device is not added to macFilterList, so a stronger packet later
                // in the same scan can still add it.
                if (meshBeacon.rssi > -70) {
                    macFilterList.add(meshBeacon.mac);
                    deviceAdapter.addData(device);
                }
            }
        });
    }

    private void startScanAnim() {
        if (scanFab != null) {
            scanFab.setImageResource(R.drawable.ic_stop_white_24dp);
        }
    }

    private void stopScanAnim() {
        if (scanFab != null) {
            scanFab.setImageResource(R.drawable.ic_refresh_black_24dp);
        }
    }

    /**
     * Only coarse location is checked. If it is not granted, preScan requests the whole
     * permissions array.
     */
    boolean isPermissionReady(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    boolean isBluetoothReady() {
        return BleManager.getInstance().isBlueEnable();
    }

    /**
     * Only the GPS provider counts. A null LocationManager counts as not ready.
     */
    boolean isLocationReady(Context context) {
        boolean isReady = false;
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isReady = true;
        }
        return isReady;
    }

    /**
     * Starts the system location settings from the fragment, so any result comes back to this
     * fragment under requestCode.
     */
    public void goLocationSetting(Context context, int requestCode) {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, requestCode);
    }

    public void goBluetoothSetting(Context context, int requestCode) {
        Intent blueSettingsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivityForResult(blueSettingsIntent, requestCode);
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {

        // The rationale resumes at once without showing anything, and a grant starts no scan, so
        // scanning waits for the next preScan call. If a permission is denied permanently, the
        // library's default dialog sends the user to the app settings.
        AndPermission.with(this)
                .permission(permissions)
                .requestCode(100)
                .rationale((requestCode, rationale) -> rationale.resume())
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(DeviceFragment.this, deniedPermissions)) {
                            // 用默认的提示语。
                            // 101权限开启设置的requestCode不能和申请的重复
                            AndPermission.defaultSettingDialog(DeviceFragment.this, 101)
                                    .show();
                        }
                    }
                })
                .start();
    }
}

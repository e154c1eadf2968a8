/*
 * Shows the stored scenes ordered by groupId, opens ControlPanelActivity when a row is tapped, and
 * offers edit and delete on each row. Adding a scene goes through preAddScene, which caps the list
 * at 8, checks location permission, Bluetooth and GPS, and opens AddSceneDialog with the first
 * free group id only when all checks pass. The dialog reports back through a SceneChangedEvent,
 * received on the main thread between the register in onCreateView and the unregister in
 * onDestroyView. New scenes are appended, and renamed scenes are updated in place.
 */
package com.jallalor.brilliant.group;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.clj.fastble.BleManager;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.control.ControlPanelActivity;
import com.kongzue.dialog.v2.SelectDialog;
import com.kongzue.dialog.v2.TipDialog;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupFragment extends Fragment {


    Unbinder unbinder;
    @BindView(R.id.sceneListView)
    RecyclerView sceneListView;

    GroupAdapter groupAdapter;

    /**
     * Loaded in onCreateView, before onViewCreated builds the adapter over this list.
     */
    List<GroupDB> groups = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);

        groups = SQLite.select().from(GroupDB.class)
                .orderBy(GroupDB_Table.groupId, true)
                .queryList();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sceneListView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        groupAdapter = new GroupAdapter(R.layout.item_scene, groups);
        sceneListView.setAdapter(groupAdapter);
        groupAdapter.setOnItemClickListener((adapter, view1, position) -> {
            GroupDB group = groupAdapter.getItem(position);
            ControlPanelActivity.start(view1.getContext(), group.groupId, group.sceneName);
        });
        groupAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            GroupDB group = groupAdapter.getItem(position);
            switch (view1.getId()) {
                case R.id.editSceneBtn:
                    // Passing an existing id opens the dialog in rename mode, because a row is
                    // found for it.
                    if (group != null) {
                        AddSceneDialog.newInstance(group.groupId)
                                .show(Objects.requireNonNull(getFragmentManager()), "");
                    }
                    break;
                case R.id.deleteBtn:
                    // The item is read again by position when the user confirms; the database row
                    // is deleted first, then the list row is removed.
                    SelectDialog.show(view1.getContext(), getString(R.string.Warning), "Do you want to remove this Scene", (dialog, which) -> {
                        GroupDB groupDB = groupAdapter.getItem(position);
                        if (groupDB != null) {
                            FlowManager.getModelAdapter(GroupDB.class).delete(groupDB);
                            groupAdapter.remove(position);
                        }
                    });
                    break;
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.addSceneFab)
    public void onViewClicked() {
        preAddScene();
    }

    //添加场景之前，先判断场景的总数是否达到8，达到则提示不可添加
    //判断定位、蓝牙权限、如果有未准备好的，则跳转到setting页面进行设置
    //如果都准备好，则跳转到addSceneDialog
    void preAddScene() {
        // The cap of 8 matches the eight ids that addScene can hand out.
        if (groupAdapter.getItemCount() >= 8) {
            TipDialog.show(getContext(), getString(R.string.out_of_limit));
            return;
        }

        // All three checks run even after one fails, so the user may see a permission request and
        // both dialogs together; the dialog opens only on a later tap once every check passes.
        boolean isReady = true;
        Context context = getContext();
        if (!isPermissionReady(context)) {
            requestLocationPermission();
            isReady = false;
        }
        if (!isBluetoothReady()) {
            SelectDialog.show(context, getString(R.string.Warning), getString(R.string.you_must_open_bluetooth), getString(R.string.go_setting), (dialog, which) -> {
                goBluetoothSetting(context, 101);
            }, getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
            });
            isReady = false;
        }
        if (!isLocationReady(context)) {
            SelectDialog.show(context, getString(R.string.Warning), getString(R.string.you_must_open_location), getString(R.string.go_setting), (dialog, which) -> {
                goLocationSetting(context, 102);
            }, getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
            });
            isReady = false;
        }


        if (isReady) {
            addScene();
        }
    }

    /**
     * Collects the existing ids in a SparseArray and scans 0x8001 to 0x8008 for the first absent
     * id. Example: with ids 0x8001 and 0x8003 stored, the result is 0x8002. If all eight are
     * taken, targetGroupId stays 0.
     */
    private void addScene() {
        List<GroupDB> dbs = groupAdapter.getData();
        SparseArray<GroupDB> array = new SparseArray<>();
        for (GroupDB db : dbs) {
            array.put(db.groupId, db);
        }
        int startGroupId = 0x8001;
        int targetGroupId = 0;
        for (int i = 0 ; i < 8 ; i ++){
            int id = startGroupId + i;
            if (array.indexOfKey(id) < 0){
                targetGroupId = id;
                break;
            }
        }
        AddSceneDialog.newInstance(targetGroupId).show(Objects.requireNonNull(getFragmentManager()), "");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SceneChangedEvent event) {
        // Add appends the scene. Otherwise every row with a matching id is renamed and refreshed,
        // and the loop continues past the first match.
        if (event.isAdd) {
            groupAdapter.addData(event.group);
        } else {
            for (int i = 0; i < groupAdapter.getData().size(); i++) {
                GroupDB item = groupAdapter.getItem(i);
                if (item != null && item.groupId == event.group.groupId) {
                    item.sceneName = event.group.sceneName;
                    groupAdapter.notifyItemChanged(i);
                }
            }
        }
    }


    boolean isPermissionReady(Context context) {
        // Only coarse location is checked here.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }

    boolean isBluetoothReady() {
        return BleManager.getInstance().isBlueEnable();
    }

    boolean isLocationReady(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, and a missing LocationManager counts as not ready.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void goLocationSetting(Context context, int code) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, code);
    }


    public void goBluetoothSetting(Context context, int code) {
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivityForResult(intent, code);
    }


    /**
     * Requests the location permission group under request code 100, and the rationale resumes at
     * once without prompting. When a denial is permanent, the default settings dialog opens. The
     * success callback is empty, so after granting, the user must tap add again.
     */
    private void requestLocationPermission() {
        AndPermission.with(this)
                .permission(Permission.LOCATION)
                .requestCode(100)
                .rationale((requestCode, rationale) -> rationale.resume())
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {

                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(GroupFragment.this, deniedPermissions)) {
                            AndPermission.defaultSettingDialog(GroupFragment.this, 101).show();
                        }
                    }
                })
                .start();
    }
}

/*
 * Feeds scanned BLE devices into a list whose cells show the nickname stored for a device's MAC,
 * or the advertised name when there is none. addData looks each MAC up in the database and caches
 * any hit in meshDeviceMap. convert reads that map on every bind, and DeviceFragment also writes
 * to it after a rename.
 */
package com.jallalor.brilliant.device;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.clj.fastble.data.BleDevice;
import com.jallalor.brilliant.R;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {

    /**
     * Keyed by MAC. Only MACs present here show a nick instead of the device name.
     */
    public Map<String, MeshDevice> meshDeviceMap = new HashMap<>();

    DeviceAdapter(int layoutResId, @Nullable List<BleDevice> data) {
        super(layoutResId, data);
    }

    @Override
    public void addData(@NonNull BleDevice data) {

        MeshDevice md = SQLite.select().from(MeshDevice.class)
                .where(MeshDevice_Table.mac.eq(data.getMac()))
                .querySingle();
        if (md != null) {
            meshDeviceMap.put(md.mac, md);
        }
        super.addData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BleDevice item) {

        if (meshDeviceMap.containsKey(item.getMac())) {
            helper.setText(R.id.deviceNameTx, meshDeviceMap.get(item.getMac()).nick);
        } else {
            helper.setText(R.id.deviceNameTx, item.getName());
        }

        // These views pass taps, with the cell position, to the child click listeners that
        // DeviceFragment sets.
        helper
                .addOnClickListener(R.id.deviceIcon)
                .addOnClickListener(R.id.deviceNameTx);

        helper.addOnLongClickListener(R.id.deviceIcon);

    }
}

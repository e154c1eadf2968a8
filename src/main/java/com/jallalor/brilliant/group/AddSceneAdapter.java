/*
 * Lists mesh beacons found during a scan so the user can tick which devices join a scene. Each
 * addItem call looks the beacon's mac up in the MeshDevice table to get a stored nickname. It
 * appends a row only the first time a mac is seen, while filterMap always keeps the latest beacon
 * for that mac. Clicking a row toggles its mac in checkItemArray; the owning dialog later maps the
 * checked macs through filterMap to mesh addresses.
 */
package com.jallalor.brilliant.group;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.antheroiot.utils.MeshBeacon;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.device.MeshDevice;
import com.jallalor.brilliant.device.MeshDevice_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddSceneAdapter extends RecyclerView.Adapter<AddSceneAdapter.DeviceViewHolder> {

    /**
     * Rows in the order they were first seen, with one entry per distinct mac.
     */
    private List<MeshBeacon> items = new ArrayList<>();
    /**
     * Latest beacon per mac, so repeated scan hits refresh the data without adding rows.
     */
    private Map<String, MeshBeacon> filterMap = new HashMap<>();
    /**
     * Macs that have a stored device record, so a row can show that record's nick instead of the
     * advertised name.
     */
    private Map<String, MeshDevice> nickMap = new HashMap<>();
    /**
     * Checked macs in click order; a mac appears at most once because a click either adds or
     * removes it.
     */
    private List<String> checkItemArray = new ArrayList<>();

    /**
     * Called for every scan hit and runs one database query each time. Example: beacon A seen
     * twice gives one row, and filterMap then holds A's second reading.
     */
    void addItem(MeshBeacon mb) {
        MeshDevice meshDevice = SQLite.select().from(MeshDevice.class)
                .where(MeshDevice_Table.mac.eq(mb.mac))
                .querySingle();
        if (meshDevice != null) {
            nickMap.put(meshDevice.mac, meshDevice);
        }
        //根据mac地址过滤
        if (!filterMap.containsKey(mb.mac)) {//该设备没有出现过
            items.add(mb);
            // The new row is last, so after the add its index is size minus one.
            notifyItemInserted(getItemCount() - 1);
        }
        // This runs after the duplicate check, so a repeat hit overwrites the stored beacon
        // without inserting a row.
        filterMap.put(mb.mac, mb);
    }

    public List<String> getCheckItemArray() {
        return checkItemArray;
    }

    public Map<String, MeshBeacon> getFilterMap() {
        return filterMap;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_scene_device, viewGroup, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder deviceViewHolder, int i) {
        MeshBeacon mb = items.get(i);
        // A stored nickname takes priority over the name the device advertises.
        if (nickMap.containsKey(mb.mac)) {
            deviceViewHolder.deviceName.setText(nickMap.get(mb.mac).nick);
        } else {
            deviceViewHolder.deviceName.setText(mb.deviceName);
        }
        // The radio icon reflects only whether this row's mac is currently checked.
        deviceViewHolder.checkBox.setImageResource(checkItemArray.contains(mb.mac) ?
                R.drawable.ic_radio_button_checked_black_24dp
                :
                R.drawable.ic_radio_button_unchecked_black_24dp);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView deviceName;
        ImageView checkBox;

        DeviceViewHolder(View view) {
            super(view);
            deviceName = view.findViewById(R.id.deviceNameTx);
            checkBox = view.findViewById(R.id.checkbox);
            // The position is read at click time, so it stays correct after rows are inserted
            // above this one.
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                MeshBeacon mb = items.get(position);
                if (!checkItemArray.contains(mb.mac)) {
                    checkItemArray.add(mb.mac);
                } else {
                    checkItemArray.remove(mb.mac);
                }
                // Rebinds only this row, which swaps its radio icon.
                notifyItemChanged(getAdapterPosition());
            });
        }


    }
}

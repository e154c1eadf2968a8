/*
 * Lets the user set a nickname for one device MAC and saves it in the MeshDevice table. onCreate
 * reads the MAC and list position from the arguments and loads the stored row, or prepares a new
 * one with an empty nick. On OK, onCreateDialog's form inserts or updates the row and posts a
 * NickUpdatedEvent, so the device list can redraw that cell. A blank entry closes the dialog
 * without saving anything.
 */
package com.jallalor.brilliant.device;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.jallalor.brilliant.R;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class EditDeviceNickDialog extends DialogFragment {

    /**
     * Used only when the fragment has no arguments, because newInstance always puts a MAC in them.
     */
    String mac = "FF:FF:FF:FF:FF:FF";
    int position;
    MeshDevice device;

    TextInputEditText deviceNickEt;
    /**
     * Set in onCreate: true when no row existed for the MAC, which makes OK insert instead of
     * update.
     */
    boolean isAdd;

    public static EditDeviceNickDialog newInstance(String mac, int position) {

        EditDeviceNickDialog fragment = new EditDeviceNickDialog();
        Bundle args = new Bundle();
        args.putString("mac", mac);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mac = getArguments().getString("mac");
            device = SQLite.select().from(MeshDevice.class)
                    .where(MeshDevice_Table.mac.eq(mac))
                    .querySingle();
            // Sent back in the event so that only the matching list cell is rebound.
            position=getArguments().getInt("position");
        }
        if (device == null) {
            // 代表 这个mac没有记录，需要创建
            isAdd = true;
            device = new MeshDevice(mac);
            device.nick = "";
        } else {
            isAdd = false;
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View inflaterView = inflater.inflate(R.layout.dialog_edit_name, null);
        builder.setView(inflaterView);

        deviceNickEt = inflaterView.findViewById(R.id.deviceNickEt);
        deviceNickEt.setText(device.nick);

        View cancelBtn = inflaterView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener((view) -> {
            dismiss();
        });

        View okBtn = inflaterView.findViewById(R.id.okBtn);
        okBtn.setOnClickListener((view) -> {
            // The input is trimmed, so text made only of spaces counts as empty and nothing is
            // saved or posted.
            String nick = deviceNickEt.getText().toString().trim();
            if (TextUtils.isEmpty(nick)) {
                dismiss();
                return;
            }

            ModelAdapter<MeshDevice> modelAdapter = FlowManager.getModelAdapter(MeshDevice.class);
            if (isAdd) {
                // 插入
                device.nick = nick;
                modelAdapter.insert(device);
            } else {
                // 更新
                device.nick = nick;
                modelAdapter.update(device);
            }
            // Posted after the write, so the receiver gets the device already holding its new
            // nick.
            EventBus.getDefault().post(new NickUpdatedEvent(position,device));
            dismiss();
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}

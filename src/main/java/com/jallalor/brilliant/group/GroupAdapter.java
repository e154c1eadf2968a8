/*
 * Binds each GroupDB to a scene row showing its name, and registers the edit and delete buttons as
 * child clicks, which GroupFragment handles in its item-child click listener.
 */
package com.jallalor.brilliant.group;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallalor.brilliant.R;

import java.util.List;

public class GroupAdapter extends BaseQuickAdapter<GroupDB, BaseViewHolder> {

    GroupAdapter(int layoutResId, @Nullable List<GroupDB> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupDB item) {
        helper.setText(R.id.sceneNameTx, item.sceneName);
        helper.addOnClickListener(R.id.editSceneBtn)
                .addOnClickListener(R.id.deleteBtn);
    }
}

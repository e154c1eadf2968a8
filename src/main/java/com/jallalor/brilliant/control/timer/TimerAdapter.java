/*
 * Binds stored TimerDB rows into list items. Each item shows the time with an AM/PM label, the
 * repeat-mode radio, the power switch, and temperature and brightness texts. Those texts use the
 * same level ranges as the timer dialog. Clicks on each row's remove button are reported through
 * the base adapter's child click listener.
 */
package com.jallalor.brilliant.control.timer;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallalor.brilliant.R;

import java.util.List;

public class TimerAdapter extends BaseQuickAdapter<TimerDB, BaseViewHolder> {


    public TimerAdapter(int layoutResId, @Nullable List<TimerDB> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TimerDB item) {
        String am = helper.itemView.getContext().getString(R.string.am);
        String pm = helper.itemView.getContext().getString(R.string.pm);
        // Hours 12 and up are labelled PM, so a stored 12 shows as PM.
        helper.setText(R.id.timeFrameTx, item.hour > 11 ? pm: am);
        // Hours above 12 drop by 12, and the minute is not padded, so hour 14 with minute 5 shows
        // "2:5".
        helper.setText(R.id.timeTx, String.format("%d:%d", item.hour > 12 ? item.hour - 12 : item.hour, item.minute));
        switch (item.repeatMode){
            default:
                helper.setChecked(R.id.singleDayRadio, true);
                break;

            case 1:
                helper.setChecked(R.id.everyDayRadio, true);
                break;

            case 2:
                helper.setChecked(R.id.workDayRadio, true);
                break;
        }

        helper.setChecked(R.id.powerSwitch, item.onoff);

        //calculate brightness level
        int brightness = (int) Math.ceil((item.y + item.w) * 10 / 255f);

        //calculate cct: the dialogs store warm / (warm + cool) as the factor
        float cct = (float)item.y / (item.y + item.w);
        String cctStr;
        // Same ranges as the dialog: a zero warm level or a zero total falls to 2700K.
        if(cct >= 0.1 && cct <0.4){
            cctStr = String.format("%s  %s", helper.itemView.getContext().getString(R.string.cct), "3000K");
        }else if(cct >= 0.4 && cct < 0.7){
            cctStr = String.format("%s  %s", helper.itemView.getContext().getString(R.string.cct), "4000K");
        }else if(cct >= 0.7 && cct < 1){
            cctStr = String.format("%s  %s", helper.itemView.getContext().getString(R.string.cct), "5000K");
        }else if(cct == 1){
            cctStr = String.format("%s  %s", helper.itemView.getContext().getString(R.string.cct), "6000K");
        }else {
            cctStr = String.format("%s  %s", helper.itemView.getContext().getString(R.string.cct), "2700K");
        }

        // Both texts are hidden for a timer that switches lights off, matching the dialog.
        helper.setVisible(R.id.cctTx, item.onoff);
        helper.setVisible(R.id.brightnessTx, item.onoff);

        // Capped at 10, so a sum above 255 still shows 100%; a sum of 0 shows 0%.
        brightness = brightness > 10 ? 10 : brightness;
        String brightnessStr = String.format("%s  %s%%", helper.itemView.getContext().getString(R.string.brightness), brightness * 10);

        helper.setText(R.id.cctTx, cctStr);
        helper.setText(R.id.brightnessTx, brightnessStr);

        helper.addOnClickListener(R.id.removeBtn);
    }
}

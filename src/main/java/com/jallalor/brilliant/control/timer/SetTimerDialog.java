/*
 * Shows a dialog for creating or editing one lighting timer, identified by a group id and a timer
 * id, then stores it locally and sends it to the devices as a command. onCreateDialog inflates the
 * layout and calls setup. setup loads the matching TimerDB row, fills the hour, minute and AM/PM
 * wheels, and shows either the current time or the stored values. Two bottom sheets change the
 * colour temperature and brightness positions. save converts wheels and positions into hour,
 * minute, repeat mode and warm and cool levels, then inserts or updates the row, notifies the
 * listener, posts the timer command on the EventBus and closes the dialog.
 */
package com.jallalor.brilliant.control.timer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.antheroiot.mesh.CommandFactory;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.control.ControlEvent;
import com.jallalor.brilliant.widget.WheelView;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SetTimerDialog extends DialogFragment {

    /**
     * Keys into the argument Bundle, which the framework keeps when it recreates the fragment, so
     * the ids survive recreation.
     */
    private static final String ARG_TIMER_ID = "timerId";
    private static final String ARG_GROUP_ID = "groupId";

    private int timerId;
    private int groupId;
    /**
     * Null until setup finds a matching row. save inserts when it is null and updates otherwise;
     * after an insert it holds the new row.
     */
    TimerDB timer;

    WheelView hourView;
    WheelView minuteView;
    WheelView timeFrameView;
    RadioButton everyDayRadio;
    RadioButton workDayRadio;
    RadioButton singleDayRadio;
    Switch powerSwitch;
    TextView cctTx;
    TextView brightnessTx;
    RadioGroup repeatRadioGroup;

    OnTimerListener onTimerListener;

    /**
     * Index into the temperature list, 0 to 4 for 2700K to 6000K, which save maps to the warm
     * share of the brightness.
     */
    int cctPosition = 0;
    /**
     * Index into the brightness list, where 0 is 100% and 9 is 10%, so the level in tenths is 10
     * minus this position.
     */
    int brightnessPosition = 0;

    /**
     * Passes the ids through fragment arguments because the framework recreates fragments with the
     * no-argument constructor.
     */
    public static SetTimerDialog newInstance(int timerId, int groupId) {
        SetTimerDialog fragment = new SetTimerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TIMER_ID, timerId);
        args.putInt(ARG_GROUP_ID, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, both ids stay 0.
            timerId = getArguments().getInt(ARG_TIMER_ID);
            groupId = getArguments().getInt(ARG_GROUP_ID);
        }

        // Posts this command each time the fragment is created; setup posts it again when the
        // dialog is built.
        byte[] bytes = CommandFactory.updateDeviceTime(0xffff).getData(false);
        EventBus.getDefault().post(new ControlEvent(bytes));
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_set_timer, null);
        builder.setView(root);
        // setup must run before the buttons are wired, because save reads the wheel and switch
        // fields that setup assigns.
        setup(root);
        root.findViewById(R.id.cancelBtn).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.okBtn).setOnClickListener(v -> save());
        return builder.create();
    }

    /**
     * Binds the views, loads the stored timer and fills every control. It also attaches the power
     * switch and bottom-sheet listeners, which change cctPosition and brightnessPosition for save
     * to read.
     */
    void setup(View root) {
        hourView = root.findViewById(R.id.hourWheel);
        minuteView = root.findViewById(R.id.minuteWheel);
        timeFrameView = root.findViewById(R.id.timeFrameWheel);
        everyDayRadio = root.findViewById(R.id.everyDayRadio);
        workDayRadio = root.findViewById(R.id.workDayRadio);
        singleDayRadio = root.findViewById(R.id.singleDayRadio);
        powerSwitch = root.findViewById(R.id.powerSwitch);
        cctTx = root.findViewById(R.id.cctTx);
        brightnessTx = root.findViewById(R.id.brightnessTx);
        repeatRadioGroup = root.findViewById(R.id.repeatRadioGroup);
        // Looks up the row for this group and timer pair. querySingle returns null when none
        // exists, which selects the new-timer branch below.
        timer = SQLite.select()
                .from(TimerDB.class)
                .where(TimerDB_Table.groupId.eq(groupId))
                .and(TimerDB_Table.timerId.eq(timerId))
                .querySingle();

        // Wheel item i holds hour i + 1, so positions 0 to 11 show 1 to 12.
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            int hour = i + 1;
            hours.add(String.valueOf(hour));
        }

        hourView.setDatas(hours);

        List<String> minutes = new ArrayList<>();
        // Each minute's position equals its value, so save can store getPosition directly.
        for (int i = 0; i < 60; i++) {
            minutes.add(String.valueOf(i));
        }

        minuteView.setDatas(minutes);

        List<String> timeFrames = new ArrayList<>();
        // Index 0 is AM and 1 is PM, matching Calendar.AM_PM and the hour + 12 rule in save.
        timeFrames.add("AM");
        timeFrames.add("PM");
        timeFrameView.setDatas(timeFrames);

        // Registered before the switch is set below, so setChecked fires it and sets the starting
        // visibility of both texts.
        powerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cctTx.setVisibility(View.VISIBLE);
                brightnessTx.setVisibility(View.VISIBLE);
            } else {
                cctTx.setVisibility(View.GONE);
                brightnessTx.setVisibility(View.GONE);
            }
        });





        if(timer == null){
            //now time
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR);
            int currentMinute = calendar.get(Calendar.MINUTE);
            int currentTimeFrame = calendar.get(Calendar.AM_PM);
            // Calendar.HOUR is 0 in the twelve o'clock hour, which is the wheel's "12".
            hourView.setCurrentItem(currentHour == 0 ? 11 : currentHour - 1);
            minuteView.setCurrentItem(currentMinute);
            timeFrameView.setCurrentItem(currentTimeFrame);
            // A new timer starts with power on, which also shows the temperature and brightness
            // texts.
            powerSwitch.setChecked(true);
        }else {

            // save writes stored hours as 1 to 24. For example, 14 gives position 1 (hour 2) with
            // PM, while 12 stays at position 11 with AM.
            int hour = timer.hour;
            if(hour > 12){
                hourView.setCurrentItem(hour - 12 - 1);
                timeFrameView.setCurrentItem(1);
            }else {
                hourView.setCurrentItem(hour - 1);
                timeFrameView.setCurrentItem(0);
            }

            minuteView.setCurrentItem(timer.minute);

            powerSwitch.setChecked(timer.onoff);

            // Mode 1 is every day and 2 is workdays. Any other value, including the 7 that save
            // writes, selects single day.
            switch (timer.repeatMode){
                default:
                    singleDayRadio.setChecked(true);
                    break;

                case 1:
                    everyDayRadio.setChecked(true);
                    break;

                case 2:
                    workDayRadio.setChecked(true);
                    break;
            }

            if(timer.onoff){
                cctTx.setVisibility(View.VISIBLE);
                brightnessTx.setVisibility(View.VISIBLE);
            }else {
                cctTx.setVisibility(View.GONE);
                brightnessTx.setVisibility(View.GONE);
            }

            //calculate brightness level
            int brightness = (int) Math.ceil((timer.y + timer.w) * 10 / 255f);

            //calculate cct: the factor save() used, y / (y + w)
            float cct = (float)timer.y / (timer.y + timer.w);

            // The ranges start at the factors save uses, 0.1, 0.4, 0.7 and 1, so each saved
            // position reads back as itself. A zero warm level gives 0, and zero warm plus cool
            // gives NaN; both fall to 2700K with cctPosition left at 0.
            if(cct >= 0.1 && cct <0.4){
                cctTx.setText(String.format("%s  %s", getString(R.string.cct), "3000K"));
                cctPosition = 1;
            }else if(cct >= 0.4 && cct < 0.7){
                cctTx.setText(String.format("%s  %s", getString(R.string.cct), "4000K"));
                cctPosition = 2;
            }else if(cct >= 0.7 && cct < 1){
                cctTx.setText(String.format("%s  %s", getString(R.string.cct), "5000K"));
                cctPosition = 3;
            }else if(cct == 1){
                cctTx.setText(String.format("%s  %s", getString(R.string.cct), "6000K"));
                cctPosition = 4;
            }else {
                cctTx.setText(String.format("%s  %s", getString(R.string.cct), "2700K"));
            }

            // For example, a stored sum of 127 gives 1270 / 255 = 4.98, rounded up to 5, so it
            // shows 50% at position 5. A sum of 0 is shown as 10% at position 9.
            brightnessTx.setText(String.format("%s  %s%%", getString(R.string.brightness), (brightness == 0 ? brightness + 1 : brightness) * 10));
            brightnessPosition = 10 - (brightness == 0 ? brightness + 1 : brightness);
        }

        // cctPosition and brightnessPosition start at 0, or at the stored timer's levels, and
        // change through these sheets. An edit saved without opening them keeps the stored levels.
        cctTx.setOnClickListener(v -> {
            // Each click builds a fresh sheet and wheel. Only OK copies the wheel position into
            // cctPosition, so Cancel leaves it unchanged.
            BottomSheetDialog cctDialog = new BottomSheetDialog(v.getContext());
            View sheet = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_bottom_sheet, null);
            cctDialog.setContentView(sheet);
            TextView titleTx = sheet.findViewById(R.id.titleTx);
            WheelView wheelView = sheet.findViewById(R.id.wheelView);
            List<String> cctList = new ArrayList<>();
            cctList.add("2700K");
            cctList.add("3000K");
            cctList.add("4000K");
            cctList.add("5000K");
            cctList.add("6000K");
            // The list order is the cctPosition order that save's switch relies on.
            wheelView.setDatas(cctList);
            titleTx.setText(R.string.cct);
            sheet.findViewById(R.id.cancelBtn).setOnClickListener(v1 -> cctDialog.dismiss());
            sheet.findViewById(R.id.okBtn).setOnClickListener(v12 -> {
                cctTx.setText(String.format("%s  %s", getString(R.string.cct), wheelView.getDatas().get(wheelView.getPosition())));
                cctPosition = wheelView.getPosition();
                cctDialog.dismiss();
            });
            cctDialog.show();
        });

        brightnessTx.setOnClickListener(v -> {
            BottomSheetDialog brightnessDialog = new BottomSheetDialog(v.getContext());
            View sheet = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_bottom_sheet, null);
            brightnessDialog.setContentView(sheet);
            TextView titleTx = sheet.findViewById(R.id.titleTx);
            WheelView wheelView = sheet.findViewById(R.id.wheelView);
            List<String> brightnessList = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                // Entry i reads (10 - i) * 10 percent, so position 0 is 100% and 9 is 10%.
                brightnessList.add(String.format("%d%%", (10 - i) * 10));
            }
            wheelView.setDatas(brightnessList);
            titleTx.setText(R.string.brightness);
            sheet.findViewById(R.id.cancelBtn).setOnClickListener(v1 -> brightnessDialog.dismiss());
            sheet.findViewById(R.id.okBtn).setOnClickListener(v12 -> {
                brightnessTx.setText(String.format("%s  %s", getString(R.string.brightness), wheelView.getDatas().get(wheelView.getPosition())));
                // As with the temperature sheet, Cancel leaves brightnessPosition unchanged.
                brightnessPosition = wheelView.getPosition();
                brightnessDialog.dismiss();
            });
            brightnessDialog.show();
        });

        // Sends the same device time update as onCreate, once each time the dialog view is built.
        byte[] bytes = CommandFactory.updateDeviceTime(0xffff).getData(false);
        EventBus.getDefault().post(new ControlEvent(bytes));


    }

    /**
     * Reads the controls bound in setup, so it may only run after onCreateDialog.
     */
    void save(){
        ModelAdapter<TimerDB> timerDBModelAdapter = FlowManager.getModelAdapter(TimerDB.class);
        // Position 0 gives 255, position 5 gives (int) 127.5 = 127, and position 9 gives (int)
        // 25.5 = 25.
        int brightness = (int) ((10 - brightnessPosition) * 0.1 * 255);

        float cctFactor;
        // Position 0 (2700K) and any unknown value give factor 0, which puts the whole brightness
        // into the cool level.
        switch (cctPosition){
            case 1:
                cctFactor = 0.1f;
                break;

            case 2:
                cctFactor = 0.4f;
                break;

            case 3:
                cctFactor = 0.7f;
                break;

            case 4:
                cctFactor = 1f;
                break;

            default:
                    cctFactor = 0f;
                    break;
        }

        // Example: brightness 255 at 4000K gives warm 102 and cool 153; warm + cool is the
        // brightness. Warm is rounded up, so warm / (warm + cool) never falls below the factor
        // that setup reads back.
        int warmLevel = (int) Math.ceil(brightness * cctFactor);
        // The two levels always add up to the brightness, which setup reads back as the brightness
        // level.
        int coolLevel = brightness - warmLevel;

        // Both branches fill the same fields; they differ only in calling insert for a new row and
        // update for the loaded one.
        if(timer == null){
            timer = new TimerDB();
            timer.groupId = groupId;
            // Positions 0 to 11 become 1 to 12, plus 12 for PM, so stored hours run 1 to 24 and 12
            // AM is stored as 12.
            timer.hour = hourView.getPosition() + 1;
            if(timeFrameView.getPosition() == 1){
                timer.hour += 12;
            }
            timer.minute = minuteView.getPosition();
            timer.onoff = powerSwitch.isChecked();

            int checkedId = repeatRadioGroup.getCheckedRadioButtonId();
            switch (checkedId){
                default:
                    // Any id other than the two radios, including -1 when none is checked, is
                    // stored as single-day mode 7.
                    timer.repeatMode = 7;
                    break;

                case R.id.everyDayRadio:
                    timer.repeatMode = 1;
                    break;

                case R.id.workDayRadio:
                    timer.repeatMode = 2;
                    break;
            }

            timer.timerId = timerId;
            timer.y = warmLevel;
            timer.w = coolLevel;
            timerDBModelAdapter.insert(timer);

        }else {
            timer.groupId = groupId;
            timer.hour = hourView.getPosition() + 1;
            if(timeFrameView.getPosition() == 1){
                timer.hour += 12;
            }
            timer.minute = minuteView.getPosition();
            timer.onoff = powerSwitch.isChecked();

            int checkedId = repeatRadioGroup.getCheckedRadioButtonId();
            switch (checkedId){
                default:
                    timer.repeatMode = 7;
                    break;

                case R.id.everyDayRadio:
                    timer.repeatMode = 1;
                    break;

                case R.id.workDayRadio:
                    timer.repeatMode = 2;
                    break;
            }

            timer.timerId = timerId;
            timer.y = warmLevel;
            timer.w = coolLevel;
            timerDBModelAdapter.update(timer);
        }


        // The listener runs after the database write, so a list it reloads already includes this
        // timer.
        if(onTimerListener != null){
            onTimerListener.onTimerListUpdated();
        }

        //send cmd
        byte[] bytes = CommandFactory.setOldTimer(groupId, timerId, true, timer.hour, timer.minute, timer.repeatMode, timer.onoff, warmLevel, coolLevel).getData(false);
        // Wrapped in ControlEvent, as every command is; EventBus routes events by their class.
        EventBus.getDefault().post(new ControlEvent(bytes));

        dismiss();
    }

    /**
     * Not kept in the arguments, so it is null after the framework recreates the fragment, until a
     * caller sets it again.
     */
    public void setOnTimerListener(OnTimerListener onTimerListener) {
        this.onTimerListener = onTimerListener;
    }

    /**
     * Fired by save once the timer row has been written.
     */
    interface OnTimerListener{
        void onTimerListUpdated();
    }
}

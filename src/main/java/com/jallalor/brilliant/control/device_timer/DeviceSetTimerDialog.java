/*
 * Edits one device timer in a dialog and sends it as mesh commands wrapped in ControlEvent and
 * posted on the EventBus. SingleControlActivity writes those bytes to the device. newInstance
 * stores the timer in arguments, onCreate copies them into the public fields, and setup() loads
 * the wheels, radios, switch and the colour temperature and brightness labels from those fields.
 * save() reads the controls back into 24-hour time, a repeat code and warm/cold levels, then posts
 * a time update and the timer command, notifies the listener and dismisses. cctPosition and
 * brightnessPosition carry the light choice from setup() through the bottom sheets to save().
 */
package com.jallalor.brilliant.control.device_timer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceSetTimerDialog extends DialogFragment {

    public int timerId;
    /**
     * 1 means every day and 2 means work days. save() writes 7 for anything else, and setup()
     * shows any value other than 1 or 2 as a single day. It stays 1 when there are no arguments.
     */
    public int repeatMode = 1;
    /**
     * save() stores 1–12 for AM and 13–24 for PM. For example, "3" with PM is 15, and "12" with PM
     * is 24.
     */
    public int hour;
    public int minute;
    public boolean onoff;

    /**
     * y holds the warmLevel and w the coldLevel given to newInstance. save() keeps their sum equal
     * to the chosen brightness on a 0–255 scale.
     */
    public int y;
    public int w;

    /**
     * This may be null. save() checks it before calling.
     */
    OnTimerListener onTimerListener;

    interface OnTimerListener {
        void onTimerListUpdated();
    }

    public static DeviceSetTimerDialog newInstance(int timerId, int repeatMode, int hour, int minute, boolean onoff, int warmLevel, int coldLevel) {
        DeviceSetTimerDialog dialog = new DeviceSetTimerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("timerId", timerId);
        bundle.putInt("repeatMode", repeatMode);
        bundle.putInt("hour", hour);
        bundle.putInt("minute", minute);
        bundle.putBoolean("onoff", onoff);
        bundle.putInt("y", warmLevel);
        bundle.putInt("w", coldLevel);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its default.
        if (getArguments() != null) {
            timerId = getArguments().getInt("timerId");
            repeatMode = getArguments().getInt("repeatMode");
            hour = getArguments().getInt("hour");
            minute = getArguments().getInt("minute");
            onoff = getArguments().getBoolean("onoff");

            y = getArguments().getInt("y");
            w = getArguments().getInt("w");
        }
        // This is posted on creation, before the dialog view exists. It goes through the same
        // event path as the timer command.
        byte[] data = CommandFactory.updateDeviceTime(0xFFFF).getData(false);
        EventBus.getDefault().post(new ControlEvent(data));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_set_timer, null);
        builder.setView(view);
        setup(view);
        // Cancel only dismisses and posts no timer.
        view.findViewById(R.id.cancelBtn).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.okBtn).setOnClickListener(v -> save());
        return builder.create();
    }

    private void save() {
        // The hour wheel lists "1".."12", so position p is hour p + 1. For example, position 2
        // with PM gives 3 + 12 = 15.
        hour = hourView.getPosition() + 1;
        if (timeFrameView.getPosition() == 1) {
            hour += 12;
        }
        minute = minuteView.getPosition();
        onoff = powerSwitch.isChecked();
        // When no radio or the single-day radio is checked, the default branch writes 7.
        switch (repeatRadioGroup.getCheckedRadioButtonId()) {
            case R.id.workDayRadio:
                repeatMode = 2;
                break;
            case R.id.everyDayRadio:
                repeatMode = 1;
                break;
            default:
                repeatMode = 7;
                break;
        }

        // Position 0 (100%) yields 255 and position 3 (70%) yields 178. Without the brightness
        // sheet the position is the one setup() read from the loaded levels.
        int brightness = (int) ((10 - brightnessPosition) * 0.1 * 255);

        // Position 0 (2700K) keeps level 0, so y is 0 and w takes the whole brightness. Positions
        // 1–4 match the sheet order 3000K–6000K.
        float level = 0;
        switch (cctPosition) {
            case 1:
                level = 0.1f;
                break;
            case 2:
                level = 0.4f;
                break;
            case 3:
                level = 0.7f;
                break;
            case 4:
                level = 1.0f;
                break;
        }
        // Example: 4000K (level 0.4) at 100% gives y = 102 and w = 153, and at 70% y = 72 and
        // w = 106: y + w is the brightness. y is rounded up, so y / (y + w) never falls below the
        // level that setup() reads back.
        y = (int) Math.ceil(level * brightness);
        w = brightness - y;


        // SingleControlActivity subscribes in MAIN mode and this click runs on the main thread, so
        // each post hands its bytes to BleManager.write before returning. The sleep blocks the UI
        // thread for 200 ms between the time update and the timer.
        byte[] data = CommandFactory.updateDeviceTime(0).getData(false);
        EventBus.getDefault().post(new ControlEvent(data));
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] data1 = CommandFactory.setOldTimer(0, timerId, true, hour, minute, repeatMode, onoff, y, w).getData(false);
        EventBus.getDefault().post(new ControlEvent(data1));
        // The listener is called after both commands are posted and before dismiss. It receives no
        // timer values.
        if (onTimerListener != null)
            onTimerListener.onTimerListUpdated();
        dismiss();
    }

    /**
     * These view fields are null until setup() runs from onCreateDialog. save() reads them.
     */
    RadioButton everyDayRadio;
    RadioButton workDayRadio;
    RadioButton singleDayRadio;
    WheelView hourView;
    WheelView minuteView;
    WheelView timeFrameView;
    Switch powerSwitch;
    TextView cctTx;
    TextView brightnessTx;

    RadioGroup repeatRadioGroup;
    private void setup(View rootView) {
        hourView = rootView.findViewById(R.id.hourWheel);
        minuteView = rootView.findViewById(R.id.minuteWheel);
        timeFrameView = rootView.findViewById(R.id.timeFrameWheel);

        everyDayRadio = rootView.findViewById(R.id.everyDayRadio);
        workDayRadio = rootView.findViewById(R.id.workDayRadio);
        singleDayRadio = rootView.findViewById(R.id.singleDayRadio);
        powerSwitch = rootView.findViewById(R.id.powerSwitch);
        cctTx = rootView.findViewById(R.id.cctTx);
        brightnessTx = rootView.findViewById(R.id.brightnessTx);

        repeatRadioGroup = rootView.findViewById(R.id.repeatRadioGroup);

        List<String> hourList = new ArrayList<>();
        for (int i = 0; i < 12; i++)
            hourList.add(String.valueOf(i + 1));
        hourView.setDatas(hourList);

        // Minutes 0–59 in order, so a wheel position equals the minute.
        List<String> minuteList = new ArrayList<>();
        for (int i = 0; i < 60; i++)
            minuteList.add(String.valueOf(i));
        minuteView.setDatas(minuteList);

        List<String> timeFrameList = new ArrayList<>();
        timeFrameList.add(getString(R.string.am));
        timeFrameList.add(getString(R.string.pm));
        timeFrameView.setDatas(timeFrameList);

        // This listener only shows or hides the two light labels. Their values are kept while they
        // are hidden, and save() still uses them.
        powerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cctTx.setVisibility(View.VISIBLE);
                brightnessTx.setVisibility(View.VISIBLE);
            } else {
                cctTx.setVisibility(View.GONE);
                brightnessTx.setVisibility(View.GONE);
            }
        });

        // This reverses save(). For example, 15 gives position 2 ("3") with PM, and 12 gives
        // position 11 with AM.
        hourView.setCurrentItem((hour > 12 ? hour - 12 : hour) - 1);
        minuteView.setCurrentItem(minute);
        timeFrameView.setCurrentItem(hour > 12 ? 1 : 0);

        powerSwitch.setChecked(onoff);
        switch (repeatMode) {
            case 1:
                everyDayRadio.setChecked(true);
                break;
            case 2:
                workDayRadio.setChecked(true);
                break;
            default:
                singleDayRadio.setChecked(true);
                break;
        }

        // setChecked does not fire the listener when the state is unchanged, so the initial
        // visibility is set here directly.
        if (onoff) {
            cctTx.setVisibility(View.VISIBLE);
            brightnessTx.setVisibility(View.VISIBLE);
        } else {
            cctTx.setVisibility(View.GONE);
            brightnessTx.setVisibility(View.GONE);
        }
        // y + w is the brightness: 255 gives 10, shown as 100, and 178 gives 7. Only y + w = 0
        // gives 0, which is raised to 1 and shown as 10.
        int brightness = (int) Math.ceil((y + w) * 10 / 255f);
        Log.e("setup: ", "" + Math.ceil(0.9803921580314636));
        // The level save() used: y / (y + w). Example: y = 102 and w = 153 give 0.4, shown as
        // 4000K; y + w = 0 gives NaN, which falls through to 2700K. The sheets' positions start
        // from the loaded levels, so a save without them keeps those levels.
        float d = (float) y / (y + w);

        // Each band runs from its lower bound up to, but not including, the next. For example,
        // save() at 3000K and 100% gives y = 26 and w = 229, so d ≈ 0.102 and 3000K is shown
        // again.
        if (d >= 0.1 && d < 0.4) {
            cctTx.setText(String.format("%s  %s", getString(R.string.cct), "3000K"));
            cctPosition = 1;
        } else if (d >= 0.4 && d < 0.7) {
            cctTx.setText(String.format("%s  %s", getString(R.string.cct), "4000K"));
            cctPosition = 2;
        } else if (d >= 0.7 && d < 1) {
            cctTx.setText(String.format("%s  %s", getString(R.string.cct), "5000K"));
            cctPosition = 3;
        } else if (d == 1) {
            cctTx.setText(String.format("%s  %s", getString(R.string.cct), "6000K"));
            cctPosition = 4;
        } else {
            cctTx.setText(String.format("%s  %s", getString(R.string.cct), "2700K"));
        }

        brightness = brightness == 0 ? brightness + 1 : brightness;
        // For example, brightness 7 gives position 3. That is the "70%" entry in the brightness
        // sheet, and save() maps it back to 178.
        brightnessPosition = 10 - brightness;
        brightnessTx.setText(String.format("%s  %s", getString(R.string.brightness), brightness * 10));

        // The sheet lists the five temperatures in cctPosition order, so the wheel position is
        // stored directly. Cancel leaves both the label and the position unchanged.
        cctTx.setOnClickListener(view -> {
            BottomSheetDialog sheetDialog = new BottomSheetDialog(view.getContext());
            View rootView1 = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_bottom_sheet, null);
            sheetDialog.setContentView(rootView1);
            TextView titleTx = rootView1.findViewById(R.id.titleTx);
            WheelView wheelView = rootView1.findViewById(R.id.wheelView);
            List<String> list = new ArrayList<>();
            list.add("2700K");
            list.add("3000K");
            list.add("4000K");
            list.add("5000K");
            list.add("6000K");
            wheelView.setDatas(list);
            titleTx.setText(getString(R.string.cct));

            rootView1.findViewById(R.id.cancelBtn).setOnClickListener(v -> {
                sheetDialog.dismiss();
            });
            rootView1.findViewById(R.id.okBtn).setOnClickListener(v -> {
                cctTx.setText(String.format("%s  %s", getString(R.string.cct), wheelView.getDatas().get(wheelView.getPosition())));
                cctPosition = wheelView.getPosition();
                sheetDialog.dismiss();
            });
            sheetDialog.show();
        });

        // Entry i reads (10 − i) × 10 %, so position 0 is 100% and position 9 is 10%. This matches
        // the brightnessPosition formula in save().
        brightnessTx.setOnClickListener(view -> {
            BottomSheetDialog sheetDialog = new BottomSheetDialog(view.getContext());
            View rootView1 = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_bottom_sheet, null);
            sheetDialog.setContentView(rootView1);
            TextView titleTx = rootView1.findViewById(R.id.titleTx);
            WheelView wheelView = rootView1.findViewById(R.id.wheelView);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < 10; i++)
                list.add(String.format("%d%%", (10 - i) * 10));
            wheelView.setDatas(list);
            titleTx.setText(R.string.brightness);

            rootView1.findViewById(R.id.cancelBtn).setOnClickListener(v -> {
                sheetDialog.dismiss();
            });
            rootView1.findViewById(R.id.okBtn).setOnClickListener(v -> {
                brightnessTx.setText(String.format("%s  %s", getString(R.string.brightness), wheelView.getDatas().get(wheelView.getPosition())));
                brightnessPosition = wheelView.getPosition();
                sheetDialog.dismiss();
            });
            sheetDialog.show();
        });

        // A second time update, posted each time the dialog view is built, in addition to the one
        // from onCreate.
        byte[] data = CommandFactory.updateDeviceTime(0).getData(false);
        EventBus.getDefault().post(new ControlEvent(data));
    }

    /**
     * Set from the loaded levels in setup() and from the sheets; 0 means 2700K and 100%.
     */
    int cctPosition = 0;
    /**
     * Ranges 0–9, and each step is 10% less brightness.
     */
    int brightnessPosition = 0;

    /**
     * This must be set before OK is pressed for save() to report the change.
     */
    public void setOnTimerListener(OnTimerListener onTimerListener) {
        this.onTimerListener = onTimerListener;
    }
}

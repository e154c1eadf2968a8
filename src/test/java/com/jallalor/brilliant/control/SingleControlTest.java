/*
 * Opens SingleControlActivity for a placed Lamp and checks login success, login timeout and the
 * Dim tab's commands. Each test places its lamps before opening the screen, because the activity
 * connects as soon as it starts. open passes the lamp's device as the "device" extra. Assertions
 * read the lamp's recorded state and commands directly.
 */
package com.jallalor.brilliant.control;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.clj.fastble.BleManager;
import com.clj.fastble.Lamp;
import com.jallalor.brilliant.AppTestBase;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.device.MeshDevice;
import com.jallalor.brilliant.widget.ColorPicker;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Control one lamp, and its Dim tab. */
public class SingleControlTest extends AppTestBase {

    /**
     * Builds the Intent the activity reads its target from; start also registers the controller so
     * the activity is destroyed after the test.
     */
    private SingleControlActivity open(Lamp lamp) {
        return start(SingleControlActivity.class,
                new Intent(app, SingleControlActivity.class).putExtra("device", lamp.device()));
    }

    @Test
    public void connectsSyncsTimeAndShowsNick() {
        Lamp lamp = Lamp.place("A4:C1:38:00:00:01", "Spectrum 1", -50, 1);
        MeshDevice row = new MeshDevice(lamp.mac);
        // The stored row's nick is what the toolbar title is expected to show.
        row.nick = "Desk";
        FlowManager.getModelAdapter(MeshDevice.class).insert(row);

        SingleControlActivity activity = open(lamp);
        assertTrue(BleManager.getInstance().isConnected(lamp.device()));
        // isAdded false means the progress dialog fragment was dismissed once login finished.
        assertFalse(activity.progressDialog.isAdded());
        assertEquals("Login success", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lamp.timeSyncs);
        assertEquals("Desk", activity.toolbar.getTitle().toString());
        assertEquals(3, activity.tabLayout.getTabCount());
    }

    /** Connecting shows "Logging in..."; no answer in 10 s closes the screen with "Login failed". */
    @Test
    public void connectFailureClosesScreen() {
        Lamp lamp = Lamp.place("A4:C1:38:00:00:01", "Spectrum 1", -50, 1);
        // The lamp leaves before the screen opens, so the connect attempt gets no answer.
        lamp.leave();
        SingleControlActivity activity = open(lamp);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Logging in...", shadowOf(progress).getMessage().toString());

        // Moves the main looper's clock ahead by the 10 s timeout, so the delayed failure handling
        // runs.
        idleFor(10000);
        assertFalse(progress.isShowing());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dimControlsLamp() throws InterruptedException {
        Lamp lamp = Lamp.place("A4:C1:38:00:00:01", "Spectrum 1", -50, 1);
        Lamp other = Lamp.place("A4:C1:38:00:00:02", "Spectrum 2", -50, 2);
        // Both lamps start on, so switching off only the opened lamp can be told apart from
        // switching off both.
        lamp.on = other.on = true;
        SingleControlActivity activity = open(lamp);
        ImageView power = activity.findViewById(R.id.powerBtn);

        // Without the mesh box checked, power acts only on the opened lamp, and other stays on.
        click(power);
        assertFalse(lamp.on);
        assertTrue(other.on);
        assertEquals(R.drawable.ic_power_off, shadowOf(power.getDrawable()).getCreatedFromResId());

        ColorPicker picker = activity.findViewById(R.id.colorPicker);
        long t = SystemClock.uptimeMillis();
        // A down event at half the width picks hue 0.5 * 359 = 179.5 under ColorPicker's mapping,
        // hence the ±1 tolerance around 180.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 1, 0));
        float[] hsv = new float[3];
        Color.colorToHSV(lamp.color, hsv);
        assertEquals(180, hsv[0], 1);
        // s * v close to 1 holds only if saturation and value are both at full.
        assertEquals(1, hsv[1] * hsv[2], 0.01);
        // Picking a colour is expected to turn the lamp back on, and the power icon shows it.
        assertEquals(R.drawable.ic_power_on, shadowOf(power.getDrawable()).getCreatedFromResId());

        SeekBar cct = activity.findViewById(R.id.cctSeekBar);
        SeekBar brightness = activity.findViewById(R.id.brightnessSeekbar);
        cct.setProgress(30);
        brightness.setProgress(45);
        Thread.sleep(150); // the 100 ms throttle reads the wall clock
        // Called directly because setProgress alone never ends a touch, and the final values are
        // sent when tracking stops.
        activity.dimFragment.onStopTrackingTouch(brightness);
        // Lets delayed sends queued after the throttle run before the lamp is checked.
        idleFor(300);
        assertEquals(0.3f, lamp.cct, 0.001);
        assertEquals(50, lamp.brightness);
        // None of these Dim commands may reach the second lamp.
        assertTrue(other.commands.isEmpty());

        ((CheckBox) activity.findViewById(R.id.meshCkeckBtn)).setChecked(true);
        // With mesh checked, the power toggle is expected to reach the second lamp as well.
        click(power);
        assertFalse(other.on);
    }
}

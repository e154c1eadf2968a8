/*
 * Checks the lamp test screen against one placed Lamp. Opening the screen connects to the lamp.
 * Both the dialog's OK and the screen's button write the single byte 0x88, and the lamp's answer
 * appears as a toast. Destroying the activity drops the link.
 */
package com.jallalor.brilliant;

import android.app.AlertDialog;

import com.clj.fastble.BleManager;
import com.clj.fastble.Lamp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The test screen writes 0x88 to the lamp and shows its answer; leaving it drops the link. */
public class TestScreenTest extends AppTestBase {

    @Test
    public void okAndButtonWrite0x88() {
        Lamp lamp = Lamp.place("A4:C1:38:00:00:01", "Spectrum 1", -50, 1);
        LaunchActivity launch = start(Robolectric.buildActivity(LaunchActivity.class));
        // Under Robolectric this only records an Intent, so the screen is built from it and kept
        // as a controller that the test can destroy later.
        TestActivity.start(launch, lamp.mac);
        ActivityController<TestActivity> screen =
                Robolectric.buildActivity(TestActivity.class, shadowOf(launch).getNextStartedActivity());
        TestActivity test = start(screen);
        assertTrue(BleManager.getInstance().isConnected(lamp.device()));

        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        click(test.button);
        // One write comes from the dialog's OK and one from the button, and each is the single
        // byte 0x88.
        assertEquals(2, lamp.written.size());
        for (byte[] w : lamp.written) assertArrayEquals(new byte[]{(byte) 0x88}, w);
        assertEquals("111", ShadowToast.getTextOfLatestToast());

        screen.pause().stop().destroy(); // the user leaves the screen
        idle();
        // Checked after idle, so any main-looper work queued while destroying has run first.
        assertFalse(BleManager.getInstance().isConnected(lamp.device()));
    }
}

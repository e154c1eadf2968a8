/*
 * Robolectric tests of firmware updates: a long-press on a scanned lamp in the Lamps tab starts
 * OtaActivity for that lamp. The success test compares the bytes the lamp received with the
 * firmware asset bundled with the app, and checks progress at the start, midway and at the end.
 * The other test removes the lamp before the screen opens, then checks that the screen refuses the
 * update, fails to read the version and closes.
 */
package com.jallalor.brilliant.ota;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.clj.fastble.Lamp;
import com.jallalor.brilliant.AppTestBase;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.index.IndexActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Long-press a lamp on the Lamps tab and update its firmware. */
public class OtaTest extends AppTestBase {

    private Lamp lamp;

    /** Places a lamp, scans on the Lamps tab and long-presses its icon; returns the Intent it starts. */
    private Intent longPressLamp() {
        lamp = Lamp.place("A4:C1:38:00:00:01", "Spectrum 1", -50, 1);
        IndexActivity index = start(Robolectric.buildActivity(IndexActivity.class));
        click(index.findViewById(R.id.scanFab));
        idleFor(11000);
        // Long-presses the device icon of the first tile that the scan listed.
        index.findViewById(R.id.deviceIcon).performLongClick();
        return shadowOf(index).getNextStartedActivity();
    }

    @Test
    public void updateSendsBundledImageToLamp() throws Exception {
        OtaActivity ota = start(OtaActivity.class, longPressLamp());
        assertEquals("V5.6.1", ota.fwVersionTx.getText().toString());
        // Changing the lamp's version shows that the check button reads it again from the lamp.
        lamp.version = "V5.6.2";
        click(ota.checkFwBtn);
        assertEquals("V5.6.2", ota.fwVersionTx.getText().toString());

        // performClick here lets the 0% start be read before the loop below runs the transfer one
        // main-looper task at a time.
        ota.updateBtn.performClick();
        assertEquals("0%", ota.textProgressView.getText().toString());
        while (lamp.image.size() < 1536) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("50%", ota.textProgressView.getText().toString());
        idle();
        ByteArrayOutputStream asset = new ByteArrayOutputStream();
        // Reads the bundled image into memory so it can be compared byte for byte with what the
        // lamp received.
        try (InputStream in = app.getAssets().open("Spectrum_v5.6.2(g161112).bin")) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) asset.write(buf, 0, n);
        }
        assertTrue(asset.size() > 0);
        assertArrayEquals(asset.toByteArray(), lamp.image.toByteArray());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Update success!",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        // After success the button is enabled again and the progress is reset to 0%.
        assertTrue(ota.updateBtn.isEnabled());
        assertEquals("0%", ota.textProgressView.getText().toString());
    }

    @Test
    public void lampOutOfRangeNeitherUpdatesNorStays() {
        Intent intent = longPressLamp();
        // The lamp leaves after the Intent is captured, so OtaActivity opens for a lamp that is
        // out of range.
        lamp.leave();
        OtaActivity ota = start(OtaActivity.class, intent);
        click(ota.updateBtn);
        // A failed update leaves the button disabled.
        assertFalse(ota.updateBtn.isEnabled());
        click(ota.checkFwBtn);
        assertEquals("Failed to get the version，please try again！", ota.fwVersionTx.getText().toString());
        // About 11 seconds later the screen closes by itself.
        idleFor(11000);
        assertTrue(ota.isFinishing());
    }
}

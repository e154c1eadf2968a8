/*
 * Exercises SingleControlActivity's Timer tab against a lamp whose timer slots are filled before
 * the screen opens. openTimers places the lamp, fills the chosen slots, starts the activity,
 * selects tab 1 and returns the fragment tagged "Timer". row forces a layout so that list rows
 * exist. The first test walks through listing, editing, adding and removing timers. The second
 * test feeds raw replies to addTimer and saves dialogs, to pin down how bytes and user choices
 * become timer fields.
 */
package com.jallalor.brilliant.control.device_timer;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.clj.fastble.Lamp;
import com.jallalor.brilliant.AppTestBase;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.control.SingleControlActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The lamp's timers listed, added, edited, removed; the rules they rest on. */
public class DeviceTimerTest extends AppTestBase {

    private Lamp lamp;
    private SingleControlActivity activity;

    /** A lamp holding timers in the given slots (hour 15 + slot, minute 30, every day, on, 5000K 70%), its Timer tab shown. */
    private DeviceTimerFragment openTimers(int... slots) {
        lamp = Lamp.place("A4:C1:38:00:00:01", "Spectrum 1", -50, 1);
        for (int s : slots) {
            // Only the listed slots get a Timer; every other slot stays null, which is also what a
            // removed slot is expected to become.
            Lamp.Timer t = lamp.timers[s] = new Lamp.Timer();
            t.enabled = t.on = true;
            // Slot s fires at 15 + s, so slot 0 is 15:30, shown in the first row as 3:30 PM.
            t.hour = 15 + s;
            t.minute = 30;
            t.mode = 1;
            t.warm = 125;
            t.cool = 53;
        }
        activity = start(SingleControlActivity.class,
                new Intent(app, SingleControlActivity.class).putExtra("device", lamp.device()));
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        return (DeviceTimerFragment) activity.getSupportFragmentManager().findFragmentByTag("Timer");
    }

    private static View row(DeviceTimerFragment f, int position) {
        // RecyclerView creates no view holders until it is measured and laid out; 480×2000 leaves
        // room for the rows looked up here.
        f.timerListView.measure(0, 0);
        f.timerListView.layout(0, 0, 480, 2000);
        return f.timerListView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void ok(Dialog d) {
        click(d.findViewById(R.id.okBtn));
    }

    @Test
    public void listsAddsEditsAndRemovesLampTimers() {
        DeviceTimerFragment f = openTimers(0, 1, 2);
        assertEquals(3, f.timerList.size());
        View first = row(f, 0);
        assertEquals("3:30", text(first, R.id.timeTx));
        assertEquals("PM", text(first, R.id.timeFrameTx));
        assertEquals("CCT  5000K", text(first, R.id.cctTx));
        assertEquals("Brightness  70%", text(first, R.id.brightnessTx));

        click(first);
        // The edit dialog goes into the fragment's child manager under an empty tag, which is also
        // how timerRules shows that no dialog was opened.
        DeviceSetTimerDialog edit = (DeviceSetTimerDialog) f.getChildFragmentManager().findFragmentByTag("");
        assertEquals(2, edit.hourView.getPosition());
        assertEquals(1, edit.timeFrameView.getPosition());
        assertEquals(3, lamp.timeSyncs);
        assertEquals("CCT  5000K", edit.cctTx.getText().toString());
        edit.minuteView.setValue(45);
        f.syncTimerList(); // a read of the list is still under way when OK is pressed
        ok(edit.getDialog());
        // After the save, slot 0 keeps its hour 15 and its warm and cool values, and only the
        // minute changes to 45.
        assertEquals(4, lamp.timeSyncs);
        assertEquals(15, lamp.timers[0].hour);
        assertEquals(45, lamp.timers[0].minute);
        assertEquals(125, lamp.timers[0].warm);
        assertEquals(53, lamp.timers[0].cool);
        assertEquals(3, f.timerList.size());
        // The list still holds three timers with slot 1 at position 1, so the read that overlapped
        // the save neither duplicated nor reordered entries.
        assertEquals(1, f.timerList.get(1).timerId);

        click(f.getView().findViewById(R.id.addTimerFab));
        // OK on the dialog's defaults fills the first free slot, 3. Its mode 7 is the value that
        // singleDayRadio also gives in timerRules.
        ok(ShadowDialog.getLatestDialog());
        assertEquals(7, lamp.timers[3].mode);
        assertEquals(4, f.timerList.size());

        // Removing the row at position 2 clears lamp slot 2 and drops the timer from the list.
        click(row(f, 2).findViewById(R.id.removeBtn));
        assertNull(lamp.timers[2]);
        assertEquals(3, f.timerList.size());
    }

    private byte[] reply(int... b) {
        // Replies are 11 bytes long; bytes not given stay 0.
        byte[] r = new byte[11];
        for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
        return r;
    }

    /** Opens a timer dialog on the activity, lets the user act, presses OK. */
    private DeviceSetTimerDialog save(int mode, int hour, int radio, int cct, int brightness) {
        DeviceSetTimerDialog d = DeviceSetTimerDialog.newInstance(0, mode, hour, 0, true, 0, 255);
        d.show(activity.getSupportFragmentManager(), "t");
        idle();
        d.getDialog().findViewById(radio).performClick();
        // pick does nothing for a negative position, so -1 leaves that value as the dialog was
        // created.
        pick(d.cctTx, cct);
        pick(d.brightnessTx, brightness);
        ok(d.getDialog());
        return d;
    }

    @Test
    public void timerRules() {
        // Ten filled slots make the list full, so the add button must refuse with a toast.
        DeviceTimerFragment f = openTimers(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertEquals(10, f.timerList.size());
        click(f.getView().findViewById(R.id.addTimerFab));
        assertEquals("Out of limit", ShadowToast.getTextOfLatestToast());
        assertNull(f.getChildFragmentManager().findFragmentByTag(""));

        // Emptied by hand, so only the addTimer calls below decide the list's contents.
        f.timerList.clear();
        f.timerAdapter.notifyDataSetChanged();
        // Of these six replies, only the first and the last are expected to become timers. The
        // ten-byte reply is not kept, and neither are the three whose header differs in its second
        // byte, first byte, or the high bit of the third.
        f.addTimer(reply(0x09, 0x03, 0x83, 0x87, 1, 15, 30, 0, 102, 153));
        f.addTimer(new byte[]{0x09, 0x03, (byte) 0x83, 1, 1, 15, 30, 0, 1, 2});
        f.addTimer(reply(0x09, 0x04, 0x83, 1));
        f.addTimer(reply(0x08, 0x03, 0x83, 1));
        f.addTimer(reply(0x09, 0x03, 0x7F, 1));
        f.addTimer(reply(0x09, 0x03, 0x80, 0x02, 1, 7, 5));
        assertEquals(2, f.timerList.size());
        // The first kept timer has id 3, repeat mode 7, on and w 153, taken from the first reply.
        // The second comes from the 0x80 0x02 reply and is off with repeat mode 2.
        assertEquals(3, f.timerList.get(0).timerId);
        assertEquals(7, f.timerList.get(0).repeatMode);
        assertTrue(f.timerList.get(0).onoff);
        assertEquals(153, f.timerList.get(0).w);
        assertFalse(f.timerList.get(1).onoff);
        assertEquals(2, f.timerList.get(1).repeatMode);

        // Across the three saves, the radios map to repeatMode as work day 2, every day 1 and
        // single day 7.
        DeviceSetTimerDialog d = save(1, 15, R.id.workDayRadio, 2, 0);
        assertEquals(15, d.hour);
        assertEquals(2, d.repeatMode);
        assertEquals(102, d.y);
        assertEquals(153, d.w);
        d = save(7, 9, R.id.everyDayRadio, 4, 3);
        assertEquals(9, d.hour);
        assertEquals(1, d.repeatMode);
        assertEquals(178, d.y);
        assertEquals(0, d.w);
        // With both picks skipped, y and w keep the 0 and 255 that newInstance was given.
        d = save(2, 21, R.id.singleDayRadio, -1, -1);
        assertEquals(21, d.hour);
        assertEquals(7, d.repeatMode);
        assertEquals(0, d.y);
        assertEquals(255, d.w);
    }
}

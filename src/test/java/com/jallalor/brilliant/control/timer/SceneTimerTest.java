/*
 * Robolectric tests that open the Timer tab of the control panel for scene 0x8001 and drive
 * SetTimerDialog. They check that three things agree: the TimerDB rows, the placed lamp's timer
 * slots and the list rows. openTimerTab must run first, because row and fab read the timers field
 * it sets. seed writes rows straight to the database before the tab opens, so the fragment starts
 * with them already present.
 */
package com.jallalor.brilliant.control.timer;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.clj.fastble.Lamp;
import com.jallalor.brilliant.AppTestBase;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.control.ControlPanelActivity;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Scene timers kept per scene in the DB and sent to the scene's lamps; their rules. */
public class SceneTimerTest extends AppTestBase {
    Lamp lamp;
    TimerFragment timers;

    void openTimerTab() {
        lamp = Lamp.place("A4:C1:38:00:00:01", "Spectrum 1", -60, 1);
        // Puts the lamp in group 0x8001, so the scene opened below has a member to receive timers.
        lamp.groups.add(0x8001);
        ControlPanelActivity panel = start(ControlPanelActivity.class,
                new Intent(app, ControlPanelActivity.class).putExtra("groupId", 0x8001));
        ((TabLayout) panel.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Lets the tab switch and its fragment transaction finish before the fragment is looked up
        // by tag.
        idle();
        timers = (TimerFragment) panel.getSupportFragmentManager().findFragmentByTag("Timer");
    }

    /**
     * Inserts rows directly, bypassing the dialog; every seeded row has hour 7 and the other
     * fields keep their defaults.
     */
    static void seed(int groupId, int... timerIds) {
        for (int id : timerIds) {
            TimerDB t = new TimerDB();
            t.groupId = groupId;
            t.timerId = id;
            t.hour = 7;
            FlowManager.getModelAdapter(TimerDB.class).insert(t);
        }
    }

    static List<TimerDB> rows() {
        // Only scene 0x8001's rows, so a timer seeded under 0x8002 never shows up here.
        return SQLite.select().from(TimerDB.class).where(TimerDB_Table.groupId.eq(0x8001)).queryList();
    }

    static String text(TimerDB t) {
        // Formats as "id hour:minute repeatMode" with an unpadded minute, so a timer at 12 PM with
        // id 2 reads "2 24:0 1".
        return t.timerId + " " + t.hour + ":" + t.minute + " " + t.repeatMode;
    }

    static String text(Lamp.Timer t) {
        return t.hour + ":" + t.minute + " " + t.mode;
    }

    View row(int i) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only call
        // this for visible positions.
        return timers.timerListView.findViewHolderForAdapterPosition(i).itemView;
    }

    SetTimerDialog fab() {
        click(timers.getView().findViewById(R.id.addTimerFab));
        // The dialog is shown under an empty tag; this returns null when the fragment refuses to
        // open it, as at the limit.
        return (SetTimerDialog) timers.getChildFragmentManager().findFragmentByTag("");
    }

    /** Picks hour (1-12), AM/PM, minute and a repeat radio (null: none), then OK. */
    static void set(SetTimerDialog d, int hour, boolean pm, int minute, View repeat) {
        // The wheels are zero-based, so hour 3 is position 2.
        d.hourView.setCurrentItem(hour - 1);
        // Position 0 is AM and 1 is PM; the stored hour comes out as 3 PM to 15 and 12 PM to 24.
        d.timeFrameView.setCurrentItem(pm ? 1 : 0);
        d.minuteView.setCurrentItem(minute);
        // Clearing first means a null repeat leaves no radio checked, which the edit below stores
        // as repeat mode 7.
        d.repeatRadioGroup.clearCheck();
        if (repeat != null) repeat.performClick();
        click(d.getDialog().findViewById(R.id.okBtn));
    }

    @Test
    public void addEditAndRemoveSceneTimer() {
        openTimerTab();
        SetTimerDialog d = fab();
        // By the time the dialog is open, the lamp has received three time commands.
        assertEquals(3, lamp.timeSyncs);
        assertEquals("CCT", d.cctTx.getText().toString());
        assertEquals("Brightness", d.brightnessTx.getText().toString());
        // Picking index 3 on both pickers gives y 125 and w 53, shown as 5000K and 70%.
        pick(d.cctTx, 3);
        pick(d.brightnessTx, 3);
        set(d, 3, true, 30, d.workDayRadio);
        assertEquals(1, rows().size());
        TimerDB added = rows().get(0);
        // The first timer in an empty scene takes id 0; 3 PM with the work-day radio is stored as
        // hour 15, repeat mode 2.
        assertEquals("0 15:30 2", text(added));
        assertEquals(125, added.y);
        assertEquals(53, added.w);
        // The dialog's y and w reach the lamp's slot as warm and cool.
        assertEquals(125, lamp.timers[0].warm);
        assertEquals(53, lamp.timers[0].cool);
        assertEquals("15:30 2", text(lamp.timers[0]));
        assertEquals("CCT  5000K", ((TextView) row(0).findViewById(R.id.cctTx)).getText().toString());
        assertEquals("Brightness  70%", ((TextView) row(0).findViewById(R.id.brightnessTx)).getText().toString());

        // Tapping a row reopens the dialog filled from that stored timer.
        click(row(0));
        d = (SetTimerDialog) timers.getChildFragmentManager().findFragmentByTag("");
        assertEquals(2, d.hourView.getPosition());
        assertEquals(1, d.timeFrameView.getPosition());
        assertTrue(d.workDayRadio.isChecked());
        assertEquals("CCT  5000K", d.cctTx.getText().toString());
        assertEquals("Brightness  70%", d.brightnessTx.getText().toString());
        set(d, 3, true, 45, null);
        assertEquals(1, rows().size());
        // Same id and a single row, so editing updates the row in place instead of inserting one.
        assertEquals(added.id, rows().get(0).id);
        assertEquals("0 15:45 7", text(rows().get(0)));
        // The colour values stay as they were because they were not picked again.
        assertEquals(125, rows().get(0).y);
        assertEquals(53, rows().get(0).w);
        assertEquals("15:45 7", text(lamp.timers[0]));

        // Removing clears the lamp's slot, the database row and the adapter together.
        click(row(0).findViewById(R.id.removeBtn));
        assertNull(lamp.timers[0]);
        assertTrue(rows().isEmpty());
        assertEquals(0, timers.timerAdapter.getItemCount());
    }

    @Test
    public void timerIdsAndLimitAreKeptPerScene() {
        // Ids 0, 1 and 3 to 9 fill nine slots of 0x8001; id 2 is taken only in 0x8002, so it stays
        // free for this scene.
        seed(0x8001, 0, 1, 3, 4, 5, 6, 7, 8, 9);
        seed(0x8002, 2);
        openTimerTab();
        assertEquals(9, timers.timerAdapter.getItemCount());
        SetTimerDialog d = fab();
        set(d, 12, true, 0, d.everyDayRadio);
        // The new timer takes the lowest free id, 2, and ends up tenth in the query; the lamp slot
        // index equals the timer id.
        assertEquals("2 24:0 1", text(rows().get(9)));
        assertEquals("24:0 1", text(lamp.timers[2]));
        assertEquals(10, timers.timerAdapter.getItemCount());

        // Ten timers is the limit: the next tap opens no dialog and only shows a toast.
        assertNull(fab());
        assertEquals("Out of limit", ShadowToast.getTextOfLatestToast());
    }
}

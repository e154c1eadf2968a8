/*
 * Robolectric tests of the Scenes page of IndexActivity and of the ControlPanelActivity a scene
 * opens. Scenes are GroupDB rows with ids from 0x8001, seeded straight into the database. Lamps
 * are placed as simulated mesh or non-mesh lamps whose group sets and commands the tests inspect.
 * Checks compare three views of the same data: stored() reads the database in id order, listed()
 * reads the visible list, and the lamps show the commands they received. openScenes must run
 * before row, listed and fab, which read its fields.
 */
package com.jallalor.brilliant.group;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.Lamp;
import com.jallalor.brilliant.AppTestBase;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.control.ControlPanelActivity;
import com.jallalor.brilliant.index.IndexActivity;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static java.util.Collections.singleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scenes list and delete, add scene, rename scene, scene control; their rules. */
public class ScenesTest extends AppTestBase {
    IndexActivity index;
    GroupFragment scenes;

    static void seed(int... ids) {
        for (int id : ids) {
            GroupDB g = new GroupDB(id);
            // The name is the offset from 0x8000, so 0x8003 is stored as "S3".
            g.sceneName = "S" + (id - 0x8000);
            FlowManager.getModelAdapter(GroupDB.class).insert(g);
        }
    }

    static Lamp lamp(int n, int rssi, boolean mesh) {
        // The MAC ends in the single digit n, so this helper only forms a valid address for n from
        // 1 to 9.
        return Lamp.place("A4:C1:38:00:00:0" + n, "Spectrum " + n, rssi, n, mesh);
    }

    /** Stored scenes as "id name", in id order. */
    static List<String> stored() {
        List<String> r = new ArrayList<>();
        for (GroupDB g : SQLite.select().from(GroupDB.class).orderBy(GroupDB_Table.groupId, true).queryList()) {
            // Ids print in hex, so 32769 becomes "8001".
            r.add(Integer.toHexString(g.groupId) + " " + g.sceneName);
        }
        return r;
    }

    void openScenes() {
        index = start(IndexActivity.class, new Intent(app, IndexActivity.class));
        ((ViewPager) index.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        scenes = (GroupFragment) find(GroupFragment.class);
    }

    /**
     * Returns the first fragment of that type among the activity's fragments, or null when none is
     * present.
     */
    Fragment find(Class<?> type) {
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    View row(int i) {
        return scenes.sceneListView.findViewHolderForAdapterPosition(i).itemView;
    }

    List<String> listed() {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < scenes.groupAdapter.getItemCount(); i++) {
            r.add(((TextView) row(i).findViewById(R.id.sceneNameTx)).getText().toString());
        }
        return r;
    }

    AddSceneDialog fab() {
        click(scenes.getView().findViewById(R.id.addSceneFab));
        // Null when the page refuses to open the dialog.
        return (AddSceneDialog) find(AddSceneDialog.class);
    }

    void pick(AddSceneDialog d, int i) {
        click(d.deviceListView.findViewHolderForAdapterPosition(i).itemView);
    }

    static void ok(AddSceneDialog d, String name) {
        d.sceneNameEt.setText(name);
        click(d.getDialog().findViewById(R.id.btn_ok));
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void listsScenesInIdOrderAndDeletesAfterConfirmation() {
        // Seeded out of order; the list must still come out in id order.
        seed(0x8003, 0x8001, 0x8002);
        openScenes();
        assertEquals(Arrays.asList("S1", "S2", "S3"), listed());

        // Row 1 is S2; cancelling keeps all three scenes, and confirming deletes only 0x8002.
        click(row(1).findViewById(R.id.deleteBtn));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, stored().size());
        click(row(1).findViewById(R.id.deleteBtn));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("8001 S1", "8003 S3"), stored());
        assertEquals(Arrays.asList("S1", "S3"), listed());
    }

    @Test
    public void addSceneGroupsPickedLampsUnderFirstFreeId() {
        seed(0x8001);
        // Signals a at -60, b at -40 and c at -50; the test picks rows 0 and 1 and expects a and b
        // to join the scene.
        Lamp a = lamp(1, -60, true), b = lamp(2, -40, true), c = lamp(3, -50, true);
        openScenes();
        AddSceneDialog d = fab();
        pick(d, 0);
        pick(d, 1);
        // Of the two picked lamps, b with the strongest signal is the one the dialog keeps as
        // best.
        assertEquals(b.mac, d.bestDevice.getMac());
        ok(d, "New");

        // 0x8001 is taken, so the new scene gets 0x8002 and only the picked lamps join it.
        assertEquals(singleton(0x8002), a.groups);
        assertEquals(singleton(0x8002), b.groups);
        assertTrue(c.groups.isEmpty());
        assertEquals(Arrays.asList("8001 S1", "8002 New"), stored());
        assertEquals(Arrays.asList("S1", "New"), listed());
    }

    @Test
    public void editRenamesSceneOnly() {
        seed(0x8001);
        Lamp a = lamp(1, -60, true);
        a.groups.add(0x8001);
        openScenes();
        // The edit button reuses AddSceneDialog, filled with the current name.
        click(row(0).findViewById(R.id.editSceneBtn));
        AddSceneDialog d = (AddSceneDialog) find(AddSceneDialog.class);
        assertEquals("S1", d.sceneNameEt.getText().toString());
        ok(d, "Bedroom");

        assertEquals(Arrays.asList("8001 Bedroom"), stored());
        assertEquals(Arrays.asList("Bedroom"), listed());
        // Renaming sends no command to the lamp and leaves its group membership unchanged.
        assertTrue(a.commands.isEmpty());
        assertEquals(singleton(0x8001), a.groups);
    }

    @Test
    public void tappedSceneConnectsToFirstNearLampAndDimsItsGroup() {
        seed(0x8001);
        // far at -80 and near at -60 are in the scene; out at -50 is not, so despite its stronger
        // signal it must stay on.
        Lamp far = lamp(1, -80, true), near = lamp(2, -60, true), out = lamp(3, -50, true);
        far.groups.add(0x8001);
        near.groups.add(0x8001);
        far.on = near.on = out.on = true;
        openScenes();
        click(row(0));
        ControlPanelActivity panel = start(ControlPanelActivity.class, shadowOf(index).getNextStartedActivity());

        // The panel connects to near, not to far, whose -80 signal is too weak.
        assertTrue(BleManager.getInstance().isConnected(near.device()));
        assertFalse(BleManager.getInstance().isConnected(far.device()));
        // Connecting sends the time once.
        assertEquals(1, near.timeSyncs);
        // The power button turns off every lamp in the group, including far, which has no
        // connection.
        click(panel.findViewById(R.id.powerBtn));
        assertFalse(far.on);
        assertFalse(near.on);
        assertTrue(out.on);
    }

    @Test
    public void addSceneRules() {
        // Seven of the ids 0x8001 to 0x8008 are taken, leaving only 0x8005 free.
        seed(0x8004, 0x8001, 0x8002, 0x8006, 0x8007, 0x8008, 0x8003);
        openScenes();
        BluetoothAdapter.getDefaultAdapter().disable();
        // With Bluetooth off no dialog opens; an alert asks to turn it on.
        assertNull(fab());
        assertEquals(app.getString(R.string.you_must_open_bluetooth),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        BluetoothAdapter.getDefaultAdapter().enable();
        AddSceneDialog d = fab();
        // An empty name is checked before any lamp has been picked.
        ok(d, "");
        assertEquals("Scene name can't be empty!", ShadowToast.getTextOfLatestToast());
        ok(d, "Hall");
        assertEquals("You must choose a device!", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt stored anything.
        assertEquals(7, stored().size());
        click(d.getDialog().findViewById(R.id.btn_cancel));

        // The eighth scene takes the one free id; a ninth is refused.
        lamp(1, -60, true);
        d = fab();
        pick(d, 0);
        ok(d, "Hall");
        // In id order the new scene lands fifth, under the one free id, 0x8005.
        assertEquals("8005 Hall", stored().get(4));
        // Eight scenes is the limit.
        assertNull(fab());
        assertEquals("Out of limit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panelWithoutNearMeshLampRescansOnceThenCloses() {
        Lamp weak = lamp(1, -80, true);
        // The only mesh lamp is weak at -80, and the strong lamp at -50 is not a mesh lamp.
        lamp(2, -50, false);
        ControlPanelActivity panel = start(ControlPanelActivity.class,
                new Intent(app, ControlPanelActivity.class).putExtra("groupId", 0x8001));
        idleFor(11000);
        // After the first scan finds no usable lamp the panel stays open and scans again; after
        // the second it finishes without ever connecting.
        assertFalse(panel.isFinishing());
        idleFor(11000);
        assertTrue(panel.isFinishing());
        assertFalse(BleManager.getInstance().isConnected(weak.device()));
    }
}

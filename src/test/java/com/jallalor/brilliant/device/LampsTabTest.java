/*
 * Robolectric tests of the Lamps tab of IndexActivity: scanning with placed lamps, the list that
 * results, and renaming a lamp through EditDeviceNickDialog into MeshDevice rows. Every test opens
 * the tab first, and most then run a full scan so that tile(0) exists. Scans are ended by
 * advancing the clock past the scan period. The permission test checks the order of checks before
 * a scan: Bluetooth, then location, then the location permission.
 */
package com.jallalor.brilliant.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.Lamp;
import com.clj.fastble.data.BleScanState;
import com.jallalor.brilliant.AppTestBase;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.index.IndexActivity;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.yanzhenjie.permission.PermissionActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan lamps on the Lamps tab; rename a lamp with EditDeviceNickDialog. */
public class LampsTabTest extends AppTestBase {
    private static final String A = "A4:C1:38:00:00:01", B = "A4:C1:38:00:00:02";

    private IndexActivity index;
    private DeviceFragment tab;

    private void openLampsTab() {
        index = start(Robolectric.buildActivity(IndexActivity.class));
        // "android:switcher:<pager id>:0" is the tag FragmentPagerAdapter gives its first page.
        tab = (DeviceFragment) index.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
    }

    private void scanToEnd() {
        click(tab.scanFab);
        // Advancing 11 seconds lets the running scan reach its end, after which the tests expect
        // the scan state to be idle.
        idleFor(11000);
    }

    private TextView tile(int i) {
        return tab.deviceListView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.deviceNameTx);
    }

    private EditDeviceNickDialog rename(int i, String nick) {
        click(tile(i));
        // The nick dialog is shown under an empty tag.
        EditDeviceNickDialog dialog = (EditDeviceNickDialog) tab.getChildFragmentManager().findFragmentByTag("");
        dialog.deviceNickEt.setText(nick);
        click(dialog.getDialog().findViewById(R.id.okBtn));
        return dialog;
    }

    private static List<MeshDevice> rows() {
        return SQLite.select().from(MeshDevice.class).queryList();
    }

    @Test
    public void scanListsStrongMeshLampsOnceWithNicknames() {
        // A nickname stored beforehand for lamp B, which the list must show in place of B's
        // advertised name.
        MeshDevice desk = new MeshDevice(B);
        desk.nick = "Desk";
        FlowManager.getModelAdapter(MeshDevice.class).insert(desk);
        // A at -50 and B at -60 are listed; C at -80 is too weak and D, placed with false, is not
        // a mesh lamp, so neither appears.
        Lamp.place(A, "Spectrum A", -50, 1);
        Lamp.place(B, "Spectrum B", -60, 2);
        Lamp.place("A4:C1:38:00:00:03", "Spectrum C", -80, 3);
        Lamp.place("A4:C1:38:00:00:04", "Spectrum D", -40, 4, false);
        openLampsTab();

        click(tab.scanFab);
        // A's repeated advertisement must not add a second tile.
        Lamp.place(A, "Spectrum A", -50, 1); // advertises again
        idleFor(11000);

        assertEquals(BleScanState.STATE_IDLE, BleManager.getInstance().getScanSate());
        assertFalse(tab.refreshLayout.isRefreshing());
        assertEquals(2, tab.deviceListView.getAdapter().getItemCount());
        assertEquals("Spectrum A", tile(0).getText().toString());
        // Only the stored nick replaces the advertised name; A has none and keeps "Spectrum A".
        assertEquals("Desk", tile(1).getText().toString());
    }

    @Test
    public void renameStoresNickThenUpdatesSameRow() {
        Lamp.place(A, "Spectrum A", -50, 1);
        openLampsTab();
        scanToEnd();

        rename(0, "Desk");
        // The first rename creates the MeshDevice row for the lamp.
        assertEquals(1, rows().size());
        assertEquals("Desk", rows().get(0).nick);
        assertEquals("Desk", tile(0).getText().toString());

        // The padded nick is stored trimmed, and the same row for A is updated rather than a new
        // one inserted.
        rename(0, " Bed ");
        assertEquals(1, rows().size());
        assertEquals(A, rows().get(0).mac);
        assertEquals("Bed", rows().get(0).nick);
        assertEquals("Bed", tile(0).getText().toString());
    }

    @Test
    public void blankNickClosesWithoutSaving() {
        Lamp.place(A, "Spectrum A", -50, 1);
        openLampsTab();
        scanToEnd();

        // A nick that is blank after trimming closes the dialog, writes nothing and leaves the
        // advertised name.
        EditDeviceNickDialog dialog = rename(0, "   ");
        assertFalse(dialog.isAdded());
        assertTrue(rows().isEmpty());
        assertEquals("Spectrum A", tile(0).getText().toString());
    }

    @Test
    public void eachMissingConditionPromptsAndNoScanStarts() {
        Lamp.place(A, "Spectrum A", -50, 1);
        openLampsTab();
        scanToEnd();

        BluetoothAdapter.getDefaultAdapter().disable();
        // Set by hand as a pull-to-refresh gesture would, so the test can check that onRefresh
        // clears it when it refuses to scan.
        tab.refreshLayout.setRefreshing(true); // the user pulls the list down
        tab.onRefresh();
        idle();
        assertPromptAndNoScan(R.string.you_must_open_bluetooth);
        assertFalse(tab.refreshLayout.isRefreshing());

        BluetoothAdapter.getDefaultAdapter().enable();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(tab.scanFab);
        assertPromptAndNoScan(R.string.you_must_open_location);

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With Bluetooth and GPS on but the coarse location permission denied, the tap starts the
        // permission library's activity instead of a scan.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        click(tab.scanFab);
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BleScanState.STATE_IDLE, BleManager.getInstance().getScanSate());
    }

    private void assertPromptAndNoScan(int message) {
        assertEquals(app.getString(message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(BleScanState.STATE_IDLE, BleManager.getInstance().getScanSate());
        // One tile still listed shows that no scan cleared the list.
        assertEquals(1, tab.deviceListView.getAdapter().getItemCount()); // list not cleared by a scan
    }

    @Test
    public void secondTriggerStopsRunningScan() {
        openLampsTab();
        click(tab.scanFab);
        assertEquals(BleScanState.STATE_SCANNING, BleManager.getInstance().getScanSate());
        click(tab.scanFab);
        assertEquals(BleScanState.STATE_IDLE, BleManager.getInstance().getScanSate());
        assertFalse(tab.refreshLayout.isRefreshing());
    }
}

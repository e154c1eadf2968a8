package com.jallalor.brilliant;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.NumberPicker;

import com.clj.fastble.Lamp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the host in the state a user's phone would be in: Bluetooth on, location granted and GPS
 * on, no lamps in range, a media store holding the rows of {@link #songs}. Activities started through start() are destroyed after each test, so
 * their EventBus subscriptions do not leak into the next one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Audio rows the media store serves: title, artist, album, duration (ms), path, file name. */
    protected static final List<Object[]> songs = new ArrayList<>();

    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void readyHost() {
        app = RuntimeEnvironment.getApplication();
        songs.clear();
        Robolectric.buildContentProvider(AudioStore.class).create(MediaStore.AUTHORITY);
        Lamp.clear();
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        idle();
        Lamp.clear();
    }

    protected <T extends Activity> T start(ActivityController<T> controller) {
        controllers.add(controller);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> type, android.content.Intent intent) {
        return start(Robolectric.buildActivity(type, intent));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks and lets ButterKnife's debouncer re-enable clicks. */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Opens a timer dialog's bottom sheet from its row, turns the wheel to position (none if < 0), presses OK. */
    protected static void pick(View row, int position) {
        if (position < 0) return;
        click(row);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((NumberPicker) sheet.findViewById(R.id.wheelView)).setValue(position);
        click(sheet.findViewById(R.id.okBtn));
    }

    /** The host's media store: answers every query with the rows of {@link #songs}. */
    public static class AudioStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME});
            for (Object[] row : songs) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

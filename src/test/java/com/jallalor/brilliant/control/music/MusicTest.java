/*
 * Tests the Music tab end to end, plus its helpers. song adds a row to AppTestBase's media store
 * and registers the same path with ShadowMediaPlayer, so the player can open it. field reads the
 * presenter's private player and visualizer by reflection. The first test plays a tapped song and
 * feeds one FFT capture, then follows pause, next, tab switches and destroy. The second test
 * checks which store rows become songs, the adapter's play orders and errors, and formatHMS.
 */
package com.jallalor.brilliant.control.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.support.design.widget.TabLayout;

import com.antheroiot.mesh.CommandFactory;
import com.clj.fastble.Lamp;
import com.jallalor.brilliant.AppTestBase;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.control.SingleControlActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The Music tab plays stored songs and turns their loudness into colour commands. */
public class MusicTest extends AppTestBase {

    /** Robolectric's Visualizer shadow leaves the native capture-size range null; a device gives 128..1024. */
    @Implements(Visualizer.class)
    public static class SizedVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }
    }

    private static void song(String file, long ms) {
        String path = "/sdcard/Music/" + file;
        songs.add(new Object[]{file, "Artist", "Album", ms, path, file});
        // ShadowMediaPlayer needs media info registered for a data source before it can play it,
        // and the duration given here is the one the max-time label shows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) ms, 0));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // there and not inherited.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * SizedVisualizer applies only to this test, the only one that makes a Visualizer.
     */
    @Test
    @Config(shadows = SizedVisualizer.class)
    public void tappedSongPlaysAndColoursTheLamp() throws Exception {
        Lamp lamp = Lamp.place("A4:C1:38:00:00:01", "Spectrum 1", -50, 1);
        song("one.mp3", 200000);
        song("two.mp3", 200000);
        ActivityController<SingleControlActivity> screen = Robolectric.buildActivity(SingleControlActivity.class,
                new Intent(app, SingleControlActivity.class).putExtra("device", lamp.device()));
        SingleControlActivity activity = start(screen);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();
        idle();
        MusicFragment music = (MusicFragment) activity.getSupportFragmentManager().findFragmentByTag("Music");
        // Child 1 is the second stored song, two.mp3.
        click(music.songListView.getChildAt(1));

        MediaPlayer player = (MediaPlayer) field(music.presenter, "mediaPlayer");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's player
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource("/sdcard/Music/two.mp3"), shadowOf(player).getDataSource());
        // 200000 ms is 3 min 20 s, shown as 03 : 20.
        assertEquals("03 : 20", music.maxTx.getText().toString());

        Visualizer first = (Visualizer) field(music.presenter, "visualizer");
        ShadowVisualizer visualizer = shadowOf(first);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Every FFT byte is set to 100, so the capture is loud and non-zero.
                Arrays.fill(fft, (byte) 100);
                return Visualizer.SUCCESS;
            }
        });
        int before = lamp.commands.size();
        visualizer.triggerDataCapture();
        idle();
        // One capture sends exactly one command, a colour command, and leaves the lamp's colour
        // fully opaque.
        assertEquals(before + 1, lamp.commands.size());
        assertEquals(CommandFactory.OP_COLOR, lamp.commands.get(before)[0]);
        assertEquals(0xFF, lamp.color >>> 24);

        click(music.playToggleBtn);
        assertFalse(player.isPlaying());
        // Pausing must leave the player in PAUSED rather than stopped, so the same toggle can
        // resume it.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());

        click(music.getView().findViewById(R.id.nextBtn));
        assertTrue(player.isPlaying());
        // next from two.mp3, the last of the two songs, is expected to go to one.mp3.
        assertEquals(DataSource.toDataSource("/sdcard/Music/one.mp3"), shadowOf(player).getDataSource());
        assertThrows(IllegalStateException.class, first::getEnabled); // the first song's Visualizer is released

        tabs.getTabAt(0).select(); // hiding the Music tab stops the song
        idle();
        assertFalse(player.isPlaying());
        tabs.getTabAt(2).select();
        idle();
        // The toggle starts the same player again after the tab was hidden and shown.
        click(music.playToggleBtn);
        assertTrue(player.isPlaying());

        click(music.playToggleBtn);
        screen.pause().stop().destroy();
        // Paused first, then destroyed: the player must end up released, which is the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void storeFilterPlayOrderAndTime() throws Exception {
        // 30001 ms is kept and 30000 ms is not, so a song must be longer than 30 s. notes.txt and
        // the row with no file name are dropped as well, leaving a, b and c in store order.
        song("a.mp3", 30001);
        song("b.flac", 40000);
        song("c.ogg", 50000);
        song("short.mp3", 30000);
        song("notes.txt", 60000);
        songs.add(new Object[]{"noname", "Artist", "Album", 60000L, "/sdcard/x.mp3", null});
        List<Song> list = SongInfoUtil.getInstance().getSongList(app);
        StringBuilder titles = new StringBuilder();
        for (Song s : list) titles.append(s.getTitle()).append(' ');
        assertEquals("a.mp3 b.flac c.ogg ", titles.toString());

        SongAdapter adapter = new SongAdapter(app, list);
        // previous from the start wraps to the last song, and next then wraps back to the first.
        assertEquals("c.ogg", adapter.previous().getTitle());
        assertEquals("a.mp3", adapter.next().getTitle());
        // next(mode) starts from a.mp3. Mode 0 steps forward and throws at the last song, mode 1
        // wraps from c to a, and mode 2 stays on a.
        assertEquals("b.flac", adapter.next(0).getTitle());
        assertEquals("c.ogg", adapter.next(3).getTitle());
        assertMessage(adapter, 0, "It is the last song");
        assertEquals("a.mp3", adapter.next(1).getTitle());
        assertEquals("a.mp3", adapter.next(2).getTitle());
        // An empty list throws the same message for mode 0 and mode 1.
        assertMessage(new SongAdapter(app, new ArrayList<>()), 0, "The playlist is empty");
        assertMessage(new SongAdapter(app, new ArrayList<>()), 1, "The playlist is empty");

        MusicPresenter presenter = new MusicPresenter(new MusicFragment(), 0);
        // Whole hours are dropped: 3725000 ms is 1 h 2 min 5 s and shows as 02 : 05, while 59999
        // ms truncates to 00 : 59.
        assertEquals("02 : 05", presenter.formatHMS(3725000));
        assertEquals("00 : 59", presenter.formatHMS(59999));
    }

    private static void assertMessage(SongAdapter adapter, int playMode, String message) {
        // fail() throws AssertionError, which is an Error and not an Exception, so the catch does
        // not swallow a call that failed to throw.
        try {
            adapter.next(playMode);
            fail();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }
}

/*
 * Plays songs with MediaPlayer and, while a song plays, turns the audio's FFT data into a colour
 * that it posts on EventBus as a ControlEvent holding a mesh setColor command. MusicFragment
 * forwards user actions here, SongAdapter picks which song comes next and tracks the playing one,
 * and this class calls back into the fragment to reset or advance the seek bar. A new Visualizer
 * is attached when each song is prepared, and its capture callback drives both the colour and the
 * seek bar. isPause separates a paused player, which play() resumes, from a reset one, which
 * play() prepares again.
 */
package com.jallalor.brilliant.control.music;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.Log;

import com.antheroiot.mesh.CommandFactory;
import com.jallalor.brilliant.base.App;
import com.jallalor.brilliant.control.ControlEvent;
import com.kongzue.dialog.v2.Notification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class MusicPresenter {

    /**
     * Names for the values of playMode % 3 as SongAdapter.next(int) handles them.
     */
    private static final int PLAY_MODE_ORDER = 0;
    private static final int PLAY_MODE_RANDOM = 1;
    private static final int PLAY_MODE_SINGLE = 2;
    private MusicFragment view;
    private SongAdapter songAdapter;
    private MediaPlayer mediaPlayer;
    private Visualizer visualizer;
    /**
     * Two 100 ms throttles: lastTimeMillis limits FFT processing and lastSendTimeMills limits
     * posted colour commands.
     */
    private long lastSendTimeMills;
    private long lastTimeMillis;
    private List<Song> songList = new ArrayList<>();
    private int playMode = PLAY_MODE_ORDER;
    /**
     * HSV colour kept between captures: hue changes only on a large volume jump, saturation stays
     * 1 and value follows the volume.
     */
    private float[] lastHSVColor = {0, 1, 1};
    private int lastVolume = 0;
    /**
     * Ring of the last 20 cubed volumes; maxVol is raised from it once per full pass and never
     * lowered, and it starts at 1, so volume2Color never divides by zero.
     */
    private int[] tempVols = new int[20];
    private int tempVolIndex;
    private int maxVol = 1;
    /**
     * Address for colour commands unless the app is in control-all mode.
     */
    private int meshAddress = 0xFFFF;
    private boolean isPause = false;
    private Random random;

    MusicPresenter(MusicFragment view, int meshAddress) {
        this.view = view;
        mediaPlayer = new MediaPlayer();
        random = new Random();
        this.meshAddress = meshAddress;

        // When a song ends, the next one follows playMode; in order mode the last song makes next
        // throw, so the fragment is reset and the message shown.
        mediaPlayer.setOnCompletionListener(mp -> {
            visualizer.setEnabled(false);
            try {
                play(songAdapter.next(playMode));
            } catch (Exception e) {
                view.stop();
                Notification.show(App.getInstance(), 0, e.getMessage(), 3);
            }
        });
    }

    SongAdapter getSongAdapter() {
        // The adapter receives this same list object, so a song removed in play() also disappears
        // from the rows.
        songList = SongInfoUtil.getInstance().getSongList(view.getContext());

        songAdapter = new SongAdapter(view.getContext(), songList);

        return songAdapter;
    }

    private boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void playSomeOne(int position) {
        try {
            Song song = songAdapter.getSongList().get(position);
            // Clearing isPause makes play() start the tapped song instead of resuming the paused
            // one.
            isPause = false;
            songAdapter.syncPlayingUI(song);
            play(song);
        } catch (Exception e) {
            Notification.show(App.getInstance(), 0, e.getMessage(), 3);
        }
    }

    private void play(Song song) {
        // With Bluetooth off no song starts, and a playing one is paused.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            pause();
            return;
        }

        // This resumes only after pause() and ignores the song argument. playSomeOne, next and
        // previous clear isPause first, so a row tap or a skip always restarts.
        if (!mediaPlayer.isPlaying() && isPause) {
            mediaPlayer.start();
            isPause = false;
            if (visualizer != null)
                visualizer.setEnabled(true);
            return;
        }

        // Stop and reset bring the player back to idle so a new data source can be set.
        mediaPlayer.stop();
        mediaPlayer.reset();
        view.setupSeekBar(song.getDuration());
        String path = song.getPath();
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            // A failed setDataSource is only logged; prepare below then throws and reaches the
            // catch that skips the song.
            e.printStackTrace();
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Each prepared song gets a new Visualizer bound to its audio session; the old one
                // is released first.
                if (visualizer != null)
                    visualizer.release();
                visualizer = new Visualizer(mp.getAudioSessionId());
                visualizer.setEnabled(false);

                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);

                Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate) {
                    }

                    @Override
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                                 int samplingRate) {
                        // No colour is produced while paused, and captures less than 100 ms after
                        // the last processed one are dropped.
                        if (!isPause) {
                            if (System.currentTimeMillis() - lastTimeMillis < 100) {
                                return;
                            }
                            volume2Color(bytes);
                            lastTimeMillis = System.currentTimeMillis();
                        }
                    }
                };
                // Half the maximum capture rate, FFT data only: waveform false, fft true.
                visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, false, true);
                visualizer.setEnabled(true);

                mp.start();
                songAdapter.syncPlayingUI(song);
                isPause = false;
            }
        });
        //准备音频
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // On a prepare failure the song is dropped from songList, the list the adapter shows,
            // and next() moves on from the current song.
            songList.remove(song);
            songAdapter.notifyDataSetChanged();
            next();
        }
    }

    private void pause() {
        // isPause is set only when something was playing, so pausing an idle player leaves the
        // next play() to prepare from scratch.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
    }

    boolean handlePlayBtn() {
        if (isPlaying()) {
            pause();
            return false;
        }
        try {
            // Resumes a paused song or starts the adapter's current one, which is playList's first
            // when nothing has played yet; an empty list throws.
            play(songAdapter.getPlayingSong());
        } catch (Exception e) {
            Notification.show(App.getInstance(), 0, e.getMessage(), 3);
            return false;
        }
        return true;
    }

    void next() {
        try {
            isPause = false;
            play(songAdapter.next());
        } catch (Exception e) {
            Notification.show(App.getInstance(), 0, e.getMessage(), 3);
        }
    }

    void previous() {
        try {
            isPause = false;
            play(songAdapter.previous());
        } catch (Exception e) {
            Notification.show(App.getInstance(), 0, e.getMessage(), 3);
        }
    }

    void setPlayProgress(int progress) {
        // Seeks are ignored while paused or stopped.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(progress);
        }
    }

    void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    void release() {
        try {
            if (visualizer != null) {
                // The listener is cleared before release so no further capture reaches
                // volume2Color.
                visualizer.setDataCaptureListener(null, Visualizer.getMaxCaptureRate() / 2, false, false);
                visualizer.setEnabled(false);
                isPause = true;
                visualizer.release();
            }

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                isPause = true;
            }
            // Released whether playing, paused or stopped.
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike pause(), the reset player can't resume, so isPause is cleared and the next play()
     * prepares the song again. The Visualizer is disabled, so no colours go out meanwhile.
     */
    void stop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            isPause = false;
            if (visualizer != null) {
                visualizer.setEnabled(false);
            }
        }
    }

    private void volume2Color(byte[] bytes) {
        // Reads the first 128 bytes of the FFT buffer.
        int realVolume = calculateRealVolume(bytes, 128);
        Log.e("volume2Color", "volume2Color: " + realVolume + "sds" + maxVol);

        // A jump of more than a fifth of maxVol picks a new hue: with maxVol 10000 a change of
        // 2500 does, one of 1500 doesn't.
        if (Math.abs(realVolume - lastVolume) > maxVol * 0.2) {
            int random = Math.abs((int) System.currentTimeMillis());
            // Random hue from 0 to 359, from a bound taken from the clock.
            lastHSVColor[0] = (this.random.nextInt(random) % 360);
        }
        lastVolume = realVolume;

        // Brightness is the volume share of maxVol, and quiet parts are dimmed further: 4000 of
        // 10000 gives 0.4, below 0.5, so 0.4 × 0.3 = 0.12.
        lastHSVColor[2] = (float) lastVolume / maxVol;
        if (lastHSVColor[2] < 0.5)
            lastHSVColor[2] = (float) (lastHSVColor[2] * 0.3);

        try {
            // Errors while reading the position or updating the seek bar are only logged, so the
            // colour is still sent.
            view.syncProgressUI(mediaPlayer.getCurrentPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sends at most one colour command per 100 ms, using the control-all or stored address.
        if (System.currentTimeMillis() - lastSendTimeMills > 100) {
            lastSendTimeMills = System.currentTimeMillis();

            int color = Color.HSVToColor(lastHSVColor);
            byte[] data = CommandFactory.setColor(getMeshAddress(), color).getData(false);
            EventBus.getDefault().post(new ControlEvent(data));
        }
    }

    private int getMeshAddress() {
        return App.getInstance().isControlAll() ? 0xFFFF : meshAddress;
    }

    /**
     * Mean square of the bytes in decibels: 128 bytes of 10 give 12800 / 128 = 100, so 10 ×
     * log10(100) = 20. An all-zero buffer gives log10(0) = −Infinity, which casts to
     * Integer.MIN_VALUE and is then clamped to 1.
     */
    private int calculateRealVolume(byte[] buffer, int readSize) {
        int db = 0;
        double sum = 0;
        for (int i = 0; i < readSize; i++) {
            sum += buffer[i] * buffer[i]; // 平方
        }
        if (readSize > 0) {
            double amplitude = sum / readSize;
            db = (int) (10 * Math.log10(amplitude));
        }
        return calculateIntervalVolume(db);
    }

    private int calculateIntervalVolume(int db) {
        // Shifts, clamps to at least 1 and cubes to stretch loud passages: 20 dB becomes 22, then
        // 22³ = 10648.
        db += 2;
        if (db < 1) {
            db = 1;
        }
        int temp = (int) Math.round(Math.pow(db, 3));
        calculateIntervalSumVolume(temp);
        return temp;
    }

    private void calculateIntervalSumVolume(int db) {
        // The index is pre-incremented, so the first write goes to slot 1; maxVol is rescanned
        // each time slot 19 is written, once every 20 samples.
        tempVolIndex = (++tempVolIndex) % tempVols.length;
        tempVols[tempVolIndex] = db;
        if (tempVolIndex == (tempVols.length - 1)) {
            for (int tempVol : tempVols) {
                if (tempVol > maxVol)
                    maxVol = tempVol;
            }
        }
    }

    /**
     * Minutes and seconds of a millisecond count, zero-padded: 125000 gives 2 and 5, so "02 : 05";
     * any hours are dropped by the first modulo.
     */
    String formatHMS(long totalRemainingMillis) {
        long minute = totalRemainingMillis % (1000 * 60 * 60) / (1000 * 60);
        long second = totalRemainingMillis % (1000 * 60) / (1000);

        String minuteStr = String.valueOf(minute);
        String secondStr = String.valueOf(second);
        return (minute < 10 ? "0" + minute : minuteStr) + " : " + (second < 10 ? "0" + second : secondStr);
    }
}

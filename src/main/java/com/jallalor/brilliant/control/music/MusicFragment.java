/*
 * Shows a song list with play, skip, shuffle and repeat controls and a seek bar, and passes every
 * user action to a MusicPresenter built in onCreate from the mesh address argument. The presenter
 * calls back into setupSeekBar, syncProgressUI and stop to keep the seek bar, time labels and play
 * icon in step with the player. The fragment must be created through newInstance, because
 * onViewCreated and the click handler use the presenter without a null check. ButterKnife binds
 * the view fields in onCreateView, and onDestroyView unbinds them before the presenter releases
 * the player.
 */
package com.jallalor.brilliant.control.music;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jallalor.brilliant.R;

public class MusicFragment extends Fragment {

    /**
     * Returned by ButterKnife.bind in onCreateView; its unbind in onDestroyView sets the bound
     * view fields below back to null.
     */
    Unbinder unbinder;
    @BindView(R.id.songListView)
    RecyclerView songListView;
    @BindView(R.id.progressTx)
    TextView progressTx;
    @BindView(R.id.maxTx)
    TextView maxTx;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.randomBtn)
    ImageView randomBtn;
    @BindView(R.id.playToggleBtn)
    ImageView playToggleBtn;
    @BindView(R.id.circulationBtn)
    ImageView circulationBtn;

    /**
     * The same adapter object the presenter creates in getSongAdapter, so a shuffle toggle here
     * changes the order the presenter steps through.
     */
    SongAdapter adapter;
    MusicPresenter presenter;
    /**
     * True while the user drags the seek bar, so syncProgressUI leaves the thumb alone instead of
     * pulling it back to the player position under the finger.
     */
    boolean isPauseUpdate = false;
    /**
     * Shuffle flag, flipped by randomBtn and handed to SongAdapter.setupPlayList, which reads
     * false as the list's own order.
     */
    boolean outOfOrder = false;
    /**
     * Counts circulationBtn presses without bound; only playMode % 3 matters here and in the
     * presenter and adapter, so four presses give 4 % 3 = 1.
     */
    int playMode = 0;

    /**
     * Stores the mesh address under "meshAddress", the key onCreate reads to build the presenter.
     */
    public static MusicFragment newInstance(int meshAddress) {

        MusicFragment fragment = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("meshAddress", meshAddress);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int meshAddress = getArguments().getInt("meshAddress");
            // The presenter is built only when arguments exist, and later callbacks assume it is
            // non-null.
            presenter = new MusicPresenter(MusicFragment.this, meshAddress);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = presenter.getSongAdapter();
        // Sets the adapter's play order from the current shuffle flag, which starts as false.
        adapter.setupPlayList(outOfOrder);
        songListView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        songListView.setAdapter(adapter);
        // The position is a songList index, the same list playSomeOne reads from; the pause icon
        // is shown straight away, without waiting for playback to start.
        adapter.setOnItemClickListener(position -> {
            presenter.playSomeOne(position);
            playToggleBtn.setImageResource(R.drawable.ic_pause_white_24dp);
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Set before the drag so that position updates arriving during the drag are
                // skipped.
                isPauseUpdate = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because setupSeekBar uses the song duration as the
                // bar's max; the presenter seeks only while playing, and updates resume
                // afterwards.
                presenter.setPlayProgress(seekBar.getProgress());
                isPauseUpdate = false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding first clears the view fields; release then frees the player and Visualizer
        // that the presenter holds.
        unbinder.unbind();
        presenter.release();
    }

    /**
     * Called from the presenter's FFT capture handling, so the bar moves only while Visualizer
     * data arrives; progress is the player position in milliseconds.
     */
    void syncProgressUI(int progress) {
        if (!isPauseUpdate) {
            seekBar.setProgress(progress);
            progressTx.setText(presenter.formatHMS(progress));
        }
    }

    /**
     * Called by the presenter before a new song is prepared; the duration in milliseconds is
     * narrowed to int for the bar's max, and the labels restart from zero.
     */
    void setupSeekBar(long duration) {
        seekBar.setMax((int) duration);
        seekBar.setProgress(0);
        progressTx.setText("00:00");
        maxTx.setText(presenter.formatHMS(duration));
        playToggleBtn.setImageResource(R.drawable.ic_pause_white_24dp);
    }

    /**
     * Used by the presenter when moving on after a song ends fails, for example after the last
     * song in order mode.
     */
    void stop() {
        seekBar.setProgress(0);
        progressTx.setText("00:00");
        playToggleBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
    }

    @OnClick({R.id.circulationBtn, R.id.nextBtn, R.id.previousBtn, R.id.playToggleBtn, R.id.randomBtn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.circulationBtn:
                // The icon shows the mode: remainder 0 white repeat, 1 yellow repeat, 2 yellow
                // repeat-one; a count of 5 gives 5 % 3 = 2.
                playMode++;
                switch (playMode % 3) {
                    case 0:
                        circulationBtn.setImageResource(R.drawable.ic_repeat_white_24dp);
                        break;
                    case 1:
                        circulationBtn.setImageResource(R.drawable.ic_repeat_yellow_24dp);
                        break;
                    case 2:
                        circulationBtn.setImageResource(R.drawable.ic_repeat_one_yellow_24dp);
                        break;
                }
                // The raw count is passed on; the adapter applies the same % 3 when choosing the
                // next song.
                presenter.setPlayMode(playMode);
                break;
            case R.id.nextBtn:
                presenter.next();
                playToggleBtn.setImageResource(R.drawable.ic_pause_white_24dp);
                break;
            case R.id.previousBtn:
                presenter.previous();
                playToggleBtn.setImageResource(R.drawable.ic_pause_white_24dp);
                break;
            case R.id.playToggleBtn:
                // handlePlayBtn returns false after pausing or when no song can be played, and
                // true otherwise, so the icon follows its result.
                boolean isPlaying = presenter.handlePlayBtn();
                playToggleBtn.setImageResource(isPlaying ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
                break;
            case R.id.randomBtn:
                outOfOrder = !outOfOrder;
                // Rebuilds the adapter's play order; rows on screen keep songList order either
                // way.
                adapter.setupPlayList(outOfOrder);
                randomBtn.setImageResource(outOfOrder ? R.drawable.ic_shuffle_yellow_24dp : R.drawable.ic_shuffle_white_24dp);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding stops playback; showing the fragment again leaves the player stopped until
        // the user presses play.
        if (hidden) {
            presenter.stop();
            playToggleBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }
    }
}

/*
 * Shows every song of songList in a RecyclerView and keeps a second list, playList, that sets the
 * order next and previous step through, either songList's order or a shuffled copy. It tracks the
 * playing song and highlights its row by its index in songList, so the highlight follows the song
 * whatever the play order. MusicPresenter asks it for songs to play and calls syncPlayingUI when
 * one starts; row taps reach the OnItemClickListener with the songList position.
 */
package com.jallalor.brilliant.control.music;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallalor.brilliant.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {
    /**
     * Shared with MusicPresenter; rows and highlight indices come from this list.
     */
    private List<Song> songList;
    /**
     * A separate copy, so shuffling it never reorders the rows on screen.
     */
    private List<Song> playList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    /**
     * songList index of the highlighted row; −1 means no row yet.
     */
    private int currentIndex = -1;
    /**
     * Null until a song is picked; getPlayingSong then falls back to playList's first song.
     */
    private Song playingSong;
    private boolean outOfOrder;

    SongAdapter(Context context, List<Song> songList) {
        this.songList = songList;

        playList = new ArrayList<>(songList);

        this.context = context;
    }

    public List<Song> getSongList() {
        return songList;
    }

    /**
     * Shuffling reorders the current playList in place; turning it off rebuilds playList from
     * songList.
     */
    void setupPlayList(boolean outOfOrder) {
        this.outOfOrder = outOfOrder;
        if (outOfOrder) {
            Collections.shuffle(playList);
        } else {
            playList = new ArrayList<>(songList);
        }
    }

    /**
     * Picks the song after the current one by playMode % 3, e.g. a count of 4 gives mode 1.
     */
    Song next(int playMode) throws Exception {
        playingSong = getPlayingSong();
        // indexOf returns −1 when the playing song is not in playList, giving index 0.
        int index = playList.indexOf(playingSong) + 1;

        switch (playMode % 3) {
            case 1://随机
                // Mode 1 walks playList in its current order; at its end the list is rebuilt with
                // the current shuffle flag, reshuffled if on, and play restarts at its first song.
                if (index < playList.size()) {
                    return next();
                }
                setupPlayList(outOfOrder);
                playingSong = playList.get(0);
                syncPlayingUI(playingSong);
                return playingSong;
            case 2://单曲
                return getPlayingSong();
            default://顺序播放
                // Order mode stops at the end: with 5 songs, index 5 throws the it_is_last_song
                // message instead of wrapping.
                if (index >= playList.size()) {
                    throw new Exception(context.getString(R.string.it_is_last_song));
                }
                return next();
        }
    }

    Song next() throws Exception {
        playingSong = getPlayingSong();
        int index = playList.indexOf(playingSong) + 1;
        // Wraps around: with 5 songs, the last one's index 4 becomes 5, then 0.
        if (index >= playList.size()) {
            index = 0;
        }
        playingSong = playList.get(index);
        syncPlayingUI(playingSong);
        return playingSong;
    }

    Song previous() throws Exception {
        playingSong = getPlayingSong();
        int index = playList.indexOf(playingSong) - 1;
        // Wraps backwards: from the first song, index −1 becomes size − 1.
        if (index < 0) {
            index = playList.size() - 1;
        }
        playingSong = playList.get(index);
        syncPlayingUI(playingSong);
        return playingSong;
    }

    Song getPlayingSong() throws Exception {
        // An empty playList throws with a readable message, which callers show as a notification.
        if (playList.size() <= 0) {
            throw new Exception(context.getString(R.string.the_playlist_is_empty));
        }
        if (playingSong == null) {
            return playList.get(0);
        } else {
            return playingSong;
        }
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new SongViewHolder(itemView);
    }

    public void syncPlayingUI(Song song) {
        playingSong = song;
        // Both the old and new rows are redrawn so the highlight moves.
        int temp = currentIndex;
        currentIndex = songList.indexOf(playingSong);
        notifyItemChanged(temp);
        notifyItemChanged(currentIndex);
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder songViewHolder, int i) {
        // Rows always follow songList order, not playList order.
        Song song = songList.get(i);
        String info = String.format("%s - %s", song.getArtist(), song.getAlbum());
        songViewHolder.nameTx.setText(song.getTitle());
        songViewHolder.infoTx.setText(info);

        if (currentIndex == i) {
            songViewHolder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            songViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    interface OnItemClickListener {
        void onClick(int position);
    }

    class SongViewHolder extends RecyclerView.ViewHolder {

        TextView nameTx;
        TextView infoTx;

        SongViewHolder(View itemView) {
            super(itemView);
            nameTx = itemView.findViewById(R.id.songNameTx);
            infoTx = itemView.findViewById(R.id.songInfoTx);
            itemView.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    // getAdapterPosition gives the row's current songList index.
                    onItemClickListener.onClick(getAdapterPosition());
                }
            });
        }
    }
}

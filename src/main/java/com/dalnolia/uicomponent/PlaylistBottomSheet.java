/*
 * Shows the player's current song list in a bottom sheet. onCreateView reads the list from
 * MusicPlayer once and passes it, with the current song's index, to an AllSongsAdapter. The same
 * list object is then used for taps: a row tap restarts the player at that index and moves the
 * adapter's mark, and the row button opens PlaylistManager's options for that song.
 */
package com.dalnolia.uicomponent;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnolia.adapter.AllSongsAdapter;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.listener.OnSongClickListener;
import com.dalnolia.manager.MusicPlayer;
import com.dalnolia.manager.PlaylistManager;
import com.dalnolia.model.Song;

import java.util.List;

/**
 * The play queue in a bottom sheet, with the current song marked. A tap plays that song; the
 * row's button opens the song's options.
 */
public class PlaylistBottomSheet extends BottomSheetDialogFragment {
    private AllSongsAdapter adapter;
    /**
     * Read once when the view is made; tapped positions index into this list.
     */
    private List<Song> songs;

    public static PlaylistBottomSheet newInstance() {
        return new PlaylistBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.bottomsheet_playlist, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        songs = MusicPlayer.getInstance().getSongList();
        adapter = new AllSongsAdapter(getActivity(), new OnSongClickListener() {
            @Override
            public void onSongClick(int position) {
                MusicPlayer.getInstance().play(songs, position);
                // The player keeps its own copy, so the same rows stay; only the mark moves.
                adapter.setSongs(songs, position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPlayClick(int position) {
                // The row button opens options for the song instead of playing it.
                PlaylistManager.getInstance(getActivity()).showMoreOptions(getActivity(), songs.get(position));
            }
        });
        // List.indexOf gives -1 when the current song is not in the list, and that value is passed
        // on unchanged.
        adapter.setSongs(songs, songs.indexOf(MusicPlayer.getInstance().getCurrentSong()));
        recyclerView.setAdapter(adapter);
        // The inflated layout's root is the RecyclerView itself, so it is returned as the sheet's
        // content.
        return recyclerView;
    }
}

package com.dalnolia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnolia.adapter.RealmSongAdapter;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.listener.OnSongClickListener;
import com.dalnolia.manager.MusicPlayer;
import com.dalnolia.manager.PlaylistManager;
import com.dalnolia.model.Song;
import com.dalnolia.utility.DividerItemDecoration;

import io.realm.RealmResults;
import io.realm.RealmChangeListener;

/**
 * Vertical list of songs from queryNewMusic, with tap-to-play and per-song options.
 */
public class SongListFragment2 extends Fragment {
  private RecyclerView recyclerView;
  /**
   * Static, so the latest newInstance call sets it for every instance; the divider, adapter and
   * playlist manager use the fragment's own context instead.
   */
  private static Context appContext;
  private RealmResults<Song> songs;
  private LinearLayoutManager layoutManager;
  private RealmSongAdapter adapter;

  public SongListFragment2() {
  }

  public static SongListFragment2 newInstance(Context context) {
    SongListFragment2 fragment = new SongListFragment2();
    appContext = context;
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragmentchild_allmusic, null);
    setupRecyclerView(view);
    return view;
  }

  private void setupRecyclerView(View v) {
    recyclerView = v.findViewById(R.id.recyclerview_list);
    layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    adapter = new RealmSongAdapter(getContext(), itemListener);
    recyclerView.setAdapter(adapter);
    // Only null triggers a query. An empty set already held is passed to bindSongs.
    // AllSongsFragment queries again in that case.
    if (songs == null) {
      loadSongs();
    } else {
      bindSongs();
    }
  }

  private void loadSongs() {
    DatabaseHelper.getInstance(getContext()).queryNewMusic(new RealmChangeListener<RealmResults<Song>>() {
      @Override public void onChange(RealmResults<Song> results) {
        songs = results;
        bindSongs();
      }
    }, new DatabaseHelper.MusicCallback() {
      @Override public void onResult(RealmResults<Song> results) {
        songs = results;
        bindSongs();
      }
    });
  }

  private void bindSongs() {
    // Null binds nothing. An empty result is bound too, so rows that are gone do not stay visible.
    if (songs != null) {
      adapter.setRealmSongs(songs);
      adapter.notifyDataSetChanged();
    }
  }

  private OnSongClickListener itemListener = new OnSongClickListener() {
    @Override public void onSongClick(int position) {
      // A tap with no songs held is ignored. position is passed on unchecked.
      if (songs != null) {
        MusicPlayer.getInstance().play(songs, position);
      }
    }

    @Override public void onPlayClick(int position) {
      // Requires songs to be non-null and position to be a valid index.
      Song currentSong = songs.get(position);
      PlaylistManager.getInstance(getContext()).showMoreOptions(getActivity(), currentSong);
    }
  };
}

/*
 * Lists saved playlists from DownloadStore in a RecyclerView and filters them from a search field
 * in the action bar. onCreateView sets up the toolbar, header and list with an empty adapter.
 * onResume fills that adapter, and onQueryTextChange either reloads it or asks it to filter. The
 * click listener reads the same adapter's list, so a tap or play press always acts on the rows
 * currently shown, filtered or not.
 */
package com.dalnolia.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnolia.activities.ListSongDetailsActivity;
import com.dalnolia.adapter.PlaylistAdapter;
import com.dalnolia.database.DownloadStore;
import com.dalnolia.database.Playlist;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.listener.OnPlaylistClickListener;
import com.dalnolia.manager.MusicPlayer;
import com.dalnolia.model.Song;
import com.dalnolia.utility.AppUtils;

import java.util.ArrayList;

/**
 * The playlists of DownloadStore with a search over their names. A tap opens the playlist's songs,
 * a row's button plays them.
 */
public class PlaylistFragment extends Fragment implements SearchView.OnQueryTextListener {

    private Typeface typeface;
    private PlaylistAdapter listAdapter;
    private RecyclerView recyclerView;
    /**
     * Null until onCreateOptionsMenu runs, which is why the scroll listener checks it before use.
     */
    private SearchView searchView;

    private OnPlaylistClickListener playlistListener = new OnPlaylistClickListener() {
        @Override
        public void onPlaylistClick(int position, ArrayList<Playlist> playlists) {
            Playlist playlist = playlists.get(position);
            Intent intent = new Intent(getActivity(), ListSongDetailsActivity.class);
            // The id is sent as a string and the request type as a long ordinal, so the receiving
            // activity must read them with the matching types.
            intent.putExtra("id", String.valueOf(playlist.getId()));
            intent.putExtra("tagfor", (long) AppUtils.RequestType.Playlist.ordinal());
            intent.putExtra("albumname", playlist.getName());
            startActivity(intent);
        }

        @Override
        public void onPlayClick(int position) {
            // Looks up the playlist in the adapter's current list, filtered or not, and loads its
            // songs by id from DownloadStore.
            ArrayList<Song> songs = DownloadStore.getInstance(getContext())
                    .getPlaylistSongs(String.valueOf(listAdapter.playlists.get(position).getId()));
            // An empty playlist is ignored. Otherwise the whole playlist plays from its first
            // song.
            if (songs.size() > 0) {
                MusicPlayer.getInstance().play(songs, 0);
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        final View view = inflater.inflate(R.layout.fragmentchild_album, null);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        final TextView headerTitle = view.findViewById(R.id.header_title);
        headerTitle.setTypeface(typeface);
        headerTitle.setText(R.string.view_playlist);

        recyclerView = view.findViewById(R.id.recyclerview_grid);
        // The adapter starts with no rows; onResume fills it through loadPlaylists.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listAdapter = new PlaylistAdapter(getActivity(), playlistListener);
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hide the keyboard while the list is scrolled.
                if (searchView != null)
                    searchView.clearFocus();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Reloaded on every return, so song counts follow changes made in a playlist's screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPlaylists();
    }

    private void loadPlaylists() {
        // Replaces the adapter's whole list with a fresh read, which also drops any filter in
        // force.
        listAdapter.replacePlaylists(DownloadStore.getInstance(getContext()).getPlaylists());
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search field is taken from the inflated menu item, so it exists only after this
        // method runs.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_searchview));
        searchView.setOnQueryTextListener(this);
        // Shows the field expanded at all times; clearFocus keeps the keyboard from opening when
        // the menu is built.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        onQueryTextChange(query);
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String text) {
        // A blank or all-space query brings back the full list from the store; any other text
        // filters inside the adapter.
        if (text.trim().equals(""))
            loadPlaylists();
        else
            listAdapter.filterPlaylists(text);
        return false;
    }
}

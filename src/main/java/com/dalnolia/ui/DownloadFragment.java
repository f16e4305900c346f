/*
 * Shows the songs recorded in DownloadStore in a RecyclerView with a SearchView in the toolbar.
 * onCreateView builds the toolbar and list and loads all songs; onCreateOptionsMenu, enabled by
 * setHasOptionsMenu, creates the SearchView, whose text either reloads every song from the store
 * or asks the adapter to filter. Taps go through songListener to the shared MusicPlayer.
 * searchView stays null until the menu is created, which is why the scroll listener checks it.
 */
package com.dalnolia.ui;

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

import com.dalnolia.adapter.SearchableSongAdapter;
import com.dalnolia.database.DownloadStore;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.listener.OnSongItemListener;
import com.dalnolia.manager.MusicPlayer;
import com.dalnolia.model.Song;

import java.util.ArrayList;

/**
 * The songs kept on the device with a search over their titles. A tap plays the rows shown from
 * that song, a row's button plays that song alone.
 */
public class DownloadFragment extends Fragment implements SearchView.OnQueryTextListener {

    private Typeface typeface;
    private SearchableSongAdapter listAdapter;
    private RecyclerView recyclerView;
    private SearchView searchView;

    private OnSongItemListener songListener = new OnSongItemListener() {
        @Override
        public void onSongClick(int position, ArrayList<Song> songs) {
            // songs is the list the adapter shows, possibly filtered, so position indexes it
            // directly; MusicPlayer copies it.
            MusicPlayer.getInstance().play(songs, position);
        }

        @Override
        public void onPlayClick(int position) {
            // A one-song queue: with repeat and shuffle off, playback stops when it ends; with
            // shuffle on, the single song plays again.
            ArrayList<Song> songs = new ArrayList<>();
            songs.add(listAdapter.songs.get(position));
            MusicPlayer.getInstance().play(songs, 0);
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The font is loaded from assets on each view creation and applied to the header title.
        typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        // Inflated without a parent, so layout parameters on the root of the layout are not
        // applied.
        final View view = inflater.inflate(R.layout.fragmentchild_album, null);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just before; the menu drawable replaces the
        // up arrow and the title is hidden in favour of header_title.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        final TextView headerTitle = view.findViewById(R.id.header_title);
        headerTitle.setTypeface(typeface);
        headerTitle.setText(R.string.view_downloads);

        recyclerView = view.findViewById(R.id.recyclerview_grid);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listAdapter = new SearchableSongAdapter(getActivity(), songListener);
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
        // Loaded at once so the list is filled before any search.
        loadSongs();
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for onCreateOptionsMenu, where the SearchView is made.
        setHasOptionsMenu(true);
    }

    private void loadSongs() {
        // Reads the store again each time, so songs kept since the last load appear.
        listAdapter.replaceSongs(DownloadStore.getInstance(getContext()).getDownloadedSongs());
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing drops items added before, leaving only the search menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_searchview));
        searchView.setOnQueryTextListener(this);
        // Shown expanded at once; clearFocus keeps the keyboard closed until the field is tapped.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Submitting runs the same path as typing; returning false leaves the SearchView's default
        // submit handling in place.
        onQueryTextChange(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String text) {
        // Blank text, such as "  " which trims to "", reloads every song from the store instead of
        // filtering.
        if (text.trim().equals(""))
            loadSongs();
        else
            listAdapter.filterSongs(text);
        return false;
    }
}

/*
 * Shows radio stations from DatabaseHelper in a two-column grid. The action bar has a search field
 * and A-Z / Z-A sort items. The sort order is read from PreferenceManager when the view is built,
 * and changed through sortAndLoad, which both saves it and reloads. Each load or search hands
 * DatabaseHelper a pair of callbacks. Both write the field radios and call refreshList, so the
 * grid always shows the latest results. Clearing the search reloads the full list in the saved
 * order.
 */
package com.dalnolia.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnolia.adapter.RadioGridAdapter;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.manager.MusicPlayer;
import com.dalnolia.manager.PreferenceManager;
import com.dalnolia.model.Radio;
import com.dalnolia.model.Song;

import java.util.ArrayList;
import java.util.List;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * The radio stations in a grid, with search and A-Z / Z-A sort. A tap plays the station.
 */
public class RadioFragment extends Fragment implements SearchView.OnQueryTextListener {

    private Typeface typeface;
    private RadioGridAdapter listAdapter;
    private RecyclerView recyclerView;

    private RealmResults<Radio> radios;
    private SearchView searchView;
    /**
     * True means Z-A. It is kept here so that clearing a search reloads in the order last chosen.
     */
    private Boolean sortDescending;

    private RadioGridAdapter.OnRadioItemClickListener itemListener = new RadioGridAdapter.OnRadioItemClickListener() {
        @Override
        public void onItemClick(View itemView, RealmResults<Radio> radioStations, int position) {
            // The station is played as a one-song list; type "-1" makes the player stream its URL.
            Radio radio = radioStations.get(position);
            Song song = new Song();
            song.setTitle(radio.getName());
            song.setThumbnail(radio.getImage());
            song.setMusicFile(radio.getUrl());
            song.setType("-1");
            // A list of one song, started at index 0, so the player has nothing to go on to after
            // the station.
            List<Song> stations = new ArrayList<Song>();
            stations.add(song);
            MusicPlayer.getInstance().play(stations, 0);
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        final View view =  inflater.inflate(R.layout.fragmentchild_album, null);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        this.setupHeader(view);

        this.setupRecycler(view);
        return view;
    }

    private void setupHeader(final View view) {
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        final TextView headerTitle = view.findViewById(R.id.header_title);
        headerTitle.setTypeface(typeface);
        headerTitle.setText(R.string.radio_title);
    }

    private void setupRecycler(final View view) {
        // The saved order is read before the first load, so the grid opens sorted as the user last
        // chose.
        sortDescending = PreferenceManager.getSortOrder(getContext());
        recyclerView = view.findViewById(R.id.recyclerview_grid);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        listAdapter = new RadioGridAdapter(getActivity(), itemListener);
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
        // First load, in the saved order.
        loadRadios(sortDescending);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void loadRadios(final Boolean descending) {
        // DatabaseHelper gets both a Realm change listener and a RadioCallback. Each stores the
        // results it is given and redraws, so whichever one DatabaseHelper calls, and however
        // often, the grid ends up showing the latest results.
        DatabaseHelper.getInstance(this.getContext()).queryRadios(descending, new RealmChangeListener<RealmResults<Radio>>() {
                    @Override public void onChange(RealmResults<Radio> results) {
                        radios = results;
                        refreshList();
                    }
                },
                new DatabaseHelper.RadioCallback() {
                    @Override public void onResult(RealmResults<Radio> results) {
                        radios = results;
                        refreshList();
                    }
                });
    }

    private void searchRadios(final String keyword) {
        // Takes no sort flag, so search results come back in whatever order DatabaseHelper gives
        // them.
        DatabaseHelper.getInstance(this.getContext()).searchRadios(keyword, new RealmChangeListener<RealmResults<Radio>>() {
                    @Override public void onChange(RealmResults<Radio> results) {
                        radios = results;
                        refreshList();
                    }
                },
                new DatabaseHelper.RadioCallback() {
                    @Override public void onResult(RealmResults<Radio> results) {
                        radios = results;
                        refreshList();
                    }
                });
    }

    private void sortAndLoad(final Boolean descending) {
        // Saved first, so the next time the view is built setupRecycler starts in this order. The
        // field is updated too, so a cleared search later reloads in it.
        PreferenceManager.setSortOrder(this.getContext(), descending);
        sortDescending = descending;
        loadRadios(descending);
    }

    private void refreshList() {
        // The whole result set is handed over and a full change is signalled; rows are not diffed.
        listAdapter.setRadioStations(radios);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
        // This menu adds the two sort items to the search field.
        inflater.inflate(R.menu.menu_search_sort, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_searchview));
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                // A-Z is ascending, so false.
                sortAndLoad(false);
                break;
            case R.id.menu_sort_by_za:
                // Z-A is descending, so true.
                sortAndLoad(true);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        onQueryTextChange(query);
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        // A blank or all-space query reloads every station in the current order; any other text
        // runs a search.
        if (query.trim().equals(""))
            this.loadRadios(sortDescending);
        else
            this.searchRadios(query);
        return false;
    }

}

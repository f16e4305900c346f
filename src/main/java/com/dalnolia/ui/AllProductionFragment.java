/*
 * Shows every production from the local database in a two-column grid, with a search field and an
 * A–Z / Z–A sort menu. The chosen order is stored in preferences and read back when the view is
 * built. Loading and searching both go through DatabaseHelper with a change listener and a
 * callback; each of them replaces the productions field and pushes it into the MediaAdapter.
 * Clearing the search reloads the full list in the current order.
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

import com.dalnolia.adapter.MediaAdapter;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.model.Production;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.manager.PreferenceManager;
import com.dalnolia.utility.AppUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class AllProductionFragment extends Fragment implements SearchView.OnQueryTextListener {

    private Typeface typeface;
    private MediaAdapter listAdapter;
    private RecyclerView recyclerView;

    private RealmResults<Production> productions;
    private SearchView searchView;
    /**
     * The current order: true for Z–A and false for A–Z. It is kept here so that clearing the
     * search reloads in the same order.
     */
    private Boolean sortDescending;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        final View view =  inflater.inflate(R.layout.fragmentchild_album, null);
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // setupHeader reads getSupportActionBar, so it must run after the toolbar has become the
        // support action bar.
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
        headerTitle.setText(R.string.allproduction);
    }

    private void setupRecycler(final View view) {
        sortDescending = PreferenceManager.getSortOrder(getContext());
        recyclerView = view.findViewById(R.id.recyclerview_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        listAdapter = new MediaAdapter(getActivity());
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            // searchView stays null until onCreateOptionsMenu has run, which is why the check
            // below is needed.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hide the keyboard while the list is scrolled.
                if (searchView != null)
                    searchView.clearFocus();
            }
        });
        loadProductions(sortDescending);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enabling the options menu makes the host call onCreateOptionsMenu, which is where
        // searchView gets created.
        setHasOptionsMenu(true);
    }

    /**
     * The change listener and the one-off callback do the same thing, so whichever one
     * DatabaseHelper invokes, the grid shows that result set.
     */
    private void loadProductions(final Boolean descending) {
        DatabaseHelper.getInstance(this.getContext()).queryProductions(descending, new RealmChangeListener<RealmResults<Production>>() {
                    @Override public void onChange(RealmResults<Production> results) {
                        productions = results;
                        refreshList();
                    }
                },
                new DatabaseHelper.ProductionCallback() {
                    @Override public void onResult(RealmResults<Production> results) {
                        productions = results;
                        refreshList();
                    }
                });
    }

    private void searchProductions(final String keyword) {
        DatabaseHelper.getInstance(this.getContext()).searchProductions(keyword, new RealmChangeListener<RealmResults<Production>>() {
                    @Override public void onChange(RealmResults<Production> results) {
                        productions = results;
                        refreshList();
                    }
                },
                new DatabaseHelper.ProductionCallback() {
                    @Override public void onResult(RealmResults<Production> results) {
                        productions = results;
                        refreshList();
                    }
                });
    }

    /**
     * The order is saved before reloading so that it survives the next visit. Any search results
     * on screen are replaced by the full list in the new order.
     */
    private void sortAndLoad(final Boolean descending) {
        PreferenceManager.setSortOrder(this.getContext(), descending);
        sortDescending = descending;
        loadProductions(descending);
    }

    private void refreshList() {
        // The Production ordinal tells MediaAdapter which kind of item these rows are.
        listAdapter.setProductions(productions, AppUtils.RequestType.Production.ordinal());
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing first drops items added by the activity or by other fragments, so only this
        // menu's search and sort entries show.
        menu.clear();
        inflater.inflate(R.menu.menu_search_sort, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_searchview));
        searchView.setOnQueryTextListener(this);
        // A non-iconified field stays expanded. The clearFocus that follows stops it from taking
        // focus and opening the keyboard when the menu appears.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // A–Z maps to descending false and Z–A maps to true.
            case R.id.menu_sort_by_az:
                sortAndLoad(false);
                break;
            case R.id.menu_sort_by_za:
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
        // Returning false lets SearchView also run its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        // Whitespace-only text counts as empty, so "  " reloads all productions in the stored
        // order instead of searching.
        if (query.trim().equals(""))
            this.loadProductions(sortDescending);
        else
            this.searchProductions(query);
        return false;
    }

}

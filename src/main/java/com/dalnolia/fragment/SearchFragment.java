/*
 * Shows artists in a two-column grid and filters them from a search field in the options menu.
 * initViews builds the grid with a MediaAdapter and loads the full list through queryNewSingers.
 * Typing or submitting text reaches onQueryTextChange, which reloads the full list for blank input
 * and calls searchSingers otherwise. Every database callback stores its results in singers and
 * calls bindSingers, which passes them to the adapter tagged with the Singer request type.
 * searchView exists only after onCreateOptionsMenu runs, so the scroll listener checks it for null
 * before use.
 */
package com.dalnolia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dalnolia.adapter.MediaAdapter;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.model.Artist;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.utility.AppUtils;

import io.realm.RealmResults;
import io.realm.RealmChangeListener;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener {
    private static Context context;
    private SearchView searchView;
    private MediaAdapter adapter;
    private RealmResults<Artist> singers;
    private RecyclerView recyclerView;

    public static SearchFragment newInstance(Context mContext){
        SearchFragment fragment = new SearchFragment();
        context = mContext;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmentchild_allmusic, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView){
        recyclerView = rootView.findViewById(R.id.recyclerview_list);
        // Two columns, so artists are laid out two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        adapter = new MediaAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Hide the keyboard as soon as the list is scrolled
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // searchView stays null until the options menu is built, and scrolling can begin
                // before that.
                if (searchView!=null){
                    searchView.clearFocus();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });

        // The full artist list is loaded straight away, before any query text exists.
        loadSingers();
    }

    private void loadSingers(){
        // Both callbacks replace singers and rebind, so whichever delivers last is what the
        // grid shows.
        DatabaseHelper.getInstance(getContext()).queryNewSingers(new RealmChangeListener<RealmResults<Artist>>() {
            @Override
            public void onChange(RealmResults<Artist> results) {
                singers = results;
                bindSingers();
            }
        }, new DatabaseHelper.SingerCallback() {
            @Override
            public void onResult(RealmResults<Artist> results) {
                singers = results;
                bindSingers();
            }
        });
    }

    private void searchSingers(String query){
        // The query arrives untrimmed, so surrounding spaces stay in it; blank input never gets
        // here because onQueryTextChange sends it to loadSingers instead.
        DatabaseHelper.getInstance(getContext()).searchSingers("1",query,new RealmChangeListener<RealmResults<Artist>>() {
            @Override
            public void onChange(RealmResults<Artist> results) {
                singers = results;
                bindSingers();
            }
        }, new DatabaseHelper.SingerCallback() {
            @Override
            public void onResult(RealmResults<Artist> results) {
                singers = results;
                bindSingers();
            }
        });
    }

    private void bindSingers() {
        // The request type travels as its ordinal, so reordering the RequestType constants changes
        // the number the adapter gets here.
        adapter.setSingers(singers, AppUtils.RequestType.Singer.ordinal());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Menu participation starts only once the view exists, so onCreateOptionsMenu, and with it
        // searchView, comes after initViews.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items already in the menu are dropped, so only the search menu's entries remain.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_searchview);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        // Expanded by default so the text field shows without a tap; clearFocus then stops it
        // taking focus, and raising the keyboard, when the menu is built.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
    }

    // Submitting runs the same lookup as typing
    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        // Returning false leaves the SearchView free to run its own default submit handling after
        // the search.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Whitespace-only text counts as empty: for example "  " trims to "" and restores the full
        // list instead of searching for spaces.
        if (query.trim().equals("")){
            loadSingers();
        }
        else {
            searchSingers(query);
        }
        // Returning false tells the SearchView the change was not fully handled, so it keeps its
        // default behaviour such as showing suggestions.
        return false;
    }

}

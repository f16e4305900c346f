/*
 * Shows artists in a two-column grid and filters them through a search field in the options menu.
 * The view setup triggers querySingers. Non-blank search text switches to searchSingers, and blank
 * text restores the full list. Each query's callbacks store the Artist results in singers and call
 * bindSingers. That method hands them to a MediaAdapter together with the Singer request type's
 * ordinal, so the adapter can tell this list from the album lists that share it.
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
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.model.Artist;
import com.dalnolia.utility.AppUtils;

import io.realm.RealmResults;
import io.realm.RealmChangeListener;

public class SingersFragment extends Fragment implements SearchView.OnQueryTextListener {
  private RecyclerView recyclerView;
  private RealmResults<Artist> singers;
  /**
   * Static and overwritten by every newInstance call; the database calls here use getContext()
   * instead.
   */
  private static Context appContext;
  private MediaAdapter adapter;
  private SearchView searchView;

  public SingersFragment() {
  }

  public static SingersFragment newInstance(Context context) {
    SingersFragment fragment = new SingersFragment();
    appContext = context;
    return fragment;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Declared before onCreateView in the source, but the framework still calls it after that
    // method returns; it enables the options menu that creates searchView.
    this.setHasOptionsMenu(true);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated with a null parent, so the root's layout_* attributes have no parent to be resolved
    // against.
    View view = inflater.inflate(R.layout.fragmentchild_allmusic, null);
    setupRecyclerView(view);
    return view;
  }

  private void setupRecyclerView(View v) {
    recyclerView = v.findViewById(R.id.recyclerview_list);
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    adapter = new MediaAdapter(getActivity());
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // searchView is only assigned in onCreateOptionsMenu, so scrolls before that skip the
        // focus change.
        if (searchView != null) {
          searchView.clearFocus();
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      }
    });
    // Loading starts once the adapter is attached, so bindSingers never runs without one.
    loadSingers();
  }

  private void loadSingers() {
    DatabaseHelper.getInstance(getContext()).querySingers(new RealmChangeListener<RealmResults<Artist>>() {
      @Override public void onChange(RealmResults<Artist> results) {
        singers = results;
        bindSingers();
      }
    }, new DatabaseHelper.SingerCallback() {
      @Override public void onResult(RealmResults<Artist> data) {
        singers = data;
        bindSingers();
      }
    });
  }

  private void searchSingers(String searchKey) {
    // The first argument is the fixed string "0"; only searchKey varies between calls.
    DatabaseHelper.getInstance(getContext()).searchSingers("0", searchKey, new RealmChangeListener<RealmResults<Artist>>() {
      @Override public void onChange(RealmResults<Artist> results) {
        singers = results;
        bindSingers();
      }
    }, new DatabaseHelper.SingerCallback() {
      @Override public void onResult(RealmResults<Artist> data) {
        singers = data;
        bindSingers();
      }
    });
  }

  private void bindSingers() {
    // The ordinal is passed as an int and tied to RequestType's declaration order; reordering that
    // enum changes the value the adapter receives.
    adapter.setSingers(singers, AppUtils.RequestType.Singer.ordinal());
    adapter.notifyDataSetChanged();
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.clear();
    inflater.inflate(R.menu.menu_search, menu);
    MenuItem searchItem = menu.findItem(R.id.action_searchview);
    searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    searchView.setOnQueryTextListener(this);
    searchView.setIconifiedByDefault(false);
    // Shown expanded but unfocused, so the field is visible without grabbing focus when the menu
    // is created.
    searchView.clearFocus();
  }

  /**
   * A submit repeats the change handling. Returning false leaves SearchView's own submit handling
   * in place.
   */
  @Override public boolean onQueryTextSubmit(String query) {
    this.onQueryTextChange(query);
    return false;
  }

  @Override public boolean onQueryTextChange(String query) {
    // Whitespace-only text counts as blank and restores querySingers; any other text searches with
    // the untrimmed string.
    if (query.trim().equals("")) {
      loadSingers();
    } else {
      searchSingers(query);
    }
    return false;
  }
}

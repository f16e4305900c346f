/*
 * Shows albums from queryNewAlbums in a two-column grid, with a search field in the options menu.
 * Non-blank search text calls searchAlbums with type 2, and blank text restores the queryNewAlbums
 * list. Every query's change listener and AlbumCallback do the same thing: replace the albums
 * field and call bindAlbums to refresh the adapter. setHasOptionsMenu in onViewCreated makes the
 * menu, and with it searchView, exist.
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
import com.dalnolia.model.Album;

import io.realm.RealmResults;
import io.realm.RealmChangeListener;

public class SingerListFragment extends Fragment implements SearchView.OnQueryTextListener {
  private RecyclerView recyclerView;
  private RealmResults<Album> albums;
  /**
   * Static: each newInstance overwrites it for every instance; the queries below use getContext().
   */
  private static Context appContext;
  private MediaAdapter adapter;
  private SearchView searchView;

  public SingerListFragment() {
  }

  public static SingerListFragment newInstance(Context context) {
    SingerListFragment fragment = new SingerListFragment();
    appContext = context;
    return fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated with a null parent, so the root's layout_* attributes have no parent to be resolved
    // against.
    View view = inflater.inflate(R.layout.fragmentchild_allmusic, null);
    setupRecyclerView(view);
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Required before onCreateOptionsMenu is called for this fragment; until then searchView is
    // null.
    this.setHasOptionsMenu(true);
  }

  private void setupRecyclerView(View v) {
    recyclerView = v.findViewById(R.id.recyclerview_list);
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    adapter = new MediaAdapter(getActivity());
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Guarded because scrolling can happen before the options menu has created searchView.
        if (searchView != null) {
          searchView.clearFocus();
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      }
    });
    // The initial load starts during view creation, after the adapter exists.
    loadAlbums();
  }

  /**
   * Unlike AlbumListFragment's full load, this one starts from queryNewAlbums.
   */
  private void loadAlbums() {
    DatabaseHelper.getInstance(getContext()).queryNewAlbums(new RealmChangeListener<RealmResults<Album>>() {
      @Override public void onChange(RealmResults<Album> results) {
        albums = results;
        bindAlbums();
      }
    }, new DatabaseHelper.AlbumCallback() {
      @Override public void onResult(RealmResults<Album> results) {
        albums = results;
        bindAlbums();
      }
    });
  }

  private void searchAlbums(String query) {
    // Type 2 is passed; AlbumListFragment passes 1 to the same search.
    DatabaseHelper.getInstance(getContext()).searchAlbums(query, 2, new RealmChangeListener<RealmResults<Album>>() {
      @Override public void onChange(RealmResults<Album> results) {
        albums = results;
        bindAlbums();
      }
    }, new DatabaseHelper.AlbumCallback() {
      @Override public void onResult(RealmResults<Album> results) {
        albums = results;
        bindAlbums();
      }
    });
  }

  private void bindAlbums() {
    // Replaces the adapter's data with whatever albums currently holds, even null.
    adapter.setAlbums(albums);
    adapter.notifyDataSetChanged();
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.clear();
    inflater.inflate(R.menu.menu_search, menu);
    MenuItem searchItem = menu.findItem(R.id.action_searchview);
    searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    searchView.setOnQueryTextListener(this);
    // Kept expanded as a field, then unfocused so the search field does not take focus when the
    // menu is built.
    searchView.setIconifiedByDefault(false);
    searchView.clearFocus();
  }

  /**
   * A submit just reruns the change handling. Returning false lets SearchView apply its default
   * submit behaviour.
   */
  @Override public boolean onQueryTextSubmit(String query) {
    this.onQueryTextChange(query);
    return false;
  }

  @Override public boolean onQueryTextChange(String query) {
    // Trimmed emptiness restores the queryNewAlbums list; every non-blank keystroke issues a new
    // search.
    if (query.trim().equals("")) {
      loadAlbums();
    } else {
      searchAlbums(query);
    }
    return false;
  }
}

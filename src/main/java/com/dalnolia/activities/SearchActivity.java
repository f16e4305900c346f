/*
 * Shows songs whose titles match text typed into an action-bar search view that opens already
 * expanded. onQueryTextChange either clears the results for blank text or asks DatabaseHelper for
 * a title search. Both of that search's callbacks store the RealmResults in searchResults and call
 * updateResults, which toggles the empty view and rebinds the adapter. Row clicks index into that
 * same searchResults. Playback state, the sliding player panel and the typeface come from
 * inherited BaseActivity members.
 */
package com.dalnolia.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.dalnolia.ApplicationMusic;
import com.dalnolia.adapter.SongListAdapter2;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.listener.OnSongClickListener;
import com.dalnolia.manager.MusicPlayer;
import com.dalnolia.manager.PlaylistManager;
import com.dalnolia.model.Song;
import com.dalnolia.utility.DividerItemDecoration;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.RealmResults;
import io.realm.RealmChangeListener;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {
  private RecyclerView recyclerView;
  private SongListAdapter2 adapter;
  private TextView headerTitle;
  private Context context;
  private String query;
  private LinearLayoutCompat emptyView;
  private SearchView searchView;
  private RealmResults<Song> searchResults;
  private AdView adView;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_listalbums);
    context = this;
    emptyView = findViewById(R.id.display_emptydata);
    // Shown up front because no search has run yet; updateResults takes over once results arrive.
    emptyView.setVisibility(View.VISIBLE);
    setupToolbar();
    setupRecyclerView();
    bindViews();
    // Called with null before any onSongChanged arrives; onSongChanged later passes the current
    // song through the same method.
    updateSongInfo(null);
    // Only one banner source loads per creation. When isLicensed is false, the Google view already
    // in the layout is used; when it is true, a Facebook view is built and added.
    if (!ApplicationMusic.isLicensed) {
      loadGoogleBanner();
    } else {
      loadFacebookBanner();
    }
  }

  private void loadGoogleBanner() {
    final com.google.android.gms.ads.AdView banner =
        findViewById(R.id.adViewBannerAll);
    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
    banner.loadAd(adRequest);
    // The banner stays as the layout declared it until an ad loads; only then is it made visible.
    banner.setAdListener(new com.google.android.gms.ads.AdListener() {
      @Override public void onAdLoaded() {
        super.onAdLoaded();
        banner.setVisibility(View.VISIBLE);
      }
    });
  }

  private void loadFacebookBanner() {
    // Kept in a field so onDestroy can destroy it; it stays null on the Google path, which is why
    // onDestroy checks for null.
    adView = new AdView(this, getString(R.string.banner_fb_unit_banner), AdSize.BANNER_HEIGHT_50);
    final LinearLayout adContainer = findViewById(R.id.adViewBanner);
    // Emptied first so the container holds only the view added below.
    adContainer.removeAllViews();
    adView.setAdListener(new AdListener() {

      @Override public void onLoggingImpression(Ad ad) {

      }

      @Override public void onError(Ad ad, AdError adError) {

      }

      // Only a successful load reveals the container; the error callback leaves it unchanged.
      @Override public void onAdLoaded(Ad ad) {
        adContainer.setVisibility(View.VISIBLE);
      }

      @Override public void onAdClicked(Ad ad) {

      }
    });
    adContainer.addView(adView);
    adView.loadAd();
  }

  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    headerTitle = findViewById(R.id.header_title);
    headerTitle.setTypeface(khmerTypeface);
    headerTitle.setText(R.string.searchSong);
  }

  private void setupRecyclerView() {
    recyclerView = findViewById(R.id.recyclerview_grid);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new SongListAdapter2(this, itemListener);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    // Any scroll state change takes focus off the search field. searchView is first assigned in
    // onPrepareOptionsMenu, so it can still be null here.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

      }

      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (searchView != null) {
          searchView.clearFocus();
        }
      }
    });
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Removes any items already present so that only menu_searchmusic's items remain.
    menu.clear();
    getMenuInflater().inflate(R.menu.menu_searchmusic, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override protected void onDestroy() {
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  @Override protected void onStop() {
    super.onStop();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_searchview:
        // onPrepareOptionsMenu already registers this listener; selecting the item sets it again
        // on the same view.
        searchView.setOnQueryTextListener(this);
        break;
      case android.R.id.home:
        onBackPressed();
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem searchItem = menu.findItem(R.id.action_searchview);
    // Expanded on every prepare so the field is open without a tap; this is also where searchView
    // is first obtained.
    searchItem.expandActionView();
    searchView = (SearchView) searchItem.getActionView();
    searchView.setOnQueryTextListener(this);
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Routed through onQueryTextChange, so submitting text identical to the last change does nothing
   * new. Returning true marks the submit as handled.
   */
  @Override public boolean onQueryTextSubmit(String query) {
    onQueryTextChange(query);
    return true;
  }

  @Override public boolean onQueryTextChange(String newText) {
    // Repeated text is ignored. query starts as null and newText.equals(null) is false, so the
    // first call always goes through.
    if (!newText.equals(query)) {
      query = newText;
      // Whitespace-only text such as "  " trims to empty and clears the results. query itself
      // keeps the untrimmed text, so going from "a" to "a " counts as a change and searches again.
      if (query.trim().equals("")) {
        searchResults = null;
        updateResults();
      } else {
        search(query);
      }
    }
    return true;
  }

  @Override public void onBackPressed() {
    if (panelExpanded) {
      slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    } else {
      super.onBackPressed();
      overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
      this.finish();
    }
  }

  /**
   * Both the change listener and MusicCallback do the same thing: store the results and refresh,
   * so whichever one delivers, the list shows them.
   */
  public void search(final String query) {
    DatabaseHelper.getInstance(context).searchMusicByTitle(query, new RealmChangeListener<RealmResults<Song>>() {
      @Override public void onChange(RealmResults<Song> results) {
        searchResults = results;
        updateResults();
      }
    }, new DatabaseHelper.MusicCallback() {
      @Override public void onResult(RealmResults<Song> results) {
        searchResults = results;
        updateResults();
      }
    });
  }

  private void updateResults() {
    // Null and zero-size results both show the empty view; the adapter is still given
    // searchResults as it is.
    if (searchResults == null || searchResults.size() <= 0) {
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
    adapter.setSongs(searchResults);
    adapter.notifyDataSetChanged();
  }

  @Override public void onPlayStateChanged(int playState) {
    playerState = playState;
    updatePlaybackUi();
  }

  @Override public void onSongChanged(Song song) {
    updateSongInfo(song);
  }

  /**
   * The adapter reports positions, and these handlers use them to index searchResults, the same
   * object updateResults gave the adapter.
   */
  private OnSongClickListener itemListener = new OnSongClickListener() {
    @Override public void onSongClick(int current) {
      if (searchView != null) searchView.clearFocus();
      // Plays the whole result set starting at the tapped index; current itself is not
      // range-checked.
      if (searchResults != null && searchResults.size() > 0) {
        MusicPlayer.getInstance().play(searchResults, current);
      }
    }

    // Requires searchResults to be non-null and current to be a valid index.
    @Override public void onPlayClick(int current) {
      Song currentSong = searchResults.get(current);
      PlaylistManager.getInstance(context).showMoreOptions(SearchActivity.this, currentSong);
    }
  };
}

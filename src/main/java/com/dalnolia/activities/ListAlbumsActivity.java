/*
 * Shows a two-column grid of the albums tied to the id passed in the launching Intent, and lets
 * the user narrow that grid with a toolbar search field. onCreate builds the toolbar, then the
 * grid and its adapter, and only then reads the extras and queries the database, because the query
 * results are pushed straight into that adapter. Every query, whether a full load or a search,
 * stores its results in the shared albums field and calls refreshAlbumList, whether they come from
 * the live change listener or the one-shot callback. Player events from the base class refresh the
 * mini-player, and one banner ad is loaded.
 */
package com.dalnolia.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dalnolia.ApplicationMusic;
import com.dalnolia.adapter.AlbumAdapter;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.model.Album;
import com.dalnolia.model.Song;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class ListAlbumsActivity extends BaseActivity implements SearchView.OnQueryTextListener{
	private Context context;
	private RealmResults<Album> albums;
	private RecyclerView recyclerView;
	private TextView headerTitle;

	private Toolbar toolbar;
	private View toolbarView;
	private String albumId = "";
	private String albumName = "";

	private AlbumAdapter albumAdapter;

	private SearchView searchView;
	private String searchQuery;
	private AdView fbAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context is assigned before super.onCreate so it is set before any base-class setup runs.
		context = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_listalbums);

   		// The typeface must exist before setupToolbar, which applies it to the header title.
   		khmerTypeface = Typeface.createFromAsset(getAssets(), "fonts/Hanuman.ttf");
		setupToolbar();
		setupRecyclerView();
		// Runs after setupToolbar and setupRecyclerView, because it writes headerTitle and its
		// query fills albumAdapter.
		readIntentExtras();
		bindViews();
		updateSongInfo(null);
		// A screen uses exactly one ad network: the AdMob banner when isLicensed is false,
		// otherwise the Facebook banner.
		if(!ApplicationMusic.isLicensed){
			loadGoogleBanner();
		}else{
			loadFacebookBanner();
		}}

	/**
	 * The banner stays hidden until the listener reports a loaded ad, so a failed request leaves
	 * no empty gap.
	 */
	private void loadGoogleBanner() {
		final com.google.android.gms.ads.AdView adView     =
				findViewById(R.id.adViewBannerAll);
		AdRequest           adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The view is kept in fbAdView so onDestroy can release it. Emptying the container first means
	 * it holds only this banner, and the container is shown only after an ad arrives.
	 */
	private void loadFacebookBanner() {

		fbAdView = new AdView(this, getString(R.string.banner_fb_unit_banner),AdSize.BANNER_HEIGHT_50);
		final LinearLayout adContainer = findViewById(R.id.adViewBanner);
		adContainer.removeAllViews();
		fbAdView.setAdListener(new com.facebook.ads.AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {

			}

			@Override
			public void onAdLoaded(Ad ad) {
				adContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
		adContainer.addView(fbAdView);
		fbAdView.loadAd();

	}
	/**
	 * Method that reads the key/value pairs from the Intent Extras, sets the header title and loads the albums.
	 */
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			albumId = extras.getString("id");
			albumName = extras.getString("albumname");
			headerTitle.setText(albumName);
		}

		loadAlbums();
	}

	/**
	 * Both the change listener and the callback replace albums and redraw the grid, so either
	 * delivery path leaves the grid showing the newest results.
	 */
	private void loadAlbums(){
		if(albumId != ""){
			DatabaseHelper.getInstance(this).queryAlbumsByProduction(albumId,  new RealmChangeListener<RealmResults<Album>>() {
				@Override
				public void onChange(RealmResults<Album> results) {
					albums = results;
					refreshAlbumList();
				}
			}, new DatabaseHelper.AlbumCallback() {
				@Override
				public void onResult(RealmResults<Album> results) {
					albums = results;
					refreshAlbumList();
				}
			});

		}
	}

	private void setupRecyclerView() {
		recyclerView = findViewById(R.id.recyclerview_grid);
		recyclerView.setEnabled(false);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		albumAdapter = new AlbumAdapter(this);
		recyclerView.setAdapter(albumAdapter);

		// Any change in scroll state takes focus away from the search field.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if(searchView != null){
					searchView.clearFocus();
				}
			}
		});
	}

	/**
	 * Same result path as loadAlbums, with the filter text limiting the query to matching albums
	 * for this id.
	 */
	private void searchAlbums(String filter){
		if(albumId != ""){
			DatabaseHelper.getInstance(this).searchAlbumsByProduction(filter, albumId, new RealmChangeListener<RealmResults<Album>>() {
				@Override
				public void onChange(RealmResults<Album> results) {
					albums = results;
					refreshAlbumList();
				}
			}, new DatabaseHelper.AlbumCallback() {
				@Override
				public void onResult(RealmResults<Album> results) {
					albums = results;
					refreshAlbumList();
				}
			});

		}
	}

	private void refreshAlbumList() {
		albumAdapter.setAlbums(albums);
		albumAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// While the player panel is expanded, Back only collapses it. The screen closes with a
		// fade only once the panel is collapsed.
		if (panelExpanded) {
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if(fbAdView != null)
			fbAdView.destroy();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the player info on return, since the song may have changed while another
		// screen was in front.
		updateSongInfo(null);
	}

	@Override
	public void onPlayStateChanged(int playState) {
		playerState = playState;
		updatePlaybackUi();
	}

	@Override
	public void onSongChanged(Song song) {
		updateSongInfo(song);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Clearing first keeps repeated menu creation from adding a second search item.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_search, menu);

		MenuItem searchItem = menu.findItem(R.id.action_searchview);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(this);
		// The field is shown expanded rather than as an icon, and focus is dropped so it does not
		// grab input when the screen opens.
		searchView.setIconifiedByDefault(false);
		searchView.clearFocus();

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		onQueryTextChange(query);
		// Returning false leaves the SearchView free to run its default submit action after the
		// list is updated.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Repeated text is ignored. searchQuery starts as null, so the first call always goes
		// through.
		if (newText.equals(searchQuery)) {
			return true;
		}

		searchQuery = newText;
		// Whitespace-only text such as "  " counts as no filter and reloads the full album list
		// instead of searching.
		if (searchQuery.trim().equals("")) {
			loadAlbums();
		} else {
			searchAlbums(searchQuery);
		}

		return false;
	}

	private void setupToolbar() {
		toolbar = findViewById(R.id.toolbar);
		// Both fields hold the same toolbar view.
		toolbarView = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		headerTitle = findViewById(R.id.header_title);
		headerTitle.setTypeface(khmerTypeface);
	}
}

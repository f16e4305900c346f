/*
 * Shows the songs of an album, a singer or a saved playlist under a collapsing header with
 * artwork, and plays them when a row or the floating button is tapped. The list type and id come
 * from the Intent extras. The type picks the loader, and every loader fills the shared songs field
 * and the SongListAdapter. The search field filters the adapter in place, and clearing it reloads
 * through the same type switch. In playlist mode a row's options dialog can add the song to local
 * songs or delete it from the playlist, after which the list is reloaded.
 */
package com.dalnolia.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dalnolia.ApplicationMusic;
import com.dalnolia.adapter.SongListAdapter;
import com.dalnolia.database.DownloadStore;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.listener.OnSongClickListener;
import com.dalnolia.manager.MusicPlayer;
import com.dalnolia.manager.PlaylistManager;
import com.dalnolia.model.Song;
import com.dalnolia.utility.AppUtils;
import com.dalnolia.utility.DividerItemDecoration;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

public class ListSongDetailsActivity extends BaseActivity implements SearchView.OnQueryTextListener {
	private CollapsingToolbarLayout collapsingToolbar;

	private Context context;
	private List<Song> songs;
	private RecyclerView recyclerView;

	private Toolbar toolbar;
	private View toolbarView;
	private FloatingActionButton fab;
	private ImageView albumArt;
	private ImageView artistArt;
	private String albumId = "";
	private AppBarLayout appBar;
	private long listType = -1;
	private TextView albumTitle;
	private TextView albumDetails;
	private AdView fbAdView;

	private String albumName;
	private String imageUrl = "";

	private SongListAdapter songAdapter;
	private SearchView searchView;

	/**
	 * Row clicks use the adapter's displayedSongs, the list as currently filtered, so the index
	 * the row reports points into the same list that is played.
	 */
	private OnSongClickListener songListener = new OnSongClickListener() {

		@Override
		public void onSongClick(int index) {
			if (songs != null && songs.size() > 0) {
				MusicPlayer.getInstance().play(songAdapter.displayedSongs, index);
			}
		}

		@Override
		public void onPlayClick(int index) {
			Song song = songAdapter.displayedSongs.get(index);


			// Playlist rows get this screen's own dialog with add and delete options. Every other
			// type gets the shared PlaylistManager options.
			if (listType == AppUtils.RequestType.Playlist.ordinal()) {
				showSongOptions(ListSongDetailsActivity.this,song);
			} else {
				PlaylistManager.getInstance(ListSongDetailsActivity.this)
						.showMoreOptions(ListSongDetailsActivity.this, song);
			}}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set first because setupViews hands it to the layout manager, the adapter and the
		// divider.
		context = this;
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_albumandartisdetails);
		// Order matters: setupViews uses toolbarView from setupToolbar, and readIntentExtras needs
		// the collapsingToolbar and songAdapter that setupViews creates.
		setupToolbar();
		setupViews();
		readIntentExtras();
		bindViews();
		updateSongInfo(null);
		animateFab();

		if(!ApplicationMusic.isLicensed){
			loadGoogleBanner();
		}else{
			loadFacebookBanner();
		}
	}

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

	private void loadFacebookBanner() {

		// Kept in fbAdView so onDestroy can release it. The container is emptied first and is made
		// visible only once an ad loads.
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

	private void animateFab() {
		// Scale and fade the button in from nothing to full size and opacity, all together over
		// 500 ms.
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(fab, "scaleX", 0f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(fab, "scaleY", 0f, 1f);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(fab, "alpha", 0f, 1f);
		AnimatorSet fabAnim = new AnimatorSet();
		fabAnim.playTogether(scaleX, scaleY, alpha);
		fabAnim.setDuration(500);
		fabAnim.start();
	}

	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			albumId = extras.getString("id");
			// listType is compared with RequestType ordinals. It stays -1 when there are no
			// extras, which matches no branch below, so no list is loaded.
			listType = extras.getLong("tagfor");
			albumName = extras.getString("albumname");
			imageUrl = extras.getString("imagedisplay");
		}

		collapsingToolbar.setTitle(albumName);

		if (listType == AppUtils.RequestType.Albums.ordinal()) {
			loadAlbumSongs(albumId);
		} else if (listType == AppUtils.RequestType.Singer.ordinal()) {
			loadSingerSongs(albumId);
		} else if (listType == AppUtils.RequestType.Playlist.ordinal()) {
			loadPlaylistSongs(albumId);
		}
	}

	private void setupToolbar() {
		toolbar = findViewById(R.id.toolbar);
		toolbarView = findViewById(R.id.toolbar);
		appBar = findViewById(R.id.app_bar);

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	private void setupViews() {
		// The toolbar is made transparent so the collapsing header artwork shows through it.
		toolbarView.setBackgroundColor(Color.TRANSPARENT);

		try {
			fab = findViewById(R.id.fab_button);

			// The floating button plays the full songs list from the first track, even while a
			// search filter is narrowing the rows.
			fab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (songs != null && songs.size() > 0) {
						MusicPlayer.getInstance().play(songs, 0);
					}
				}
			});

			// setImageAlpha is available only above API 15, so older devices fall back to
			// setAlpha.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				fab.setImageAlpha(255);
			} else {
				fab.setAlpha(255);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		albumArt = findViewById(R.id.album_art);
		artistArt = findViewById(R.id.artist_art);
		albumTitle = findViewById(R.id.album_title);
		albumDetails = findViewById(R.id.album_details);
		albumTitle.setTypeface(khmerTypeface);
		albumDetails.setTypeface(khmerTypeface);
		collapsingToolbar = findViewById(R.id.collapsing_toolbar);

		recyclerView = findViewById(R.id.recyclerview);

		recyclerView.setEnabled(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		songAdapter = new SongListAdapter(context, songListener);
		recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
		recyclerView.setAdapter(songAdapter);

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
	 * Playlist songs are read once, directly from DownloadStore. They go through setPlaylistSongs
	 * rather than replaceSongs, and no artwork is loaded for this type.
	 */
	private void loadPlaylistSongs(String playlistId) {
		songs = DownloadStore.getInstance(this).getPlaylistSongs(playlistId);
		songAdapter.setPlaylistSongs(songs);
		songAdapter.notifyDataSetChanged();
	}

	/**
	 * Both result paths store the songs and redraw the list. The artwork request starts without
	 * waiting for them.
	 */
	private void loadAlbumSongs(String albumId) {
		DatabaseHelper.getInstance(this).queryMusicByMetadata(albumId, new RealmChangeListener<RealmResults<Song>>() {
			@Override
			public void onChange(RealmResults<Song> results) {
				songs = results;
				refreshSongList();
			}
		}, new DatabaseHelper.MusicCallback() {
			@Override
			public void onResult(RealmResults<Song> results) {
				songs = results;
				refreshSongList();
			}
		});

		loadAlbumArt();
	}

	private void loadSingerSongs(String singerId) {
		DatabaseHelper.getInstance(this).queryMusicBySinger(singerId, new RealmChangeListener<RealmResults<Song>>() {
			@Override
			public void onChange(RealmResults<Song> results) {
				songs = results;
				refreshSongList();
			}
		}, new DatabaseHelper.MusicCallback() {
			@Override
			public void onResult(RealmResults<Song> results) {
				songs = results;
				refreshSongList();
			}
		});

		loadAlbumArt();
	}

	private void loadAlbumArt() {
		// The thumbnail is used when there is no URL, when image loading is turned off, or when
		// Picasso fails. It also serves as the placeholder while a download is pending.
		if (!TextUtils.isEmpty(imageUrl) && ApplicationMusic.loadImages) {
			Picasso.with(context).load(imageUrl).placeholder(ContextCompat.getDrawable(context, R.drawable.thumbnail)).into(albumArt, new Callback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError() {
					albumArt.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thumbnail));
				}
			});
		} else {
			albumArt.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thumbnail));
		}
	}

	private void refreshSongList() {
		songAdapter.replaceSongs(songs);
		songAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if(fbAdView != null)
			fbAdView.destroy();

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (panelExpanded) {
			slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			finish();
		}
	}

	public void showSongOptions(final Activity activity, final Song song){
		final ListView listView = (ListView) activity.getLayoutInflater().inflate(R.layout.addplaylist_layout, null, false);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(listView);
		final AlertDialog alertOptions = builder.create();


		// Each row uses the Khmer typeface at 17sp. The order of the two add calls fixes the
		// positions that the click switch below handles.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View            view          = super.getView(position, convertView, parent);
				TextView textView = view.findViewById(android.R.id.text1);
				textView.setTextSize(17);
				textView.setTypeface(khmerTypeface);
				return view;
			}
		};

		adapter.add(activity.getString(R.string.local_song));
		adapter.add(activity.getString(R.string.deletesongs));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {

				switch (position) {
					case 0:
						PlaylistManager.getInstance(ListSongDetailsActivity.this).addToLocalSongs(activity, song);
						break;
					case 1:
						confirmDeleteSong(song);
						break;
				}
				// The options dialog closes after any choice, including when it opens the delete
				// confirmation.
				alertOptions.dismiss();
			}
		});

		alertOptions.show();
	}

	public void confirmDeleteSong(final Song song) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.deleteLocalsongConfirm);
		// Cannot be dismissed by Back or an outside tap, so the user must choose Delete or Cancel.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// removes the song
				DownloadStore.getInstance(ListSongDetailsActivity.this).removeSong(song, albumId);
				loadPlaylistSongs(albumId);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.show();
	}

	@Override
	public void onPlayStateChanged(int playState) {
		// Keeps the new state for the base class before it redraws the playback controls.
		playerState = playState;
		updatePlaybackUi();
	}

	@Override
	public void onSongChanged(Song song) {
		updateSongInfo(song);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_searchview);
		// Reattached on every menu prepare, so the listener tracks whichever SearchView instance
		// the menu currently holds.
		searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(this);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		onQueryTextChange(query);
		// Returning true marks the submit as handled, so the SearchView runs no default action.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Blank or whitespace-only text restores the unfiltered list by reloading from the source
		// for the current type. Any other text filters the rows already in the adapter without a
		// new query.
		if (newText.trim().equals("")) {
			if (listType == AppUtils.RequestType.Albums.ordinal()) {
				loadAlbumSongs(albumId);
			} else if (listType == AppUtils.RequestType.Singer.ordinal()) {
				loadSingerSongs(albumId);
			} else if (listType == AppUtils.RequestType.Playlist.ordinal()) {
				loadPlaylistSongs(albumId);
			}
		} else {
			songAdapter.filterSongs(newText);
		}

		return true;
	}
}

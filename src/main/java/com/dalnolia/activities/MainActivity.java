/*
 * Hosts the main screen: a navigation drawer whose items swap one content fragment in
 * R.id.fragment, plus banner and interstitial ads and the sliding player panel fields inherited
 * from BaseActivity. Each destination is a Runnable. onCreate and onNewIntent pick one through
 * navigationActions, keyed by the intent action. Drawer taps go through navigateToItem, which
 * closes the drawer and runs the chosen Runnable 350 ms later. The library destination is the root
 * and is committed without the back stack, while every other destination is pushed above it, so
 * going back to the library pops them all. The panel state, Khmer typeface and song callbacks come
 * from BaseActivity.
 */
package com.dalnolia.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.dalnolia.ApplicationMusic;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.manager.MusicPlayer;
import com.dalnolia.manager.MusicService;
import com.dalnolia.model.Song;
import com.dalnolia.ui.AllProductionFragment;
import com.dalnolia.ui.DownloadFragment;
import com.dalnolia.ui.HomeFragment;
import com.dalnolia.ui.LibraryFragment;
import com.dalnolia.ui.PlaylistFragment;
import com.dalnolia.ui.RadioFragment;
import com.dalnolia.ui.SettingFragment;
import com.dalnolia.ui.SingerFragment;
import com.dalnolia.utility.AppUtils;
import com.dalnolia.utility.CustomTypefaceSpan;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Relies on BaseActivity for khmerTypeface, panelExpanded, slidingLayout, playerState and the song
 * and playback UI helpers used below.
 */
public class MainActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Maps an intent action string to a destination Runnable. It is filled in onCreate before the
     * first navigateFromIntent call reads it.
     */
    private Map<String, Runnable> navigationActions = new HashMap<String, Runnable>();
    /**
     * Holds the destination chosen by the last drawer tap. The delayed Runnable in navigateToItem
     * reads this field when it fires, so a second tap within 350 ms changes which destination
     * runs.
     */
    private Runnable pendingNavigation;
    private Handler handler = new Handler();
    /**
     * True for 1500 ms after a back press with the panel collapsed. A second press in that window
     * leaves the app.
     */
    private boolean backPressedOnce = false;
    /**
     * Title of the drawer item last navigated to. The item listener compares it with a tapped
     * item's title, so tapping the current item only closes the drawer.
     */
    private CharSequence currentTitle = "ចម្រៀងថ្មី";
    /**
     * Set only once the delayed Facebook interstitial load starts, so it is null until then and
     * whenever the Google path is taken.
     */
    public com.facebook.ads.InterstitialAd interstitialAd;
    private View headerView;
    private ImageView albumArtView;
    private TextView songTitleView;
    private com.facebook.ads.AdView bannerAdView;
    private String intentAction;

    /**
     * Root destination. It never adds to the back stack, so the fragment it commits stays under
     * every other destination.
     */
    private Runnable libraryNavigation = new Runnable() {
        @Override
        public void run() {
            // If other destinations are stacked on top, this pops them all, including the first
            // entry, and shows the root again. This branch does not re-check the library menu
            // item.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                // With an empty back stack, it replaces the content with a new HomeFragment, built
                // with the same "navigate_all_song" string that navigationActions maps to the
                // singer destination.
                navigationView.getMenu().findItem(R.id.nav_library).setChecked(true);
                HomeFragment fragment = HomeFragment.newInstance("navigate_all_song");
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment, fragment, "HomeFragment");
                ft.commitAllowingStateLoss();
            }
        }
    };
    /**
     * The seven non-root destinations share one pattern. Each checks its own menu item and
     * replaces the content with a fresh fragment and a fade.
     */
    private Runnable singerNavigation = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_newsinger).setChecked(true);
            SingerFragment singerFragment = new SingerFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Adding to the back stack lets system back, or libraryNavigation's pop, return to the
            // root fragment.
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
                    replace(R.id.fragment, singerFragment).commitAllowingStateLoss();
        }
    };
    private Runnable albumNavigation = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_newalbums).setChecked(true);
            LibraryFragment libraryFragment = new LibraryFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
                    replace(R.id.fragment, libraryFragment).commitAllowingStateLoss();
        }
    };
    private Runnable productionNavigation = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_production).setChecked(true);
            AllProductionFragment productionFragment = new AllProductionFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
                    replace(R.id.fragment, productionFragment).commitAllowingStateLoss();
        }
    };
    private Runnable playlistNavigation = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_playlists).setChecked(true);
            PlaylistFragment playlistFragment = new PlaylistFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
                    replace(R.id.fragment, playlistFragment).commitAllowingStateLoss();
        }
    };
    private Runnable downloadNavigation = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_download).setChecked(true);
            DownloadFragment downloadFragment = new DownloadFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
                    replace(R.id.fragment, downloadFragment).commitAllowingStateLoss();
        }
    };
    private Runnable radioNavigation = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_radio).setChecked(true);
            RadioFragment radioFragment = new RadioFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
                    replace(R.id.fragment, radioFragment).commitAllowingStateLoss();
        }
    };
    private Runnable settingNavigation = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_setting).setChecked(true);
            SettingFragment settingFragment = new SettingFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
                    replace(R.id.fragment, settingFragment).commitAllowingStateLoss();
        }
    };


    /**
     * The order matters here. The intent action is read first, views are bound, and the action map
     * is filled before navigateFromIntent reads it. navigationView is assigned before the
     * destination Runnables dereference it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        intentAction = getIntent().getAction();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        bindViews();
        requestStoragePermissions();
        navigationActions.put("navigate_library", libraryNavigation);
        navigationActions.put("navigate_new_albums", albumNavigation);
        // "navigate_all_song" opens the singer destination, not a song list.
        navigationActions.put("navigate_all_song", singerNavigation);
        navigationActions.put("navigate_all_production", productionNavigation);
        navigationActions.put("navigate_all_playlist", playlistNavigation);
        navigationActions.put("navigate_all_download", downloadNavigation);
        navigationActions.put("navigate_all_radio", radioNavigation);
        navigationActions.put("navigate_all_setting", settingNavigation);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // Each drawer title is rewrapped so it renders in khmerTypeface.
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            decorateMenuItem(menuItem);
        }

        // The header holds album art and a song title. The title view gets the same Khmer typeface
        // as the menu.
        headerView = navigationView.inflateHeaderView(R.layout.nav_header);
        albumArtView = headerView.findViewById(R.id.album_art);
        songTitleView = headerView.findViewById(R.id.song_title);
        songTitleView.setTypeface(khmerTypeface);

        // The item listener and icons are attached 700 ms after creation. Until then, drawer taps
        // run no navigation from this class.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNavigationListener(navigationView);
                setMenuIcons(navigationView);
            }
        }, 700);
        // Runs right away on launch. An action with no entry in the map falls back to the library
        // root.
        navigateFromIntent();
        // The Google banner and interstitial are used when ApplicationMusic.isLicensed is false,
        // and the Facebook ones when it is true.
        if (!ApplicationMusic.isLicensed) {
            loadGoogleBanner();
            loadGoogleInterstitial();
        } else {
            loadFacebookBanner();
            loadFacebookInterstitial();
        }

    }

    /**
     * Spans the whole title, from 0 to its length, with a CustomTypefaceSpan carrying
     * khmerTypeface.
     */
    private void decorateMenuItem(MenuItem menuItem) {
        SpannableString spannableString = new SpannableString(menuItem.getTitle());
        spannableString.setSpan(new CustomTypefaceSpan("", khmerTypeface), 0, spannableString.length(), 24);
        menuItem.setTitle(spannableString);
    }

    /**
     * Loads a banner into the adViewBannerAll view. The view is made visible only from onAdLoaded,
     * so it shows only once an ad arrives.
     */
    private void loadGoogleBanner() {
        final com.google.android.gms.ads.AdView adView = findViewById(R.id.adViewBannerAll);
        // google Admod
        com.google.android.gms.ads.AdRequest adRequestBanner = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequestBanner);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a 50-dp-high banner in code and places it in the adViewBanner container. The
     * container is made visible only after a successful load, and errors are ignored.
     */
    private void loadFacebookBanner() {
        bannerAdView = new com.facebook.ads.AdView(this, getString(R.string.banner_fb_unit_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        final LinearLayout adContainer = findViewById(R.id.adViewBanner);
        // The container is emptied first so that only this new banner view is inside it.
        adContainer.removeAllViews();
        bannerAdView.setAdListener(new com.facebook.ads.AdListener() {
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
        // The view is attached to the container before loadAd is called.
        adContainer.addView(bannerAdView);
        bannerAdView.loadAd();
    }

    /**
     * Does nothing when AppUtils reports no network. Otherwise it waits 4000 ms, then requests an
     * interstitial that is shown as soon as it loads.
     */
    private void loadGoogleInterstitial() {
        if (AppUtils.isNetworkAvailable(this)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    final com.google.android.gms.ads.AdRequest adRequestInterstitial = new com.google.android.gms.ads.AdRequest.Builder().build();
                    final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(MainActivity.this);
                    interstitial.setAdUnitId(getString(R.string.banner_admob_init));
                    interstitial.loadAd(adRequestInterstitial);
                    interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Skips showing the ad if the activity began finishing during the
                            // load.
                            if (interstitial.isLoaded() && !isFinishing()) {
                                interstitial.show();
                            }
                        }

                    });
                }
            }, 4000);

        }
    }

    /**
     * Same flow as loadGoogleInterstitial: network check, a 4000 ms delay, then show on load. The
     * ad object is kept in the interstitialAd field.
     */
    private void loadFacebookInterstitial() {
        if (AppUtils.isNetworkAvailable(this)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    interstitialAd = new com.facebook.ads.InterstitialAd(MainActivity.this, getString(R.string.banner_fb_unit_init));
                    interstitialAd.loadAd();
                    // Set the listener that will return the ad callbacks.
                    interstitialAd.setAdListener(new AbstractAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                            super.onAdLoaded(ad);
                            // The ad is not shown when the activity is already finishing by the
                            // time the load completes.
                            if (interstitialAd.isAdLoaded() && !isFinishing()) {
                                interstitialAd.show();
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);
                        }
                    });
                }
            }, 4000);

        }
    }

    /**
     * Handles a new intent delivered to this existing activity. It stores the intent and its
     * action, then navigates again as at launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        intentAction = intent.getAction();
        navigateFromIntent();
    }

    /**
     * Looks up the current intentAction. A null or unknown action runs libraryNavigation.
     */
    private void navigateFromIntent() {
        Runnable action = navigationActions.get(intentAction);
        if (action != null) {
            action.run();
        } else {
            libraryNavigation.run();
        }
    }

    /**
     * Gives each of the eight drawer items its icon. It is called once, from the delayed task in
     * onCreate.
     */
    private void setMenuIcons(NavigationView view) {
        view.getMenu().findItem(R.id.nav_library).setIcon(R.mipmap.ic_home);
        view.getMenu().findItem(R.id.nav_newalbums).setIcon(R.mipmap.ic_listalbums);
        view.getMenu().findItem(R.id.nav_newsinger).setIcon(R.mipmap.ic_singeapp);
        view.getMenu().findItem(R.id.nav_production).setIcon(R.mipmap.ic_production);
        view.getMenu().findItem(R.id.nav_playlists).setIcon(R.mipmap.ic_playlistmusic);
        view.getMenu().findItem(R.id.nav_radio).setIcon(R.mipmap.ic_radio);
        view.getMenu().findItem(R.id.nav_download).setIcon(R.mipmap.ic_download);
        view.getMenu().findItem(R.id.nav_setting).setIcon(R.mipmap.ic_settings);
    }

    private void setNavigationListener(NavigationView view) {
        view.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Titles are compared as CharSequences. The title set by decorateMenuItem
                        // is the one stored in currentTitle.
                        if (!currentTitle.equals(menuItem.getTitle())) {
                            navigateToItem(menuItem);
                        } else {
                            drawerLayout.closeDrawers();
                        }
                        return true;
                    }
                });

    }

    /**
     * Records the tapped item's title and picks its destination. It collapses the player panel if
     * open, checks the item, closes the drawer, and runs the destination 350 ms later.
     */
    private void navigateToItem(MenuItem item) {
        // Cleared first, so an item id not listed in the switch leaves it null and nothing
        // navigates. currentTitle is still updated in that case.
        pendingNavigation = null;
        currentTitle = item.getTitle();
        switch (item.getItemId()) {
            case R.id.nav_library:
                pendingNavigation = libraryNavigation;
                break;
            case R.id.nav_newsinger:
                pendingNavigation = singerNavigation;
                break;
            case R.id.nav_production:
                pendingNavigation = productionNavigation;
                break;
            case R.id.nav_newalbums:
                pendingNavigation = albumNavigation;
                break;
            case R.id.nav_playlists:
                pendingNavigation = playlistNavigation;
                break;
            case R.id.nav_download:
                pendingNavigation = downloadNavigation;
                break;
            case R.id.nav_radio:
                pendingNavigation = radioNavigation;
                break;
            case R.id.nav_setting:
                pendingNavigation = settingNavigation;
                break;
        }
        if (pendingNavigation != null) {
            if (panelExpanded) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            item.setChecked(true);
            drawerLayout.closeDrawers();
            // The delay lets the drawer close before the fragment transaction runs. The Runnable
            // reads pendingNavigation when it fires, not when it is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingNavigation.run();
                }
            }, 350);
        }
    }

    /**
     * Returns false when the container is empty, because instanceof on null is false. The home
     * button uses this to decide whether to open the drawer.
     */
    private boolean isContentFragmentShown() {
        android.support.v4.app.Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        return currentFragment instanceof HomeFragment
                || currentFragment instanceof LibraryFragment
                || currentFragment instanceof SingerFragment
                || currentFragment instanceof AllProductionFragment
                || currentFragment instanceof PlaylistFragment
                || currentFragment instanceof RadioFragment
                || currentFragment instanceof DownloadFragment
                || currentFragment instanceof SettingFragment;
    }

    /**
     * Asks for storage permissions on API 23 and up, when read access is not yet granted. The code
     * 2909 must match the case in onRequestPermissionsResult.
     */
    public void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2909);
            }
        }
    }

    /**
     * Only request code 2909 is matched, and its branch returns without acting on the grant
     * result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2909: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes song details each time the activity resumes, passing null in place of a Song.
        // onSongChanged passes the actual song instead.
        updateSongInfo(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The service is stopped only while MusicPlayer.instance exists (BaseActivity has already
     * unbound it in super.onDestroy). The instance and
     * playerState are then reset to null and 0, so the next launch starts without a player.
     */
    @Override
    protected void onDestroy() {
        // The Facebook banner exists only on the licensed path, so it is null-checked before it is
        // released.
        if (bannerAdView != null)
            bannerAdView.destroy();
        super.onDestroy();
        if (MusicPlayer.instance != null) {
            stopService(new Intent(this, MusicService.class));
            MusicPlayer.instance = null;
            playerState = 0;
        }
        // Reset on every destroy, whether or not a player instance existed.
        ApplicationMusic.syncedThisConnection = false;
    }

    /**
     * An open player panel is collapsed first. With the panel collapsed, the first press sets
     * backPressedOnce and shows a toast, and a second press within 1500 ms opens the home screen
     * and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (panelExpanded) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (backPressedOnce) {
                // Exit application
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Launching the home category intent puts the device's home screen in front before
                // finish() closes this activity.
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            backPressedOnce = true;
            AppUtils.showKhmerToast(this, getString(R.string.closeApp));
            // Clears the flag after 1500 ms, so two presses further apart each count as a first
            // press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 1500);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * The home button collapses an open player panel. Otherwise it opens the drawer, but only
     * while one of the eight destination fragments is shown. It reports the event as handled in
     * both cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (panelExpanded) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else if (isContentFragmentShown()) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onStatusMessage(String msg) {
        showLyrics(msg);
    }

    @Override
    public void onPlayStateChanged(int state) {
        // The state is stored in the shared playerState field before the UI refresh, so that field
        // already holds the new state during updatePlaybackUi.
        playerState = state;
        updatePlaybackUi();
    }

    @Override
    public void onSongChanged(Song song) {
        updateSongInfo(song);
    }

}

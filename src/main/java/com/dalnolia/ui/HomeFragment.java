/*
 * Builds the home screen: it installs the fragment's toolbar as the activity's action bar, styles
 * the header, and fills a tabbed pager with six list fragments. onCreateView loads the shared
 * typeface first, then setupHeader and setupViews use it. setupViews links the tab strip to the
 * pager, installs the adapter built in setupAdapter, and only then replaces each tab's label with
 * a custom view. The options menu supplies a search item that starts SearchActivity.
 */
package com.dalnolia.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnolia.activities.SearchActivity;
import com.dalnolia.adapter.TabPagerAdapter;
import com.dalnolia.fragment.AlbumListFragment2;
import com.dalnolia.fragment.AllSongsFragment;
import com.dalnolia.fragment.ArtistListFragment;
import com.dalnolia.fragment.PlaylistListFragment;
import com.dalnolia.fragment.SongListFragment;
import com.dalnolia.fragment.SongListFragment2;
import com.dalnolia.khmerboxfree.R;

/**
 * The root screen: the song lists in six tabs, with a search action that opens SearchActivity.
 */
public class HomeFragment extends Fragment {

    /**
     * Key under which newInstance stores the action string in the arguments bundle.
     */
    private static final String ARG_ACTION = "action";

    private Typeface typeface;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    /**
     * Titles in page order. Index i labels the i-th fragment added in setupAdapter and the i-th
     * custom tab in setupTabs, and the length is the adapter's page count, so all three must
     * change together.
     */
    private final String[] tabTitles = new String[] { "ចម្រៀងថ្មី", "ចម្រៀងទាំងអស់", "ពេញនិយម",
            "ចម្រៀងស្នើសុំ", "ចម្រៀងពិសេស", "ជ្រើសរើស"};

    /**
     * The action that opened the screen is kept in the arguments.
     */
    public static HomeFragment newInstance(String action) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Loaded on every view creation and held in a field because setupHeader and setupTabs both
        // read it, so it must be set before either runs.
        typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        View view =  inflater.inflate(R.layout.fragment_library, null);

        // The toolbar must become the support action bar before setupHeader runs, because
        // setupHeader configures whatever getSupportActionBar returns.
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        this.setupHeader(view);
        this.setupViews(view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    private void setupHeader(final View view) {
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        final TextView headerTitle = view.findViewById(R.id.header_title);
        headerTitle.setTypeface(typeface);
        headerTitle.setText(R.string.home_title);
    }

    private void setupViews(final View view) {
        viewPager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tabs);
        // Links the tab strip to the pager, so the tabs follow the pages of the adapter set below.
        tabLayout.setupWithViewPager(viewPager);
        // Six tabs do not fit side by side, so they scroll.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        this.setupAdapter(viewPager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive, so a swipe among nearby tabs does
        // not rebuild their lists.
        viewPager.setOffscreenPageLimit(2);

        // Must run after the adapter is set: getTabAt(i) returns null for a tab that does not
        // exist yet, and setCustomView would then throw.
        this.setupTabs();
    }

    private void setupTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            final TextView tab = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.custom_tab, null);
            tab.setText(tabTitles[i]);
            tab.setTypeface(typeface);
            tabLayout.getTabAt(i).setCustomView(tab);
        }
    }

    private void setupAdapter(final ViewPager viewPager) {
        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles, tabTitles.length);
        pagerAdapter.addFragment(SongListFragment2.newInstance(this.getContext()), tabTitles[0]);
        pagerAdapter.addFragment(AllSongsFragment.newInstance(this.getContext()), tabTitles[1]);
        pagerAdapter.addFragment(SongListFragment.newInstance(this.getContext()), tabTitles[2]);
        pagerAdapter.addFragment(AlbumListFragment2.newInstance(this.getContext()), tabTitles[3]);
        pagerAdapter.addFragment(ArtistListFragment.newInstance(this.getContext()), tabTitles[4]);
        pagerAdapter.addFragment(PlaylistListFragment.newInstance(this.getContext()), tabTitles[5]);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Drops items added by the activity or an earlier screen, so only menu_home's items show.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Reached only for the search item; true marks the selection as handled.
        return true;
    }

}

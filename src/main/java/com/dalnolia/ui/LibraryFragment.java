/*
 * Builds a library screen with two tabs in a pager: the first shows AlbumListFragment and the
 * second SingerListFragment. Each tab is labelled with the matching entry of tabTitles in a font
 * bundled with the app. onCreateView installs the toolbar, sets the header, and then builds the
 * pager, the adapter and the custom tab views, in that order.
 */
package com.dalnolia.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnolia.adapter.TabPagerAdapter;
import com.dalnolia.fragment.AlbumListFragment;
import com.dalnolia.fragment.SingerListFragment;
import com.dalnolia.khmerboxfree.R;

public class LibraryFragment extends Fragment {

    private Typeface typeface;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    /**
     * The index order must match the order in which pages are added in setupAdapter: 0 for the
     * album list and 1 for the singer list.
     */
    private final String[] tabTitles = new String[] { "អាល់ប៉ុមថ្មី", "មរកតដើម"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        View view =  inflater.inflate(R.layout.fragment_library, null);

        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // setupHeader needs the toolbar already installed as the support action bar.
        this.setupHeader(view);
        this.setupViews(view);
        return view;
    }

    private void setupHeader(final View view) {
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        final TextView headerTitle = view.findViewById(R.id.header_title);
        headerTitle.setTypeface(typeface);
        headerTitle.setText(R.string.newalbums);
    }

    private void setupViews(final View view) {
        viewPager = view.findViewById(R.id.pager);
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        this.setupAdapter(viewPager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages alive, so neither child fragment is torn down when
        // switching tabs.
        viewPager.setOffscreenPageLimit(2);

        // Custom tab views are set last, once the pager has its adapter and TabLayout has tabs for
        // positions 0 and 1.
        this.setupTabs();
    }

    private void setupTabs() {
        // A custom view replaces the default tab label so the title can use the bundled font.
        final TextView firstTab = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.custom_tab, null);
        firstTab.setText(tabTitles[0]);
        firstTab.setTypeface(typeface);
        tabLayout.getTabAt(0).setCustomView(firstTab);

        final TextView secondTab = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.custom_tab, null);
        secondTab.setText(tabTitles[1]);
        secondTab.setTypeface(typeface);
        tabLayout.getTabAt(1).setCustomView(secondTab);
    }

    private void setupAdapter(final ViewPager viewPager) {
        // The child fragment manager ties the pages to this fragment, so they are restored and
        // destroyed along with it.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles, tabTitles.length);
        pagerAdapter.addFragment(AlbumListFragment.newInstance(this.getContext()), tabTitles[0]);
        pagerAdapter.addFragment(SingerListFragment.newInstance(this.getContext()), tabTitles[1]);
        viewPager.setAdapter(pagerAdapter);
    }

}

/*
 * Shows the settings screen: it installs the fragment's toolbar as the action bar, sets the header
 * title in the shared typeface, and wires a single row to start RequestSongActivity. onCreateView
 * loads the typeface first because setupHeader and setupViews both apply it.
 */
package com.dalnolia.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnolia.activities.RequestSongActivity;
import com.dalnolia.khmerboxfree.R;

/**
 * The settings screen. Its one row opens the song request screen.
 */
public class SettingFragment extends Fragment {

    private Typeface typeface;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        final View view =  inflater.inflate(R.layout.fragment_setting, null);
        // Must become the support action bar before setupHeader, which configures whatever
        // getSupportActionBar returns.
        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        this.setupHeader(view);
        this.setupViews(view);
        return view;
    }

    private void setupHeader(final View view) {
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The up button shows a menu icon, but this fragment does not handle its selection.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        final TextView headerTitle = view.findViewById(R.id.header_title);
        headerTitle.setTypeface(typeface);
        headerTitle.setText(R.string.setting_title);
    }

    private void setupViews(final View view) {
        final TextView songRequest = view.findViewById(R.id.setting_song_request);
        // The row takes the same typeface as the header.
        songRequest.setTypeface(typeface);
        songRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RequestSongActivity.class));
            }
        });
    }

}

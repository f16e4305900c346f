/*
 * Shows the songs returned by DatabaseHelper.queryMusicNewFlag3 in a vertical list with dividers.
 * onCreateView inflates the layout and passes it to initViews, which sets up the layout manager,
 * divider and RealmSongAdapter, then rebinds songs it already holds or starts a query. Each
 * database callback stores its results in items and calls showData, so the newest delivery is what
 * the list shows. A row tap plays from that row; the other click adds that song to a playlist.
 */
package com.dalnolia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnolia.adapter.RealmSongAdapter;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.model.Song;
import com.dalnolia.listener.OnSongClickListener;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.manager.MusicPlayer;
import com.dalnolia.manager.PlaylistManager;
import com.dalnolia.utility.DividerItemDecoration;

import io.realm.RealmResults;
import io.realm.RealmChangeListener;

public class PlaylistListFragment extends Fragment {
    private static Context context;
    private LinearLayoutManager layoutManager;
    private RealmSongAdapter adapter;
    private RecyclerView recyclerView;
    private RealmResults<Song> items;

    /**
     * The adapter receives this in initViews; every position it passes back is an index into
     * items, the set showData last bound.
     */
    private OnSongClickListener itemListener = new OnSongClickListener() {
        @Override
        public void onSongClick(int position) {
            // The player gets the whole result set plus the tapped index, not a single song; a tap
            // before results exist is dropped.
            if (items != null){
                MusicPlayer.getInstance().play(items,position);
            }
        }

        @Override
        public void onPlayClick(int position) {
            Song song = items.get(position);
            // The tapped song alone is handed to the playlist manager, along with the activity.
            PlaylistManager.getInstance(getContext()).addToPlaylist(getActivity(),song);
        }
    };

    public static PlaylistListFragment newInstance(Context mContext){
        PlaylistListFragment fragment = new PlaylistListFragment();
        // The context field is static, so the last newInstance call sets it for every instance.
        // The adapter, divider and playlist manager use the fragment's own context instead.
        context = mContext;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragmentchild_allmusic, null);
        // Views are wired before the root is returned, so a query callback never reaches showData
        // before the adapter exists.
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView){
        recyclerView = rootView.findViewById(R.id.recyclerview_list);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        adapter = new RealmSongAdapter(getContext(), itemListener);
        recyclerView.setAdapter(adapter);

        // Since items outlives a recreated view, a non-empty earlier result is reused without a
        // query; null or empty calls loadData.
        if (items != null && items.size()>0){
            showData();
        }
        else {
            loadData();
        }
    }

    private void loadData(){
        // Two deliveries are possible, onResult and then onChange on each Realm change; both store
        // the results and call showData.
        DatabaseHelper.getInstance(getContext()).queryMusicNewFlag3(new RealmChangeListener<RealmResults<Song>>() {
            @Override
            public void onChange(RealmResults<Song> results) {
                items = results;
                showData();
            }
        }, new DatabaseHelper.MusicCallback() {
            @Override
            public void onResult(RealmResults<Song> results) {
                items = results;
                showData();
            }
        });
    }

    private void showData() {
        // An empty result is bound too, so rows that are gone do not stay visible.
        if (items != null){
            adapter.setRealmSongs(items);
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Lists playlists, each with a name, a song count and a colour swatch, and can filter them by
 * name. allPlaylists holds everything given to replacePlaylists, while playlists holds the rows on
 * screen. filterPlaylists rebuilds playlists from allPlaylists and refreshes the view. A tap on a
 * row passes the position and the shown list to onPlaylistClick, and a tap on the play button
 * passes the position to onPlayClick.
 */
package com.dalnolia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolia.database.Playlist;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.listener.OnPlaylistClickListener;
import com.dalnolia.utility.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>  {
    private Typeface typeface;
    private Context context;

    public ArrayList<Playlist> playlists, allPlaylists;
    private OnPlaylistClickListener listener;

    public PlaylistAdapter(Context context, OnPlaylistClickListener listener) {
        this.context = context;
        this.listener = listener;

        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        playlists = new ArrayList<>();
        allPlaylists = new ArrayList<>();
    }

    /**
     * Copies the items into both lists, so later changes to the caller's list do not reach the
     * adapter. It does not notify the view.
     */
    public void replacePlaylists(ArrayList<Playlist> playlists) {
        this.playlists.clear();
        allPlaylists.clear();
        this.playlists.addAll(playlists);
        allPlaylists.addAll(playlists);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist,null));
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, final int position) {

        final Playlist playlist = playlists.get(position);

        // A count of 3 gives "3 Songs" and 1 gives "1 Song". 0 also gives "0 Song", because only
        // counts above 1 take the plural.
        String songCount = playlist.getSongCount() + (playlist.getSongCount() > 1 ? " Songs" : " Song");

        holder.titleView.setText(playlist.getName());
        holder.countView.setText(songCount);

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayClick(position);
            }
        });

        // The colour string comes from AppUtils.pickColor keyed on the playlist id.
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        holder.colorView.setBackgroundColor(Color.parseColor(AppUtils.pickColor(String.valueOf(playlist.getId()))));

    }

    @Override
    public int getItemCount() {
        return playlists == null ? 0 : playlists.size();
    }

    /**
     * Matches names by substring, ignoring case under the default locale, so "rock" matches
     * "Classic Rock". An empty filter leaves no rows, because the list is cleared and refilled
     * only for non-empty text.
     */
    public void filterPlaylists(String filterString) {
        String charText = filterString.toLowerCase(Locale.getDefault());
        playlists.clear();
        if (charText.length() > 0) {
            for (Playlist playlist : allPlaylists) {
                if (playlist.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    playlists.add(playlist);
                }
            }
        }

        notifyDataSetChanged();
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected TextView titleView, countView;
        protected ImageView colorView, playButton;

        public PlaylistViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.list_title);
            countView = itemView.findViewById(R.id.list_artist);
            colorView = itemView.findViewById(R.id.inflate_imgSongThumb);
            playButton = itemView.findViewById(R.id.buttonImage);

            countView.setTypeface(typeface);
            titleView.setTypeface(typeface);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the live shown list, so whoever keeps it sees any later filtering of that
            // list.
            listener.onPlaylistClick(getAdapterPosition(),playlists);
        }
    }
}

/*
 * Shows a searchable list of songs with a download icon on each row. songs holds the full set and
 * displayedSongs holds the rows on screen. replaceSongs and setPlaylistSongs fill both lists, and
 * filterSongs rebuilds displayedSongs from songs. The second line of each row comes from album and
 * singer lookups in DatabaseHelper. The download icon appears only when DownloadStore does not
 * report the song as downloaded. A tap on a row calls onSongClick with the adapter position, and a
 * tap on the play button calls onPlayClick.
 */
package com.dalnolia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dalnolia.ApplicationMusic;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.database.DownloadStore;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.listener.OnSongClickListener;
import com.dalnolia.model.Album;
import com.dalnolia.model.Artist;
import com.dalnolia.model.Song;
import com.dalnolia.utility.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongListViewHolder> {

    public List<Song> songs;
    /**
     * The subset the rows index into. It equals songs until filterSongs narrows it.
     */
    public List<Song> displayedSongs;
    private Typeface typeface;
    private Context context;
    /**
     * Starts at -1. setPlaylistSongs sets it to the ordinal of AppUtils.RequestType.Playlist.
     */
    private long playlistId = -1;
    private OnSongClickListener listener;

    public SongListAdapter(Context context, OnSongClickListener listener) {
        this.context = context;
        this.listener = listener;

        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        songs = new ArrayList<>();
        displayedSongs = new ArrayList<>();
    }

    /**
     * Clears both lists before refilling them, so songs from an earlier call do not remain. It
     * copies the caller's items and does not notify the view.
     */
    public void replaceSongs(List<Song> songs) {
        displayedSongs.clear();
        this.songs.clear();
        displayedSongs.addAll(songs);
        this.songs.addAll(songs);
    }

    /**
     * Fills both lists the same way as replaceSongs and also sets playlistId.
     */
    public void setPlaylistSongs(List<Song> songs) {
        this.playlistId = AppUtils.RequestType.Playlist.ordinal();
        displayedSongs.clear();
        this.songs.clear();
        displayedSongs.addAll(songs);
        this.songs.addAll(songs);
    }

    @Override
    public SongListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_allsongsitem, parent, false));
    }

    @Override
    public void onBindViewHolder(SongListViewHolder holder, final int position) {

        // Positions index displayedSongs, so after a filter, row 0 is the first matching song
        // rather than the first song overall.
        final Song song = displayedSongs.get(position);

        Album album = DatabaseHelper.getInstance(context).getAlbum(song.getAlbumId());
        Artist artist = DatabaseHelper.getInstance(context).getSinger(song.getSingerId());

        // Singer "A" with album "B" gives "A - B". A null singer name gives "B". A null album name
        // gives an empty line.
        String artistName = artist.getName() == null ? "" : artist.getName() + " - ",
        albumName =  album.getName() == null ? "" : artistName + album.getName();

        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(albumName);
        holder.durationView.setText(song.getDuration());

        // A non-empty count is parsed with Long.parseLong and formatted with AppUtils.formatCount.
        // An empty count clears the text on the reused row.
        if (!TextUtils.isEmpty(song.getViewCount()))
            holder.viewCountView.setText(AppUtils.formatCount(Long.parseLong(song.getViewCount())));
        else
            holder.viewCountView.setText("");

        // Hides the icon first, then shows it only for songs that are not downloaded, so a reused
        // row does not keep the state of an earlier song.
        holder.downloadButton.setVisibility(View.GONE);

        // offer the download only for songs not downloaded yet
        if (!DownloadStore.getInstance(context).isDownloaded(song)) {
            holder.downloadButton.setVisibility(View.VISIBLE);
        }


        String thumbnailUrl = "http://203.0.113.10/musicweb/assets/images/music/thumbs/" + song.getThumbnail();

        // The placeholder is set directly when no image should load, so a reused row does not show
        // an older picture.
        if(TextUtils.isEmpty(song.getThumbnail()) || !ApplicationMusic.loadImages)
            holder.thumbView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thumbnail));
        else {

            Picasso.with(context)
                    .load(thumbnailUrl)
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.thumbnail))
                    .into(holder.thumbView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });

        }

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is an index into displayedSongs as it was when this row was bound.
                listener.onPlayClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shown subset, not the full list.
        return displayedSongs == null ? 0 : displayedSongs.size();
    }

    /**
     * Matches titles by substring, ignoring case under the default locale, so "rain" matches
     * "Rainy Night". An empty filter clears every row, because displayedSongs is refilled only for
     * non-empty text.
     */
    public void filterSongs(String filterString) {

        String charText = filterString.toLowerCase(Locale.getDefault());
        displayedSongs.clear();
        if (charText.length() > 0) {
            for (Song song : songs) {
                if (song.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    displayedSongs.add(song);
                }
            }
        }


        notifyDataSetChanged();
    }

    public class SongListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView, artistView, durationView, viewCountView;
        protected ImageView thumbView, playButton, downloadButton;

        public SongListViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.list_title);
            artistView = itemView.findViewById(R.id.list_artist);
            durationView = itemView.findViewById(R.id.list_duration);
            viewCountView = itemView.findViewById(R.id.list_pageview);
            thumbView = itemView.findViewById(R.id.inflate_imgSongThumb);
            playButton = itemView.findViewById(R.id.buttonImage);
            downloadButton = itemView.findViewById(R.id.icon_download);

            titleView.setTypeface(typeface);
            artistView.setTypeface(typeface);
            durationView.setTypeface(typeface);
            // The count view also gets the asset font, along with the title, artist and duration.
            viewCountView.setTypeface(typeface);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time and indexes displayedSongs.
            listener.onSongClick(getAdapterPosition());
        }
    }

}

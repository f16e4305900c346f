/*
 * Binds Realm song results to RecyclerView rows that show the title, an "artist - album" subtitle,
 * the duration, a formatted view count and a thumbnail. The thumbnail is fetched with Picasso or
 * falls back to a bundled drawable. Each bind looks up the song's album and artist through
 * DatabaseHelper by their ids. setSongs must supply the results first, since getItemCount reports
 * zero rows until it does. A row tap reports the holder's current adapter position to
 * listener.onSongClick, while the play button reports the position it was bound with to
 * onPlayClick.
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

import com.dalnolia.ApplicationMusic;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.listener.OnSongClickListener;
import com.dalnolia.model.Album;
import com.dalnolia.model.Artist;
import com.dalnolia.model.Song;
import com.dalnolia.utility.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.realm.RealmResults;

public class SongListAdapter2 extends RecyclerView.Adapter<SongListAdapter2.SongViewHolder> {

    private Context context;

    private RealmResults<Song> songs;
    /**
     * Loaded once from assets in the constructor, then applied by every view holder to its title,
     * artist and duration views.
     */
    private Typeface typeface;
    private OnSongClickListener listener;

    public SongListAdapter2(Context context,OnSongClickListener listener) {

        this.context = context;
        this.listener = listener;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");


    }

    /**
     * Stores the results that getItemCount and bindSongViewHolder read.
     */
    public void setSongs(RealmResults<Song> songs) {
        this.songs = songs;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return createSongViewHolder(viewGroup, viewType);

    }

    public SongViewHolder createSongViewHolder(ViewGroup viewGroup, int viewType) {
        return new SongViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.inflate_allsongsitem, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SongViewHolder viewHolder, final int position) {


        bindSongViewHolder(viewHolder, position);
    }

    public void bindSongViewHolder(SongViewHolder viewHolder, final int position) {
        Song songObject = songs.get(position);
        Album albumObject = DatabaseHelper.getInstance(context).getAlbum(songObject.getAlbumId());
        Artist artistObject = DatabaseHelper.getInstance(context).getSinger(songObject.getSingerId());

        // The artist part keeps a trailing " - " so the album name can follow; artist "A" with
        // album "B" gives "A - B", and a null artist name with album "B" gives just "B".
        String artistName = artistObject.getName() == null ? "": artistObject.getName() + " - ";

        // Without an album name the whole subtitle stays empty
        artistName = albumObject.getName() == null ? "" : artistName + albumObject.getName() ;


        viewHolder.titleView.setText(songObject.getTitle());
        viewHolder.artistView.setText(artistName);
        viewHolder.durationView.setText(songObject.getDuration());
        // View counts are stored as text. They must be decimal digits, or parseLong throws; an
        // empty count clears the text.
        if (!TextUtils.isEmpty(songObject.getViewCount()))
            viewHolder.viewCountView.setText(AppUtils.formatCount(Long.parseLong(songObject.getViewCount())));
        else
            viewHolder.viewCountView.setText("");

        // The URL is the fixed thumbs path plus the stored file name; it is used only when that
        // name is non-empty and ApplicationMusic.loadImages is set.
        String thumbImage = "http://203.0.113.10/khmersongweb/assets/images/music/thumbs/" + songObject.getThumbnail();
        // Setting the bundled drawable here also replaces any image left in a recycled row.
        if (TextUtils.isEmpty(songObject.getThumbnail()) || !ApplicationMusic.loadImages) {
            viewHolder.thumbnailView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thumbnail));
        } else {
            // The placeholder shows while Picasso loads, and the callback does nothing on either
            // success or error.
            Picasso.with(context).load(thumbImage).placeholder(ContextCompat.getDrawable(context, R.drawable.thumbnail)).into(viewHolder.thumbnailView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
        }
        // The listener captures the position passed to this bind, so it is replaced each time the
        // row is bound again.
        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPlayClick(position);
            }
        });
    }

    /**
     * Looks up the row's views once per inflated layout and reports taps on the whole row to the
     * listener.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected TextView durationView;
        protected TextView viewCountView;
        protected ImageView thumbnailView;
        protected ImageView playButton;
        protected ImageView downloadIcon;
        public SongViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.list_title);
            artistView = itemView.findViewById(R.id.list_artist);
            durationView = itemView.findViewById(R.id.list_duration);
            viewCountView = itemView.findViewById(R.id.list_pageview);
            thumbnailView = itemView.findViewById(R.id.inflate_imgSongThumb);
            playButton = itemView.findViewById(R.id.buttonImage);
            downloadIcon = itemView.findViewById(R.id.icon_download);

            titleView.setTypeface(typeface);
            artistView.setTypeface(typeface);
            durationView.setTypeface(typeface);

            // The holder itself handles taps anywhere on the row; the play button has its own
            // listener set in bindSongViewHolder.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so it follows the row's current place in the
            // adapter.
            listener.onSongClick(getAdapterPosition());

        }


    }

    @Override
    public int getItemCount() {
        // Zero rows while setSongs has not been called, so the list shows empty instead of
        // failing.
        return (null != songs ? songs.size() : 0);
    }

}

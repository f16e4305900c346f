/*
 * Shows songs from Realm query results in a list. Each row shows the title, a second line built
 * from album and singer records looked up by the song's ids, the duration, the view count and a
 * thumbnail. setRealmSongs stores the results without refreshing the view. A tap on a row calls
 * onSongClick with the adapter position, and a tap on the play button calls onPlayClick with the
 * position from bind time. No row is marked as current, and no download icon is managed here.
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
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.listener.OnSongClickListener;
import com.dalnolia.model.Album;
import com.dalnolia.model.Artist;
import com.dalnolia.model.Song;
import com.dalnolia.utility.AppUtils;

import io.realm.RealmResults;

public class RealmSongAdapter extends RecyclerView.Adapter<RealmSongAdapter.RealmSongViewHolder> {

    /**
     * The Realm results are held directly, not copied. The list is empty until setRealmSongs is
     * called.
     */
    public RealmResults<Song> realmSongs;
    private Typeface typeface;
    private Context context;
    private OnSongClickListener listener;

    /**
     * No font is loaded here. Each holder loads it when it is built.
     */
    public RealmSongAdapter(Context context, OnSongClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setRealmSongs(RealmResults<Song> songs) {
        this.realmSongs = songs;
    }

    @Override
    public RealmSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must run before the holder is built, because the holder constructor reads context to
        // load the font.
        context = parent.getContext();
        return new RealmSongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_allsongsitem,null));
    }

    @Override
    public void onBindViewHolder(RealmSongViewHolder holder, final int position) {
        Song song = realmSongs.get(position);

        Album album = DatabaseHelper.getInstance(context).getAlbum(song.getAlbumId());
        Artist artist = DatabaseHelper.getInstance(context).getSinger(song.getSingerId());

        // Singer "A" with album "B" gives "A - B". A null singer name gives "B". A null album name
        // gives an empty line.
        String artistName = artist.getName() == null ? "" : artist.getName() + " - ",
        albumName =  album.getName() == null ? "" : artistName + album.getName();

        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(albumName);
        holder.durationView.setText(song.getDuration());
        // parseLong throws NumberFormatException on a count that is not a plain number. An empty
        // count clears the text, so a recycled row never keeps the previous song's count.
        if (!TextUtils.isEmpty(song.getViewCount()))
            holder.viewCountView.setText(AppUtils.formatCount(Long.parseLong(song.getViewCount())));
        else
            holder.viewCountView.setText("");

        // There is no check for the "-1" type here, so every thumbnail comes from the music
        // thumbnails folder.
        String thumbnailUrl = "http://203.0.113.10/musicweb/assets/images/music/thumbs/" + song.getThumbnail();

        // The placeholder is set directly when no image should load, so a reused row does not keep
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

        // The position is captured at bind time, while a row tap reads getAdapterPosition when it
        // happens.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayClick(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Zero rows until setRealmSongs supplies results.
        return realmSongs == null ? 0 : realmSongs.size();
    }

    public class RealmSongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected TextView titleView,artistView,durationView,viewCountView;
        protected ImageView thumbView,playButton;

        public RealmSongViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.list_title);
            artistView = itemView.findViewById(R.id.list_artist);
            durationView = itemView.findViewById(R.id.list_duration);
            viewCountView = itemView.findViewById(R.id.list_pageview);
            thumbView = itemView.findViewById(R.id.inflate_imgSongThumb);
            playButton = itemView.findViewById(R.id.buttonImage);

            // Loads the font from assets again for each new holder and overwrites the shared
            // field. All holders get the same font file.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
            artistView.setTypeface(typeface);
            titleView.setTypeface(typeface);
            durationView.setTypeface(typeface);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onSongClick(getAdapterPosition());
        }
    }

}

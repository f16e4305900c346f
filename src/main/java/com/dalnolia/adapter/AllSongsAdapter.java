/*
 * Displays a list of songs in a RecyclerView with one row per Song. Each row shows the song's
 * title, duration and view count, plus a second line built from the album and singer records that
 * DatabaseHelper looks up by the song's ids. setSongs takes the list and the index of the current
 * song, and that row shows a MusicVisualizer in place of its thumbnail. A tap on a row calls the
 * listener's onSongClick, and a tap on the play button calls onPlayClick. Thumbnails load through
 * Picasso unless the song has none or ApplicationMusic.loadImages is false.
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
import com.dalnolia.utility.MusicVisualizer;

import java.util.List;

public class AllSongsAdapter extends RecyclerView.Adapter<AllSongsAdapter.AllSongsViewHolder> {
    private Typeface typeface;
    private Context context;
    private OnSongClickListener listener;

    public List<Song> songs;
    /**
     * Index of the row that shows the visualizer. It is 0 until setSongs sets it, so the first row
     * is marked by default.
     */
    private int selectedPosition = 0;

    public AllSongsAdapter(Context context, OnSongClickListener listener) {
        this.context = context;
        this.listener = listener;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and does not call
     * notifyDataSetChanged, so the caller must refresh the view itself.
     */
    public void setSongs(List<Song> songs, int selectedPosition) {
        this.songs = songs;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public AllSongsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's. Later binds use it for database
        // lookups and image loading.
        context = parent.getContext();
        return new AllSongsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_allsongsitem,null));
    }

    @Override
    public void onBindViewHolder(AllSongsViewHolder holder, final int position) {

        final Song song = songs.get(position);

        Album album = DatabaseHelper.getInstance(context).getAlbum(song.getAlbumId());
        Artist artist = DatabaseHelper.getInstance(context).getSinger(song.getSingerId());

        // With singer "A" and album "B" the line reads "A - B". With no singer name it reads "B".
        // With no album name it is empty, even when the singer is known.
        String artistName = artist.getName() == null ? "" : artist.getName() + " - ",
        albumName =  album.getName() == null ? "" : artistName + album.getName();

        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(albumName);

        holder.durationView.setText(song.getDuration());

        holder.downloadButton.setVisibility(View.GONE);

        // A non-empty count goes through Long.parseLong and then AppUtils.formatCount. Otherwise
        // the text is cleared, so a reused row does not show another song's count.
        if (!TextUtils.isEmpty(song.getViewCount()))
            holder.viewCountView.setText(AppUtils.formatCount(Long.parseLong(song.getViewCount())));
        else
            holder.viewCountView.setText("");

        // Songs whose type is "-1" take their picture from the radio image folder instead of the
        // music thumbnails folder.
        String thumbnailUrl = "http://203.0.113.10/musicweb/assets/images/music/thumbs/" + song.getThumbnail();
        if ("-1".equals(song.getType())) thumbnailUrl =  "http://203.0.113.10/musicweb/assets/images/radio/" + song.getThumbnail();

        // The placeholder is set directly when no image should load, so a reused row does not keep
        // the previous song's picture.
        if(TextUtils.isEmpty(song.getThumbnail()) || !ApplicationMusic.loadImages)
            holder.thumbView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thumbnail));
        else {
            // Picasso shows the placeholder while the request runs. The callback does nothing on
            // success or on error.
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

        // The handler keeps the position from bind time. The row click further down asks
        // getAdapterPosition at the moment of the click instead.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"-1".equals(song.getType()) && !TextUtils.isEmpty(song.getViewCount())) // skip radio stations and songs without a view count
                    listener.onPlayClick(position);
            }
        });

        // Both views are reset on every bind because holders are reused. Without this, a row that
        // once showed the visualizer would keep it after scrolling.
        holder.thumbView.setVisibility(View.VISIBLE);
        holder.visualizer.setVisibility(View.GONE);

        // the selected song shows the visualizer instead of its thumbnail
        if (selectedPosition == position) {
            holder.thumbView.setVisibility(View.GONE);
            holder.visualizer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until setSongs supplies a list.
        return songs == null ? 0 : songs.size();
    }

    /**
     * Finds the row views once, applies the asset font to the title, artist and duration, and
     * reports whole-row taps by getAdapterPosition, which RecyclerView gives as NO_POSITION (-1)
     * for a row being removed.
     */
    public class AllSongsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected TextView titleView,artistView,durationView, viewCountView;
        protected ImageView thumbView,playButton,downloadButton;
        private MusicVisualizer visualizer;

        public AllSongsViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.list_title);
            artistView = itemView.findViewById(R.id.list_artist);
            durationView = itemView.findViewById(R.id.list_duration);
            viewCountView = itemView.findViewById(R.id.list_pageview);
            thumbView = itemView.findViewById(R.id.inflate_imgSongThumb);
            playButton = itemView.findViewById(R.id.buttonImage);
            downloadButton = itemView.findViewById(R.id.icon_download);
            visualizer = itemView.findViewById(R.id.visualizer);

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

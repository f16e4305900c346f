/*
 * Shows songs in a searchable list. The second line of each row holds only the singer's name.
 * allSongs keeps everything given to replaceSongs, while songs holds the rows on screen.
 * filterSongs rebuilds songs from allSongs by title and refreshes the view. A tap on a row passes
 * the position and the shown list to OnSongItemListener.onSongClick, and a tap on the play button
 * passes the position to onPlayClick.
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
import com.dalnolia.listener.OnSongItemListener;
import com.dalnolia.model.Song;

import java.util.ArrayList;
import java.util.Locale;

public class SearchableSongAdapter extends RecyclerView.Adapter<SearchableSongAdapter.SearchableSongViewHolder> {
    private Typeface typeface;
    private Context context;

    public ArrayList<Song> songs,allSongs;
    private OnSongItemListener listener;

    public SearchableSongAdapter(Context context, OnSongItemListener listener) {
        this.context = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        this.listener = listener;

        this.songs = new ArrayList<>();
        this.allSongs = new ArrayList<>();
    }

    /**
     * Clears both lists and copies the items into each, so the caller's list can change later
     * without affecting the rows. It does not notify the view.
     */
    public void replaceSongs(ArrayList<Song> songs) {
        this.songs.clear();
        allSongs.clear();
        this.songs.addAll(songs);
        allSongs.addAll(songs);
    }

    @Override
    public SearchableSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new SearchableSongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_allsongsitem,null));
    }

    @Override
    public void onBindViewHolder(SearchableSongViewHolder holder, final int position) {

        final Song song = songs.get(position);

        // The second line shows the singer's name, looked up by the singer id stored on the song.
        String artist = DatabaseHelper.getInstance(context).getSinger(song.getSingerId()).getName();

        holder.titleView.setText(song.getTitle());
        holder.artistView.setText(artist);

        holder.durationView.setText(song.getDuration());

        // Sets the same state for every row: the count view shown, the view icon hidden and the
        // download icon shown. The count text itself is never set here.
        holder.viewCountView.setVisibility(View.VISIBLE);
        holder.viewIcon.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);

        String thumbnailUrl = "http://203.0.113.10/musicweb/assets/images/music/thumbs/" + song.getThumbnail();

        // The placeholder is set directly when there is no thumbnail or images are turned off, so
        // a reused row does not keep an older picture.
        if(TextUtils.isEmpty(song.getThumbnail()) || !ApplicationMusic.loadImages)
            holder.thumbView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thumbnail));
        else {

            // Picasso shows the placeholder while loading, and the callback does nothing on either
            // outcome.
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
                // The position is an index into songs as it was at bind time.
                listener.onPlayClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    /**
     * Matches titles by substring, ignoring case under the default locale, so "love" matches "Love
     * Story". An empty filter shows no rows, because songs is cleared and refilled only for
     * non-empty text.
     */
    public void filterSongs(String filterString) {
        String charText = filterString.toLowerCase(Locale.getDefault());
        songs.clear();

        if (charText.length() > 0) {
            for (Song song : allSongs) {
                if (song.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    songs.add(song);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only the title, artist and duration get the asset font. The count view keeps the layout's
     * font.
     */
    public class SearchableSongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        protected TextView titleView,artistView,durationView, viewCountView;
        protected ImageView thumbView,playButton,downloadIcon,viewIcon;

        public SearchableSongViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.list_title);
            artistView = itemView.findViewById(R.id.list_artist);
            durationView = itemView.findViewById(R.id.list_duration);
            viewCountView = itemView.findViewById(R.id.list_pageview);
            thumbView = itemView.findViewById(R.id.inflate_imgSongThumb);
            playButton = itemView.findViewById(R.id.buttonImage);
            downloadIcon = itemView.findViewById(R.id.icon_download);
            viewIcon = itemView.findViewById(R.id.icon_view);

            artistView.setTypeface(typeface);
            titleView.setTypeface(typeface);
            durationView.setTypeface(typeface);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the live songs list, so later filtering changes what the receiver holds.
            listener.onSongClick(getAdapterPosition(),songs);
        }
    }


}

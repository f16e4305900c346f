/*
 * Feeds a RecyclerView grid from a Realm result list of albums: each cell shows the album name in
 * a Khmer font and, when image loading is enabled, the album art fetched by Picasso from a remote
 * image folder. Tapping a cell opens ListSongDetailsActivity with the album's id, the Albums
 * request type, the shown name and the image URL as extras. The list is supplied later through
 * setAlbums; until then the grid is empty.
 */
package com.dalnolia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.dalnolia.activities.ListSongDetailsActivity;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.model.Album;
import com.dalnolia.utility.AppUtils;

import io.realm.RealmResults;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private Context context;
    /**
     * Null until setAlbums; getItemCount treats null as an empty list.
     */
    private RealmResults<Album> albums;
    private Typeface typeface;

    public AlbumAdapter(Context context) {
        this.context = context;
        // Loaded once per adapter and applied by every holder it creates.
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/SamsungKhmer-Regular.ttf");
    }

    /**
     * Only replaces the reference; the caller has to notify the adapter for the grid to redraw.
     */
    public void setAlbums(RealmResults<Album> albums) {
        this.albums = albums;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        Album currentAlbum = albums.get(position);
        holder.title.setText(currentAlbum.getName());
        String img = "http://203.0.113.10/songweb/assets/images/music/" + currentAlbum.getImage();

        // An empty image name or loadImages set to false both fall back to the placeholder, which
        // is also set explicitly so a recycled cell never keeps an earlier album's art.
        if (!TextUtils.isEmpty(currentAlbum.getImage()) && ApplicationMusic.loadImages) {
            Picasso.with(context)
                    .load(img)
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.thumbnail))
                    .into(holder.albumArt, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        } else {
            holder.albumArt.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thumbnail));
        }
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    protected class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        public ImageView albumArt;


        public AlbumViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.line1);
            albumArt = itemView.findViewById(R.id.album_art);
            albumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
            title.setTypeface(typeface);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            Album album = albums.get(getAdapterPosition());
            String img = "http://203.0.113.10/songweb/assets/images/music/" + album.getImage();
            // The Albums ordinal travels as a long under the same tagfor key that MediaAdapter
            // uses for albums and singers.
            long tagfor=AppUtils.RequestType.Albums.ordinal();
            Intent intent = new Intent(context, ListSongDetailsActivity.class);
            Bundle bundle= new Bundle();
            bundle.putString("id", album.getId());
            bundle.putLong("tagfor", tagfor);
            // The name comes from the title text shown in the tapped cell, trimmed, rather than
            // from the model.
            bundle.putString("albumname", ((TextView) v.findViewById(R.id.line1)).getText().toString().trim());
            bundle.putString("imagedisplay",img);
            intent.putExtras(bundle);
            ((Activity) context).startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }
}

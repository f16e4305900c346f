/*
 * Feeds one RecyclerView grid from whichever of three Realm result lists is current: albums,
 * productions or singers. The mode is held in mediaType and compared with ordinals of
 * AppUtils.RequestType; binding, counting and click handling each branch on it, so every call
 * reads the list of the current mode. The constructor starts in Albums mode, setProductions and
 * setSingers switch the mode along with their list, and setAlbums only replaces the list. Tapping
 * a production opens ListAlbumsActivity; tapping an album or singer opens ListSongDetailsActivity
 * with the same extras plus a tagfor request type.
 */
package com.dalnolia.adapter;

import android.app.Activity;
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
import com.dalnolia.activities.ListAlbumsActivity;
import com.dalnolia.activities.ListSongDetailsActivity;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.model.Album;
import com.dalnolia.model.Artist;
import com.dalnolia.model.Production;
import com.dalnolia.utility.AppUtils;

import io.realm.RealmResults;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

    private Activity mActivity;
    /**
     * The -1 initializer is replaced in the constructor, so an instance always starts in Albums
     * mode.
     */
    private long mediaType = -1;
    private RealmResults<Album> albums;
    private RealmResults<Production> productions;
    private RealmResults<Artist> singers;
    private Typeface typeface;


    public MediaAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        mediaType = AppUtils.RequestType.Albums.ordinal();

        typeface = Typeface.createFromAsset(mActivity.getAssets(),"fonts/SamsungKhmer-Regular.ttf");
    }
    /**
     * Does not touch mediaType, so these albums show only while the mode is still Albums; like the
     * other setters it does not notify the adapter.
     */
    public void setAlbums(RealmResults<Album> albums) {
        this.albums = albums;
    }
    /**
     * The mode and list are set together; lists set for other modes are kept but not read while
     * this mode is active.
     */
    public void setProductions(RealmResults<Production> productions, long mediaType) {
        this.mediaType = mediaType;
        this.productions = productions;
    }
    public void setSingers(RealmResults<Artist> singers, long mediaType) {
        this.mediaType = mediaType;
        this.singers = singers;
    }
    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {

        // Example: after setProductions(list, Production.ordinal()), this check fails, the next
        // one matches, and the cell shows a production with its image from the production folder.
        if(mediaType == AppUtils.RequestType.Albums.ordinal()){
            Album currentAlbum = albums.get(position);
            holder.title.setText(currentAlbum.getName());
            String img = "http://203.0.113.10/songweb/assets/images/music/" + currentAlbum.getImage();
            // An empty image name or loadImages false gives the placeholder; setting it in the
            // else branch keeps a recycled cell from showing the previous item's art.
            if (!TextUtils.isEmpty(currentAlbum.getImage()) && ApplicationMusic.loadImages) {
                Picasso.with(mActivity)
                        .load(img)
                        .placeholder(ContextCompat.getDrawable(mActivity, R.drawable.thumbnail))
                        .into(holder.albumArt, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                holder.albumArt.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.thumbnail));
            }

        }else if(mediaType==AppUtils.RequestType.Production.ordinal()){
            Production currentProduction = productions.get(position);
            holder.title.setText(currentProduction.getName());
            // Each media kind has its own image folder on the server; only the last path segment
            // differs.
            String img = "http://203.0.113.10/songweb/assets/images/production/" + currentProduction.getImage();
            if (!TextUtils.isEmpty(currentProduction.getImage()) && ApplicationMusic.loadImages) {
                Picasso.with(mActivity)
                        .load(img)
                        .placeholder(ContextCompat.getDrawable(mActivity, R.drawable.thumbnail))
                        .into(holder.albumArt, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                holder.albumArt.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.thumbnail));
            }
        }else {
            // Reached for every mode other than Albums and Production, not only Singer.
            Artist artist = singers.get(position);
            holder.title.setText(artist.getName());
            String img = "http://203.0.113.10/songweb/assets/images/singer/" + artist.getImage();

            if (!TextUtils.isEmpty(artist.getImage()) && ApplicationMusic.loadImages) {
                Picasso.with(mActivity)
                        .load(img)
                        .placeholder(ContextCompat.getDrawable(mActivity, R.drawable.thumbnail))
                        .into(holder.albumArt, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                holder.albumArt.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.thumbnail));
            }
        }



    }

    @Override
    public int getItemCount() {
        // Uses the same three-way dispatch as onBindViewHolder, so the count always matches the
        // list that binding reads; a null list counts as 0.
        int itemCount = 0;
        if(mediaType==AppUtils.RequestType.Albums.ordinal()){
            itemCount =  albums == null ? 0 : albums.size();
        }else if(mediaType==AppUtils.RequestType.Production.ordinal()){
            itemCount =  productions == null ? 0 : productions.size();
        }else {
            itemCount =  singers == null ? 0 : singers.size();
        }
        return itemCount;
    }

    protected class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        public ImageView albumArt;


        public MediaViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.line1);
            albumArt = itemView.findViewById(R.id.album_art);
            albumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // All holders share the one typeface loaded in the adapter's constructor.
            title.setTypeface(typeface);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            Bundle bundle ;
            Intent intent ;
            // Productions open an album list instead of a song list, and no tagfor extra is sent.
            if(mediaType==AppUtils.RequestType.Production.ordinal()){
                Production production = productions.get(getAdapterPosition());
                intent = new Intent(mActivity, ListAlbumsActivity.class);
                bundle = new Bundle();
                bundle.putString("id", production.getId());
                bundle.putString("albumname", ((TextView) v.findViewById(R.id.line1)).getText().toString().trim());
                bundle.putString("imagedisplay", "http://203.0.113.10/songweb/assets/images/production/"+ production.getImage());
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

            }else {

                // These defaults are what the extras carry when mediaType is neither Albums nor
                // Singer.
                String img ="";
                String id="";
                long tagfor=-1;
                if(mediaType==AppUtils.RequestType.Albums.ordinal()) {
                    Album album = albums.get(getAdapterPosition());
                    img = "http://203.0.113.10/songweb/assets/images/music/" + album.getImage();
                    id = album.getId();
                    tagfor=AppUtils.RequestType.Albums.ordinal();

                }else if(mediaType ==AppUtils.RequestType.Singer.ordinal()){
                    Artist artist = singers.get(getAdapterPosition());
                    img = "http://203.0.113.10/songweb/assets/images/singer/" + artist.getImage();
                    id = artist.getId();
                    // tagfor carries the ordinal of the tapped kind, so the song screen receives
                    // Albums or Singer accordingly.
                    tagfor= AppUtils.RequestType.Singer.ordinal();
                }
                intent = new Intent(mActivity, ListSongDetailsActivity.class);
                bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putLong("tagfor", tagfor);
                // The name sent is the trimmed title text of the tapped cell, read from the view
                // rather than the model.
                bundle.putString("albumname", ((TextView) v.findViewById(R.id.line1)).getText().toString().trim());
                bundle.putString("imagedisplay", img);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }



        }
    }
}

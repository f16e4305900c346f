/*
 * Shows radio stations from Realm query results as grid tiles, each with a name and a picture.
 * setRadioStations stores the results and the bind step reads them by position. Pictures load
 * through Picasso unless the station has no image or ApplicationMusic.loadImages is false. A tap
 * on a tile gives OnRadioItemClickListener the tile view, the whole result set and the index.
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
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.model.Radio;

import io.realm.RealmResults;

public class RadioGridAdapter extends RecyclerView.Adapter<RadioGridAdapter.RadioViewHolder> {

    /**
     * Gets the tapped tile view, the full station results and the tapped index within them.
     */
    public interface OnRadioItemClickListener {
        void onItemClick(View itemView, RealmResults<Radio> radioStations, int position);
    }

    private Typeface typeface;
    private RealmResults<Radio> radioStations;
    private OnRadioItemClickListener listener;
    private Context context;

    public RadioGridAdapter(Context context, OnRadioItemClickListener listener) {
        this.context = context;
        this.listener = listener;

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
    }

    /**
     * Keeps the Realm results as given and does not call notifyDataSetChanged. The caller must
     * refresh the grid.
     */
    public void setRadioStations(RealmResults<Radio> radioStations) {
        this.radioStations = radioStations;
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the tile layout parameters
        // suited to the grid.
        return new RadioViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, final int position) {

        Radio radio = radioStations.get(position);

        holder.titleView.setText(radio.getName());

        String thumbnailUrl = "http://203.0.113.10/musicweb/assets/images/radio/" + radio.getImage();

        // The placeholder is set directly when no image should load, so a reused tile does not
        // show the previous station's picture.
        if(TextUtils.isEmpty(radio.getImage()) || !ApplicationMusic.loadImages)
            holder.artView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.thumbnail));
        else {

            Picasso.with(context)
                    .load(thumbnailUrl)
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.thumbnail))
                    .into(holder.artView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });

        }


        // This listener replaces the one the holder set in its constructor, since a view keeps
        // only one click listener. A null listener lets tiles bind but makes taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, radioStations, position);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return radioStations == null ? 0 : radioStations.size();
    }


    /**
     * Its own onClick is empty, and on bind the adapter replaces it with a listener of its own.
     */
    protected class RadioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView titleView;
        public ImageView artView;

        public RadioViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.line1);
            artView = itemView.findViewById(R.id.album_art);


            // Centre-crop fills the tile and trims whatever overflows.
            artView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            titleView.setTypeface(typeface);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}

/*
 * Shows live videos in a horizontal child list. Each row shows a thumbnail, and a tap starts
 * BCOVLivePlayerActivity with the video's title, video id and ad config id. onBindViewHolder
 * forwards to bindLiveItem, which loads the image with Glide and attaches the click listener.
 * items must hold LiveVideo objects.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talterio.encore.Activity.BCOVLivePlayerActivity;
import com.talterio.encore.R;

import java.util.ArrayList;

import models.LiveVideo;

public class LiveCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Read by position; each element is cast to LiveVideo on bind, so an element of any other type
     * throws ClassCastException.
     */
    public ArrayList items;
    Context context;

    public LiveCategoryAdapter(ArrayList items, Context context) {
        this.context = context;
        this.items = items;
    }

    public static class LiveViewHolder extends RecyclerView.ViewHolder{
        public ImageView heroImage;
        public TextView movieView;
        public LiveViewHolder(View itemView) {
            super(itemView);
            heroImage = (ImageView) itemView.findViewById(R.id.hero_image);
            movieView = (TextView) itemView.findViewById(R.id.movie_name);
        }
    }

    /**
     * The listener captures the LiveVideo itself, not the index, so a tap opens the item that was
     * bound, even if items changes before the row is bound again.
     */
    public void bindLiveItem(final LiveViewHolder holder, int i) {
        final LiveVideo item = (LiveVideo) items.get(i);

        Glide.with(holder.heroImage.getContext())
                .load(item.getImage())
                .into(holder.heroImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap sends only the three extras; the player is given no list or position.
                Intent intent = new Intent(context.getApplicationContext(), BCOVLivePlayerActivity.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("videoId", item.getVideoId());
                intent.putExtra("adConfigId", item.getAdConfigId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public LiveCategoryAdapter.LiveViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_category,parent,false);
        return new LiveViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder here only ever returns LiveViewHolder.
        bindLiveItem((LiveCategoryAdapter.LiveViewHolder)holder,position);
    }

}

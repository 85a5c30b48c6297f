/*
 * Shows CategoryItem entries in a RecyclerView as a title over a thumbnail and opens DramaActivity
 * when one is tapped. onCreateViewHolder inflates item_new_category into a NewCategoryViewHolder,
 * and onBindViewHolder hands it to bindDrama. bindDrama fills the title and builds the same
 * Base64-encoded JSON image request used for drama thumbnails. It then attaches the click handler.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talterio.encore.Activity.DramaActivity;
import com.talterio.encore.R;

import models.CategoryItem;

import java.util.ArrayList;

public class NewCategoryAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements must be CategoryItem, because bindDrama casts each one.
     */
    public ArrayList dramas;
    /**
     * Context used to start DramaActivity on a tap.
     */
    Context context;
    public static class NewCategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView heroImage;
        public TextView movieName;
        public NewCategoryViewHolder(View itemView) {
            super(itemView);
            heroImage = itemView.findViewById(R.id.hero_image);
            movieName = itemView.findViewById(R.id.movie_name);
        }
    }
    public NewCategoryAdapter(ArrayList dramas, Context context) {
        this.context = context;
        this.dramas = dramas;
    }

    /**
     * The listener is replaced on each bind, so a recycled row always opens the item it currently
     * shows.
     */
    public void bindDrama(NewCategoryViewHolder holder, int position) {
        CategoryItem item = (CategoryItem)dramas.get(position);
        holder.movieName.setText(item.getTitle());
        // Builds the 315 by 450 cover-resize request for the item's thumb key. The following line
        // Base64-encodes it without line breaks after the host prefix.
        String url = "{\"bucket\":\"tvbaw-na\",\"key\":\"" + item.getThumb() +"\",\"edits\":{\"resize\": {\"width\":315,\"height\":450,\"fit\":\"cover\"} }}";
        url = "https://img.media.example/" + Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
        Glide.with(holder.heroImage.getContext()).load(url).placeholder(R.drawable.placeholder_drama).into(holder.heroImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built with the application context but started through the
                // adapter's own context.
                Intent intent = new Intent(context.getApplicationContext(), DramaActivity.class);
                // DramaActivity receives the extras title, playlistID and thumb, the last being
                // the same key used for the thumbnail here.
                intent.putExtra("title", item.getTitle());
                intent.putExtra("playlistID", item.getPlaylistId());
                intent.putExtra("thumb", item.getThumb());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public NewCategoryAdapter.NewCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_category, parent, false);
        return new NewCategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return dramas.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns NewCategoryViewHolder.
        bindDrama((NewCategoryAdapter.NewCategoryViewHolder)holder, position);
    }

}

/*
 * Builds the home screen as a vertical list of rows. Position 0 is an image carousel, position 1 a
 * horizontal live-video row, and every later position a horizontal category row with a "more"
 * button. getItemViewType returns the position itself, so onCreateViewHolder picks the layout from
 * the index and onBindViewHolder picks the fill logic from the holder's class. Each CategoryRow
 * supplies ContentItems, which are converted to LiveVideo or CategoryItem for the child adapters.
 * Taps open DramaActivity or CategoryActivity, or the live player through LiveCategoryAdapter.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.talterio.encore.Activity.CategoryActivity;
import com.talterio.encore.Activity.DramaActivity;
import com.talterio.encore.R;

import java.util.ArrayList;

import models.CategoryItem;
import models.CategoryRow;
import models.ContentItem;
import models.LiveVideo;

public class HomeRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list whose elements are cast to CategoryRow on bind; each row's items are in turn cast
     * to ContentItem.
     */
    private ArrayList rows;
    public Context context;
    /**
     * Screen width, used to give carousel images a 16:9 height.
     */
    public int screenWidth;

    /**
     * Holds a category row's title, its "more" button and the nested horizontal list.
     */
    public static class CategoryRowViewHolder extends RecyclerView.ViewHolder {

        public TextView moreButton;
        public TextView categoryTitle;
        public RecyclerView childList;

        public CategoryRowViewHolder(View itemView) {
            super(itemView);
            moreButton = (TextView) itemView.findViewById(R.id.more_btn);
            categoryTitle = (TextView) itemView.findViewById(R.id.Movie_category);
            childList = (RecyclerView) itemView.findViewById(R.id.Child_RV);
        }
    }

    /**
     * Same as CategoryRowViewHolder but without a "more" button; it is created only for position
     * 1.
     */
    public static class LiveRowViewHolder extends RecyclerView.ViewHolder {

        public TextView categoryTitle;
        public RecyclerView childList;

        public LiveRowViewHolder(View itemView) {
            super(itemView);
            categoryTitle = (TextView) itemView.findViewById(R.id.Movie_category);
            childList = (RecyclerView) itemView.findViewById(R.id.Child_RV);
        }
    }

    /**
     * Top row holding the carousel and the banner ad views; only the carousel is filled on bind.
     */
    public static class CarouselViewHolder extends RecyclerView.ViewHolder {

        public CarouselView carousel;
        public AdView bannerAd;
        public FrameLayout bannerFrame;

        public CarouselViewHolder(View itemView) {
            super(itemView);
            carousel = (CarouselView) itemView.findViewById(R.id.carouselView);
            bannerAd = (AdView) itemView.findViewById(R.id.bannerAdView);
            bannerFrame = (FrameLayout) itemView.findViewById(R.id.bannerAdFrame);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public HomeRowAdapter(ArrayList rowData, Context context, int screenWidth) {
        rows = rowData;
        this.context = context;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder is only reused at
        // the same position. The type value also serves as the index checked in
        // onCreateViewHolder; for example, position 5 gives type 5, which falls through to the
        // category layout.
        return position;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_top_row, parent, false);

            return new CarouselViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category_live_row, parent, false);

            return new LiveRowViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category_row, parent, false);

            return new CategoryRowViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, int position) {

        // Dispatches on the holder's class. Because the holder type follows the position, row 0
        // must hold carousel data and row 1 live data.
        if (h instanceof CarouselViewHolder) {

            final CarouselViewHolder holder = (CarouselViewHolder)h;
            final CategoryRow row = (CategoryRow) rows.get(position);

            // CarouselView calls this listener once per page with the page index, which is used to
            // index the row's items.
            ImageListener imageListener = new ImageListener() {
                @Override
                public void setImageForPosition(final int pos, final ImageView imageView) {

                    // The height is written into the carousel row's own layout params object, and
                    // that same object is then set on the page image.
                    RecyclerView.LayoutParams rlp =(RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
                    // Integer division runs before the multiplication: a width of 1080 gives
                    // 1080/16 = 67, then 67*9 = 603, not 607.5.
                    rlp.height = (screenWidth/16) * 9;
                    imageView.setLayoutParams(rlp);

                    // Same request shape as the drama list's thumbnails, but with a fixed 960x540
                    // cover resize. The key is the thumb of the page's item.
                    StringBuilder sb = new StringBuilder();
                    sb.append("{");
                    sb.append("\"bucket\":\"tvbaw-na\",");
                    sb.append("\"key\":\""+( (ContentItem) (row.getItems().get(pos))).getThumb() +"\",");
                    sb.append("\"edits\":{");
                    sb.append("\"resize\": {\"width\":960,\"height\":540,\"fit\":\"cover\"} ");
                    sb.append("}");
                    sb.append("}");

                    // NO_WRAP keeps the Base64 text on one line, so it can be appended to the
                    // address as is.
                    String encoded = "https://img.cdn.example/" + Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP);

                    // Glide loads with the application context, so the request is not tied to the
                    // activity's lifecycle.
                    Glide.with(context.getApplicationContext())
                            .load(encoded)
                            .placeholder(R.drawable.placeholder_episode)
                            .into(imageView);

                    // Each page click reads the item at pos again and opens DramaActivity with its
                    // title, playlist id and thumb.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ContentItem content = (ContentItem) row.getItems().get(pos);
                            Intent intent = new Intent(context.getApplicationContext(), DramaActivity.class);
                            intent.putExtra("title", content.getTitle());
                            intent.putExtra("playlistID", content.getPlaylistId());
                            intent.putExtra("thumb", content.getThumb());
                            context.startActivity(intent);
                        }
                    });

                }
            };

            // One carousel page per item in the row; an empty row gives zero pages.
            holder.carousel.setPageCount(row.getItems().size());
            holder.carousel.setImageListener(imageListener);

        } else if (h instanceof LiveRowViewHolder) {
            final LiveRowViewHolder holder = (LiveRowViewHolder)h;
            final CategoryRow row = (CategoryRow) rows.get(position);
            // A new horizontal layout manager and child adapter are created on every bind,
            // replacing the ones from the previous bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.childList.setLayoutManager(layoutManager);
            holder.childList.setHasFixedSize(true);

            holder.categoryTitle.setText(row.getTitle());

            ArrayList categoryData = new ArrayList();

            for(int i = 0; i < row.getItems().size(); i ++) {
                ContentItem c = (ContentItem) row.getItems().get(i);
                // Each ContentItem becomes a LiveVideo for LiveCategoryAdapter, keeping its title,
                // thumb, video id and playlist id.
                LiveVideo live = new LiveVideo(c.getTitle(), c.getThumb(), c.getVideoId(), c.getPlaylistId());
                categoryData.add(live);
            }

            LiveCategoryAdapter itemAdapter = new LiveCategoryAdapter(categoryData, holder.childList.getContext());
            holder.childList.setAdapter(itemAdapter);
        } else if (h instanceof CategoryRowViewHolder) {

            final CategoryRowViewHolder holder = (CategoryRowViewHolder)h;
            final CategoryRow row = (CategoryRow) rows.get(position);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.childList.setLayoutManager(layoutManager);
            holder.childList.setHasFixedSize(true);

            holder.categoryTitle.setText(row.getTitle());

            ArrayList categoryData = new ArrayList();

            for(int i = 0; i < row.getItems().size(); i ++) {
                ContentItem c = (ContentItem) row.getItems().get(i);
                // A CategoryItem keeps only the title, thumb and playlist id; the video id is not
                // carried over.
                CategoryItem item = new CategoryItem(c.getTitle(), c.getThumb(), c.getPlaylistId());
                categoryData.add(item);
            }

            // The "more" button opens CategoryActivity for this row's key, tagged with the source
            // "FromHome".
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context.getApplicationContext(), CategoryActivity.class);
                    intent.putExtra("title", row.getTitle());
                    intent.putExtra("key", row.getKey());
                    intent.putExtra("source", "FromHome");
                    context.startActivity(intent);
                }
            });

            // NewCategoryAdapter receives the converted list and the child list's context.
            NewCategoryAdapter itemAdapter = new NewCategoryAdapter(categoryData, holder.childList.getContext());
            holder.childList.setAdapter(itemAdapter);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return rows.size();
    }

}

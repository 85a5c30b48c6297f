/*
 * Feeds an adapter-backed list view with SocialItem categories, each shown as a title and an
 * image. Categories enter through addCategory, which stores each one both in the ArrayAdapter's
 * own list and in the local categories list. getCount and getItem read only the local list, so
 * that list decides what is shown. getView inflates item_category only when no row is given to
 * reuse and caches its views in a tag. On every call it sets the title and starts a Glide image
 * load.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talterio.encore.R;

import models.SocialItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter {
    /**
     * Raw list that getCount and getItem read; only items added through addCategory appear here.
     */
    List categories = new ArrayList();
    private class CategoryViewHolder {
        ImageView imageView;
        TextView titleView;
    }

    public CategoryAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void addCategory(SocialItem category) {
        super.add(category);
        categories.add(category);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CategoryViewHolder viewHolder;
        if (row == null) {
            // パフォーマンスのためにViewの再利用
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_category, parent, false);

            viewHolder = new CategoryViewHolder();
            viewHolder.titleView = (TextView)row.findViewById(R.id.categoryTitle);
            viewHolder.imageView = (ImageView)row.findViewById(R.id.categoryImage);
            // The holder stored as the tag is what the reuse branch reads back, saving repeated
            // findViewById calls.
            row.setTag(viewHolder);
        } else {
            // Viewの再利用
            viewHolder = (CategoryViewHolder)row.getTag();
        }

        SocialItem category = (SocialItem)this.getItem(position);
        viewHolder.titleView.setText(category.getTitle());
        // The image is decoded at a fixed 150 by 100 pixels whatever the view's size, and the
        // placeholder shows while it loads.
        Glide.with(getContext()).load(category.getImageUrl()).placeholder(R.drawable.placeholder_category).override(150,100).into(viewHolder.imageView);

        return row;
    }

}

/*
 * Feeds an adapter-backed list view with ContentItem dramas, showing each one's name and a
 * thumbnail. addDrama stores an item in both the ArrayAdapter's list and the local dramas list,
 * and only the local list drives getCount and getItem. getView inflates item_drama and caches its
 * views only for new rows. Each call builds an image request from the item's thumb key and loads
 * it with Glide.
 */
package adapters;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talterio.encore.R;

import models.ContentItem;

import java.util.ArrayList;
import java.util.List;

public class DramaAdapter extends ArrayAdapter {
    /**
     * Raw list that getCount and getItem read; only items added through addDrama appear here.
     */
    List dramas = new ArrayList();
    private class DramaViewHolder {
        ImageView imageView;
        TextView nameView;
    }

    public DramaAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void addDrama(ContentItem drama) {
        super.add(drama);
        dramas.add(drama);
    }

    @Override
    public int getCount() {
        return dramas.size();
    }

    @Override
    public Object getItem(int i) {
        return dramas.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DramaViewHolder viewHolder;
        if (row == null) {
            // パフォーマンスのためにViewの再利用
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_drama, parent, false);

            // Elevation is set only when the row is first inflated; reused rows keep it.
            row.setElevation(5.0f);
            viewHolder = new DramaViewHolder();
            viewHolder.nameView = (TextView)row.findViewById(R.id.dramaName);
            viewHolder.imageView = (ImageView)row.findViewById(R.id.dramaImage);
            row.setTag(viewHolder);
        } else {
            // Viewの再利用
            viewHolder = (DramaViewHolder)row.getTag();
        }

        ContentItem drama = (ContentItem)this.getItem(position);
        viewHolder.nameView.setText(drama.getName());
        // The request is a JSON text naming a bucket, the item's thumb as key, and a 315 by 450
        // cover resize. For a thumb of "x.jpg" the key field reads "key":"x.jpg".
        String url = "{\"bucket\":\"tvbaw-na\",\"key\":\"" + drama.getThumb() +"\",\"edits\":{\"resize\": {\"width\":315,\"height\":450,\"fit\":\"cover\"} }}";
        // NO_WRAP keeps the Base64 text on one line so it can form a single URL path segment after
        // the host prefix.
        url = "https://img.media.example/" + Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
        Glide.with(getContext()).load(url).placeholder(R.drawable.placeholder_drama).into(viewHolder.imageView);

        return row;
    }

}

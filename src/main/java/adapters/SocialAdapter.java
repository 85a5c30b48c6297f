/*
 * Lists social entries, each with a name and an icon. addSocial stores each item in the base
 * adapter and in items, and getCount and getItem read only items. getView reuses a recycled row
 * and the holder tagged on it, inflating a row and tagging a holder only when no view is passed
 * in.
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

import java.util.ArrayList;
import java.util.List;

import models.SocialItem;

public class SocialAdapter extends ArrayAdapter {

    /**
     * Backing list for the count and lookups. Only addSocial fills it.
     */
    List items = new ArrayList();

    public SocialAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void addSocial(SocialItem item) {
        super.add(item);
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A new row and holder are made only when nothing is recycled; a recycled row brings back
        // its holder through getTag.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_social, parent,false);

            SocialViewHolder holder = new SocialViewHolder();
            holder.nameView = (TextView) v.findViewById(R.id.social_name);
            holder.iconView = (ImageView) v.findViewById(R.id.social_image);
            v.setTag(holder);
        }

        SocialViewHolder holder = (SocialViewHolder) v.getTag();
        SocialItem item = (SocialItem) getItem(position);

        holder.nameView.setText(item.getName());

        // Each bind starts a new Glide load into the icon view, which replaces the request still
        // pending for this view's previous item.
        Glide.with(getContext())
                .load(item.getImage())
                .into(holder.iconView);

        return v;
    }

    private class SocialViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}

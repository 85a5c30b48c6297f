/*
 * Feeds an adapter-backed list view with Channel entries, each shown as a name and an image.
 * addChannel stores a channel in both the ArrayAdapter's own list and the local channels list.
 * getCount and getItem read only the local list. getView inflates item_channel only for rows it
 * cannot reuse and keeps their views in a tagged ChannelViewHolder. Each call then sets the name
 * and loads the image URL with Glide.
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

import models.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends ArrayAdapter {
    /**
     * Raw list that decides the count and the items shown; it is filled only by addChannel.
     */
    List channels = new ArrayList();
    private class ChannelViewHolder {
        ImageView imageView;
        TextView nameView;
    }

    public ChannelAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void addChannel(Channel channel) {
        super.add(channel);
        channels.add(channel);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int i) {
        return channels.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ChannelViewHolder viewHolder;
        if (row == null) {
            // パフォーマンスのためにViewの再利用
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_channel, parent, false);

            viewHolder = new ChannelViewHolder();
            viewHolder.nameView = (TextView)row.findViewById(R.id.channel_name);
            viewHolder.imageView = (ImageView)row.findViewById(R.id.channel_image);
            // The tag lets a reused row skip findViewById through the reuse branch below.
            row.setTag(viewHolder);
        } else {
            // Viewの再利用
            viewHolder = (ChannelViewHolder)row.getTag();
        }

        Channel channel = (Channel)this.getItem(position);
        viewHolder.nameView.setText(channel.getName());
        // Unlike the category list, no size override is given, so Glide sizes the image to the
        // target view. The category placeholder is reused here.
        Glide.with(getContext()).load(channel.getImageUrl()).placeholder(R.drawable.placeholder_category).into(viewHolder.imageView);

        return row;
    }

}

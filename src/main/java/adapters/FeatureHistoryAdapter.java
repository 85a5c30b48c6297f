/*
 * Renders either feature rows or history rows in one list. The mode is fixed by the constructor's
 * resource argument: 0 selects features and 1 selects history. addFeature fills featureItems, and
 * getCount counts whichever list the current mode reads. getView inflates a fresh row on every
 * call and fills it from getFeature or getHistory.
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

import models.ContentItem;
import models.Episode;

public class FeatureHistoryAdapter extends ArrayAdapter {

    List featureItems = new ArrayList();
    List historyItems = new ArrayList();
    /**
     * Mode flag copied from the constructor's resource argument. 1 reads historyItems and 0 reads
     * featureItems; any other value counts featureItems.
     */
    Integer viewType = 1;

    public FeatureHistoryAdapter(Context context, int resource) {
        // The same int is also given to ArrayAdapter as its resource, but getView here inflates
        // its own layouts for each mode.
        super(context, resource);
        viewType = resource;
    }

    public void addFeature(ContentItem item) {
        // Items go into both the ArrayAdapter's list and featureItems. Count and lookup in
        // feature mode read only featureItems.
        super.add(item);
        featureItems.add(item);
    }

    /**
     * Index into featureItems only; a position at or beyond its size throws
     * IndexOutOfBoundsException.
     */
    public Object getFeature(int position) {
        return featureItems.get(position);
    }

    /**
     * Index into historyItems only, with the same bounds rule as getFeature.
     */
    public Object getHistory(int position) {
        return historyItems.get(position);
    }

    @Override
    public int getCount() {
        // Each mode counts the list that its rows are read from.
        return viewType == 1 ? historyItems.size() : featureItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Each call inflates a new row and creates a new holder, so the convertView passed in is
        // replaced rather than reused.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A viewType other than 0 or 1 matches no case, so the convertView passed in is returned
        // unchanged, and it may be null.
        switch (viewType) {
            case 0: // Features
                v = inflater.inflate(R.layout.item_features, parent,false);

                FeatureViewHolder featureHolder = new FeatureViewHolder();
                featureHolder.nameView = (TextView) v.findViewById(R.id.dramaName);
                featureHolder.thumbView = (ImageView) v.findViewById(R.id.dramaImage);
                featureHolder.statusView = (TextView) v.findViewById(R.id.dramaStatus);

                v.setTag(featureHolder);

                ContentItem fItem = (ContentItem) getFeature(position);

                // Feature rows show the item's video id in the name field. The status view is
                // looked up but is not set here.
                featureHolder.nameView.setText(fItem.getVideoId());

                Glide.with(getContext())
                        .load(fItem.getThumb())
                        .placeholder(R.drawable.placeholder_drama)
                        .into(featureHolder.thumbView);

                break;
            case 1: // History
                v = inflater.inflate(R.layout.item_history, parent,false);

                HistoryViewHolder historyHolder = new HistoryViewHolder();
                historyHolder.nameView = (TextView) v.findViewById(R.id.episode_name);
                historyHolder.thumbView = (ImageView) v.findViewById(R.id.episode_image);
                historyHolder.descriptionView = (TextView) v.findViewById(R.id.episode_description);

                v.setTag(historyHolder);

                // In mode 1, getCount bounds position by historyItems' size, so each position has
                // an Episode to read.
                Episode hItem = (Episode) getHistory(position);

                historyHolder.nameView.setText(hItem.getName());
                historyHolder.descriptionView.setText(hItem.getDescription());

                Glide.with(getContext())
                        .load(hItem.getImage())
                        .placeholder(R.drawable.placeholder_drama)
                        .into(historyHolder.thumbView);

                break;
        }

        return v;
    }

    private class FeatureViewHolder {
        TextView nameView;
        TextView statusView;
        ImageView thumbView;
    }
    private class HistoryViewHolder {
        TextView nameView;
        TextView descriptionView;
        ImageView thumbView;
    }
}

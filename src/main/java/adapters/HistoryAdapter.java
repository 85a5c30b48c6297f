/*
 * Shows watch-history entries, each row holding a name, a description, a thumbnail and a progress
 * bar whose width follows the entry's progress. addItem stores entries in items, which getCount
 * and getEntry read. getView inflates a new row on each call and sizes the progress view through a
 * LinearLayout weight.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talterio.encore.R;

import java.util.ArrayList;
import java.util.List;

import models.HistoryEntry;

public class HistoryAdapter extends ArrayAdapter {

    List items = new ArrayList();
    Integer viewType = 1;

    public HistoryAdapter(Context context, int resource) {
        super(context, resource);
        viewType = resource;
    }

    /**
     * Stores the entry in the base adapter and in items; only items drives the count and the
     * lookups.
     */
    public void addItem(HistoryEntry item) {
        super.add(item);
        items.add(item);
    }

    public Object getEntry(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so any recycled view passed in is replaced.
        v = inflater.inflate(R.layout.item_history, parent,false);

        HistoryHolder holder = new HistoryHolder();
        holder.nameView = (TextView) v.findViewById(R.id.episode_name);
        holder.thumbView = (ImageView) v.findViewById(R.id.episode_image);
        holder.descriptionView = (TextView) v.findViewById(R.id.episode_description);
        holder.progressView = v.findViewById(R.id.episode_progress);

        v.setTag(holder);

        HistoryEntry item = (HistoryEntry) getEntry(position);

        holder.nameView.setText(item.getName());
        holder.descriptionView.setText(item.getDescription());

        // A width of 0 lets the weight set below decide the bar's share of its LinearLayout
        // parent's free width. The weight is the progress value's text parsed as a float, so 0.25
        // gives 0.25; a null progress, or one whose text is not numeric, throws.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

        // the progress value is used as the layout weight of the progress bar
        params.weight = Float.valueOf(item.getProgress().toString());
        holder.progressView.setLayoutParams(params);

        // Unlike the other list adapters here, no placeholder is given, so the image view stays
        // empty until the load finishes.
        Glide.with(getContext())
                .load(item.getImage())
                .into(holder.thumbView);

        return v;
    }

    private class HistoryHolder {
        TextView nameView;
        TextView descriptionView;
        ImageView thumbView;
        View progressView;
    }
}

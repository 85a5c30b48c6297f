/*
 * Shows drama entries in a list, each row holding the item's name and a thumbnail loaded by Glide.
 * addDrama puts each item into the base ArrayAdapter and into items, while getCount and getItem
 * read only items, so the rows come from items alone. getView reuses a recycled row and the holder
 * tagged on it when one is passed in. On every bind it builds the thumbnail address again from the
 * item's image key.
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

import java.util.ArrayList;
import java.util.List;

import models.DramaItem;

public class DramaListAdapter extends ArrayAdapter {

    /**
     * Backing list for getCount and getItem. Only addDrama fills it, so an item added to the base
     * adapter by any other path is neither counted nor shown.
     */
    List items = new ArrayList();

    public DramaListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void addDrama(DramaItem item) {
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

        // A row is inflated and given a holder only when no recycled view is passed. A recycled
        // row keeps the holder that setTag stored on it here, which the next line reads back.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_drama, parent,false);

            DramaViewHolder holder = new DramaViewHolder();
            holder.nameView = (TextView) v.findViewById(R.id.dramaName);
            holder.thumbView = (ImageView) v.findViewById(R.id.dramaImage);
            v.setTag(holder);
        }

        DramaViewHolder holder = (DramaViewHolder) v.getTag();
        DramaItem item = (DramaItem) getItem(position);

        holder.nameView.setText(item.getName());

        // Builds a JSON request that names a bucket, the item's image key as "key", and an "edits"
        // object asking for a cover-fit resize with no fixed size.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"bucket\":\"tvbaw-na\",");
        sb.append("\"key\":\""+ item.getImageKey() +"\",");
        sb.append("\"edits\":{");
        sb.append("\"resize\": {\"fit\":\"cover\"} ");
        sb.append("}");
        sb.append("}");

        // The JSON text is Base64-encoded with NO_WRAP so that no line breaks enter the address,
        // then appended to the fixed base address that Glide loads.
        String encoded = "https://img.cdn.example/" + Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP);

        Glide.with(getContext())
                .load(encoded)
                .placeholder(R.drawable.placeholder_drama)
                .into(holder.thumbView);

        return v;
    }

    private class DramaViewHolder {
        TextView nameView;
        ImageView thumbView;
    }
}

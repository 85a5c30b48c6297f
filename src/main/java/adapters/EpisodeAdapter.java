/*
 * Lists a show's episodes in a RecyclerView and, when a row is tapped, either blocks playback with
 * a dialog or opens the player on that episode. All rows share one view type. Each bind sets the
 * name, description and Glide thumbnail and attaches a click listener that captures the bound
 * position. The show-wide values given to the constructor are read at click time: they decide
 * which dialog appears, or they are passed as extras, together with the whole episode list, to
 * BCOVPlayerActivity.
 */
package adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talterio.encore.Activity.BCOVPlayerActivity;
import com.talterio.encore.R;

import java.io.Serializable;
import java.util.List;

import models.Episode;

public class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Raw list whose elements are cast to Episode on bind. It is also cast to Serializable when
     * handed to the player, so the list given to the constructor must implement Serializable or
     * the click throws.
     */
    private List episodes;
    /**
     * Must be an Activity, because every dialog button casts it to Activity to finish it. It is
     * also used to build the dialogs and to start the player.
     */
    public Context context;
    public String title;
    public String secondaryTitle;
    public String pid;
    public Boolean isUpdating;
    /**
     * Checked first on every click. When false, the not-valid dialog appears, and its confirm
     * button closes the hosting activity.
     */
    public Boolean isValid;
    /**
     * Checked last among the blocking conditions, so it matters only when the show is valid and no
     * update is flagged.
     */
    public Boolean geoBlocked;
    /**
     * Compared case-insensitively with "true" on click, so "True" and "TRUE" also trigger the
     * update dialog. It must not be null when isValid is true, because toLowerCase is called on
     * it.
     */
    public String updateFlag;

    // Provide a suitable constructor (depends on the kind of dataset)
    public EpisodeAdapter(List episodes, Context context, String title, String secondaryTitle, String pid, Boolean isUpdating, Boolean isValid, String updateFlag, Boolean geoBlocked) {
        this.episodes = episodes;
        this.context = context;
        this.title = title;
        this.secondaryTitle = secondaryTitle;
        this.pid = pid;
        this.isUpdating = isUpdating;
        this.isValid = isValid;
        this.updateFlag = updateFlag;
        this.geoBlocked = geoBlocked;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode, parent, false);

        // Runs once per created view rather than per bind. It gives the episode image a black
        // background behind whatever thumbnail or placeholder is loaded into it.
        View view = v.findViewById(R.id.episode_image);
        view.setBackgroundColor(Color.BLACK);

        return new EpisodeViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type serves all positions.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {

        final EpisodeViewHolder holder = (EpisodeViewHolder) h;
        // position is final so the click listener can capture it. The listener therefore sends the
        // index that was current when this row was bound.
        final Episode episode = (Episode) episodes.get(position);

        holder.nameView.setText(episode.getName());
        holder.descriptionView.setText(episode.getDescription());

        Glide.with(holder.thumbView.getContext())
                .load(episode.getImage())
                .placeholder(R.drawable.placeholder_episode)
                .into(holder.thumbView);

        // The listener is set again on each bind, replacing the one from this recycled view's
        // previous binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CLICK", "Clicked Title - " + title);
                Log.d("CLICK", "Clicked Position - " + position);
                Log.d("CLICK", "Clicked isValid - " + isValid);
                Log.d("CLICK", "Clicked GeoCheck - " + geoBlocked);
                Log.d("CLICK", "Clicked Episode Size - " + episodes.size());
                Log.d("CLICK", "Clicked PID - " + title + "(" + pid + ")");

                // The checks run in order: invalid, then update required, then geo-blocked. Only
                // the first that holds shows a dialog, and playback starts only when none holds.
                // Example: isValid true, updateFlag "TRUE" and geoBlocked true show only the
                // update dialog.
                if (!isValid) {
                    // This dialog is cancelable, so dismissing it leaves the activity open; only
                    // the confirm button finishes it.
                    new AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.msg_notvalid))
                            .setCancelable(true)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,int id) {
                                    ((Activity)context).finish();
                                }
                            }).show();
                } else if (updateFlag.toLowerCase().equals("true")) {
                    // Not cancelable: the only way out is the store button, and it finishes the
                    // activity.
                    new AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.update_msg))
                            .setCancelable(false)
                            .setPositiveButton(R.string.app_store, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,int id) {
                                    ((Activity)context).finish();
                                }
                            }).show();
                } else if (geoBlocked) {
                    // Also not cancelable; confirming finishes the activity, so a geo-blocked user
                    // cannot stay on this screen after tapping an episode.
                    new AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.geo_block_msg))
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    ((Activity)context).finish();
                                }
                            }).show();
                } else {

                    // The player receives the tapped index, a "time" of 0.0, the show-wide values
                    // and the full episode list, so it can find the chosen entry by index.
                    Intent intent = new Intent(context.getApplicationContext(), BCOVPlayerActivity.class);
                    intent.putExtra("index", position);
                    intent.putExtra("time", 0.0);
                    // The title extra joins the two values as title(pid); for example, "Drama" and
                    // "123" give "Drama(123)".
                    intent.putExtra("title", title + "(" + pid + ")");
                    intent.putExtra("isUpdating", isUpdating );
                    intent.putExtra("pid", pid );
                    intent.putExtra("parent", title);
                    intent.putExtra("secondaryTitle", secondaryTitle);
                    intent.putExtra("episodes", (Serializable)episodes);
                    context.startActivity(intent);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return episodes.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class EpisodeViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public TextView descriptionView;
        public ImageView thumbView;

        public EpisodeViewHolder(View v) {
            super(v);

            // Looks up the three views once per holder, so binding does not search the view tree
            // again.
            nameView = (TextView) v.findViewById(R.id.episode_name);
            descriptionView = (TextView) v.findViewById(R.id.episode_description);
            thumbView = (ImageView) v.findViewById(R.id.episode_image);
        }
    }
}

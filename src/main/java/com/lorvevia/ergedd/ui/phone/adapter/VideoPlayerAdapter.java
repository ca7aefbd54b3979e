/*
 * Builds each episode row in code as a padded TextView labelled with the one-based index, the
 * video name, and a check mark if the video is cached. getItems hands out the backing list, so a
 * caller that fills it must then notify the adapter. setSelectedIndex marks one row with the
 * highlight colour and the selected state, redrawing the whole list. A tap reports the row's
 * current position to the MoreClickListener.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.ui.phone.adapter.listener.MoreClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen player's episode list: one row per video of the album, numbered from 1, the
 * playing one marked and the cached ones flagged.
 */
public class VideoPlayerAdapter extends RecyclerView.Adapter<VideoPlayerAdapter.VH> {

    private final Activity activity;
    private final List<Video> items = new ArrayList<>();
    private Album album;
    /**
     * -1 means no row is marked, since no position equals it.
     */
    private int selectedIndex = -1;
    private MoreClickListener listener;

    public VideoPlayerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public List<Video> getItems() {
        return items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setOnClickListener(MoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(activity);
        // 12 dp converted to pixels, for example 36 px at density 3.0.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Video video = items.get(position);
        TextView text = (TextView) holder.itemView;
        // Row 0 reads "1  name", and a cached video gets a trailing check mark.
        text.setText((position + 1) + "  " + video.getName() + (video.isCached() ? "  ✓" : ""));
        text.setTextColor(position == selectedIndex ? Color.parseColor("#FFD83D") : Color.WHITE);
        text.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time rather than captured at bind, so it stays
                // correct after rows are inserted or moved.
                listener.onItemClick(holder.getBindingAdapterPosition(), v);
            }
        });
    }

    static class VH extends RecyclerView.ViewHolder {
        VH(TextView view) {
            super(view);
        }
    }
}

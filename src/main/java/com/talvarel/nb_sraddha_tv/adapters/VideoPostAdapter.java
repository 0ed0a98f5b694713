/*
 * Binds each model in the caller's list to a platform two-line row, with text1 for the title and
 * text2 for the publish date. When a row is tapped, it calls the listener with that row's bound
 * model. The holder caches both text views, so binding skips the view lookups.
 */
package com.talvarel.nb_sraddha_tv.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvarel.nb_sraddha_tv.interfaces.OnItemClickListener;
import com.talvarel.nb_sraddha_tv.models.YoutubeDataModel;

import java.util.ArrayList;

/**
 * Rows of videos, each its title and publish date; a tap hands that row's model to the listener.
 * The list is read as it is at each bind, so callers add to it and notify.
 */
public class VideoPostAdapter extends RecyclerView.Adapter<VideoPostAdapter.VideoViewHolder> {

    private Context context;
    private ArrayList<YoutubeDataModel> list;
    private OnItemClickListener listener;

    public VideoPostAdapter(Context context, ArrayList<YoutubeDataModel> list, OnItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // Final so the click listener captures this row's model; when a recycled holder is bound
        // again it gets a new listener, so a tap reports the model currently shown.
        final YoutubeDataModel model = list.get(position);
        holder.title.setText(model.getTitle());
        holder.publishedAt.setText(model.getPublishedAt());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView publishedAt;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            publishedAt = itemView.findViewById(android.R.id.text2);
        }
    }
}

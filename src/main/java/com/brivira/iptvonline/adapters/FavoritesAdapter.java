/*
 * Adapter for the favorites list: it always uses grid view type 0 and binds rows the same way as
 * ChannelAdapter, sending a tap to the listener and opening the inherited options dialog on a long
 * press. Being this class is what makes that dialog's remove-from-favorite option also drop the
 * row from both lists and from view.
 */
package com.brivira.iptvonline.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivira.iptvonline.callbacks.ChannelCallback;
import com.brivira.iptvonline.models.TvChannel;

import java.util.List;

public class FavoritesAdapter extends ChannelAdapter {
    public FavoritesAdapter(Context context, List<TvChannel> channels, ChannelCallback listener) {
        super(context, channels, listener, 0);
    }

    private void onItemClicked(TvChannel channel, View view) {
        if (listener != null) {
            listener.onChannelSelected(channel);
        }
    }

    private boolean onItemLongClicked(TvChannel channel, int position, View view) {
        showOptionsDialog(channel, position, view);
        return true;
    }

    @Override
    public final void bindViewHolder(ChannelViewHolder holder, int position) {
        // Same binding rules as the parent: a null entry is skipped, and the placeholder falls
        // back to a tilde when the name yields no usable first letter.
        TvChannel channel = channels.get(position);
        if (channel == null) {
            return;
        }
        holder.nameView.setText(channel.channelName);
        holder.itemView.setOnClickListener((View view) -> onItemClicked(channel, view));
        try {
            String key = channel.channelName.trim().substring(0, 1);
            if (key.equals("\u202a") || key.equals("")) {
                key = "~";
            }
            Glide.with(holder.thumbView)
                    .load(channel.logoUrl)
                    .placeholder(drawableFactory.buildRound(key, colorGenerator.getRandomColor()))
                    .into(holder.thumbView);
        } catch (Exception e) {
            holder.thumbView.setImageDrawable(drawableFactory.buildRound("~", colorGenerator.getRandomColor()));
        }
        // Reads the position at long-press time so a removal targets the row's current place.
        holder.itemView.setOnLongClickListener((View view) -> onItemLongClicked(channel, holder.getAdapterPosition(), view));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ChannelViewHolder) viewHolder, position);
    }
}

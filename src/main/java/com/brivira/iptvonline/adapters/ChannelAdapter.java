/*
 * Shows channels in a RecyclerView as grid or list rows, each with a name and a Glide-loaded logo
 * over a coloured letter placeholder. A tap passes the channel to the ChannelCallback, and a long
 * press opens a dialog that plays it or toggles its favorite flag, saving the change through
 * TvApp's DAO. Filtering always searches the full snapshot taken at construction and swaps the
 * shown list in publishResults, so getItemCount and binding follow the latest filter.
 */
package com.brivira.iptvonline.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.brivira.iptvonline.R;
import com.brivira.iptvonline.TvApp;
import com.brivira.iptvonline.callbacks.ChannelCallback;
import com.brivira.iptvonline.models.TvChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter implements Filterable {
    protected final ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    protected TextDrawable.IShapeBuilder drawableFactory = TextDrawable.builder();
    protected ChannelCallback listener;
    protected List<TvChannel> channels;
    private final LayoutInflater inflater;
    /**
     * Unfiltered copy taken at construction; every filter query scans this rather than the shown
     * list, so narrowing a search never loses channels.
     */
    private ArrayList<TvChannel> allChannels;
    /**
     * Returned for every position; 0 inflates the grid layout in onCreateViewHolder and any other
     * value inflates the list layout.
     */
    public int viewType = 0;

    public ChannelAdapter(Context context, List<TvChannel> channels, ChannelCallback listener, int viewType) {
        this.inflater = LayoutInflater.from(context);
        this.channels = channels;
        this.allChannels = new ArrayList<>(channels);
        this.listener = listener;
        this.viewType = viewType;
    }

    private void onItemClicked(TvChannel channel, View view) {
        if (this.listener != null) {
            this.listener.onChannelSelected(channel);
        }
    }

    private boolean onItemLongClicked(TvChannel channel, int position, View view) {
        showOptionsDialog(channel, position, view);
        return true;
    }

    public final List<TvChannel> getChannels() {
        return channels;
    }

    /**
     * A null entry returns early, leaving whatever the recycled holder showed before.
     */
    public void bindViewHolder(ChannelViewHolder holder, int position) {
        TvChannel channel = channels.get(position);
        if (channel == null) {
            return;
        }
        holder.nameView.setText(channel.channelName);
        holder.itemView.setOnClickListener((View view) -> {
            onItemClicked(channel, view);
        });
        try {
            // The placeholder letter is the first character of the trimmed name; an empty or null
            // name throws here and the catch falls back to a plain tilde, as does a leading
            // left-to-right embedding mark.
            String key = channel.channelName.trim().substring(0, 1);
            if (key.equals("\u202a") || key.equals("")) {
                key = "~";
            }

            // The random colour is picked on each bind, so a rebound row may show a different
            // placeholder colour.
            Glide.with(holder.thumbView)
                    .load(channel.logoUrl)
                    .placeholder(drawableFactory.buildRound(key, colorGenerator.getRandomColor()))
                    .into(holder.thumbView);

        } catch (Exception e) {
            holder.thumbView.setImageDrawable(drawableFactory.buildRound("~", colorGenerator.getRandomColor()));
        }
        // The position is read at the long press, so a row that moved up since binding passes its
        // current one to the options dialog.
        holder.itemView.setOnLongClickListener((View view) -> onItemLongClicked(channel, holder.getAdapterPosition(), view));
    }

    /**
     * Item order is part of the contract: onOptionSelected reads index 0 as Play and index 1 as
     * the favorite toggle, whichever label the toggle shows.
     */
    protected final void showOptionsDialog(TvChannel channel, int position, View view) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.select_dialog_item);

        adapter.addAll("Play");
        adapter.addAll(channel.favorite ? "Remove from favorite" : "Add to favorite");
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setAdapter(adapter, (DialogInterface dialog, int which) -> onOptionSelected(view, channel, position, dialog, which)).show();
    }

    private void onOptionSelected(View view, TvChannel channel, int position, DialogInterface dialog, int which) {
        switch (which) {
            case 0/*Play*/: {
                // Play reuses the row's click listener set in bindViewHolder, so it reaches the
                // callback exactly as a tap does.
                view.callOnClick();
                break;
            }
            case 1/*Fav*/:
                // Unfavoriting saves first, then, in a FavoritesAdapter only, drops the channel
                // from both lists and animates out the row at the position taken at the long
                // press; a plain ChannelAdapter keeps the row.
                if (channel.favorite) {
                    channel.favorite = false;
                    TvApp.getDatabase().updateChannel(channel);
                    if (this.getClass().getName() == FavoritesAdapter.class.getName()) {
                        channels.remove(channel);
                        allChannels.remove(channel);
                        this.notifyItemRemoved(position);
                    }
                    Toast.makeText(view.getContext(), "Removed favorite", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Favoriting flips the flag on the shared model object before saving, so the
                // dialog shows the right label the next time it opens.
                channel.favorite = true;
                Toast.makeText(view.getContext(), "Added to favorite", Toast.LENGTH_SHORT).show();
                TvApp.getDatabase().updateChannel(channel);
                break;
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected final Filter.FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on the name: a query of news keeps
                // a channel named World NEWS HD, and an empty query yields the whole snapshot.
                String charString = charSequence.toString();
                List filteredList = new ArrayList();
                if (charString.isEmpty()) {
                    filteredList = allChannels;
                } else {
                    Iterator it = allChannels.iterator();
                    while (it.hasNext()) {
                        TvChannel channel = (TvChannel) it.next();
                        if (channel.channelName.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(channel);
                        }
                    }
                }
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected final void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Replaces the shown list and redraws every row, since the filtered list can
                // differ at any position.
                channels = (List) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return this.channels.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ChannelViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ChannelViewHolder(this.inflater.inflate(R.layout.channel_item_grid_layout, parent, false));
        }
        return new ChannelViewHolder(this.inflater.inflate(R.layout.channel_item_list_layout, parent, false));
    }


    /**
     * Holds the name and logo views; both layouts must define tv_channel_name and tv_thumb.
     */
    final class ChannelViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView thumbView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_channel_name);
            this.thumbView = itemView.findViewById(R.id.tv_thumb);
        }
    }
}

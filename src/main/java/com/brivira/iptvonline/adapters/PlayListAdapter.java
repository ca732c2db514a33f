/*
 * Lists saved playlist files with their name and path in a RecyclerView. Tapping a row hands its
 * PlayListFile to the OnPlayListClickListener, while the options icon or a long press opens a
 * popup menu whose delete item removes the playlist from TvApp's database, from the list and from
 * view. The list is held by reference, so a removal also changes the list the caller passed in.
 */
package com.brivira.iptvonline.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.brivira.iptvonline.R;
import com.brivira.iptvonline.TvApp;
import com.brivira.iptvonline.models.PlayListFile;

import java.util.List;

public final class PlayListAdapter extends RecyclerView.Adapter {
    /**
     * May be null; getItemCount then reports zero rows.
     */
    private List<PlayListFile> playLists;
    private LayoutInflater inflater;
    /**
     * May be null; taps are then ignored.
     */
    private OnPlayListClickListener listener;

    public PlayListAdapter(Context context, List<PlayListFile> playLists, OnPlayListClickListener listener) {
        this.playLists = playLists;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Inflates file_option_menu for the row's options icon and routes the choice to
     * onMenuItemClicked with the row's position when the popup opens.
     */
    private void showPopupMenu(PlayListViewHolder holder, PlayListFile playList, int position, View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), holder.optionsView);

        popup.getMenuInflater().inflate(R.menu.file_option_menu, popup.getMenu());
        popup.setOnMenuItemClickListener((MenuItem item) ->
                onMenuItemClicked(playList, position, item));
        popup.show();
    }

    private void onItemClicked(PlayListFile playList, View view) {
        if (listener != null) {
            listener.onPlayListClick(playList);
        }
    }

    /**
     * A long press opens the same options popup as tapping the icon. It returns true, so the long
     * press is consumed and the row's tap does not fire on release.
     */
    private static boolean onRowLongClicked(PlayListViewHolder holder, View view) {
        holder.optionsView.callOnClick();
        return true;
    }

    /**
     * Returns true for the two handled items so the menu treats the click as consumed; any other
     * id returns false.
     */
    private boolean onMenuItemClicked(PlayListFile playList, int position, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_file_delete: {
                // Deletes from the database before the in-memory list, then notifies removal at
                // the position captured when the icon was tapped.
                TvApp.getDatabase().deletePlaylist(playList);
                playLists.remove(playList);
                this.notifyItemRemoved(position);
                return true;
            }
            case R.id.action_file_open: {
                // Open has no effect beyond a debug log entry.
                Log.d("PlayListesAdapter", "onBindViewHolder: open file");
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public final int getItemCount() {
        if (playLists == null) return 0;
        return playLists.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PlayListViewHolder holder = (PlayListViewHolder) viewHolder;
        PlayListFile playList = playLists.get(position);

        // A null entry leaves the recycled holder's old content in place.
        if (playList == null) return;
        holder.nameView.setText(playList.name);
        holder.pathView.setText(playList.path);
        // The position is read when the icon is tapped, not at bind time, so a row shifted by an
        // earlier delete reports its current place.
        holder.optionsView.setOnClickListener((View view) -> showPopupMenu(holder, playList, holder.getAdapterPosition(), view));
        holder.itemView.setOnClickListener((View view) -> onItemClicked(playList, view));
        holder.itemView.setOnLongClickListener((View view) -> onRowLongClicked(holder, view));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is ignored.
        return new PlayListViewHolder(inflater.inflate(R.layout.play_list_item_layout, parent, false));
    }

    /**
     * Caches the name, path and options-icon views, looked up once per inflated row.
     */
    final class PlayListViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView pathView;
        ImageView optionsView;

        public PlayListViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_file_name);
            this.pathView = itemView.findViewById(R.id.tv_file_path);
            this.optionsView = itemView.findViewById(R.id.file_options);
        }
    }

    /**
     * Callback for a row tap, given that row's playlist.
     */
    public interface OnPlayListClickListener {
        void onPlayListClick(PlayListFile playListFile);
    }
}

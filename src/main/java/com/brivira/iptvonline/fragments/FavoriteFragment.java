/*
 * Shows the channels marked favorite and hides the search item. The list reloads each time the
 * fragment resumes, so changes made elsewhere appear. Each loaded adapter gets an observer that
 * switches to the empty-favorites message once removals empty the list.
 */
package com.brivira.iptvonline.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.brivira.iptvonline.R;
import com.brivira.iptvonline.TvApp;
import com.brivira.iptvonline.adapters.FavoritesAdapter;
import com.brivira.iptvonline.callbacks.ChannelCallback;
import com.brivira.iptvonline.models.TvChannel;

import java.util.List;

public final class FavoriteFragment extends ChannelListFragment {

    /**
     * Shows the empty-favorites message when a removal leaves the list empty.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            // Checked after the removal. Removing the only item of a one-item list (positionStart
            // 0, itemCount 1) leaves a count of 0, so the message is shown.
            if (recyclerView.getAdapter().getItemCount() == 0) {
                showError("No favorite channels!", R.drawable.ic_favorite_black_24dp);
            }

            Log.d("FavoriteFragment", "onItemRangeRemoved: itemcount " + itemCount);
            Log.d("FavoriteFragment", "onItemRangeRemoved: positionStart " + positionStart);
        }
    };

    @SuppressLint("StaticFieldLeak")
    @Override
    public final void reload() {

        showLoading();
        new AsyncTask<Void, Void, List<TvChannel>>() {
            @Override
            protected final List<TvChannel> doInBackground(Void... voids) {
                return TvApp.getDatabase().getFavoriteChannels();
            }

            @Override
            protected final void onPostExecute(List<TvChannel> channels) {

                if (channels != null && channels.size() > 0) {
                    FavoritesAdapter adapter = new FavoritesAdapter(
                            getContext(),
                            channels,
                            (ChannelCallback) getActivity()
                    );

                    // Registered before the adapter is shown, so removals made through the list
                    // are observed.
                    adapter.registerAdapterDataObserver(dataObserver);
                    showAdapter(adapter);

                } else {
                    showError("No favorite channels!", R.drawable.ic_favorite_black_24dp);
                }
            }
        }.execute();

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This list has no filtering, so the search item is hidden.
        menu.findItem(R.id.app_bar_search).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Loading here instead of in onViewCreated runs it on first display and again on each
        // return to this screen.
        reload();
    }

}

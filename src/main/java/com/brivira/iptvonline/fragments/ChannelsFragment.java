/*
 * Lists channels from the database, either all of them or those of one playlist. The query runs on
 * an AsyncTask worker thread, and the list or an empty message is shown on the UI thread. A search
 * view in the options menu filters the loaded adapter on each keystroke.
 */
package com.brivira.iptvonline.fragments;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.brivira.iptvonline.R;
import com.brivira.iptvonline.TvApp;
import com.brivira.iptvonline.adapters.ChannelAdapter;
import com.brivira.iptvonline.callbacks.ChannelCallback;
import com.brivira.iptvonline.models.TvChannel;

import java.util.List;

public final class ChannelsFragment extends ChannelListFragment {

    /**
     * -1 selects all channels. Any other value is passed as the tag, so 3 becomes
     * getChannelsByFileTag(3).
     */
    public int playlistId = -1;

    /**
     * Delegates to the adapter's Filter, which filters off the UI thread and then updates the
     * list.
     */
    public final void filterChannels(String newText) {
        // No adapter is set while loading or when there are no channels
        if (recyclerView.getAdapter() == null) {
            return;
        }
        ((ChannelAdapter) recyclerView.getAdapter())
                .getFilter()
                .filter(newText);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public final void reload() {

        // Switches to the progress bar before the query starts, so the old list or error is hidden
        // meanwhile.
        showLoading();

        new AsyncTask<Void, Void, List<TvChannel>>() {

            @Override
            protected final List<TvChannel> doInBackground(Void... voids) {
                if (playlistId == -1) {
                    return TvApp.getDatabase().getAllChannels();
                } else {
                    return TvApp.getDatabase().getChannelsByFileTag(playlistId);
                }
            }

            @Override
            protected final void onPostExecute(List<TvChannel> channels) {

                // A null or empty result shows the empty-list message instead of an adapter.
                if (channels != null && channels.size() > 0) {
                    // Requires the host activity to implement ChannelCallback. The last argument,
                    // 0, is the viewType the options menu uses for grid mode.
                    showAdapter(new ChannelAdapter(
                            getContext(),
                            channels,
                            (ChannelCallback) getActivity(),
                            0
                    ));
                } else {
                    showError("No Channels yet Add select 'IPTV' file !", R.drawable.ic_no_channels_icon);
                }
            }
        }.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (getActivity() == null) {
            return;
        }

        menu.findItem(R.id.app_bar_search).setVisible(true);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.app_bar_search).getActionView();

        // If the service is missing, the searchable info is skipped, but the filter listener below
        // is still installed.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setIconifiedByDefault(true);
        }

        // Both submit and each text change filter the list. Returning true marks the query as
        // handled, so submit does not start the default search action.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String newText) {
                filterChannels(newText);
                return true;
            }

            @Override
            public final boolean onQueryTextChange(String newText) {
                filterChannels(newText);
                return true;
            }
        });
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class binds the views, which reload() needs for showLoading().
        reload();
    }

}

/*
 * Base screen that shows channels in a RecyclerView and keeps exactly one of three views visible:
 * the progress bar while loading, the list, or an error view with a message and icon. Subclasses
 * override reload() to fetch data, calling showLoading() first and then showAdapter() or
 * showError(). In the options menu, refresh calls reload(), and the layout items switch between
 * one-column, two-column and four-column layouts, pushing the matching viewType into the
 * ChannelAdapter. The views are bound in onViewCreated, so the show methods work only after that.
 */
package com.brivira.iptvonline.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivira.iptvonline.R;
import com.brivira.iptvonline.activities.MainActivity;
import com.brivira.iptvonline.adapters.ChannelAdapter;

public abstract class ChannelListFragment extends Fragment {
    public RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ImageView errorIcon;
    private TextView errorMessage;
    private View errorView;
    /**
     * The three layout menu items, kept mutually exclusive when one is chosen.
     */
    private int[] viewModeIds = new int[]{
            R.id.action_view_grid,
            R.id.action_view_list,
            R.id.action_view_tile
    };

    /**
     * Reads the menu held by the host activity. The cast fails if the host is any activity other
     * than MainActivity.
     */
    private Menu getOptionsMenu() {
        return ((MainActivity) getActivity()).optionsMenu;
    }

    protected final void showLoading() {
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void showAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // Forces every row to rebind, so a changed viewType takes effect even when the same
        // adapter is set again.
        adapter.notifyDataSetChanged();
    }

    public final void showError(String errMsg, int resId) {

        errorMessage.setText(errMsg);
        // Passing -1 keeps the icon shown previously.
        if (resId != -1) {
            errorIcon.setImageResource(resId);
        }
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this the fragment receives no options-menu callbacks, including the refresh and
        // layout items handled below.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.action_refresh:
                reload();
                break;

            case R.id.action_view_grid:
            case R.id.action_view_list:
            case R.id.action_view_tile:

                // Ignores a tap on the mode already checked, and does nothing until an adapter has
                // been set.
                if (!item.isChecked() && recyclerView.getAdapter() != null) {
                    for (int viewModeId : viewModeIds) {
                        if (id != viewModeId) {
                            getOptionsMenu().findItem(viewModeId).setChecked(false);
                        } else {
                            getOptionsMenu().findItem(viewModeId).setChecked(true);
                        }
                    }

                    getOptionsMenu().findItem(R.id.action_view_type).setIcon(
                            getOptionsMenu().findItem(id).getIcon()
                    );
                    // Every branch below overwrites this value. GridLayoutManager extends
                    // LinearLayoutManager, so one variable can hold either.
                    int viewType = 2;
                    LinearLayoutManager layoutManager;
                    // List gives viewType 1 with one column. Tile gives viewType 2 with two
                    // columns. Grid and anything else give viewType 0 with four columns.
                    switch (id) {

                        case R.id.action_view_list:
                            viewType = 1;
                            layoutManager = new LinearLayoutManager(getActivity());
                            break;

                        case R.id.action_view_tile:
                            viewType = 2;
                            layoutManager = new GridLayoutManager(getActivity(), 2);
                            break;

                        case R.id.action_view_grid:
                        default:
                            viewType = 0;
                            layoutManager = new GridLayoutManager(getActivity(), 4);
                            break;

                    }

                    recyclerView.setLayoutManager(layoutManager);
                    // Expects the adapter a subclass set to be a ChannelAdapter. The new viewType
                    // is stored on it and the list is redrawn through showAdapter.
                    ChannelAdapter adapter = (ChannelAdapter) recyclerView.getAdapter();
                    adapter.viewType = viewType;
                    showAdapter(adapter);

                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.channel_recycler);
        progressBar = view.findViewById(R.id.progressBar);
        errorIcon = view.findViewById(R.id.error_icon);
        errorMessage = view.findViewById(R.id.error_message);
        errorView = view.findViewById(R.id.error_view);

        // Starts in the loading state until a subclass's reload() finishes.
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing here, so refresh has no effect in a subclass that does not override it.
     */
    public void reload() {
    }

}

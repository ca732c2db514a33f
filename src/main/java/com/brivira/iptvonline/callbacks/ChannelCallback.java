/*
 * Listener the channel adapters receive from the host activity to report the TvChannel the user
 * picked.
 */
package com.brivira.iptvonline.callbacks;

import com.brivira.iptvonline.models.TvChannel;

public interface ChannelCallback {

    void onChannelSelected(TvChannel channel);

}

package com.brivira.iptvonline.callbacks;

import com.mikepenz.materialdrawer.a_2;

/**
 * Adds nothing of its own and only re-exposes a_2.b under this name.
 */
public interface DrawerItemListener extends a_2.b {

}

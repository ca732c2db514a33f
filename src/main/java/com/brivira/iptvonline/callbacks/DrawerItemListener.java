package com.brivira.iptvonline.callbacks;

import com.mikepenz.materialdrawer.Drawer;

/**
 * Adds nothing of its own and only re-exposes Drawer.OnDrawerItemClickListener under this name.
 */
public interface DrawerItemListener extends Drawer.OnDrawerItemClickListener {

}

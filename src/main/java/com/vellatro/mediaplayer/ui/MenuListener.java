package com.vellatro.mediaplayer.ui;

/**
 * Called when a menu item not handled by the player is picked.
 */
public interface MenuListener {
    void onMenuItemClicked();
}

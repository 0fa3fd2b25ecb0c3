package com.vellatro.uicontrol;

/**
 * Receives the selected PopUpMenu item together with its index.
 */
public interface PopUpMenuListener {
    /**
     * selectedIndex is the item's position; EditBarClipboardListener reads 0 as copy and 1 as
     * paste.
     */
    public void onItemSelected(PopUpMenuItem selectedItem, int selectedIndex);
}

package com.vellatro.photomanager.ui;

import android.view.View;

/**
 * Runs after a tap delay and decides, from the click count, whether to reset zoom or show the
 * menu.
 */
final class ScrollTask implements Runnable {
    final PhotoPagerView owner;

    ScrollTask(PhotoPagerView pagerView) {
        this.owner = pagerView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // An even click count resets the page; an odd one shows the pop-up menu once it is hidden.
        if (this.owner.clickCount % 2 == 0) {
            // The slots are reset only when the page is zoomed or scrolled.
            if (this.owner.scale != 1.0f || this.owner.scrollX != 0 || this.owner.scrollY != 0) {
                this.owner.resetSlots();
            }
            this.owner.clickCount = 0;
            this.owner.handler.removeCallbacks(this.owner.clickRunnable);
            return;
        }
        // Until the menu is hidden, the check is retried every 400 ms.
        if (this.owner.host.popUpMenu == null || this.owner.host.popUpMenu.getVisibility() != View.INVISIBLE) {
            this.owner.handler.postDelayed(this.owner.clickRunnable, 400L);
        } else {
            // The menu is placed at the right edge and centred vertically.
            this.owner.host.popUpMenu.showAt(this.owner.viewBounds.width() - this.owner.host.popUpMenu.getMenuWidth(), (this.owner.viewBounds.height() - this.owner.host.popUpMenu.getMenuHeight()) / 2, 0);
            this.owner.clickCount = 0;
            this.owner.handler.removeCallbacks(this.owner.clickRunnable);
        }
    }
}

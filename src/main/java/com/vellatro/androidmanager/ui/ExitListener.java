/*
 * Ends the session on completion. It clears the application's session token, marks first run done,
 * empties and releases the shared bitmap cache and the thumbnail manager, and then finishes the
 * main activity. The cache is re-fetched from its singleton before clearing, and finish is called
 * last so that all cleanup runs first.
 */
package com.vellatro.androidmanager.ui;

import com.vellatro.androidmanager.AndroidManagerApplication;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.ThumbnailManager;

final class ExitListener implements OnCompleteCallback {
    final AndroidManagerActivity activity;

    ExitListener(AndroidManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        final AndroidManagerApplication application =
                (AndroidManagerApplication) this.activity.getApplication();
        application.setSessionToken(null);
        application.setFirstRun(false);
        this.activity.wallpaperManager = BitmapCache.getInstance();
        this.activity.wallpaperManager.clearCache();
        this.activity.wallpaperManager.release();
        ThumbnailManager.getInstance().release();
        this.activity.finish();
    }
}

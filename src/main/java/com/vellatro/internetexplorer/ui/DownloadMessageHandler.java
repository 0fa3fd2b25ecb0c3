/*
 * Shows a short toast when a download fails: a message whose what equals 11001 shows the
 * download-failure text followed by msg.obj. Every message, matching or not, is then passed on to
 * the base Handler.
 */
package com.vellatro.internetexplorer.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.vellatro.androidmanager.R;

final class DownloadMessageHandler extends Handler {
    final BrowserPanel page;
    
    DownloadMessageHandler(BrowserPanel browser) {
        page = browser;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg != null && msg.what == 11001) {
            Toast.makeText(page.context.getApplicationContext(),
                    page.context.getResources().getString(R.string.download_fail)
                            + msg.obj, Toast.LENGTH_SHORT).show();
        }
        super.handleMessage(msg);
    }
}

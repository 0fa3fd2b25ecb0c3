/*
 * Answers a WebView download request by opening the page's save dialog, creating it on first use.
 * The dialog title is built from the "save" string and the part of the URL after its last slash.
 * Before that it records the URL in currentTitle and sets flagUnused.
 */
package com.vellatro.internetexplorer.ui;

import android.webkit.DownloadListener;

import com.vellatro.androidmanager.R;

final class DownloadStartListener implements DownloadListener {
    final BrowserPanel page;
    
    DownloadStartListener(BrowserPanel parent) {
        page = parent;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        String fileName = null;
        page.flagUnused = true;
        page.currentTitle = url;
        if (page.fileChooser == null) {
            page.initSaveDialog();
        }

        if (url != null) {
            if (url.trim().length() > 0) {
                int fileNameIndex = url.lastIndexOf('/');
                if (fileNameIndex != -1) {
                    fileName = url.substring(fileNameIndex + 1);
                }
            }
        }
        page.fileChooser.setTitlePath(new StringBuilder(
                String.valueOf(page.context.getResources().getString(R.string.save)))
                .append(":").append(fileName).toString());
        page.fileChooser.setVisible(true);
    }
}

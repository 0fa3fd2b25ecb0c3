/*
 * Receives a URL to open; NewPageListener opens it in a new tab.
 */
package com.vellatro.internetexplorer.ui;

public interface UrlSubmitListener {
    void onUrlSubmitted(String url);
}

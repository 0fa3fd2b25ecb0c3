/*
 * Turns a picked folder and file into a target folder, then acts on the browser's flags. With no
 * target it steps back in history; otherwise it saves the current page as a web archive, downloads
 * the current title, or downloads the last hit-test link. The flags are checked in that order, so
 * savePending wins over flagUnused, and the hit-test branch runs only when both are clear.
 */
package com.vellatro.internetexplorer.ui;

import android.app.AlertDialog;
import android.webkit.WebHistoryItem;

import com.vellatro.androidmanager.R;
import com.vellatro.filebrowser.PathCallback;
import com.vellatro.utility.HttpManager;
import com.vellatro.utility.ResultCode;

import java.io.File;
import java.io.IOException;

final class SaveDownloadCallback implements PathCallback {
	final BrowserPanel browser;
	
	SaveDownloadCallback( BrowserPanel input ) {
		browser = input;
	}

	/**
	 * Compares canonical paths with a trailing separator so /data/a does not accept /data/ab/x;
	 * resolving first judges a name with .. segments by where it really lands. Any IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder( File folder, File target ) {
		try {
			String base = folder.getCanonicalPath();
			String full = target.getCanonicalPath();
			String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
			return full.startsWith( prefix );
		} catch ( IOException e ) {
			return false;
		}
	}

	@Override
	public final void onPathChanged(String filename, String pathname) {
		if( browser.webView != null ) {
			// Check output path
			String validPath = null;
			// When both are given, the joined path must exist, and if it names a folder that
			// folder itself becomes the target.
			if( pathname != null && filename != null ) {
				validPath = pathname + "/" + filename;
				File testFp = new File( validPath );
				if ( testFp.exists() ) {
					// A selected file means its folder is the target
					if( testFp.isFile() ) {
						validPath = pathname;
					}
				} else {
					// Cannot be empty
					validPath = null;
				}
			} else if ( pathname != null && filename == null ) {
				// With no file name only an existing folder is accepted; a missing path or a plain
				// file gives no target.
				File testFp = new File( pathname );
				if( testFp.exists() && !testFp.isFile() ) {
					// Valid entry
					validPath = pathname;
				} else {
					validPath = null;
				}			
			} else {
				// Canceled by user
				validPath = null;
			}
			
			// Decide action
			if( validPath == null ) {
				// Cancelled by user
				// Step back to the previous entry of the back/forward list
				if( browser.flagUnused ) {
					browser.backForwardList = browser.webView.copyBackForwardList();
					if( browser.backForwardList != null ) {
						int forwardIndex = browser.backForwardList.getCurrentIndex();
						// Needs an earlier entry; the edit bar shows that entry's original URL and
						// its progress is reset before going back.
						if( forwardIndex > 0 ){ 
							WebHistoryItem itemFwd = browser.backForwardList.getItemAtIndex( forwardIndex - 1 );
							if( itemFwd != null ) {
								browser.editBar.setEditorText( itemFwd.getOriginalUrl() );
							}
							browser.editBar.setProgress(0);
							browser.webView.goBack();
						}
					} 
				}
			} else if( browser.savePending ) {
				// Cleared first so later path callbacks skip this branch until the flag is set
				// again.
				browser.savePending = false;
				browser.backForwardList = browser.webView.copyBackForwardList();
				if( browser.backForwardList != null ) {
					WebHistoryItem itemWeb = browser.backForwardList.getCurrentItem();
					if( itemWeb != null ) {
						String originalUrl = itemWeb.getOriginalUrl();
						if( originalUrl != null && ( originalUrl == null || originalUrl.trim().length() > 0 ) ){
							String finalName = itemWeb.getTitle();
							String archivePath = validPath + "/" + finalName + ".webarchivexml";
							// The page title becomes the file name, so this check keeps a title
							// with separators or .. from writing outside the chosen folder.
							if( isInsideFolder( new File( validPath ), new File( archivePath ) ) ) {
								browser.webView.saveWebArchive( archivePath );
							}
						}
					}
				}
			} else if ( browser.flagUnused ) {
				browser.flagUnused = false;
				if( browser.themeManager == null ) {
					// Fetched lazily; the overwrite dialog below also relies on this field being
					// set.
					browser.themeManager = HttpManager.getInstance();
				}
				// When the target exists, the dialog's positive button runs
				// OverwriteConfirmListener, which deletes the old file and enqueues again; the
				// negative button only dismisses.
				if( browser.themeManager.enqueueDownload( browser.currentTitle, validPath, browser, browser, browser, browser ) == ResultCode.EDownloadSaveTargetExist ) {
					// the same file already exist, ask whether need to overwrite
					AlertDialog.Builder builder = new AlertDialog.Builder( browser.context, android.R.style.Theme_Holo_Panel );
					builder.setTitle( HttpManager.getFileName( browser.currentTitle ) );
					builder.setPositiveButton( browser.context.getResources().getString(R.string.cover), new OverwriteConfirmListener( this, validPath ) );
					builder.setNegativeButton( browser.context.getResources().getString(R.string.cancel), null );
					builder.show();
				}
			} else if( browser.hitTestResult != null ) {
				// The hit test's extra value is downloaded into the target folder; nothing happens
				// when it is null.
				String webUrl = browser.hitTestResult.getExtra();
				if( webUrl != null ) {
					if( browser.themeManager == null ) {
						browser.themeManager = HttpManager.getInstance();
					}

					browser.themeManager.enqueueDownload(webUrl, validPath, browser, browser, browser, browser);
				}
			}
		}
	}
}

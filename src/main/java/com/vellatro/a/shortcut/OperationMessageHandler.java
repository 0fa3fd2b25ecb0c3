/*
 * Runs on the thread of the Handler's looper and turns messages from a file operation into UI:
 * progress text, finish and failure toasts, and the overwrite and merge questions. Code 1005 is
 * read from msg.what; every other case is chosen by the integer under the bundle key filemgr_type,
 * with filemgr_content and filemgr_note carrying the text. The two question dialogs pass the
 * answer back through listeners that set overwriteAll or overwriteAllFolders on the page and clear
 * fileTask.awaitingAnswer.
 */
package com.vellatro.a.shortcut;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.vellatro.androidmanager.R;

final class OperationMessageHandler extends Handler {

	final FileBrowserPage owner;
	
	OperationMessageHandler(FileBrowserPage ctx) {
		owner = ctx;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (msg != null) {
			// Message.getData creates an empty bundle when none was set, so a bare message still
			// reaches the containsKey checks and, lacking filemgr_type, is ignored.
			Bundle bundle = msg.getData();
			if (msg.what == 1005) {
				owner.progressDialog.dismiss();
				Toast.makeText(owner.appContext,
						owner.appContext.getResources().getString(
								R.string.file_handle_finished),
						Toast.LENGTH_SHORT).show();
			} else if (bundle.containsKey("filemgr_type")) {
				if (bundle.getInt("filemgr_type") == 1001) {
					if (bundle.containsKey("filemgr_content")) {
						String str = bundle.getString("filemgr_content");
						if (owner.progressDialog != null) {
							owner.progressDialog.setMessage(str);
						}
					}
				} else if (bundle.getInt("filemgr_type") == 1002) {
					// cover
					String dir = null;
					if (bundle.containsKey("filemgr_content")) {
						dir = bundle.getString("filemgr_content");
					}

					// The overwrite question is titled with the content; Cover, Ignore and backing
					// out each clear the task's wait, but only Cover sets overwriteAll.
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							owner.appContext,
							android.R.style.Theme_Holo_Panel);

					dialog.setTitle(dir);

					dialog.setPositiveButton(
							owner.appContext.getResources().getString(
									R.string.cover),
							new CoverConfirmListener2(this));
					dialog.setNegativeButton(
							owner.appContext.getResources().getString(
									R.string.ignore),
							new CoverIgnoreListener2(this));
					dialog.setOnCancelListener(new CoverCancelListener(this));
					dialog.show();

				} else if (bundle.getInt("filemgr_type") == 1003) {
					// merge
					String file = null;
					if (bundle.containsKey("filemgr_content")) {
						file = bundle.getString("filemgr_content");
					}

					// In the merge question, only Merge sets overwriteAllFolders; Cancel and
					// backing out leave it false.
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							owner.appContext,
							android.R.style.Theme_Holo_Panel);

					dialog.setTitle(file);
					dialog.setPositiveButton(
							owner.appContext.getResources().getString(
									R.string.merge),
							new MergeConfirmListener2(this));
					dialog.setNegativeButton(
							owner.appContext.getResources().getString(
									R.string.cancel), new MergeIgnoreListener(
									this));
					dialog.setOnCancelListener(new MergeCancelListener2(this));
					dialog.show();

				} else if (bundle.getInt("filemgr_type") == 1004) {
					String file = null;
					if (bundle.containsKey("filemgr_content")) {
						file = bundle.getString("filemgr_content");
					}

					Toast.makeText(
							owner.appContext,
							owner.appContext.getResources().getString(
									R.string.fail)
									+ " " + file, Toast.LENGTH_SHORT).show();
				} else if (bundle.getInt("filemgr_type") == 1006) {
					// Example: content "copy" with no note shows "copy:", because both strings
					// default to empty.
					String tName = "";
					if (bundle.containsKey("filemgr_content")) {
						tName = bundle.getString("filemgr_content");
					}

					String note = "";
					if (bundle.containsKey("filemgr_note")) {
						note = bundle.getString("filemgr_note");
					}

					Toast.makeText(owner.appContext, tName + ":" + note,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}

/*
 * Background thread that runs one archive task for ZipManagerView, chosen by the owner's flags. It
 * then resets the task fields, clears the password and posts message 2006 to the page's handler
 * unless told not to.
 */
package com.vellatro.a.shortcut;

final class WorkerThread extends Thread {

	final ZipManagerView owner;
	
	private WorkerThread(ZipManagerView ctx) {
		owner = ctx;
	}

	WorkerThread(ZipManagerView ctx, byte unused) {
		this(ctx);
	}
	
	/**
	 * Volatile because the UI thread sets it, as ConfirmClickListener does, while run may be in
	 * progress.
	 */
	public volatile boolean suppressMessage;
	public volatile boolean paused;
	
	@Override
	public final void run() {
		// Flags are tested in the order zipFlag, zipMode, unzipFlag, unzipAllFlag; only the first
		// one set runs, and when none is set only the reset below happens.
		if (owner.zipFlag) {
			String strParent = ZipManagerView.compressToStream(owner, owner.pendingFiles, owner.targetPath);
			if (strParent != null && owner.progressListener != null) {
				owner.progressListener.onPathChanged(strParent, owner.targetPath);
			}
		} else {
			if (owner.zipMode) {
				ZipManagerView.compressToArchive(owner, owner.pendingFiles, owner.archivePath, owner.archiveName);
			} else {
				if (owner.unzipFlag) {
					owner.extractEntries(owner.pendingFiles, owner.targetPath);
				} else if (owner.unzipAllFlag) {
					owner.extractSelected(owner.pendingFolders, owner.targetPath);
				}
			}
		}

		ZipManagerView.clearPendingFiles(owner);
		owner.pendingFolders = null;
		owner.targetPath = null;
		owner.zipFlag = false;
		ZipManagerView.clearZipMode(owner);
		ZipManagerView.clearUnzipFlag(owner);
		owner.unzipAllFlag = false;
		// A password belongs to one task; kept, it would encrypt the next plain zip.
		owner.password = null;
		ZipManagerView.clearWorkerThread(owner);
		if (!suppressMessage) {
			owner.messageHandler.sendEmptyMessage(2006);
		}
	}

}

package com.vellatro.a.shortcut;

final class WorkerThread extends Thread {

	final ZipManagerView owner;
	
	private WorkerThread(ZipManagerView ctx) {
		owner = ctx;
	}

	WorkerThread(ZipManagerView ctx, byte unused) {
		this(ctx);
	}
	
	public boolean suppressMessage;
	public boolean paused;
	
	@Override
	public final void run() {
		if (owner.zipFlag) {
			String strParent = owner.extractNamed(owner.pendingFiles, owner.targetPath);
			if (strParent != null && owner.entryListener != null) {
				owner.entryListener.onPathChanged(strParent, owner.targetPath);
			}
		} else {
			if (owner.zipMode) {
				owner.zipPending(owner.pendingFiles, owner.archivePath, owner.archiveName);
			} else {
				if (owner.extractFlag) {
					owner.extractEntries(owner.pendingFiles, owner.targetPath);
				} else if (owner.unzipAllFlag) {
					owner.extractSelected(owner.pendingFolders, owner.targetPath);
				}
			}
		}

		owner.clearPending();
		owner.pendingFolders = null;
		owner.targetPath = null;
		owner.zipFlag = false;
		owner.resetFlags();
		owner.resetViews();
		owner.unzipAllFlag = false;
		owner.notifyFinished();
		if (!suppressMessage) {
			owner.messageHandler.sendEmptyMessage(2006);
		}
	}

}

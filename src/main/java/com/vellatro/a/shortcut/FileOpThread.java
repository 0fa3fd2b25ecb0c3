/*
 * Worker thread that runs the page's pending copy, move or delete. Afterwards it clears the
 * pending paths, the paste target and every mode flag on the page.
 */
package com.vellatro.a.shortcut;

final class FileOpThread extends Thread {
    /**
     * When this is set before run ends, the completion message 1005 is not sent to the page's
     * handler.
     */
    public volatile boolean cancelled;
    public volatile boolean awaitingAnswer;
    final FileBrowserPage owner;

    private FileOpThread(FileBrowserPage fileBrowserPage) {
	    this.owner = fileBrowserPage;
    }

    FileOpThread(FileBrowserPage fileBrowserPage, byte unused) {
        this(fileBrowserPage);
    }

    // Runs the pending copy/cut or delete, then resets the page state.
    @Override
    public final void run() {
        if (this.owner.copyMode || this.owner.cutMode)
            FileBrowserPage.copyPaths(this.owner, this.owner.pendingPaths, this.owner.pasteTargetPath, this.owner.cutMode);
        else if (this.owner.deleteMode)
            FileBrowserPage.deleteFiles(this.owner, this.owner.pendingPaths);
        // This reset follows either operation, or none, and leaves the page with no pending paths,
        // target, overwrite choices or task.
        this.owner.pendingPaths = null;
        FileBrowserPage.clearPasteTarget(this.owner);
        FileBrowserPage.clearCopyMode(this.owner);
        FileBrowserPage.clearCutMode(this.owner);
        FileBrowserPage.clearDeleteMode(this.owner);
        this.owner.overwriteAll = false;
        this.owner.overwriteAllFolders = false;
        FileBrowserPage.clearTask(this.owner);
        if (!this.cancelled)
            this.owner.messageHandler.sendEmptyMessage(1005);
    }
}

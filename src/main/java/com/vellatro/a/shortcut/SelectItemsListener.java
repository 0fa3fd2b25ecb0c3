/*
 * Queues the selected row's archive entry, or a folder with all later entries beneath it, in
 * pendingFolders, then opens the save-path picker for extraction. The row's full name is rebuilt
 * from the path bar and the row title, then matched exactly against the headers of the archive at
 * archivePath. The picker step runs only when pendingFolders holds something.
 */
package com.vellatro.a.shortcut;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import com.vellatro.uicontrol.ScrollImgNewsTickListener;
import com.vellatro.uicontrol.SAListViewStyle;

final class SelectItemsListener implements ScrollImgNewsTickListener {
	final ZipManagerView owner;

	SelectItemsListener(ZipManagerView zipManagerView) {
		this.owner = zipManagerView;
    }

	@Override
	public final void onTick() {
		SAListViewStyle contentData = this.owner.fileList.getItem(this.owner.fileList.getSelectedIndex());
        if (contentData != null)
        {
            // Folder rows get a trailing slash, so "b" under "a/" matches the directory entry
            // "a/b/" rather than a file named "a/b".
            String compString = contentData.title;
            if (contentData.background == this.owner.folderIcon)
                compString += "/";
            String startPath = this.owner.pathBar.getPath();
            if (startPath != null && startPath.length() > 0)
                compString = startPath + compString;
            try
            {
                ZipFile mgr = new ZipFile(this.owner.archivePath);
                if (mgr.isValidZipFile())
                {
                    List<FileHeader> list = mgr.getFileHeaders();
                    for (int i = 0; list != null && i < list.size(); i++)
                    {
                    	FileHeader entry = list.get(i);
                        if (compString.compareTo(entry.getFileName()) == 0)
                        {
                            if (entry.isDirectory())
                            {
                                // Scans from the matched directory to the end of the list, adding
                                // it and each entry whose name starts with its prefix. Headers
                                // listed before it are not checked.
                                for (; i < list.size(); i++)
                                {
                                	entry = list.get(i);
                                    if (entry.getFileName().startsWith(compString))
                                    {
                                        if (this.owner.pendingFolders == null)
                                            this.owner.pendingFolders = new ArrayList<>();
                                        this.owner.pendingFolders.add(entry);
                                    }
                                }

                                break;
                            }
                            // A matched file adds just that one header.
                            if (this.owner.pendingFolders == null)
                                this.owner.pendingFolders = new ArrayList<>();
                            this.owner.pendingFolders.add(entry);
                            break;
                        }
                    }
                }
            }
            catch (ZipException e)
            {
                e.printStackTrace();
            }

            // This check also counts entries queued earlier, because pendingFolders is not cleared
            // here.
            if (this.owner.pendingFolders != null && this.owner.pendingFolders.size() > 0)
            {
                if (this.owner.savePathDialog == null)
                	this.owner.showSavePathDialog();
                this.owner.savePathDialog.setVisible(true);
                this.owner.unzipAllFlag = true;
                // The save path view is pushed on viewStack so back can return to it.
                this.owner.contentView.setVisibility(View.INVISIBLE);
                if (this.owner.viewStack == null)
                	this.owner.viewStack = new ArrayList<>();
                this.owner.viewStack.add(this.owner.savePathDialog.getRootView());
            }
        }
    }
}

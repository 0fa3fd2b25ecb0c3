/*
 * Queues every archive entry inside the current path for extraction and opens the save-path
 * picker. Entries at archivePath whose names start with the path bar's path and are longer than it
 * go into pendingFolders; at the root, every entry does. If anything was queued, unzipAllFlag is
 * set, contentView is hidden and the picker's root view is pushed on viewStack.
 */
package com.vellatro.a.shortcut;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import com.vellatro.uicontrol.ScrollImgNewsReadyListener;

final class SelectAllListener implements ScrollImgNewsReadyListener {
	final ZipManagerView owner;

	SelectAllListener(ZipManagerView zipManagerView) {
		this.owner = zipManagerView;
    }

	@Override
	public final void onReady() {
        String p = this.owner.pathBar.getPath();
        try
        {
            ZipFile mgr = new ZipFile(this.owner.archivePath);
            if (mgr.isValidZipFile())
            {
                List<FileHeader> list = mgr.getFileHeaders();
                for (int i = 0; list != null && i < list.size(); i++)
                {
                	FileHeader entry = list.get(i);
                    String tmpstr = entry.getFileName();
                    if (p != null && p.length() > 0)
                    {
                        if (tmpstr.startsWith(p))
                        {
                            // The folder's own entry, whose name equals the path, is left out.
                            // Deeper descendants such as "a/b/c.txt" under "a/" are included, not
                            // just direct children.
                            if (tmpstr.length() > p.length())
                            {
                                if (this.owner.pendingFolders == null)
                                    this.owner.pendingFolders = new ArrayList<>();
                                this.owner.pendingFolders.add(entry);
                            }
                        }
                    } else
                    {
                        if (this.owner.pendingFolders == null)
                            this.owner.pendingFolders = new ArrayList<>();
                        this.owner.pendingFolders.add(entry);
                    }
                }
            }

        }
        catch (ZipException e)
        {
            e.printStackTrace();
        }
        // pendingFolders is appended to, not replaced, so entries queued earlier stay in it. An
        // invalid archive or a ZipException just skips the queueing.
        if (this.owner.pendingFolders != null && this.owner.pendingFolders.size() > 0)
        {
            if (this.owner.savePathDialog == null)
            	this.owner.showSavePathDialog();
            this.owner.savePathDialog.setVisible(true);
            this.owner.unzipAllFlag = true;
            this.owner.contentView.setVisibility(View.INVISIBLE);
            if (this.owner.viewStack == null)
            	this.owner.viewStack = new ArrayList<>();
            this.owner.viewStack.add(this.owner.savePathDialog.getRootView());
        }
    }
}

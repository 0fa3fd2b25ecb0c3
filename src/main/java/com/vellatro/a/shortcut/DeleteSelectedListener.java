/*
 * Acts when the done control fires, in one of two ways. In zip mode it takes the path bar's path
 * as the archive name, hides the content view, drops the save-path picker from viewStack and
 * starts the task for targetPath. Otherwise it deletes the selected row's entry from the archive
 * at archivePath, matched by its full name inside the archive, and removes the row from fileList;
 * deleting a folder also removes the entries under its prefix.
 */
package com.vellatro.a.shortcut;

import android.view.View;

import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;
import com.vellatro.uicontrol.SAListViewStyle;

final class DeleteSelectedListener implements ScrollImgNewsDoneListener {
	final ZipManagerView owner;

	DeleteSelectedListener(ZipManagerView zipManagerView) {
		this.owner = zipManagerView;
    }

	@Override
	public final void onDone() {
        if (this.owner.zipMode)
        {
            this.owner.archiveName = this.owner.pathBar.getPath();
            this.owner.contentView.setVisibility(View.INVISIBLE);
            // The picker below the archive is done with, so the finished task's goBack does not
            // show it again.
            this.owner.viewStack.remove(this.owner.savePathDialog.getRootView());
            ZipManagerView.startTask(this.owner, this.owner.targetPath);
        } else
        {
        	SAListViewStyle selectStyle = this.owner.fileList.getItem(this.owner.fileList.getSelectedIndex());
            if (selectStyle != null)
            {
                // Rebuilds the entry's full name. Folder rows get a trailing slash and the current
                // path is put in front, so the title "b" under "a/" becomes "a/b/".
                String compString = selectStyle.title;
                if (selectStyle.background == this.owner.folderIcon)
                    compString += "/";
                String startPath = this.owner.pathBar.getPath();
                if (startPath != null && startPath.length() > 0)
                    compString = startPath + compString;
                try
                {
                    ZipFile archiveMgr = new ZipFile(this.owner.archivePath);
                    // An invalid archive leaves both the list and the archive untouched.
                    if (!archiveMgr.isValidZipFile())
                        return;
                    List<FileHeader> list = archiveMgr.getFileHeaders();
                    for (int i = 0; list != null && i < list.size(); i++)
                    {
                    	FileHeader entry = list.get(i);
                        if (compString.compareTo(entry.getFileName()) != 0)
                            continue;
                        if (entry.isDirectory())
                        {
                            // Scans on from the matched directory entry, removing it and each
                            // later entry whose name starts with its prefix. Headers listed before
                            // the directory are not visited.
                            for (; i < list.size(); i++)
                            {
                            	entry = list.get(i);
                                String filePath = entry.getFileName();
                                if (filePath.startsWith(compString))
                                {
                                    archiveMgr.removeFile(entry);
                                    // Steps the index back so the same position is read again
                                    // after a removal.
                                    i--;
                                    // Only the directory's own entry removes the row, so the row
                                    // goes once no matter how many children are removed.
                                    if (filePath.compareTo(compString) == 0)
                                        this.owner.fileList.removeItem(this.owner.fileList.getSelectedIndex());
                                }
                            }

                            break;
                        }
                        // The list row is removed before the archive entry, so if removeFile
                        // throws, the row is already gone.
                        this.owner.fileList.removeItem(this.owner.fileList.getSelectedIndex());
                        archiveMgr.removeFile(entry);
                        break;
                    }

                }
                catch (ZipException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}

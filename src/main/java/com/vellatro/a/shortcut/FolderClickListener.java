/*
 * Opens a folder row inside the archive view. When the clicked row has the folder icon, its title
 * and a slash are appended to the path bar's path and the bar shows the new path. fileList is then
 * refilled from the archive's headers with only the direct children of that path: folders by name
 * without their trailing slash, and files with their formatted uncompressed size. Rows with other
 * icons are ignored.
 */
package com.vellatro.a.shortcut;

import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewItemClickListener;
import com.vellatro.uicontrol.SAListViewStyle;

final class FolderClickListener implements SAListViewItemClickListener {
	final ZipManagerView owner;

	FolderClickListener(ZipManagerView zipManagerView) {
		this.owner = zipManagerView;
    }

	@Override
	public final void onItemClick(SAListViewCell listcell) {
        if (listcell != null)
        {
        	SAListViewStyle msg = this.owner.fileList.getItem(listcell.index);
            if (msg != null && msg.background == this.owner.folderIcon)
            {
                // With path "a/" and title "b" the new path is "a/b/"; at the root it is just
                // "b/".
                String path = this.owner.pathBar.getPath();
                if (path != null && path.length() > 0)
                    path += msg.title + "/";
                else
                    path = msg.title + "/";
                if (this.owner.pathBar != null)
                    this.owner.pathBar.setTitle(path);
                try
                {
                    ZipFile mgr = new ZipFile(this.owner.archivePath);
                    if (!mgr.isValidZipFile())
                        return;
                    List<FileHeader> list = mgr.getFileHeaders();
                    // The list is cleared only after the archive opens as valid. For a bad archive
                    // the old rows stay, even though the path bar already shows the new path.
                    this.owner.fileList.clearItems();
                    for (int i = 0; list != null && i < list.size(); i++)
                    {
                    	FileHeader item = list.get(i);
                        String tmpstr = item.getFileName();
                        if (tmpstr == null || tmpstr != null && tmpstr.length() < 0)
                            continue;
                        if (tmpstr.startsWith(path)) {
                            // The folder's own entry is equal to path and is skipped, so the
                            // folder does not list itself.
                            if (tmpstr.compareTo(path) != 0)
                            {
                                int pos = tmpstr.indexOf(path);
                                if (pos >= 0)
                                {
                                    if (pos == 0)
                                        tmpstr = tmpstr.substring(path.length(), tmpstr.length());
                                    else
                                        tmpstr = "";
                                }
                                // After the prefix is stripped, "c/" splits into one part, because
                                // trailing empty parts are dropped, while "c/d.txt" splits into
                                // two. Only single-part names are direct children.
                                String line[] = tmpstr.split("/");
                                if (line.length <= 1)
                                {
                                    if (item.isDirectory())
                                    {
                                        // Drops the trailing slash from the directory name for
                                        // display.
                                        tmpstr = tmpstr.substring(0, tmpstr.length() - 1);
                                        this.owner.fileList.addItem(this.owner.folderIcon, tmpstr, null, null, null);
                                    } else
                                    {
                                        String sz = ZipManagerView.formatFileSize(item.getUncompressedSize());
                                        this.owner.fileList.addItem(this.owner.fileIcon, tmpstr, null, sz, null);
                                    }
                                }
                            }
                        }
                    
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}

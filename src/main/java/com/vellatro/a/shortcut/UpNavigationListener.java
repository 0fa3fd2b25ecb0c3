/*
 * Moves the archive view up one folder. From a path such as "a/b/" it takes the last folder name
 * "b" and the parent "a/", and sets the bar to the parent. It then refills fileList with the
 * folder it left as the first row, followed by the parent's direct children. Nothing happens at
 * the root (empty path) or when the archive is invalid.
 */
package com.vellatro.a.shortcut;

import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import com.vellatro.uicontrol.ScrollImgNewsTickListener;

final class UpNavigationListener implements ScrollImgNewsTickListener {
	final ZipManagerView owner;

	UpNavigationListener(ZipManagerView zipManagerView) {
		this.owner = zipManagerView;
    }

	@Override
	public final void onTick() {
        String path = this.owner.pathBar.getPath();
        if (path == null || path != null && path.length() <= 0)
            return;
        try
        {
            String prefix;
            ZipFile mgr = new ZipFile(this.owner.archivePath);
            if (!mgr.isValidZipFile())
                return;
            // Dropping the trailing slash lets lastIndexOf find the separator before the last
            // name.
            prefix = path.substring(0, path.length() - 1);
            int pos = prefix.lastIndexOf("/");
            String name = prefix.substring(pos + 1, prefix.length());
            this.owner.fileList.clearItems();
            this.owner.fileList.addItem(this.owner.folderIcon, name, null, null, null);
            String parent = "";
            // For a top-level path such as "b/", pos is -1, so parent stays empty and the bar and
            // list show the root.
            if (pos > 0)
                parent = prefix.substring(0, pos + 1);
            else
            if (pos == 0)
            {
                // A path that begins with a slash gives pos 0. The title is cleared and the list
                // keeps only the folder row.
                if (this.owner.pathBar != null)
                    this.owner.pathBar.setTitle("");
                return;
            }
            if (this.owner.pathBar != null)
                this.owner.pathBar.setTitle(parent);

            List<FileHeader> list = mgr.getFileHeaders();
            for (int i = 0; list != null && i < list.size(); i++)
            {
            	FileHeader entry = list.get(i);
                String tmpstr = entry.getFileName();
                if (tmpstr == null || tmpstr != null && tmpstr.length() < 0)
                    continue;
                if (tmpstr.length() < parent.length())
                    continue;
                // Entries inside the folder being left, including its own entry, are skipped
                // because that folder is already the first row.
                if (tmpstr.startsWith(path))
                    continue;
                if (tmpstr.startsWith(parent) && 
                    tmpstr.compareTo(parent) != 0)
                {
                    String sfx = tmpstr.substring(parent.length(), tmpstr.length());
                    String sfxArr[] = sfx.split("/");
                    // More than one part after the parent means a deeper entry, so only direct
                    // children are listed.
                    if (sfxArr.length > 1)
                        continue;
                    if (entry.isDirectory())
                    {
                        sfx = sfx.substring(0, sfx.length() - 1);
                        this.owner.fileList.addItem(this.owner.folderIcon, sfx, null, null, null);
                    } else
                    {
                        String sz = ZipManagerView.formatFileSize(entry.getUncompressedSize());
                        this.owner.fileList.addItem(this.owner.fileIcon, sfx, null, sz, null);
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return;
    }
}

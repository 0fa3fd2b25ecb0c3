package com.vellatro.a.shortcut;

import java.util.List;

import a.a.a.a.c;
import a.a.a.c.a_2;
import a.a.a.e.f;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;
import com.vellatro.uicontrol.SAListViewStyle;

/**
 * In zip mode starts compressing; otherwise removes the selected entry (or folder) from the
 * archive.
 */
final class DeleteSelectedListener implements ScrollImgNewsDoneListener {
	final ZipManagerView owner;

	DeleteSelectedListener(ZipManagerView zipManagerView) {
		this.owner = zipManagerView;
    }

	// In zip mode starts compressing; otherwise removes the selected entry (or folder) from the archive.
	@Override
	public final void onDone() {
        if (this.owner.zipFlag)
        {
            // In zip mode the path bar holds the name typed for the new archive, not a location
            // inside one.
            this.owner.archiveName = this.owner.pathBar.getPath();
            this.owner.contentView.setVisibility(4);
            ZipManagerView.startCompress(this.owner, this.owner.targetPath);
        } else
        {
        	SAListViewStyle selectStyle = this.owner.fileList.getItem(this.owner.fileList.getSelectedIndex());
            if (selectStyle != null)
            {
                String compString = selectStyle.title;
                if (selectStyle.background == this.owner.folderType)
                    compString += "/";
                String startPath = this.owner.pathBar.getPath();
                if (startPath != null && startPath.length() > 0)
                    compString = startPath + compString;
                try
                {
                    c archiveMgr = new c(this.owner.archivePath);
                    if (!archiveMgr.c())
                        return;
                    List<f> list = archiveMgr.a();
                    for (int i = 0; list != null && i < list.size(); i++)
                    {
                    	f entry = (f)list.get(i);
                        // The list entry is matched by its full path, with "/" added for folders
                        // as above.
                        if (compString.compareTo(entry.o()) != 0)
                            continue;
                        if (entry.p())
                        {
                            // A folder removes its own entry and every later entry under its
                            // prefix; its list row is removed once, when its own entry is met.
                            for (; i < list.size(); i++)
                            {
                            	entry = (f)list.get(i);
                                String filePath = entry.o();
                                if (filePath.startsWith(compString))
                                {
                                    archiveMgr.a(entry);
                                    if (filePath.compareTo(compString) == 0)
                                        this.owner.fileList.removeItem(this.owner.fileList.getSelectedIndex());
                                }
                            }

                            break;
                        }
                        // The list row is removed before the archive entry, so if archiveMgr.a
                        // throws, the row is already gone.
                        this.owner.fileList.removeItem(this.owner.fileList.getSelectedIndex());
                        archiveMgr.a(entry);
                        break;
                    }

                }
                catch (a_2 e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}

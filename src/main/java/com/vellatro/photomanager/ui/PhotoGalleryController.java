/*
 * Builds and drives a grid of photo thumbnails. The constructor scales sizes by screen density;
 * initViews creates the gallery view, sizes the grid and registers listeners with the scanner and
 * file watcher; openPhotoViewer starts the full-screen viewer at a chosen index. File events
 * arrive through the string-pair callbacks and are applied to the path list, the gallery items and
 * the scanner by one shared index, so those three must stay in step. onShow and onHide resume and
 * pause scanning, and suppressRefresh skips one such hide and show. setThumbnails and
 * enableNavigation must run before initViews, which reads what they store.
 */
package com.vellatro.photomanager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.mediaplayer.ui.MediaPlayerLauncher;
import com.vellatro.mediaplayer.ui.MenuListener;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryView;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.TopBarController;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.ItemListener;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.ScrollType;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.StringPairListener;
import com.vellatro.utility.ThumbnailManager;

import java.io.File;
import java.util.ArrayList;

public final class PhotoGalleryController implements MenuListener, StringPairListener {
    PopUpMenu popupMenu;
    private boolean paused;
    private final long GIGABYTE = 1073741824;
    private final long MEGABYTE = 1048576;
    private final long KILOBYTE = 1024;
    /**
     * Cell size and both paddings start in dp and hold pixels once the constructor scales them; at
     * density 2 they become 160, 2 and 2.
     */
    private int preferredSize = 80;
    int outerPadding = 1;
    int innerPadding = 1;
    Context context = null;
    ImageGalleryView galleryView = null;
    private DisplayMetrics metrics = null;
    private boolean showNavigation = false;
    private Bitmap overlay = null;
    private Bitmap thumbnailDefault = null;
    private Bitmap thumbnailNormal = null;
    private Bitmap thumbnailPressed = null;
    private Bitmap thumbnailDisabled = null;
    SMITViewManager viewManager = null;
    TopBarController menu = null;
    Bitmap iconShare = null;
    Bitmap iconWallpaper = null;
    Bitmap iconRotateUp = null;
    Bitmap iconRotateDown = null;
    Bitmap iconDetail = null;
    Bitmap iconBack = null;
    Bitmap iconMenu = null;
    Bitmap iconMenuBack = null;
    Bitmap iconRotate = null;
    Bitmap iconSelect = null;
    Bitmap iconDelete = null;
    private ItemListener viewListener = null;
    private MediaPlayerLauncher playerView = null;
    int lastIndex;
    int selectedIndex;
    ImageGalleryItem selectedItem = null;
    int rowCount;
    int columnCount;
    /**
     * While true, onHide does not pause scanning and the next onShow does not restart it; onShow
     * and an unhandled Back clear it.
     */
    boolean suppressRefresh = false;
    ThumbnailManager mediaScanner = null;
    /**
     * Full paths handed to the viewer; each index must match the gallery item at the same index,
     * since rename and delete edit both by one index.
     */
    ArrayList pathList = null;
    DisplayHelper fileWatcher = null;

    /**
     * The activity context, when given, is kept for starting activities and building bars, while
     * display metrics and the view manager come from the first context. A selectedIndex of -1
     * means nothing is selected.
     */
    public PhotoGalleryController(Context context, Context activityContext) {
        this.context = activityContext;
        if (this.context == null) {
            this.context = context;
        }
        this.metrics = context.getResources().getDisplayMetrics();
        this.preferredSize = (int) (this.preferredSize * this.metrics.density);
        this.outerPadding = (int) (this.outerPadding * this.metrics.density);
        this.innerPadding = (int) (this.innerPadding * this.metrics.density);
        this.viewManager = new SMITViewManager(context);
        this.viewManager.setScrollType(ScrollType.HORIZONTALSCROLL);
        this.selectedIndex = -1;
    }

    /**
     * Counts how many cells of preferredSize plus outerPadding fit, with integer division; a zero
     * or negative size falls back to the screen size. For an 800 by 480 area with 160 px cells and
     * 2 px padding: rows (800 - 2) / 162 = 4, columns (480 - 2) / 162 = 2. Nothing changes while
     * context is null.
     */
    private void updateGridSize(int width, int height) {
        if (this.context != null) {
            if (width > 0 && height > 0) {
                this.rowCount = (height - this.outerPadding) / (this.preferredSize + this.outerPadding);
                this.columnCount = (width - this.innerPadding) / (this.preferredSize + this.outerPadding);
                return;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            this.rowCount = (displayMetrics.heightPixels - this.outerPadding) / (this.preferredSize + this.outerPadding);
            this.columnCount = (screenWidth - this.innerPadding) / (this.preferredSize + this.outerPadding);
        }
    }

    /**
     * Static entry point that lets other classes resize the grid through this controller.
     */
    static void resizeGrid(PhotoGalleryController controller, int width, int height) {
        controller.updateGridSize(width, height);
    }

    /**
     * A null or empty path list, or an index outside it, does nothing. The extras use the keys
     * that PhotoViewerActivity reads, and the cast requires context to be an Activity.
     */
    static void openPhotoViewer(PhotoGalleryController controller, int index) {
        if (controller.pathList != null && controller.pathList.size() > 0 && index >= 0 && index < controller.pathList.size()) {
            Intent intent = new Intent(controller.context, PhotoViewerActivity.class);
            intent.putExtra("PhotoPathList", controller.pathList);
            intent.putExtra("PhotoIndexInList", index);
            controller.context.startActivity(intent);
            ((Activity) controller.context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Returns the first gallery item whose title equals name and whose url matches path, or -1
     * when either string is blank or there are no items. Both sides swap ext_card for sdcard1 and
     * drop a leading /mnt, so /mnt/ext_card/DCIM and /sdcard1/DCIM compare equal.
     */
    private int findItemIndex(String name, String path) {
        if (this.galleryView == null) {
            return -1;
        }
        if (name == null || (name != null && name.trim().length() <= 0) || path == null || (path != null && path.trim().length() <= 0)) {
            return -1;
        }
        ArrayList items = this.galleryView.getItems();
        if (items == null || (items != null && items.size() <= 0)) {
            return -1;
        }
        int tmpPos = path.indexOf("/mnt");
        String tmpStr = path.replace("ext_card", "sdcard1");
        if (tmpPos == 0) {
            tmpStr = tmpStr.substring(4);
        }
        for (int i = 0; i < items.size(); i++) {
            ImageGalleryItem item = (ImageGalleryItem) items.get(i);
            String tmpUrl = item.url.replace("ext_card", "sdcard1");
            int tmpIndex = tmpUrl.indexOf("/mnt");
            if (item.title.compareTo(name) == 0 && (tmpUrl.compareTo(tmpStr) == 0 || (tmpIndex == 0 && tmpUrl.substring(4).compareTo(tmpStr) == 0))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the flag that onShow and onHide check, so the next hide and show leave the scanner
     * alone.
     */
    static void suppressNextRefresh(PhotoGalleryController controller) {
        controller.suppressRefresh = true;
    }

    /**
     * Each call builds a new top bar from the icons stored by setThumbnails and adds it to the
     * view manager, matched to the parent.
     */
    static void showDetailBar(PhotoGalleryController controller) {
        controller.menu = new TopBarController(controller.context);
        controller.menu.setIcons(controller.iconMenuBack, controller.iconRotate, controller.iconSelect, controller.iconRotateUp, controller.iconRotateDown, controller.iconDetail, controller.iconDelete, controller.iconMenu, controller.iconBack);
        controller.menu.setBackText(controller.context.getResources().getString(R.string.title_back));
        controller.menu.setTitle(controller.context.getResources().getString(R.string.menu_item_show_detail));
        controller.menu.buildUi();
        controller.viewManager.addChild(controller.menu.getView(), null, Alignment.ALIGNMATCHPARENT, true);
    }

    @Override // com.vellatro.mediaplayer.ui.MenuListener
    public final void onMenuItemClicked() {
        if (!this.paused) {
        }
    }

    /**
     * The overlay and the view manager's background are cleared first. thumbnailDefault,
     * thumbnailPressed and iconMenuBack are set to null whatever is passed, so initViews and
     * showDetailBar later hand nulls for those slots.
     */
    public final void setThumbnails(Bitmap share, Bitmap wallpaper, Bitmap normal, Bitmap disabled, Bitmap rotateUp, Bitmap rotateDown, Bitmap detail, Bitmap back, Bitmap menu, Bitmap rotate, Bitmap select, Bitmap delete) {
        this.overlay = null;
        if (this.viewManager != null) {
            this.viewManager.setBackgroundBitmap(this.overlay, false);
        }
        this.iconShare = share;
        this.iconWallpaper = wallpaper;
        this.thumbnailDefault = null;
        this.thumbnailNormal = normal;
        this.thumbnailPressed = null;
        this.thumbnailDisabled = disabled;
        this.iconRotateUp = rotateUp;
        this.iconRotateDown = rotateDown;
        this.iconDetail = detail;
        this.iconBack = back;
        this.iconMenu = menu;
        this.iconMenuBack = null;
        this.iconRotate = rotate;
        this.iconSelect = select;
        this.iconDelete = delete;
    }

    @Override // com.vellatro.utility.StringPairListener
    public final void onPair(String name, String path) {
        File file = new File(path + "/" + name);
        if (file.exists() && file.isFile() && this.mediaScanner != null) {
            this.mediaScanner.addImageFile(name, path);
        }
    }

    @Override // com.vellatro.utility.StringPairListener
    public final void onTriple(String name, String newName, String parent) {
        int idx = findItemIndex(name, parent);
        if (idx >= 0) {
            if (newName == null || (newName != null && newName.trim().length() <= 0)) {
                return;
            }
            if (this.pathList != null && this.pathList.size() > 0 && idx < this.pathList.size()) {
                this.pathList.set(idx, ((String) this.pathList.get(idx)).replace(name, newName));
            }
            this.galleryView.setCaption(newName, idx);
            if (this.mediaScanner != null) {
                this.mediaScanner.renameItem(name, newName, this.galleryView.getItem(idx).id);
            }
        }
    }

    /**
     * Returns true when the key was consumed. Back with nothing open also clears suppressRefresh
     * and returns false, leaving the caller to handle it; other keys always return false.
     */
    public final boolean handleKey(int code) {
        // Back and Menu first close an open pop-up and then a visible top bar.
        if (code == KeyEvent.KEYCODE_BACK) {
            if (this.popupMenu != null && this.popupMenu.isShown()) {
                this.popupMenu.dismiss();
                return true;
            }
            if (this.menu != null && this.menu.getVisibility() == View.VISIBLE) {
                this.menu.setVisible(false);
                return true;
            } else {
                this.suppressRefresh = false;
            }
        } else if (code == KeyEvent.KEYCODE_MENU) {
            if (this.popupMenu != null && this.popupMenu.isShown()) {
                this.popupMenu.dismiss();
                return true;
            }
            if (this.menu != null && this.menu.getVisibility() == View.VISIBLE) {
                this.menu.setVisible(false);
                return true;
            }
        }
        return false;
    }

    public final void enableNavigation() {
        // Must run before initViews, which reads this flag once to set the view manager's
        // transparent background.
        this.showNavigation = true;
    }

    @Override // com.vellatro.utility.StringPairListener
    public final void onKeyValue(String name, String path) {
        int idx = findItemIndex(name, path);
        if (idx >= 0) {
            if (this.pathList != null && this.pathList.size() > 0 && idx < this.pathList.size()) {
                this.pathList.remove(idx);
            }
            this.galleryView.removeItem(idx);
            if (this.mediaScanner != null) {
                this.mediaScanner.removeItem(idx);
            }
        }
    }

    public final SMITViewManager getViewManager() {
        return this.viewManager;
    }

    /**
     * Expects the view manager from the constructor and, for the gallery images, an earlier
     * setThumbnails call. The grid is sized from the screen here because 0, 0 is passed.
     * Registering with the file watcher and the scanner starts the events that the callbacks above
     * handle.
     */
    public final void initViews() {
        this.mediaScanner = ThumbnailManager.getInstance();
        this.fileWatcher = DisplayHelper.getInstance();
        this.fileWatcher.setStringPairListener(this);
        this.viewManager.setTransparentBackground(this.showNavigation);
        this.galleryView = new ImageGalleryView(this.viewManager.getContext());
        this.galleryView.setBackgroundBitmap(this.thumbnailDefault, false);
        this.galleryView.setPlaceholders(this.thumbnailNormal, this.thumbnailPressed, this.thumbnailDisabled);
        updateGridSize(0, 0);
        this.galleryView.setGrid(this.rowCount, this.columnCount, this.outerPadding, this.innerPadding);
        Rect preferredBounds = new Rect(0, 0, this.preferredSize, this.preferredSize);
        // Four dp of padding on every side, scaled to pixels by density.
        Rect padding = new Rect((int) (4.0f * this.metrics.density), (int) (4.0f * this.metrics.density), (int) (4.0f * this.metrics.density), (int) (4.0f * this.metrics.density));
        this.galleryView.setVertical(true);
        this.galleryView.enableAutoSpacing();
        this.galleryView.setInsets(preferredBounds, padding, null);
        LayoutParams params = new LayoutParams(0, 0, 0, 0, 480, 800);
        this.viewManager.addChild(this.galleryView, params, Alignment.ALIGNMATCHPARENT, true);
        this.galleryView.setSizeListener(new ViewportListener(this));
        this.galleryView.setOnItemClickListener(new PageSelectListener(this));
        this.galleryView.setStateListener(new ItemMenuListener(this));
        this.galleryView.setPositionListener(new PageChangeListener(this));
        this.viewListener = new FileListListener(this);
        this.mediaScanner.addCallback(this.viewListener);
    }

    /**
     * Undoes the registrations made in initViews; call it before dropping the controller so the
     * scanner and file watcher stop calling into it.
     */
    public final void release() {
        if (this.playerView != null) {
            this.playerView.release();
            this.playerView = null;
        }
        if (this.mediaScanner != null) {
            // The scanner stops calling into this controller.
            this.mediaScanner.removeCallback(this.viewListener);
        }
        if (this.fileWatcher != null) {
            this.fileWatcher.removeStringPairListener(this);
        }
    }

    /**
     * Re-registers with the file watcher and, unless a refresh was suppressed, adds the listener
     * again, starts an image scan and resumes all scans. The flag is cleared either way, so
     * suppression lasts one show.
     */
    public final void onShow() {
        this.paused = true;
        if (this.fileWatcher != null) {
            this.fileWatcher.setStringPairListener(this);
        }
        if (this.mediaScanner != null && !this.suppressRefresh) {
            this.mediaScanner.addCallback(this.viewListener);
            this.mediaScanner.startImageScan();
            this.mediaScanner.resumeAllScans();
        }
        this.suppressRefresh = false;
    }

    /**
     * Pauses all scans unless suppressRefresh is set, in which case scanning keeps running while
     * hidden.
     */
    public final void onHide() {
        this.paused = false;
        if (this.mediaScanner != null && !this.suppressRefresh) {
            this.mediaScanner.pauseAllScans();
        }
    }
}

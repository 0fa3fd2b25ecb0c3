/*
 * Shows photos full screen from a list of paths passed in the launching intent, starting at a
 * given index. onCreate builds the viewer once, with its menu items and previous, next, menu and
 * wallpaper listeners. It then loads the current image and its neighbours into the viewer's
 * current, previous and next slots, using cached thumbnails or a placeholder. onNewIntent repeats
 * the loading for a new list or index. While this screen is in front, the system auto-rotate
 * setting is switched on if it was off, and set back to off on pause or back.
 */
package com.vellatro.photomanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.vellatro.androidmanager.R;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.ThumbnailManager;

import java.util.ArrayList;

public class PhotoViewerActivity extends Activity {
    private BitmapCache imageLoader;
    /**
     * Thumbnail source for the slots; it is set only when the viewer is first built, and while it
     * is null the slots get no bitmap.
     */
    ThumbnailManager bitmapCache;
    ImageViewerController imageViewer;
    ArrayList photoPaths;
    Bitmap placeholder;
    WallpaperThread wallpaperThread;
    /**
     * Index into photoPaths of the shown photo; a value outside the list closes the activity in
     * onCreate.
     */
    int currentIndex;
    /**
     * Auto-rotate value read in onResume; 0 means it was off and this screen turned it on, and -1
     * means the setting was not found.
     */
    private int accelerometerRotation;
    private final int rotationAngle = 90;
    private final int rotateUpId = 16385;
    private final int rotateDownId = 16386;
    Handler uiHandler = new WallpaperResultHandler(this);

    public PhotoViewerActivity() {
    }

    /**
     * Writes auto-rotate back to 0 only if it was 0 on resume, then releases the viewer and
     * closes.
     */
    @Override // android.app.Activity
    public void onBackPressed() {
        if (this.accelerometerRotation == 0) {
            Settings.System.putInt(getContentResolver(), "accelerometer_rotation", this.accelerometerRotation);
        }
        if (this.imageViewer != null) {
            this.imageViewer.release();
        }
        finish();
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        FrameLayout rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        // -1 stands for no index until an extra supplies one.
        this.currentIndex = -1;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("PhotoPathList")) {
                this.photoPaths = intent.getStringArrayListExtra("PhotoPathList");
            }
            if (intent.hasExtra("PhotoIndexInList")) {
                this.currentIndex = intent.getIntExtra("PhotoIndexInList", -1);
            }
        }
        // The viewer, its menus and its listeners are built only when no viewer exists yet.
        if (this.imageViewer == null) {
            this.imageViewer = new ImageViewerController(getBaseContext());
            this.imageViewer.getView().setLayerType(1, null);
            // The bitmap cache is given this activity as context before getBitmap is used for the
            // menu drawables.
            this.imageLoader = BitmapCache.getInstance();
            this.imageLoader.setContext(this);
            if (this.imageViewer != null) {
                if (this.imageLoader != null) {
                    this.imageViewer.setMenuIcons(this.imageLoader.getBitmap(R.drawable.popup_menu_bg), this.imageLoader.getBitmap(R.drawable.menu_list_item_focus), this.imageLoader.getBitmap(R.drawable.list_split));
                    this.imageViewer.setTitleBarContent(this.imageLoader.getBitmap(R.drawable.action_bar_bg), this.imageLoader.getBitmap(R.drawable.ie_go_button), this.imageLoader.getBitmap(R.drawable.ie_go_button_click), getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
                    this.imageViewer.showPopUpMenu();
                    this.imageViewer.showMenuPopup(this.imageLoader.getBitmap(R.drawable.rotate_up), getResources().getString(R.string.rotate_up));
                    this.imageViewer.showMenuPopup(this.imageLoader.getBitmap(R.drawable.rotate_down), getResources().getString(R.string.rotate_down));
                    this.imageViewer.showMenuPopup(this.imageLoader.getBitmap(R.drawable.set_wallpaper), getResources().getString(R.string.set_phone_wallpaper));
                    this.imageViewer.showMenuPopup(this.imageLoader.getBitmap(R.drawable.share), getResources().getString(R.string.share_photo));
                    this.imageViewer.showMenuPopup(this.imageLoader.getBitmap(R.drawable.url_home), getResources().getString(R.string.title_back));
                    this.imageViewer.setToolbarListener(new ToolbarItemHandler(this));
                }
                if (this.bitmapCache == null) {
                    this.bitmapCache = ThumbnailManager.getInstance();
                }
                this.imageViewer.setPreviousListener(new PreviousImageAction(this));
                this.imageViewer.setNextListener(new NextImageAction(this));
                this.imageViewer.setMenuItemListener(new MenuItemListenerAdapter(this));
                this.imageViewer.setBitmapCallback(new WallpaperRequestListener(this));
            }
        }
        // Covers the case where the viewer already existed, so imageLoader was never fetched
        // above.
        if (this.imageLoader == null) {
            this.imageLoader = BitmapCache.getInstance();
        }
        this.placeholder = this.imageLoader.getBitmap(R.drawable.photo);
        // A missing or empty path list closes the activity at once.
        if (this.photoPaths == null || this.photoPaths.size() <= 0) {
            finish();
            return;
        }
        // Loads up to three slots: with 5 paths, index 0 loads current and next, index 4 loads
        // previous and current, and index 2 loads all three. Missing thumbnails are replaced by
        // the placeholder.
        if (this.currentIndex >= 0 && this.currentIndex < this.photoPaths.size()) {
            String currentPath = (String) this.photoPaths.get(this.currentIndex);
            if (this.bitmapCache != null) {
                Bitmap currentBitmap = this.bitmapCache.getBitmap(currentPath);
                Bitmap displayBitmap = currentBitmap != null ? currentBitmap : this.placeholder;
                this.imageViewer.loadImage(currentPath, displayBitmap, PageSlot.ECurrentImage);
                if (this.currentIndex > 0) {
                    String previousPath = (String) this.photoPaths.get(this.currentIndex - 1);
                    Bitmap previousBitmap = this.bitmapCache.getBitmap(previousPath);
                    Bitmap previousDisplay = previousBitmap != null ? previousBitmap : this.placeholder;
                    this.imageViewer.loadImage(previousPath, previousDisplay, PageSlot.EPreImage);
                }
                if (this.currentIndex < this.photoPaths.size() - 1) {
                    String nextPath = (String) this.photoPaths.get(this.currentIndex + 1);
                    Bitmap nextBitmap = this.bitmapCache.getBitmap(nextPath);
                    Bitmap nextDisplay = nextBitmap != null ? nextBitmap : this.placeholder;
                    this.imageViewer.loadImage(nextPath, nextDisplay, PageSlot.ENextImage);
                }
            } else {
                // Without a thumbnail source every slot gets a null bitmap, not the placeholder.
                this.imageViewer.loadImage(currentPath, null, PageSlot.ECurrentImage);
                if (this.currentIndex > 0) {
                    String previousPath2 = (String) this.photoPaths.get(this.currentIndex - 1);
                    this.imageViewer.loadImage(previousPath2, null, PageSlot.EPreImage);
                }
                if (this.currentIndex < this.photoPaths.size() - 1) {
                    String nextPath2 = (String) this.photoPaths.get(this.currentIndex + 1);
                    this.imageViewer.loadImage(nextPath2, null, PageSlot.ENextImage);
                }
            }
            // The view is added only after an image was loaded; an out-of-range index reaches
            // finish below instead.
            rootLayout.addView(this.imageViewer.getView(), layoutParams);
            return;
        }
        finish();
    }

    /**
     * Always returns true, so every key, not only Back and Menu, is reported as handled. Back
     * reaches onBackPressed only when the viewer does not take it.
     */
    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The viewer may consume Back, for example to close a menu, before the activity exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.imageViewer != null) {
                handled = this.imageViewer.onKeyPressed(keyCode);
            }
            if (!handled) {
                onBackPressed();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            this.imageViewer.onKeyPressed(keyCode);
        }
        return true;
    }

    /**
     * Either extra may be absent, in which case the earlier list or index is kept. Nothing is
     * loaded unless the viewer exists and the index lies inside the list; unlike onCreate, an
     * invalid index leaves the activity open.
     */
    @Override // android.app.Activity
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("PhotoPathList")) {
                this.photoPaths = intent.getStringArrayListExtra("PhotoPathList");
            }
            if (intent.hasExtra("PhotoIndexInList")) {
                this.currentIndex = intent.getIntExtra("PhotoIndexInList", -1);
            }
        }
        if (this.imageViewer != null && this.photoPaths != null && this.photoPaths.size() > 0 && this.currentIndex >= 0 && this.currentIndex < this.photoPaths.size()) {
            String currentPath = (String) this.photoPaths.get(this.currentIndex);
            if (this.bitmapCache != null) {
                Bitmap currentBitmap = this.bitmapCache.getBitmap(currentPath);
                Bitmap displayBitmap = currentBitmap != null ? currentBitmap : this.placeholder;
                this.imageViewer.loadImage(currentPath, displayBitmap, PageSlot.ECurrentImage);
                if (this.currentIndex > 0) {
                    String previousPath = (String) this.photoPaths.get(this.currentIndex - 1);
                    Bitmap previousBitmap = this.bitmapCache.getBitmap(previousPath);
                    Bitmap previousDisplay = previousBitmap != null ? previousBitmap : this.placeholder;
                    this.imageViewer.loadImage(previousPath, previousDisplay, PageSlot.EPreImage);
                }
                if (this.currentIndex < this.photoPaths.size() - 1) {
                    String nextPath = (String) this.photoPaths.get(this.currentIndex + 1);
                    Bitmap nextBitmap = this.bitmapCache.getBitmap(nextPath);
                    Bitmap nextDisplay = nextBitmap != null ? nextBitmap : this.placeholder;
                    this.imageViewer.loadImage(nextPath, nextDisplay, PageSlot.ENextImage);
                }
            } else {
                this.imageViewer.loadImage(currentPath, null, PageSlot.ECurrentImage);
                if (this.currentIndex > 0) {
                    String previousPath2 = (String) this.photoPaths.get(this.currentIndex - 1);
                    this.imageViewer.loadImage(previousPath2, null, PageSlot.EPreImage);
                }
                if (this.currentIndex < this.photoPaths.size() - 1) {
                    String nextPath2 = (String) this.photoPaths.get(this.currentIndex + 1);
                    this.imageViewer.loadImage(nextPath2, null, PageSlot.ENextImage);
                }
            }
        }
    }

    /**
     * Restores auto-rotate to off when onResume had found it off, so the change lasts only while
     * this screen is shown.
     */
    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        if (this.accelerometerRotation == 0) {
            Settings.System.putInt(getContentResolver(), "accelerometer_rotation", this.accelerometerRotation);
        }
    }

    /**
     * Reads auto-rotate with -1 as the value when it is unset; if it is 0, the setting is switched
     * to 1. Writing system settings needs the WRITE_SETTINGS permission.
     */
    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        this.accelerometerRotation = Settings.System.getInt(getContentResolver(), "accelerometer_rotation", -1);
        if (this.accelerometerRotation == 0) {
            Settings.System.putInt(getContentResolver(), "accelerometer_rotation", 1);
        }
    }
}

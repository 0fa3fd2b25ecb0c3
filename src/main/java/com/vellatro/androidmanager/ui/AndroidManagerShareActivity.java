/*
 * Receives view, multi-send and get-content intents from other apps and routes each one to a
 * matching viewer. Audio and video play in a player hosted by this activity, and archives open in
 * an overlay inside it. Images and web or text content are handed to other activities. A folder
 * gets a full file browser with a title bar, wallpaper and pop-up menu. onCreate reads the
 * intent's action, MIME type and scheme once and takes a single branch; some branches finish at
 * once, while others keep the activity alive. The views built along the way live in fields that
 * the key, touch, pause and destroy callbacks inspect, and the listener classes in this package
 * reach back into those fields.
 */
package com.vellatro.androidmanager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.vellatro.a.shortcut.FileBrowserPage;
import com.vellatro.a.shortcut.ZipManagerView;
import com.vellatro.androidmanager.R;
import com.vellatro.filebrowser.FileBrowserView;
import com.vellatro.internetexplorer.ui.InternetExplorerActivity;
import com.vellatro.mediaplayer.ui.MediaPlayerLauncher;
import com.vellatro.photomanager.ui.PhotoViewerActivity;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.TitleBar;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.MimeUtils;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.StringPairListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * 接收其他程序传递的信息,并处理显示文件的activity
 *
 * @class AndroidManagerShareActivity
 */
public class AndroidManagerShareActivity extends Activity implements View.OnTouchListener, StringPairListener {

    /**
     * Re-fetched from BitmapCache.getInstance() and bound to this activity before each use;
     * createPopUpMenu reads it without fetching, so the folder branch of onCreate must have set it
     * first.
     */
    private BitmapCache skinManager;// 皮肤管理
    /**
     * Root container placed under the FrameLayout in onCreate; every overlay, title bar and
     * browser is added to it as a child. It is package-private so the listener classes here can
     * reach it.
     */
    SMITViewManager viewManager;// 视图管理
    /**
     * Built on the first playMedia call only; PlayerCloseListener reaches it through package
     * access to release it.
     */
    MediaPlayerLauncher mediaPlayer;// 简单播放器
    /**
     * Exists only in folder mode; its height is the y position at which the pop-up menu is shown.
     */
    TitleBar titleBar;// 标题栏
    /**
     * Non-null only after a get-content request; onKeyDown, onTouch, onPause and onDestroy treat
     * its presence as selector mode.
     */
    FileBrowserView fileChooser;// 选择文件view
    /**
     * Non-null only in folder mode; its presence enables the menu key and routes back presses to
     * the browser.
     */
    private FileBrowserPage fileBrowser;// 文件浏览
    PopUpMenu popUpMenu;// 菜单
    /**
     * Built at most once by createZipViewer; non-null means archive mode for back, touch and pause
     * handling.
     */
    private ZipManagerView zipViewer;// 解压文件管理
    DisplayHelper dataManager;
    /**
     * Set in onCreate before any branch runs; every dp size in this class is multiplied by its
     * density.
     */
    private DisplayMetrics displayMetrics;// 屏幕密度
    /**
     * Assigned only in the folder branch, and only when the cache has no current bitmap;
     * readWallpaperConfig resolves its paths against it, so it is called only after that
     * assignment.
     */
    private String workPath;// 工作路径
    private String storagePath;// sd卡路径
    private final String appFolderName = "ShuShanIT";// 应用的文件夹名称
    /**
     * Used when there is no external storage directory, or when the app folder cannot be created
     * on it.
     */
    private final String defaultPath = "/data/data/com.vellatro.androidmanager/app_data";// 应用内部默认存储路径
    private String wallpaperFolder = "Wallpaper";// 壁纸的文件夹名称
    private String wallpaperFileName = "wallpaperCustom.jpg";// 保存的自定义壁纸的名称
    private final int requestCode = 1001;// 请求码

    /**
     * 创建弹出菜单
     */
    final void createPopUpMenu() {
        // Called lazily from onKeyDown or MenuToggleListener, both of which need a folder browser,
        // so skinManager and viewManager are already set. The menu gets two items, home and exit,
        // and their clicks go to LaunchChoiceListener.
        this.popUpMenu = new PopUpMenu(this);
        popUpMenu.setBackgroundBitmap(this.skinManager
                .getBitmap(R.drawable.popup_menu_bg));
        popUpMenu.setHighlightAndDividerBitmaps(this.skinManager
                .getBitmap(R.drawable.menu_list_item_focus), null);
        // Rect takes left, top, right, bottom in pixels, scaled from dp; at density 2.0 the outer
        // margins become 4, 4, 156, 116 and the inner paddings become 0, 80, 160, 104.
        final Rect outMargins = new Rect((int) (2 * this.displayMetrics.density),
                (int) (2 * this.displayMetrics.density),
                (int) (78 * this.displayMetrics.density),
                (int) (58 * this.displayMetrics.density));
        final Rect inPaddings = new Rect(0, (int) (40 * this.displayMetrics.density),
                (int) (80 * this.displayMetrics.density),
                (int) (52 * this.displayMetrics.density));
        popUpMenu.setLayoutRects(null, outMargins, inPaddings);
        // The same Rect object is then overwritten with the icon bounds of 2, 2, 38, 38 dp and
        // handed to setIconRect.
        outMargins.left = (int) (2 * this.displayMetrics.density);
        outMargins.top = (int) (2 * this.displayMetrics.density);
        outMargins.right = (int) (38 * this.displayMetrics.density);
        outMargins.bottom = (int) (38 * this.displayMetrics.density);
        popUpMenu.setIconRect(outMargins);
        popUpMenu.setDividerWidth(0);
        popUpMenu.setItemSpacing((int) (10 * this.displayMetrics.density));
        popUpMenu.addItemWithIcon(this.skinManager
                .getBitmap(R.drawable.app_home), this.getResources()
                .getString(R.string.app_home));
        popUpMenu.addItemWithIcon(this.skinManager.getBitmap(R.drawable.exit),
                this.getResources().getString(R.string.exit));
        // Added over the whole view manager with fill-parent alignment; showAt in onKeyDown or
        // MenuToggleListener later places it at the top right.
        this.viewManager.addChild(popUpMenu, null,
                Alignment.ALIGNFILLPARENT, true);
        popUpMenu.setItemClickListener(new LaunchChoiceListener(this));
    }

    /**
     * 打开分享的照片
     *
     * @return 结果. true, 不弹提示. false, 弹出提示
     */
    private boolean openSharedStreams(Intent intent) {
        // Collects one file path per EXTRA_STREAM URI and opens them all in a single photo viewer.
        // For example, one file URI, one media content URI and one non-media content URI give a
        // two-path list. Returns false when the extra is missing or empty or when no path
        // survives, and onCreate then shows the failure toast.
        boolean handle = false;
        final ArrayList<Uri> imageUris = intent
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null && imageUris.size() > 0) {
            final ArrayList<String> photoPathList = new ArrayList<String>();
            for (int i = 0; i < imageUris.size(); i++) {
                final Uri imageUri = imageUris.get(i);
                // For a file URI, the decoded path component is used as is.
                String imagePath = Uri.decode(imageUri.getPath());
                // A content URI names no file: a media one is resolved to its DATA column, as for
                // one viewed image, and any other is skipped.
                if ("content".equals(imageUri.getScheme())) {
                    imagePath = null;
                    if (Uri.decode(imageUri.toString()).startsWith("content://media")) {
                        final Cursor cursor = this.managedQuery(imageUri,
                                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            imagePath = cursor.getString(0);
                        }
                    }
                }
                // Blank or unresolved entries are dropped without failing the rest of the batch.
                if (imagePath != null && imagePath.trim().length() > 0) {
                    photoPathList.add(imagePath);
                }
            }
            if (photoPathList.size() > 0) {
                final boolean isOpen = this.openPhotoViewer(photoPathList);
                if (isOpen) {
                    handle = true;
                }
            }
        }
        return handle;
    }

    /**
     * 播放视频/音乐
     *
     * @param srcPathName 文件路径
     * @return handle 是否有响应指令
     */
    private boolean playMedia(String srcPathName) {
        // Returns true only for a non-null, non-empty path. The player is built on first use and
        // reused afterwards, and PlayerCloseListener is registered once so that exiting the player
        // releases it and closes this activity.
        boolean handle = false;
        if (srcPathName != null && (null == srcPathName
                || srcPathName.length() > 0)) {
            if (this.mediaPlayer == null) {
                this.mediaPlayer = new MediaPlayerLauncher(this);
                this.mediaPlayer.setExitListener(new PlayerCloseListener(this));
            }
            // The player runs inside this activity, so onCreate returns without finishing when
            // this succeeds.
            this.mediaPlayer.launchPlayer(srcPathName);
            handle = true;
        }
        return handle;
    }

    /**
     * 打开图片浏览列表
     *
     * @param photoPathList 需要浏览图片路径列表
     * @return 结果. true, 不弹提示. false, 弹出提示
     */
    private boolean openPhotoViewer(ArrayList<String> photoPathList) {
        // Starts PhotoViewerActivity with the list under "PhotoPathList" and index 0, so the first
        // path is shown first; a null or empty list starts nothing and returns false.
        boolean handle = false;
        if (photoPathList != null && (null == photoPathList
                || photoPathList.size() > 0)) {
            final Intent i = new Intent(AndroidManagerShareActivity.this,
                    PhotoViewerActivity.class);
            i.putExtra("PhotoPathList", photoPathList);
            i.putExtra("PhotoIndexInList", 0);
            this.startActivity(i);
            // This slide-in-left, slide-out-right transition is used for each hand-off to another
            // activity in this class.
            this.overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            handle = true;
        }
        return handle;
    }

    /**
     * 显示文件选择器
     *
     * @param isPhoto 是否只选择图片
     * @return 总是 true
     */
    private boolean showFileSelector(boolean isPhoto) {
        // Builds a new FileBrowserView for a get-content request, skins it from the bitmap cache,
        // and attaches it below a 34 dp top offset. isPhoto goes to buildLayout and also picks the
        // title text, and the chosen file is delivered through ShareResultCallback.
        boolean result = false;
        this.fileChooser = new FileBrowserView(AndroidManagerShareActivity.this);
        // The cache singleton is bound to this activity before any getBitmap call.
        this.skinManager = BitmapCache.getInstance();
        this.skinManager.setContext(this);
        this.fileChooser.setIcons(null, this.skinManager
                        .getBitmap(R.drawable.top_tiltle_bg),
                this.skinManager.getBitmap(R.drawable.action_bar_bg),
                this.skinManager.getBitmap(R.drawable.ie_go_button),
                this.skinManager.getBitmap(R.drawable.ie_go_button_click),
                this.skinManager.getBitmap(R.drawable.list_split),
                this.skinManager.getBitmap(R.drawable.list_item_focus),
                this.skinManager.getBitmap(R.drawable.folder),
                this.skinManager.getBitmap(R.drawable.unknown_file),
                this.skinManager.getBitmap(R.drawable.movie),
                this.skinManager.getBitmap(R.drawable.music),
                this.skinManager.getBitmap(R.drawable.photo),
                this.skinManager.getBitmap(R.drawable.scroll_bar),
                this.skinManager.getBitmap(R.drawable.scroll_bar_select),
                this.skinManager.getBitmap(R.drawable.photo_bg),
                this.skinManager.getBitmap(R.drawable.photo));
        this.fileChooser.setLabels(this.getResources()
                        .getString(R.string.title_path),
                this.getResources().getString(R.string.title_back),
                this.getResources().getString(R.string.confirm), this
                        .getResources()
                        .getString(R.string.menu_item_create_folder),
                this.getResources().getString(R.string.cancel), this
                        .getResources()
                        .getString(R.string.menu_item_create_folder),
                this.getResources().getString(R.string.confirm),
                this.getResources().getString(R.string.cancel));
        this.fileChooser.buildLayout(isPhoto);
        // The second value is 34 dp scaled by density, for example 68 px at density 2.0; the other
        // values are passed unscaled.
        final LayoutParams fileViewLayoutParam = new LayoutParams(0,
                (int) (34 * this.displayMetrics.density), 0, 0, 480, 800);
        this.viewManager.addChild(fileChooser.getRootView(),
                fileViewLayoutParam, Alignment.ALIGNMATCHPARENT, true);
        if (!isPhoto) {
            this.fileChooser.setTitlePath(this.getString(R.string.select_file));
        } else {
            this.fileChooser.setTitlePath(this.getString(R.string.select_photo));
        }
        this.fileChooser.setVisible(true);
        this.fileChooser.setCallback(new ShareResultCallback(this));
        result = true;
        return result;
    }

    /**
     * 创建压缩文件浏览界面
     */
    private void createZipViewer() {
        // Builds the archive viewer at most once, and both archive branches of onCreate also check
        // for null before calling. The overlay is attached before it is skinned and built, and
        // four listeners route the viewer's finish, overwrite, progress and select events back to
        // this activity.
        if (this.zipViewer == null) {
            this.zipViewer = new ZipManagerView(AndroidManagerShareActivity.this);
            final LayoutParams fileViewLayoutParam = new LayoutParams(0,
                    (int) (34 * this.displayMetrics.density), 0, 0, 480, 800);
            this.viewManager.addChild(this.zipViewer.getOverlayView(),
                    fileViewLayoutParam, Alignment.ALIGNMATCHPARENT, true);
            this.skinManager = BitmapCache.getInstance();
            this.skinManager.setContext(this);
            this.zipViewer.setIcons(null, this.skinManager
                            .getBitmap(R.drawable.top_tiltle_bg),
                    this.skinManager.getBitmap(R.drawable.action_bar_bg),
                    this.skinManager.getBitmap(R.drawable.ie_go_button),
                    this.skinManager
                            .getBitmap(R.drawable.ie_go_button_click),
                    this.skinManager.getBitmap(R.drawable.list_split),
                    this.skinManager.getBitmap(R.drawable.list_item_focus),
                    this.skinManager.getBitmap(R.drawable.folder),
                    this.skinManager.getBitmap(R.drawable.unknown_file),
                    this.skinManager.getBitmap(R.drawable.scroll_bar),
                    this.skinManager
                            .getBitmap(R.drawable.scroll_bar_select));
            this.zipViewer.setTitles(this.getResources()
                            .getString(R.string.title_back), this
                            .getResources().getString(R.string.exit),
                    this.getResources().getString(R.string.unzip_select_file),
                    this.getResources().getString(R.string.unzip_all_file),
                    this.getResources().getString(R.string.delete_focus_item));
            this.zipViewer.buildViews();
            dataManager = DisplayHelper.getInstance();
            this.zipViewer.setFinishListener(new CloseActivityListener(this));
            zipViewer
                    .setOverwriteListener(new OpenFolderPathListener(this));
            this.zipViewer
                    .setProgressListener(new OpenPathListener(this));
            this.zipViewer.setSelectListener(new ExitActivityListener(this));
        }
    }

    /**
     * 读取配置文件中的选择壁纸信息
     *
     * @return 需要设置的壁纸信息
     */
    private String readWallpaperConfig() {
        // Returns the whole text of the wallpaper config file, or null when the folder or file is
        // missing; onCreate looks only at its first character. It depends on workPath, which
        // onCreate's folder branch sets just before calling it.
        String mWallpaperContent = null;
        final File wallpaperFolder = new File(workPath + "/" + this.wallpaperFolder);
        if(wallpaperFolder.exists()) {
            final String wallpaperFilePath = workPath + "/" + this.wallpaperFolder + "/"
                    + this.wallpaperFolder;
            final File wallpaperFile = new File(wallpaperFilePath);
            if (wallpaperFile.exists()) {
                try {
                    final FileInputStream fin = new FileInputStream(wallpaperFile);
                    final byte[] buffer = new byte[fin.available()];
                    fin.read(buffer);
                    fin.close();
                    mWallpaperContent = new String(buffer);
                } catch (Exception e) {
                    // Any failure while opening or reading is printed and yields null, which makes
                    // onCreate fall back to the default wallpaper.
                    e.printStackTrace();
                    mWallpaperContent = null;
                }
            }
        }
        return mWallpaperContent;
    }
    /**
     * No-op: any event reported through this StringPairListener callback is ignored here, as with
     * the two callbacks below.
     */
    @Override
    public final void onPair(String name, String parent) {
    }

    @Override
    public final void onTriple(String oldName, String newName, String parent) {
    }

    @Override
    public final void onKeyValue(String name, String parent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds a FrameLayout root holding one SMITViewManager, then dispatches on the intent
        // action. VIEW is routed by MIME prefix or, when there is no type, by URI scheme;
        // SEND_MULTIPLE of images goes to the photo viewer; GET_CONTENT goes to the file selector.
        // Any request left unhandled reaches the end, which shows the failure toast and finishes.
        super.onCreate(savedInstanceState);
        final FrameLayout parentView = new FrameLayout(this);
        parentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setContentView(parentView);
        final FrameLayout.LayoutParams parentLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        this.viewManager = new SMITViewManager(this);
        // Stays transparent unless the folder branch sets a wallpaper and turns this flag off.
        this.viewManager.setTransparentBackground(true);
        parentView.addView(this.viewManager, parentLayoutParam);
        // Must be read before any branch below, since every dp size uses its density.
        this.displayMetrics = getResources().getDisplayMetrics();
        final Intent intent = this.getIntent();
        final String action = intent.getAction();
        final String mimeType = intent.getType();
        // Set true once a branch has dispatched the request; branches that keep the activity alive
        // return early on success.
        boolean handle = false;
        final String schemeType = intent.getScheme();
        if (Intent.ACTION_VIEW.equals(action)) {
            // The MIME type takes precedence, and the scheme is consulted only when the type is
            // null.
            if (mimeType != null) {
                if (mimeType.startsWith("video/")) {
                    if (intent != null) {
                        final Uri videoUri = intent.getData();
                        if (videoUri != null) {
                            final String videoPath = Uri.decode(videoUri
                                    .toString());
                            // A blank decoded URI does nothing and leaves handle false, so the
                            // failure toast follows.
                            if (null == videoPath
                                    || (videoPath != null && videoPath
                                    .trim().length() <= 0)) {
                            } else if (videoPath.startsWith("file://")) {
                                handle = this.playMedia(videoUri.getPath());
                            } else if (videoPath.startsWith("content://media")) {
                                // A media content URI is resolved to a file path through its DATA
                                // column; any other scheme leaves handle false.
                                final Cursor cursor = this
                                        .managedQuery(
                                                videoUri,
                                                new String[]{MediaStore.MediaColumns.DATA},
                                                null, null, null);
                                // The cursor and its first row are checked before use.
                                if (cursor != null && cursor.moveToFirst()) {
                                    handle = this.playMedia(cursor.getString(0));
                                }
                            }
                        }
                    }
                } else if (mimeType.startsWith("audio/")) {
                    // Resolved exactly as in the video branch; both end in playMedia, which keeps
                    // this activity open as the player host.
                    if (intent != null) {
                        final Uri audioUri = intent.getData();
                        if (audioUri != null) {
                            final String audioPath = Uri.decode(audioUri
                                    .toString());
                            if (null == audioPath
                                    || (audioPath != null && audioPath
                                    .trim().length() <= 0)) {
                            } else if (audioPath.startsWith("file://")) {
                                handle = this.playMedia(audioUri.getPath());
                            } else if (audioPath.startsWith("content://media")) {
                                final Cursor cursor = this.managedQuery(
                                        audioUri, new String[]{MediaStore.MediaColumns.DATA},
                                        null, null, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    handle = this.playMedia(cursor.getString(0));
                                }
                            }
                        }
                    }
                } else if (mimeType.startsWith("image/")) {
                    if (intent != null) {
                        final Uri photoUri = intent.getData();
                        if (photoUri != null) {
                            final String photoPath = Uri.decode(photoUri
                                    .toString());
                            if (null == photoPath
                                    || (photoPath != null && photoPath
                                    .trim().length() <= 0)) {
                            } else if (photoPath.startsWith("file://")) {
                                final String path = photoUri.getPath();
                                if (path != null && path.trim().length() > 0) {
                                    final ArrayList<String> pathList = new ArrayList<String>();
                                    pathList.add(path);
                                    handle = this.openPhotoViewer(pathList);
                                }
                            } else if (photoPath.startsWith("content://media")) {
                                final Cursor cursor = this.managedQuery(photoUri,
                                        new String[]{MediaStore.MediaColumns.DATA},
                                        null, null, null);
                                String path = null;
                                if (cursor != null && cursor.moveToFirst()) {
                                    path = cursor.getString(0);
                                }
                                if (path != null && path.trim().length() > 0) {
                                    final ArrayList<String> pathList = new ArrayList<String>();
                                    pathList.add(path);
                                    handle = this.openPhotoViewer(pathList);
                                }
                            }
                        }
                    }
                    // Finishes whether or not a viewer was started; with handle still false,
                    // execution continues to the failure toast below.
                    this.finish();
                } else if (mimeType
                        .startsWith("application/x-compressed")
                        || mimeType
                        .startsWith("application/x-zip-compressed")) {// 压缩文件
                    if (intent != null) {
                        final Uri fileUri = intent.getData();
                        if (fileUri != null) {
                            final String filePath = Uri.decode(fileUri
                                    .toString());
                            if (null == filePath
                                    || (filePath != null && filePath
                                    .trim().length() <= 0)) {
                            } else if (filePath.startsWith("file://")) {
                                final String path = fileUri.getPath();
                                if (path != null && path.trim().length() > 0) {
                                    if (this.zipViewer == null) {
                                        this.createZipViewer();
                                    }
                                    // showArchive receives a plain file path, never a URI.
                                    this.zipViewer.showArchive(path);
                                }
                            } else if (filePath.startsWith("content://media")) {
                                final Cursor cursor = this.managedQuery(fileUri,
                                        new String[]{MediaStore.MediaColumns.DATA},
                                        null, null, null);
                                String path = null;
                                if (cursor != null && cursor.moveToFirst()) {
                                    path = cursor.getString(0);
                                }
                                if (path != null && path.trim().length() > 0) {
                                    if (this.zipViewer == null) {
                                        this.createZipViewer();
                                    }
                                    this.zipViewer.showArchive(path);
                                }
                            }
                        }
                    }
                    // Returns without finishing or showing the failure toast, whether or not an
                    // archive was opened, so the activity stays up for the archive viewer.
                    return;
                } else if (mimeType.startsWith("text/html")
                        || mimeType.startsWith("text/xml")
                        || mimeType.startsWith("text/plain")
                        || mimeType.startsWith("application/xhtml+xml")
                        || mimeType.startsWith("application/vnd.wap.xhtml+xml")
                        || mimeType.startsWith("application/octet-stream")) { // 其他支持的文件
                    // The decoded data string, scheme included, is passed to
                    // InternetExplorerActivity under "file"; for example, %20 in the URI reaches
                    // the browser as a space.
                    final String filePath = Uri.decode(intent.getDataString());
                    if (filePath != null) {
                        handle = true;
                        final Intent browser = new Intent(AndroidManagerShareActivity.this,
                                InternetExplorerActivity.class);
                        browser.putExtra("file", filePath);
                        this.startActivity(browser);
                        this.overridePendingTransition(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);
                    }
                    // The activity finishes even when the data string is null.
                    this.finish();
                }
                // Handled requests stop here; unhandled ones, and types matching no branch, fall
                // through to the failure toast at the end.
                if (handle) {
                    return;
                }
            } else if (schemeType != null) {
                if (schemeType.startsWith("http")
                        || schemeType.startsWith("https")) {
                    // A typeless web URL goes to InternetExplorerActivity under "url", and the
                    // activity finishes even when the data string is null.
                    final String url = intent.getDataString();
                    if (url != null) {
                        final Intent urlIntent = new Intent(
                                AndroidManagerShareActivity.this,
                                InternetExplorerActivity.class);
                        urlIntent.putExtra("url", url);
                        this.startActivity(urlIntent);
                        this.overridePendingTransition(
                                android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);
                    }
                    this.finish();
                    return;
                } else if (schemeType.startsWith("file")) { // 打开自己支持的文件
                    // A typeless file URI is handled by kind: a directory becomes a browser inside
                    // this activity, an existing file is handed to whichever app claims its type,
                    // and a missing file gets a toast.
                    final Uri uri = intent.getData();
                    if (uri != null) {
                        final String filePath = uri.getPath();
                        if (filePath != null && filePath.length() > 0) {
                            final File file = new File(filePath);
                            if (file.exists()) {
                                if (file.isDirectory()) {
                                    // 初始化皮肤
                                    this.skinManager = BitmapCache.getInstance();
                                    // The cache is bound to this activity first. A bitmap already
                                    // current in the singleton is reused as the background;
                                    // otherwise the work folder is chosen and the configured
                                    // wallpaper is loaded.
                                    this.skinManager.setContext(this);
                                    final Bitmap bitmap = this.skinManager
                                            .getCurrentBitmap();
                                    if (bitmap == null) {
                                        final File sdCardDir = Environment
                                                .getExternalStorageDirectory();
                                        if (sdCardDir.exists()) {
                                            this.storagePath = sdCardDir
                                                    .getAbsolutePath();
                                            // For example, external storage at /storage/emulated/0
                                            // gives /storage/emulated/0/ShuShanIT; if that folder
                                            // is missing and cannot be made, the internal
                                            // defaultPath is used instead.
                                            this.workPath = this.storagePath
                                                    + "/"
                                                    + appFolderName;
                                            final File destDir = new File(workPath);
                                            if (!destDir.exists() && !destDir.mkdirs()) {
                                                this.workPath = defaultPath;
                                                new File(workPath).mkdir();
                                            }
                                        } else {
                                            this.workPath = defaultPath;
                                            new File(workPath).mkdirs();
                                        }
                                        // 初始化默认的壁纸
                                        final String mWallpaperContent = this.readWallpaperConfig();
                                        if (mWallpaperContent != null && mWallpaperContent.trim().length() > 0) {
                                            // Only the first character is tested; a blank or
                                            // missing config, or any unlisted first character,
                                            // selects app_bg_0.
                                            if (mWallpaperContent.startsWith("0")) {
                                                // 使用默认壁纸
                                                this.skinManager.loadFromResource(R.drawable.app_bg_0);
                                            } else if (mWallpaperContent.startsWith("1")) {
                                                // 按照配置set壁纸
                                                this.skinManager.loadFromResource(R.drawable.app_bg_1);
                                            } else if (mWallpaperContent.startsWith("2")) {
                                                // 按照配置set壁纸
                                                this.skinManager.loadFromResource(R.drawable.app_bg_2);
                                            } else if (mWallpaperContent.startsWith("3")) {
                                                // 使用自定义壁纸
                                                final String imageDesktopPath = workPath + "/"
                                                        + this.wallpaperFolder + "/" + this.wallpaperFileName;
                                                // If the custom image cannot be loaded, app_bg_0 is
                                                // used, so this branch still ends with a loaded
                                                // bitmap.
                                                boolean result = this.skinManager.loadFromFile(imageDesktopPath);
                                                if (!result) {
                                                    this.skinManager.loadFromResource(R.drawable.app_bg_0);
                                                }
                                            } else {
                                                this.skinManager.loadFromResource(R.drawable.app_bg_0);
                                            }
                                        } else {
                                            // 使用默认壁纸
                                            this.skinManager.loadFromResource(R.drawable.app_bg_0);
                                        }
                                        this.viewManager.setBackgroundBitmap(
                                                this.skinManager.getCurrentBitmap(), false);
                                    } else {
                                        this.viewManager.setBackgroundBitmap(bitmap, false);
                                    }
                                    // 首先创建标题栏
                                    final BitmapCache menu = BitmapCache
                                            .getInstance();
                                    menu.setContext(this);
                                    // The title bar is built and added before the file browser,
                                    // which is then offset below it.
                                    titleBar = new TitleBar(this);
                                    final Rect outMargins = new Rect(0, 0, 480,
                                            (int) (20 * this.displayMetrics.density));
                                    final Paint backgroundPaint = new Paint();
                                    // An alpha of 180 out of 255 makes the bar about 71% opaque.
                                    backgroundPaint.setColor(Color.argb(180, 112, 140, 190));
                                    titleBar.setBackgroundPaint(backgroundPaint);
                                    titleBar.setButtonRects(outMargins, null, null, null);
                                    final Rect outPaddings = new Rect(0, 0, (int) (35 * this.displayMetrics.density),
                                            (int) (35 * this.displayMetrics.density));
                                    titleBar.setButtonRects(outMargins, null, null, outPaddings);
                                    titleBar.setRightMargin((int) (18 * this.displayMetrics.density));
                                    titleBar.setBackgroundBitmap(menu.getBitmap(R.drawable.top_tiltle_bg));
                                    titleBar.setButtonIcons(
                                            null, null, menu.getBitmap(R.drawable.title_menu), null, null,
                                            menu.getBitmap(R.drawable.title_menu_select));
                                    titleBar.setTitleAlignment(true, 0, 0);
                                    titleBar.setTitle(getResources().getString(R.string.org_name));
                                    final Paint titleIndicatorPaint = new Paint();
                                    titleIndicatorPaint.setColor(Color.LTGRAY);
                                    titleIndicatorPaint.setAlpha(128);
                                    // The paint's default text size is multiplied by density plus
                                    // 2, for example by 3.5 at density 1.5.
                                    titleIndicatorPaint.setTextSize(titleIndicatorPaint.getTextSize() *
                                            (this.displayMetrics.density + 2));
                                    titleIndicatorPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                    titleBar.setPaints(null, titleIndicatorPaint);
                                    final LayoutParams titleBarLayoutParam =
                                            new LayoutParams(0, 0, 0, 0,
                                                    480, (int)(35 * this.displayMetrics.density));
                                    this.viewManager.addChild(titleBar, titleBarLayoutParam,
                                            Alignment.ALIGNTOP, true);
                                    // The right title button toggles the pop-up menu through
                                    // MenuToggleListener, the same toggle the menu key performs.
                                    titleBar.setOnRightClickListener(new MenuToggleListener(this));
                                    // Turned off now that a wallpaper background has been set
                                    // above.
                                    this.viewManager.setTransparentBackground(false);
                                    this.fileBrowser = new FileBrowserPage(
                                            AndroidManagerShareActivity.this, this);
                                    this.fileBrowser.activate();
                                    // The 35 dp top offset equals the 35 dp height given in the
                                    // title bar's layout params, so the browser starts just below
                                    // the bar.
                                    final LayoutParams fileViewLayoutParam = new LayoutParams(0,
                                            (int) (35 * this.displayMetrics.density),
                                            0, 0, 480, 800);
                                    this.viewManager.addChild(this.fileBrowser.getViewManager(),
                                            fileViewLayoutParam, Alignment.ALIGNMATCHPARENT, true);
                                    this.skinManager = BitmapCache.getInstance();
                                    this.skinManager.setContext(this);
                                    this.fileBrowser
                                            .setIcons(this.skinManager.getBitmap(R.drawable.action_bar_bg),
                                                    this.skinManager.getBitmap(R.drawable.ie_go_button),
                                                    this.skinManager.getBitmap(R.drawable.ie_go_button_click),
                                                    this.skinManager.getBitmap(R.drawable.clear),
                                                    this.skinManager.getBitmap(R.drawable.popup_menu_bg),
                                                    this.skinManager.getBitmap(R.drawable.menu_list_item_focus),
                                                    this.skinManager.getBitmap(R.drawable.popup_menu_bg_h),
                                                    this.skinManager.getBitmap(R.drawable.menu_list_item_focus_h),
                                                    this.skinManager.getBitmap(R.drawable.list_split),
                                                    this.skinManager.getBitmap(R.drawable.list_item_focus),
                                                    this.skinManager.getBitmap(R.drawable.folder),
                                                    this.skinManager.getBitmap(R.drawable.unknown_file),
                                                    this.skinManager.getBitmap(R.drawable.movie),
                                                    this.skinManager.getBitmap(R.drawable.music),
                                                    this.skinManager.getBitmap(R.drawable.photo),
                                                    this.skinManager.getBitmap(R.drawable.scroll_bar),
                                                    this.skinManager
                                                            .getBitmap(R.drawable.scroll_bar_select),
                                                    this.skinManager.getBitmap(R.drawable.top_tiltle_bg));
                                    // Browsing starts at the directory named in the intent; the
                                    // path is set before initViews and onResume run.
                                    this.fileBrowser.setCurrentPath(filePath);
                                    this.fileBrowser.initViews();
                                    this.fileBrowser.onResume();
                                    // Returns without finishing, because the browser lives in this
                                    // activity until back or exit closes it.
                                    return;
                                } else if (file.isFile()) {
                                    // 打开其他文件
                                    final String fileMimeType = MimeUtils
                                            .getMimeType(file);
                                    final Intent viewFileIntent = new Intent();
                                    viewFileIntent
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    viewFileIntent
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    viewFileIntent.setAction(Intent.ACTION_VIEW);
                                    viewFileIntent.setDataAndType(
                                            Uri.fromFile(file), fileMimeType);
                                    try {
                                        this.startActivity(viewFileIntent);
                                    } catch (ActivityNotFoundException e) {
                                        // No installed app handles this type.
                                    }
                                    this.overridePendingTransition(
                                            android.R.anim.slide_in_left,
                                            android.R.anim.slide_out_right);
                                }
                            } else {
                                // A file URI whose path does not exist only shows a toast before
                                // the activity finishes.
                                final Toast toast = Toast.makeText(
                                        getApplicationContext(),
                                        getResources().getString(R.string.file_not_exist),
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }
                    // Every file-scheme outcome except a directory ends here.
                    this.finish();
                    return;
                } else {
                    // 其他协议不做处理
                    return;
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                && mimeType != null) {
            // Only image types are accepted; any other type, or a batch with no usable path, shows
            // the failure toast before finishing.
            if (mimeType.startsWith("image/")) {
                handle = this.openSharedStreams(intent);
            }
            if (!handle) {
                final Toast toast = Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.file_open_fail),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
            this.finish();
            return;
        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            // A type starting with image/, after trimming, limits the selector to photos; a null
            // type or any other type shows all files.
            if (mimeType != null && (mimeType != null
                    && mimeType.trim().startsWith("image/"))) {
                showFileSelector(true);
            } else {
                showFileSelector(false);
            }
            // The activity stays open to host the selector until a result arrives or the activity
            // is paused.
            return;
        }
        // Fallback for any other action, for SEND_MULTIPLE without a type, for VIEW with neither
        // type nor scheme, and for VIEW requests whose type went unhandled.
        final Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_open_fail),
                Toast.LENGTH_SHORT);
        toast.show();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Each component is null-checked because only the branch onCreate took built it; the
        // browser is paused before release, and the chooser is hidden before its scan stops.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (fileBrowser != null) {
            fileBrowser.onPause();
            fileBrowser.release();
        }
        if (this.fileChooser != null) {
            this.fileChooser.setVisible(false);
            this.fileChooser.stopScanning();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, selector or archive mode closes the activity at once. In folder mode an open
        // pop-up is hidden first; otherwise the browser gets the key. If nothing consumed the key,
        // an exit confirmation appears whose confirm button goes to DialogDismissListener; this
        // also happens when no browser exists, for example while the player is open.
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.fileChooser != null && this.fileChooser.getVisibility() == View.VISIBLE) {
                this.finish();
                return true;
            } else if (this.zipViewer != null && this.zipViewer.getOverlayView().getVisibility() == View.VISIBLE) {
                this.finish();
                return true;
            } else if (fileBrowser != null) {
                if (this.popUpMenu != null && popUpMenu.getVisibility() == View.VISIBLE) {
                    final int modifiedViewVisible = View.INVISIBLE;
                    popUpMenu.setVisibility(modifiedViewVisible);
                    return true;
                }
                handle = fileBrowser.handleKeyEvent(keyCode, event);
            }
            if (!handle) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Panel);
                dialog.setTitle(getResources().getString(R.string.exit_info));
                dialog.setPositiveButton(getResources().getString(R.string.confirm), new DialogDismissListener(this));
                dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                dialog.show();
            }
        }
        // The menu key toggles the pop-up only in folder mode, but the key is consumed in every
        // mode.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (fileBrowser != null) {
                if (this.popUpMenu == null) {
                    this.createPopUpMenu();
                }
                if (this.popUpMenu.getVisibility() == View.VISIBLE) {
                    final int modifiedViewVisible = View.INVISIBLE;
                    this.popUpMenu.setVisibility(modifiedViewVisible);
                } else {
                    // The menu sits flush with the right edge just below the title bar; for
                    // example, a 480 px wide manager and a 200 px menu give x = 280.
                    final int xMenu = this.viewManager.getWidth()
                            - this.popUpMenu.getMenuWidth();
                    final int yMenu = this.titleBar.getHeight();
                    this.popUpMenu.showAt(xMenu, yMenu, 0);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Once a selector or archive viewer exists, losing the foreground finishes the activity,
        // so neither screen is ever resumed.
        super.onPause();
        if (this.fileChooser != null) {
            this.finish();
        } else if (this.zipViewer != null) {
            this.finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true to consume the touch while the selector or archive overlay is visible, and
        // false otherwise.
        if ((this.fileChooser != null
                && this.fileChooser.getVisibility() == View.VISIBLE)
                || (this.zipViewer != null && this.zipViewer
                .getOverlayView().getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }
}

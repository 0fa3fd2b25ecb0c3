/*
 * Builds and runs an in-app browser panel: a horizontally scrolling root view that holds an
 * address edit bar, a WebView, hidden history and collection panels, and a file chooser for
 * picking a save path that is built on first use. The home URL, browsing history and collection
 * are stored as text files under dataDir plus browserDirName, one record per line, with fields
 * joined by fieldSeparator. Call the constructor first, then setIcons, then initViews, because
 * initViews and initSaveDialog read the icon fields and initViews sets dataDir. Most public
 * methods return quietly while webView, editBar or the lists are still null. Download and result
 * callbacks become Handler messages, which the handler objects created with this panel process.
 */
package com.vellatro.internetexplorer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.vellatro.androidmanager.R;
import com.vellatro.filebrowser.FileBrowserView;
import com.vellatro.uicontrol.EditBar;
import com.vellatro.uicontrol.ListView;
import com.vellatro.uicontrol.ListViewItem;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.TitleBar;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.DisplayHelper;
import com.vellatro.utility.DownloadListener2;
import com.vellatro.utility.HttpManager;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.ProgressListener;
import com.vellatro.utility.RequestExtra;
import com.vellatro.utility.ResultCode;
import com.vellatro.utility.ResultListener;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.ScrollType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class BrowserPanel implements DownloadListener2,
        ProgressListener, ResultListener, RequestExtra {

    /**
     * The application context when one is given, otherwise the activity context; it supplies
     * string resources and is passed to the title bars and the file chooser.
     */
    Context context;
    /**
     * Activity display metrics; nearly every size below multiplies a base value by density, so
     * density 2 turns 35 into 70 pixels.
     */
    DisplayMetrics metrics;

    // 根布局
    SMITViewManager rootView;

    // 浏览器控件
    EditBar editBar;
    WebView webView;
    /**
     * Absolute path of external storage, set only when that directory exists at initViews time.
     */
    private String externalDir;
    private final String appDirName = "ShuShanIT";
    /**
     * Fallback root used when external storage is missing or the app directory under it cannot be
     * created.
     */
    private final String defaultDataDir = "/data/data/com.vellatro.androidmanager/app_data";
    /**
     * Root for every persisted file, chosen in initViews; each reader and writer builds dataDir +
     * "/" + browserDirName + "/" + file name from it, so initViews must run before any of them.
     */
    String dataDir;
    private final String browserDirName = "IE";
    private final String homeUrlFileName = "HomeURL";
    private final String historyFileName = "History";
    private final String collectionFileName = "Collection";
    /**
     * String.split reads this as a regular expression, but it holds no special characters, so it
     * matches literally; a title containing it splits into extra fields, and the length checks
     * then drop that line.
     */
    private final String fieldSeparator = ">T<";
    SMITViewManager historyView;
    ListView historyList;
    SMITViewManager collectionView;
    ListView collectionList;
    /**
     * Snapshot of the WebView's history that each method retakes from copyBackForwardList before
     * reading it, so a value left by an earlier call is never relied on.
     */
    WebBackForwardList backForwardList;

    UrlSubmitListener titleCallback;
    boolean flagUnused;
    /**
     * Set to true by showSavePathDialog when the save-path chooser is opened.
     */
    boolean savePending;
    HttpManager themeManager;

    PageStateListener menuListener;

    int screenWidth = 480;
    PopUpMenu popupMenu;
    String currentTitle;
    /**
     * Starts as an empty rectangle, assigned in initViews.
     */
    Rect clipRect;
    WebView.HitTestResult hitTestResult;
    DisplayHelper displayHelper;

    Bitmap iconHome;
    Bitmap iconRefresh;
    private Bitmap iconBackArrow;
    private Bitmap iconForwardArrow;
    private Bitmap iconGo;
    private Bitmap iconDelete;
    private Bitmap iconDeleteAll;
    private Bitmap iconCollect;
    private Bitmap iconItem;
    private Bitmap iconFolder;
    private Bitmap iconBookmark;
    private Bitmap iconSelected;
    private Bitmap iconSeparator;
    private Bitmap iconFocus;
    private Bitmap iconPanelBg;
    private Bitmap iconTitleBg;
    private Bitmap iconBarBg;
    FileBrowserView fileChooser;

    /**
     * What-code that onResult puts on its messages before posting them to historyHandler.
     */
    private final int msgAddHistory = 11001;
    private Handler historyHandler = new DownloadMessageHandler(this);
    /**
     * What-code that onComplete puts on its messages before posting them to collectionHandler.
     */
    private final int msgAddCollection = 11002;
    private Handler collectionHandler = new DownloadFinishHandler(this);

    /**
     * Prefers appContext for resources and falls back to activityContext when it is null, while
     * metrics and the root view always come from the activity context.
     */
    public BrowserPanel(Context activityContext, Context appContext) {
        this.context = appContext;
        if (this.context == null) {
            this.context = activityContext;
        }
        this.metrics = activityContext.getResources().getDisplayMetrics();

        rootView = new SMITViewManager(activityContext);
        rootView.setScrollType(ScrollType.HORIZONTALSCROLL);
    }

    /**
     * 规范化链接地址：保持原样，缺少 http:// 或 https:// 前缀（不分大小写）时补上 http://
     * 
     * @param srcUrl String 原始链接
     * @return 规范化后的链接，输入为空时返回 null
     */
    static String normalizeUrl(String srcUrl) {
        String desUrl = null;
        if (srcUrl != null && srcUrl.trim().length() > 0) {
            desUrl = srcUrl;
            if (!desUrl.toLowerCase().startsWith("http://") && !desUrl.toLowerCase().startsWith("https://")) {
                desUrl = new StringBuilder().append("http://").append(desUrl)
                        .toString();
            }
        }
        return desUrl;
    }

    /**
     * Called lazily by showSavePathDialog, so the icon fields must already hold what setIcons
     * gave; iconPanelBg is null at this point because setIcons clears it.
     */
    final void initSaveDialog() {
        fileChooser = new FileBrowserView(this.context, this.context);
        fileChooser.setIcons(iconPanelBg, iconTitleBg, iconBarBg, iconDelete,
                iconDeleteAll, iconItem, iconFolder, iconBookmark, iconSelected, iconSelected, iconSelected, iconSelected, 
                iconFocus, iconSeparator, null, null);
        fileChooser.setLabels(
                this.context.getResources().getString(R.string.title_path),
                this.context.getResources().getString(R.string.title_back),
                this.context.getResources().getString(R.string.confirm),
                this.context.getResources().getString(R.string.menu_item_create_folder),
                this.context.getResources().getString(R.string.cancel),
                this.context.getResources().getString(R.string.menu_item_create_folder),
                this.context.getResources().getString(R.string.confirm),
                this.context.getResources().getString(R.string.cancel));
        // The layout is built only after the icons and labels are set, so those values are in
        // place when the chooser lays itself out.
        fileChooser.buildLayout(false);
        fileChooser.getRootView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The chooser fills the root and sits above the children added earlier; handleKeyDown
        // hides it on the back key.
        rootView.addChild(fileChooser.getRootView(), null,
                Alignment.ALIGNMATCHPARENT, true);
        fileChooser.setCallback(new SaveDownloadCallback(this));
    }

    /**
     * Returns the raw lines of the history file, newest first because saveHistory writes the
     * current page at the top, or null when historyList is not built yet, the directory or file is
     * missing, the file is empty, or reading throws.
     */
    private ArrayList readHistoryLines() {
        ArrayList<String> dataLines = null;
        if (historyList == null) {
            return null;
        }

        File browserDir = new File(dataDir + "/" + browserDirName);
        if (!browserDir.exists()) {
            return null;
        }

        String dataFilePath = dataDir + "/" + browserDirName + "/"
                + historyFileName;
        File dataFile = new File(dataFilePath);
        if (!dataFile.exists() || !dataFile.isFile()) {
            return null;
        }

        try {
            FileInputStream fis = new FileInputStream(dataFile);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String dataLine = null;
            while (true) {
                dataLine = br.readLine();

                if (dataLine == null) {
                    break;
                }
                // The list is created only when the first line arrives, so an empty file yields
                // null rather than an empty list, and callers test for both.
                if (dataLines == null) {
                    dataLines = new ArrayList<String>();
                }

                dataLines.add(dataLine);
            }

            br.close();
            br = null;
            isr.close();
            isr = null;
            fis.close();
            fis = null;

        } catch (Exception ex) {
            ex.printStackTrace();
            dataLines = null;
        }

        return dataLines;
    }

    /**
     * Reads the whole home-URL file in one read sized by available() and decodes it with the
     * platform default charset; a trailing newline stays in the returned string, and loadHomePage
     * then hands it to normalizeUrl as it is.
     */
    private String readHomeUrl() {
        String homeUrl = null;

        File browserDir = new File(dataDir + "/" + browserDirName);
        if (!browserDir.exists()) {
            return null;
        }

        String dataFilePath = dataDir + "/" + browserDirName + "/"
                + homeUrlFileName;
        File dataFile = new File(dataFilePath);
        if (!dataFile.exists()) {
            return null;
        }

        try {
            FileInputStream fis = new FileInputStream(dataFile);

            byte[] readBuf = new byte[fis.available()];
            fis.read(readBuf);

            fis.close();
            fis = null;

            homeUrl = new String(readBuf);

        } catch (Exception ex) {
            ex.printStackTrace();
            homeUrl = null;
        }

        return homeUrl;
    }

    public final SMITViewManager getRootView() {
        return rootView;
    }

    /**
     * Stores references only: initViews and initSaveDialog pass these bitmaps to child views when
     * they build them, so calling this afterwards does not change views that already exist.
     */
    public final void setIcons(Bitmap iconHome, Bitmap iconRefresh,
            Bitmap iconBackArrow, Bitmap iconForwardArrow, Bitmap iconGo,
            Bitmap iconDelete, Bitmap iconDeleteAll, Bitmap iconCollect,
            Bitmap iconItem, Bitmap iconFolder, Bitmap iconBookmark,
            Bitmap iconSelected, Bitmap iconFocus, Bitmap iconSeparator,
            Bitmap iconTitleBg, Bitmap iconBarBg) {
        this.iconHome = iconHome;
        this.iconRefresh = iconRefresh;
        this.iconBackArrow = iconBackArrow;
        this.iconForwardArrow = iconForwardArrow;
        this.iconGo = iconGo;
        this.iconDelete = iconDelete;
        this.iconDeleteAll = iconDeleteAll;
        this.iconCollect = iconCollect;
        this.iconItem = iconItem;
        this.iconFolder = iconFolder;
        this.iconBookmark = iconBookmark;
        this.iconSelected = iconSelected;
        this.iconSeparator = iconSeparator;
        this.iconFocus = iconFocus;
        // There is no parameter for the panel background, so it is always cleared here, and the
        // history panel, collection panel and file chooser all receive a null background bitmap.
        this.iconPanelBg = null;
        this.iconTitleBg = iconTitleBg;
        this.iconBarBg = iconBarBg;
    }

    public final void setMenuListener(PageStateListener listener) {
        menuListener = listener;
    }

    public final void setTitleCallback(UrlSubmitListener callback) {
        titleCallback = callback;
    }

    /**
     * Blank input is ignored, and so is any call before initViews or after destroyWebView, since
     * webView is null then. The current load is stopped and the edit bar shows the normalized URL
     * before the new load starts.
     */
    public final void loadUrl(String THE_URL) {
        if (webView == null || THE_URL == null || THE_URL.trim().length() <= 0) {
            return;
        }

        String desUrl = normalizeUrl(THE_URL);

        webView.stopLoading();

        if (editBar != null) {
            editBar.setEditorText(desUrl);
        }
        webView.loadUrl(desUrl);
    }

    // 处理按键点击事件
    public final boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the topmost overlay in a fixed order (popup menu, file chooser,
        // history panel, collection panel), then goes back in the WebView, then lets the edit bar
        // handle it. Returning true tells the caller the key was used.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((popupMenu != null) && popupMenu.isShown()) {
                popupMenu.dismiss();
                return true;
            }
            if ((fileChooser != null)
                    && (fileChooser.getVisibility() == View.VISIBLE)) {
                fileChooser.setVisible(false);
                return true;
            }
            if ((historyView != null) && (historyView.getVisibility() == View.VISIBLE)) {
                historyView.setVisibility(View.INVISIBLE);
                return true;
            }
            if ((collectionView != null)
                    && (collectionView.getVisibility() == View.VISIBLE)) {
                collectionView.setVisibility(View.INVISIBLE);
                return true;
            }

            if (webView != null) {
                backForwardList = webView.copyBackForwardList();
                if (backForwardList != null) {
                    int currIndex = backForwardList.getCurrentIndex();
                    // Index 0 is the first page, so back falls through to the edit bar. With
                    // entries A, B, C and current index 2, the bar shows B's original URL and
                    // progress resets to 0 before goBack.
                    if (currIndex > 0) {
                        WebHistoryItem historyItem = backForwardList
                                .getItemAtIndex(currIndex - 1);
                        if (historyItem != null) {
                            editBar.setEditorText(historyItem
                                    .getOriginalUrl());
                        }
                        editBar.setProgress(0);
                        webView.goBack();

                        return true;
                    }
                }
            }

            if (editBar != null) {
                if (editBar.onKeyDown(keyCode, event)) {
                    return true;
                }
            }

            return false;

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // While the history or collection panel is showing, the menu key is consumed so no
            // menu opens over it; otherwise the caller handles it.
            if (((historyView != null) && (historyView.getVisibility() == View.VISIBLE)
                    || (collectionView != null) && (collectionView.getVisibility() == View.VISIBLE))) {
                return true;
            }

            return false;
        }

        return false;
    }

    // 初始化浏览器
    public final void initViews() {
        // Sets up storage, the edit bar, the WebView and both list panels in that order. Each
        // child is added to rootView, so later children stack above earlier ones. Only the two
        // panels are guarded against being built twice.
        themeManager = HttpManager.getInstance();
        clipRect = new Rect(0, 0, 0, 0);

        // 记住页面地址的目录
        File sdcardDir = Environment.getExternalStorageDirectory();
        // With external storage present, dataDir becomes its path plus appDirName. If that
        // directory is missing and mkdirs fails, dataDir falls back to defaultDataDir, created
        // with a single mkdir. Without external storage the fallback is created with mkdirs.
        if (sdcardDir.exists()) {
            externalDir = sdcardDir.getAbsolutePath();
            dataDir = externalDir + "/" + appDirName;

            File dir1 = new File(dataDir);
            if (!dir1.exists()) {
                if (!dir1.mkdirs()) {
                    dataDir = defaultDataDir;
                    new File(dataDir).mkdir();
                }
            }
        } else {
            dataDir = defaultDataDir;
            new File(dataDir).mkdirs();
        }

        // 顶部地址编辑栏
        editBar = new EditBar(rootView.getContext());
        editBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Edit bar sub-areas are in density-scaled units; with density 2 the text area starts 200
        // pixels from the left and 8 from the top, and the image button spans 10,4 to 120,66.
        Rect text_Rect = new Rect((int) (100 * metrics.density),
                (int) (4 * metrics.density), 0, (int) (4 * metrics.density));
        Rect imgBtn_Rect = new Rect((int) (5 * metrics.density),
                (int) (2 * metrics.density), (int) (60 * metrics.density),
                (int) (33 * metrics.density));
        Rect thumb_Rect = new Rect((int) (65 * metrics.density), (int) (2 * metrics.density),
                (int) (95 * metrics.density), (int) (33 * metrics.density));
        Rect menuBtn_Rect = new Rect((int) (5 * metrics.density), (int) (2 * metrics.density),
                (int) (60 * metrics.density), (int) (33 * metrics.density));
        editBar.setLayoutRects(imgBtn_Rect, thumb_Rect, text_Rect, menuBtn_Rect);
        editBar.setLeftText(this.context.getResources()
                .getString(R.string.title_back));
        editBar.setMiddleText(this.context.getResources()
                .getString(R.string.title_url));
        editBar.setImageBitmap(iconGo);
        editBar.setLeftBitmaps(iconDelete, iconDeleteAll);
        editBar.setThumbBitmap(iconCollect);
        editBar.setRightBitmaps(iconDelete, iconDeleteAll);
        editBar.setRightText(this.context.getResources()
                .getString(R.string.title_forward));
        editBar.setMenuBitmaps(iconBackArrow, iconForwardArrow, iconItem);
        // The width 480 is not scaled by density, while the height of 35 times density matches the
        // top offset given to the WebView below.
        LayoutParams editBarLayout = new LayoutParams(0, 0, 0, 0, 480,
                (int) (35 * metrics.density));
        rootView.addChild(editBar, editBarLayout, Alignment.ALIGNTOP, true);

        editBar.setLeftClickListener(new BackNavigationListener(this));
        editBar.setRightClickListener(new ForwardNavigationListener(this));

        // 顶部地址编辑栏以下的浏览器部分
        webView = new WebView(rootView.getContext());
        // The top offset of 35 times density equals the edit bar height, so the page starts right
        // under the bar; showEditBar and hideEditBar later move the WebView over or under the bar.
        LayoutParams webLayout = new LayoutParams(0, (int) (35 * metrics.density), 0, 0, 
                480, 800);
        rootView.addChild(webView, webLayout, Alignment.ALIGNMATCHPARENT, true);

        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            // Zoom controls, wide viewport, JavaScript and every WebView listener are set only
            // when dataDir exists or can be created; otherwise the WebView keeps its defaults and
            // has no clients.
            File browserDir = new File(dataDir);
            // 创建应用程序指定的数据存储目录
            if (browserDir.exists() || browserDir.mkdir()) {
                // 创建浏览器使用的子目录
                File ieDir = new File(dataDir + "/" + browserDirName);
                if (!ieDir.exists()) {
                    ieDir.mkdir();
                }

                webSettings.setBuiltInZoomControls(true);

                webSettings.setUseWideViewPort(true);

                webSettings.setJavaScriptEnabled(true);

                webView.setWebViewClient(new TabWebViewClient(this));
                webView.setOnTouchListener(new TabTouchListener(this));
                webView.setOnKeyListener(new TabKeyListener(this));
                webView.setWebChromeClient(new ProgressChromeClient(this));
                webView.setOnCreateContextMenuListener(new WebContextMenuListener(this));
                webView.setDownloadListener(new DownloadStartListener(this));
            }
        }

        // 浏览历史记录页
        if (historyView == null) {
            historyView = new SMITViewManager(rootView.getContext());
            historyView.setLayerType(View.LAYER_TYPE_SOFTWARE,
                    null);

            // Receives iconPanelBg, which setIcons leaves null.
            historyView.setBackgroundBitmap(iconPanelBg,
                    true);
            LayoutParams history_lp = new LayoutParams((int) (4 * metrics.density),
                    (int) (4 * metrics.density), (int) (4 * metrics.density), (int) (4 * metrics.density), 
                    480, 800);
            rootView.addChild(historyView, history_lp,
                    Alignment.ALIGNMATCHPARENT, true);

            TitleBar historyTitle = new TitleBar(this.context);
            historyTitle.setBackgroundBitmap(iconTitleBg);
            historyTitle.setButtonRects(new Rect(0, 0, 480,
                    (int) (25 * metrics.density)), null, null, null);
            historyTitle.setTitleAlignment(true, 0, 0);
            historyTitle.setTitle(this.context.getResources().getString(R.string.history));
            Paint title_paint = new Paint();
            title_paint.setColor(Color.WHITE);
            title_paint.setAlpha(128);
            // The title text is scaled by density plus one, so with density 2 the paint's default
            // size is tripled.
            title_paint.setTextSize(title_paint.getTextSize()
                    * (metrics.density + 1));
            title_paint.setTypeface(Typeface.DEFAULT);
            historyTitle.setPaints(null, title_paint);
            LayoutParams historyTitleLayout = new LayoutParams(0, 0, 0, 0, 480,
                    (int) (35 * metrics.density));
            historyView.addChild(historyTitle, historyTitleLayout,
                    Alignment.ALIGNTOP, true);

            historyList = new ListView(rootView.getContext());
            historyList.setIconBitmaps(iconItem, iconFolder);

            // The whole row is 380 pixels wide (not scaled) and 60 times density high, with three
            // text bands stacked inside it, one for each of the three strings setHistoryVisible
            // passes to addItem.
            Rect irect = new Rect(0, 0, 380, (int) (60 * metrics.density));
            Rect jrect = new Rect((int) (5 * metrics.density), (int) (2 * metrics.density),
                    (int) (360 * metrics.density), (int) (22 * metrics.density));
            Rect krect = new Rect((int) (5 * metrics.density), (int) (24 * metrics.density),
                    (int) (370 * metrics.density), (int) (40 * metrics.density));
            Rect lrect = new Rect((int) (5 * metrics.density), (int) (42 * metrics.density),
                    (int) (380 * metrics.density), (int) (60 * metrics.density));
            historyList.setItemRects(irect, jrect, krect, lrect);
            historyList.setScrollBarSize((int) (40 * metrics.density),  (int) (50 * metrics.density));
            historyList.setThumbBitmaps(iconFocus, iconSeparator);
            historyList.showScrollbar();
            historyList.resetMargins();
            historyList.showDivider();
            historyList.enableTextEditing();

            Paint ink4_boldPaint = new Paint();
            ink4_boldPaint.setColor(Color.LTGRAY);
            ink4_boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
            ink4_boldPaint.setTextSize(ink4_boldPaint.getTextSize()* metrics.density);
            Paint ink4_serifPaint = new Paint();
            ink4_serifPaint.setColor(Color.GRAY);
            ink4_serifPaint.setTypeface(Typeface.SERIF);
            ink4_serifPaint.setTextSize(ink4_serifPaint.getTextSize()* metrics.density);
            Paint ink0_boldPaint = new Paint();
            ink0_boldPaint.setColor(Color.BLACK);
            ink0_boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
            ink0_boldPaint.setTextSize(ink0_boldPaint.getTextSize()* metrics.density);
            Paint ink0_serifPaint2 = new Paint();
            ink0_serifPaint2.setColor(Color.BLACK);
            ink0_serifPaint2.setTypeface(Typeface.SERIF);
            ink0_serifPaint2.setTextSize(ink0_serifPaint2.getTextSize()* metrics.density);
            historyList.setTextPaints(ink4_boldPaint, ink4_serifPaint, ink4_serifPaint, ink0_boldPaint, ink0_serifPaint2, ink0_serifPaint2);
            // 设定该listview的XY坐标
            LayoutParams historyListLayout = new LayoutParams(0, (int) (35 * metrics.density), 0,
                    (int) (35 * metrics.density), 480, 800);
            historyView.addChild(historyList, historyListLayout,
                    Alignment.ALIGNMATCHPARENT, true);

            historyList.setOnItemListener(new HistoryItemListener(this));
            historyView.setLayoutListener(new LayoutChangeListener(this));

            TitleBar historyBottomBar = new TitleBar(this.context);
            historyBottomBar.setBackgroundBitmap(iconBarBg);
            // The centre rectangle is null, so this bar has only a left button and a right button.
            historyBottomBar.setButtonRects(
                    null,
                    new Rect((int) (5 * metrics.density), (int) (2 * metrics.density),
                            (int) (80 * metrics.density), (int) (33 * metrics.density)),
                    null,
                    new Rect((int) (5 * metrics.density), (int) (2 * metrics.density),
                            (int) (80 * metrics.density), (int) (33 * metrics.density)));
            historyBottomBar.setRightMargin((int) (5 * metrics.density));
            historyBottomBar.setButtonIcons(iconDelete, null, iconDelete,
                    iconDeleteAll, null, iconDeleteAll);
            // The left button is labelled to delete all items and the right one to go back; the
            // listeners set below receive this panel.
            historyBottomBar.setLeftText(this.context.getResources().getString(R.string.delete_all_item));
            historyBottomBar.setRightText(this.context.getResources().getString(R.string.title_back));
            LayoutParams historyBbLayout = new LayoutParams(0, 0, 0, 0, 480,
                    (int) (35 * metrics.density));
            historyView.addChild(historyBottomBar, historyBbLayout,
                    Alignment.ALIGNBOTTOM, true);

            historyBottomBar.setOnLeftClickListener(new ClearHistoryListener(this));
            historyBottomBar.setOnRightClickListener(new CollapseListener(this));

            // Starts hidden; setHistoryVisible(true) shows it, and the back key or
            // setHistoryVisible(false) hides it.
            historyView.setVisibility(View.INVISIBLE);
        }

        // 收藏夹视图
        if (collectionView == null) {
            collectionView = new SMITViewManager(rootView.getContext());
            collectionView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            collectionView.setBackgroundBitmap(iconPanelBg, true);
            LayoutParams collection_lp = new LayoutParams((int) (4 * metrics.density),
                    (int) (4 * metrics.density), (int) (4 * metrics.density), (int) (4 * metrics.density), 
                    480, 800);
            rootView.addChild(collectionView, collection_lp,
                    Alignment.ALIGNMATCHPARENT, true);

            TitleBar collectionTitle = new TitleBar(this.context);
            collectionTitle.setBackgroundBitmap(iconTitleBg);
            collectionTitle.setButtonRects(new Rect(0, 0, 480,
                    (int) (25 * metrics.density)), null, null, null);
            collectionTitle.setTitleAlignment(true, 0, 0);
            collectionTitle.setTitle(
                    this.context.getResources().getString(R.string.collection));
            Paint collec_title_paint = new Paint();
            collec_title_paint.setColor(Color.WHITE);
            collec_title_paint.setAlpha(128);
            collec_title_paint.setTextSize(collec_title_paint.getTextSize()
                    * (metrics.density + 1));
            collec_title_paint.setTypeface(Typeface.DEFAULT);
            collectionTitle.setPaints(null, collec_title_paint);
            LayoutParams collectionTitleLayout = new LayoutParams(0, 0, 0, 0, 
                    480, (int) (35 * metrics.density));
            collectionView.addChild(collectionTitle, collectionTitleLayout,
                    Alignment.ALIGNTOP, true);

            collectionList = new ListView(rootView.getContext());
            collectionList.setIconBitmaps(iconItem, iconFolder);

            // The fourth band is null, unlike the history list, because collection entries carry
            // only a label and a URL and are added with a null third value.
            Rect coll_irect = new Rect(0, 0, 380, (int) (60 * metrics.density));
            Rect coll_jrect = new Rect((int) (5 * metrics.density), (int) (5 * metrics.density),
                    (int) (360 * metrics.density), (int) (25 * metrics.density));
            Rect coll_krect = new Rect((int) (5 * metrics.density), (int) (30 * metrics.density),
                    (int) (370 * metrics.density), (int) (55 * metrics.density));
            collectionList.setItemRects(coll_irect, coll_jrect, coll_krect,
                    null);
            collectionList.setScrollBarSize((int)(40 * metrics.density),(int)(50 * metrics.density));
            collectionList.setThumbBitmaps(iconFocus, iconSeparator);
            collectionList.showScrollbar();
            collectionList.resetMargins();
            collectionList.showDivider();
            collectionList.enableTextEditing();

            Paint ink4_boldPaint2 = new Paint();
            ink4_boldPaint2.setColor(Color.LTGRAY);
            ink4_boldPaint2.setTypeface(Typeface.DEFAULT_BOLD);
            ink4_boldPaint2.setTextSize(ink4_boldPaint2.getTextSize()* metrics.density);
            Paint ink4_serifPaint2 = new Paint();
            ink4_serifPaint2.setColor(Color.GRAY);
            ink4_serifPaint2.setTypeface(Typeface.SERIF);
            ink4_serifPaint2.setTextSize(ink4_serifPaint2.getTextSize()* metrics.density);
            Paint ink0_boldPaint2 = new Paint();
            ink0_boldPaint2.setColor(Color.BLACK);
            ink0_boldPaint2.setTypeface(Typeface.DEFAULT_BOLD);
            ink0_boldPaint2.setTextSize(ink0_boldPaint2.getTextSize()* metrics.density);
            Paint ink0_serifPaint3 = new Paint();
            ink0_serifPaint3.setColor(Color.BLACK);
            ink0_serifPaint3.setTypeface(Typeface.SERIF);
            ink0_serifPaint3.setTextSize(ink0_serifPaint3.getTextSize()* metrics.density);
            collectionList.setTextPaints(ink4_boldPaint2, ink4_serifPaint2,
                    ink4_serifPaint2, ink0_boldPaint2, ink0_serifPaint3, ink0_serifPaint3);
            // 设定该listview的XY坐标
            LayoutParams collectionListLayout = new LayoutParams(0, (int) (35 * metrics.density),
                    0, (int) (35 * metrics.density), 480, 800);
            collectionView.addChild(collectionList, collectionListLayout,
                    Alignment.ALIGNMATCHPARENT, true);

            collectionList.setOnItemListener(new ItemClickListener(this));

            TitleBar collectionBottomBar = new TitleBar(this.context);
            collectionBottomBar.setBackgroundBitmap(iconBarBg);
            // All three buttons get the same size; centerButtonCentered then places the middle
            // one.
            collectionBottomBar
                    .setButtonRects(null,
                            new Rect((int) (5 * metrics.density), (int) (2 * metrics.density),
                                    (int) (80 * metrics.density), (int) (33 * metrics.density)),
                            new Rect((int) (5 * metrics.density), (int) (2 * metrics.density),
                                    (int) (80 * metrics.density), (int) (33 * metrics.density)),
                            new Rect((int) (5 * metrics.density), (int) (2 * metrics.density),
                                    (int) (80 * metrics.density), (int) (33 * metrics.density)));
            collectionBottomBar.centerButtonCentered();
            collectionBottomBar.setRightMargin((int) (5 * metrics.density));
            collectionBottomBar.setButtonIcons(iconDelete, iconDelete,iconDelete,
                    iconDeleteAll, iconDeleteAll, iconDeleteAll);
            // Left is labelled to delete the focused item, centre to delete all items, and right
            // to go back.
            collectionBottomBar.setLeftText(this.context.getResources()
                    .getString(R.string.delete_focus_item));
            collectionBottomBar.setCenterText(this.context.getResources()
                    .getString(R.string.delete_all_item));
            collectionBottomBar.setRightText(this.context.getResources()
                    .getString(R.string.title_back));
            LayoutParams collectionBbLayout = new LayoutParams(0, 0, 0, 0, 480,
                    (int) (35 * metrics.density));
            collectionView.addChild(collectionBottomBar, collectionBbLayout,
                    Alignment.ALIGNBOTTOM, true);

            collectionBottomBar.setOnLeftClickListener(new NavigateCurrentListener(this));
            collectionBottomBar.setOnCenterClickListener(new CollectionReadyListener(this));
            collectionBottomBar.setOnRightClickListener(new HideControlsListener(this));

            // Starts hidden; setCollectionVisible(true) loads the file and shows it.
            collectionView.setVisibility(View.INVISIBLE);

            collectionView.setLayoutListener(new ViewLayoutAdjuster(this));
        }

        // Fetched last, after every child view has been added.
        displayHelper = DisplayHelper.getInstance();
    }

    /**
     * Unlike loadUrl, the address is not normalized, so a URL without a scheme is loaded as typed.
     * The GBK default encoding is written to the WebView's settings, which also apply to later
     * loads through this WebView.
     */
    public final void loadUrlGbk(String THE_URL) {
        if (webView == null || THE_URL == null || THE_URL.trim().length() <= 0) {
            return;
        }

        webView.stopLoading();
        if (editBar != null) {
            editBar.setEditorText(THE_URL);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("GBK");

        webView.loadUrl(THE_URL);
    }

    // 显示或隐藏收藏夹
    public final void setCollectionVisible(boolean visibility) {
        // Showing the panel rebuilds the list from the collection file each time, so edits made
        // only in memory and not saved are lost. The panel is shown even when the file is missing
        // or reading fails, and then the list is empty.
        if (collectionView == null || collectionList == null) {
            return;
        }

        if (visibility) {
            // Cleared before reading, so a missing file leaves an empty list rather than old
            // entries.
            collectionList.clearItems();

            File browserDir = new File(dataDir + "/" + browserDirName);
            if (collectionList != null && browserDir.exists()) {
                String dataFilePath = dataDir + "/" + browserDirName + "/"
                        + collectionFileName;
                File dataFile = new File(dataFilePath);
                if (dataFile.exists() && dataFile.isFile()) {
                    try {
                        FileInputStream fis = new FileInputStream(dataFile);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader br = new BufferedReader(isr);
                        String dataLine = null;
                        while (true) {
                            dataLine = br.readLine();

                            if (dataLine == null) {
                                break;
                            }

                            String[] items = dataLine.split(fieldSeparator);
                            if (items != null && items.length == 2) {
                                collectionList.addItem(items[0], items[1], null);
                            }
                        }

                        br.close();
                        br = null;
                        isr.close();
                        isr = null;
                        fis.close();
                        fis = null;

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            collectionView.setVisibility(View.VISIBLE);

        } else {
            collectionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The list is cleared only when the history file has at least one line, so if the file is gone
     * the items loaded before stay on screen.
     */
    public final void setHistoryVisible(boolean visibility) {
        if ((historyView == null) || (historyList == null)) {
            return;
        }

        if (visibility) {
            ArrayList dataLines = readHistoryLines();
            if (dataLines != null && dataLines.size() > 0) {
                historyList.clearItems();

                for (int i = 0; i < dataLines.size(); i++) {
                    String dataLine = (String) (dataLines.get(i));
                    String[] items = dataLine.split(fieldSeparator);
                    if (items != null && items.length == 3) {
                        String title = items[0];
                        String url   = items[1];
                        String date  = items[2];
                        historyList.addItem(title, url, date);
                    }
                }
            }

            historyView.setVisibility(View.VISIBLE);

        } else {
            historyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rewrites the history file with the current page as the first line, then the older lines
     * minus any with the same URL, so each URL appears once with its latest visit on top. It does
     * nothing without a WebView, a current history item, or a non-empty title and URL.
     */
    public final void saveHistory() {
        if (webView == null) {
            return;
        }

        backForwardList = webView.copyBackForwardList();
        if (backForwardList == null) {
            return;
        }

        if (backForwardList != null && backForwardList.getSize() <= 0) {
            return;
        }

        WebHistoryItem webHistItem = backForwardList.getCurrentItem();
        if (webHistItem == null) {
            return;
        }

        String title = webHistItem.getTitle();
        String url = webHistItem.getOriginalUrl();
        if (url == null || (url != null && url.length() <= 0)
                || title == null || (title != null && title.length() <= 0)) {
            return;
        }

        String sTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();

        File browserDir = new File(dataDir + "/" + browserDirName);
        if (!browserDir.exists()) {
            browserDir.mkdirs();
        }

        String dataFilePath = dataDir + "/" + browserDirName + "/"
                + historyFileName;
        File dataFile = new File(dataFilePath);

        try {
            // Old lines must be read before the file is deleted because readHistoryLines reads
            // this same file. It returns null until initViews has built historyList, and then no
            // older lines are carried over.
            ArrayList readedLines = null;
            if (dataFile.exists()) {
                readedLines = readHistoryLines();
                // If the delete or the re-create fails, the method stops without writing anything.
                if (!dataFile.delete()) return;
                if (!dataFile.createNewFile()) return;
            } else {
                dataFile.createNewFile();
            }

            // Append mode on a file that was just created empty has the same effect as writing it
            // fresh; the current page is written first so it ends up at the top.
            FileWriter fw = new FileWriter(dataFile, true);//append true
            BufferedWriter bw = new BufferedWriter(fw);

            bw.write(title + fieldSeparator + url + fieldSeparator + sTime);
            bw.newLine();
            bw.flush();

            if (readedLines != null && readedLines.size() > 0) {
                for (int i = 0; i < readedLines.size(); i++) {
                    String refDataLine = (String) (readedLines.get(i));
                    String[] items = refDataLine.split(fieldSeparator);
                    // Lines that do not split into three fields are left out of the rewritten
                    // file.
                    if (items == null || (items != null && items.length != 3)) {
                        continue;
                    }
                    String dataUrl = items[1];
                    if (dataUrl == null
                        || (dataUrl == null || dataUrl.length() <= 0)
                        || (dataUrl.compareTo(url) == 0)) {
                        continue;
                    }
                    String dataTitle = items[0];
                    String dataTime  = items[2];
                    bw.write(dataTitle + fieldSeparator + dataUrl + fieldSeparator + dataTime);
                    bw.newLine();
                    bw.flush();
                }
            }

            bw.close();
            bw = null;
            fw.close();
            fw = null;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void addCurrentToCollection() {
        // This guard returns when either of them is null, so the calls below never dereference
        // a null field.
        if (webView == null || collectionList == null) {
            return;
        }

        // Entries are matched on item.text, which holds the URL: saveCollection writes label then
        // text, and setCollectionVisible passes those two fields back as addItem's first two
        // arguments.
        backForwardList = webView.copyBackForwardList();
        WebHistoryItem pageItem = backForwardList.getCurrentItem();
        if (pageItem == null) {
            return;
        }

        boolean existed = false;
        // The check uses the in-memory list, which holds the file's entries only after
        // setCollectionVisible(true) has loaded them.
        ArrayList items = collectionList.getItems();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ListViewItem item = (ListViewItem) (items.get(i));
                if (item.text == null) {
                    continue;
                }
                if (item.text.compareTo(pageItem.getOriginalUrl()) == 0) {
                    existed = true;
                    break;
                }
            }
        }

        // A new entry is added to the list and then the whole list is written to disk, so the file
        // always mirrors the list after this call.
        if (!existed) {
            collectionList.addItem(pageItem.getTitle(),
                    pageItem.getOriginalUrl(), null);
            saveCollection();
        }
    }

    /**
     * Writes the in-memory list back to the collection file as label, fieldSeparator, text per
     * line, rebuilding the file each time. An empty or null list deletes the file instead, so a
     * later setCollectionVisible(true) shows nothing. A null label or text is written as the word
     * "null".
     */
    public final void saveCollection() {
        ArrayList items;
        if (collectionList == null) {
            return;
        } else {
            items = collectionList.getItems();
            if (items == null || (items != null && items.size() <= 0)) {
                String dataFilePath = dataDir + "/" + browserDirName + "/"
                        + collectionFileName;
                File dataFile = new File(dataFilePath);
                if (dataFile.exists()) {
                    dataFile.delete();
                }
                return;
            }
        }

        File browserDir = new File(dataDir + "/" + browserDirName);
        if (!browserDir.exists()) {
            browserDir.mkdirs();
        }

        String dataFilePath = dataDir + "/" + browserDirName + "/"
                + collectionFileName;
        File dataFile = new File(dataFilePath);

        try {
            // Deleted and re-created so the append-mode writer below starts from an empty file.
            if (dataFile.exists()) {
                dataFile.delete();
            }
            dataFile.createNewFile();

            FileWriter fw = new FileWriter(dataFile, true);//append true
            BufferedWriter bw = new BufferedWriter(fw);
            for (int i = 0; i < items.size(); i++) {
                ListViewItem readedItem = (ListViewItem) (items.get(i));
                bw.write(readedItem.label + fieldSeparator + readedItem.text);
                bw.newLine();
                bw.flush();
            }

            bw.close();
            bw = null;
            fw.close();
            fw = null;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when a non-blank home URL was read and loading began; false lets the
     * caller choose another start page.
     */
    public final boolean loadHomePage() {
        boolean loaded = false;

        if (webView != null) {
            String homeUrl = readHomeUrl();
            if (homeUrl != null && homeUrl.trim().length() > 0) {
                String desUrl = normalizeUrl(homeUrl);

                if (editBar != null) {
                    editBar.setEditorText(desUrl);
                }
                webView.stopLoading();

                webView.loadUrl(desUrl);
                loaded = true;
            }
        }

        return loaded;
    }

    /**
     * Returns whatever the edit bar holds, which can be text the user has typed but not loaded
     * yet, not the WebView's current URL.
     */
    public final String getCurrentUrl() {
        return editBar == null ? null : editBar.getText();
    }

    public final String getPageTitle() {
        // 取得当前页面历史项
        backForwardList = webView.copyBackForwardList();
        WebHistoryItem pageItem = backForwardList.getCurrentItem();

        return (pageItem == null) ? null : pageItem.getTitle();
    }

    /**
     * Reloads first, then sets the edit bar to the current item's original URL, which for a
     * redirected page is the address requested before the redirect.
     */
    public final void reloadPage() {
        if (webView != null) {
            webView.reload();
            if (editBar != null) {
                backForwardList = webView.copyBackForwardList();
                if (backForwardList == null
                        || (backForwardList != null && backForwardList.getSize() <= 0)) {
                    return;
                }
                WebHistoryItem webHistItem = backForwardList.getCurrentItem();
                if (webHistItem == null) {
                    return;
                }
                String url = webHistItem.getOriginalUrl();
                editBar.setEditorText(url);
            }
        }
    }

    public final void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * The field is cleared so that every later method's null check turns it into a no-op.
     */
    public final void destroyWebView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Acts only when the bar is VISIBLE; the WebView is then laid out over the root's full bounds,
     * including the area the bar used.
     */
    public final void hideEditBar() {
        if (editBar == null) {
            return;
        }

        if (editBar.getVisibility() == View.VISIBLE) {
            editBar.setVisibility(View.INVISIBLE);

            if (webView != null && rootView != null) {
                webView.layout(rootView.getLeft(), rootView.getTop(),
                        rootView.getRight(), rootView.getBottom());
            }
        }
    }

    /**
     * Acts only when the bar is INVISIBLE, which is the state hideEditBar leaves it in; the
     * WebView top moves down by the bar's measured height.
     */
    public final void showEditBar() {
        if (editBar == null) {
            return;
        }

        if (editBar.getVisibility() == View.INVISIBLE) {
            editBar.setVisibility(View.VISIBLE);

            if (webView != null && rootView != null) {
                webView.layout(rootView.getLeft(), 
                        rootView.getTop() + editBar.getHeight(), 
                        rootView.getRight(), rootView.getBottom());
            }
        }
    }

    /**
     * The chooser is built on first use, so setIcons must have run before the first call; later
     * calls reuse it and only reset its title and visibility.
     */
    public final void showSavePathDialog() {
        savePending = true;

        if (fileChooser == null) {
            initSaveDialog();
        }

        fileChooser.setTitlePath(this.context.getResources().getString(R.string.select_save_path));
        fileChooser.setVisible(true);
    }

    /**
     * Joins the three strings with "><" into a single message object, for example "a.apk", "x" and
     * "text/plain" become "a.apk><x><text/plain", and posts it to collectionHandler; a null value
     * appears as "null".
     */
    @Override
    public final void onComplete(String fileName, String dataStr, String mimeType) {
        Message msg = new Message();
        msg.what = msgAddCollection;
        msg.obj = new String(fileName + "><" + dataStr + "><" + mimeType);
        collectionHandler.sendMessage(msg);
    }

    /**
     * The result code travels as its ordinal in arg1 and the file name as obj; a null resultCode
     * or a null fileName throws NullPointerException here before anything is posted.
     */
    @Override
    public final void onResult(String fileName, ResultCode resultCode) {
        Message msg = new Message();
        msg.what = msgAddHistory;
        msg.arg1 = resultCode.ordinal();
        msg.obj = new String(fileName);
        historyHandler.sendMessage(msg);
    }

    /**
     * Drops any old drawing cache and re-enables caching so getDrawingCache builds a fresh
     * capture. The result is null without a WebView or when no cache can be built. The next call
     * destroys that cache, so a caller that keeps the bitmap should copy it.
     */
    public final Bitmap getPageScreenshot() {
        Bitmap bm = null;
        
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.setDrawingCacheEnabled(true);
            bm = webView.getDrawingCache();
        }
        
        return bm;
    }

    /**
     * Passes the host's pause to the WebView; does nothing after destroyWebView.
     */
    public final void pauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Passes the host's resume to the WebView; does nothing after destroyWebView.
     */
    public final void resumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }
}

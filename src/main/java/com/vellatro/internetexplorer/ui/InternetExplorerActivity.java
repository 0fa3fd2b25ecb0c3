/*
 * Hosts a multi-tab browser screen built from custom title bars, a popup main menu, a page
 * container and a horizontal gallery of open pages, all placed in mainViewManager. onCreate picks
 * a storage folder, loads a wallpaper chosen by a setting file, builds the bars and the menu, and
 * opens the first tab through openTab. openTab needs contentViewManager, mainViewManager,
 * displayMetrics and backgroundManager to exist before it runs. Each tab is a BrowserPanel whose
 * view sits in contentViewManager and whose gallery entry sits one position after its index in
 * tabs, because the gallery's first entry creates new windows. The back and menu keys close
 * overlays in a fixed order before they reach the active tab. onResume turns system auto-rotation
 * on when the user had it off, and onPause turns it off again.
 */
package com.vellatro.internetexplorer.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vellatro.androidmanager.AndroidManagerApplication;
import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ImageGalleryView;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.TitleBar;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.SMITViewManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class InternetExplorerActivity extends Activity {

	/**
	 * Scales layout sizes from dp to pixels. With density 1.5, 100*density gives 150 px.
	 */
	DisplayMetrics displayMetrics = null;
	/**
	 * Obtained from BitmapCache.getInstance in onCreate and bound to this activity. It supplies
	 * every icon used here and holds the current wallpaper bitmap.
	 */
	BitmapCache backgroundManager = null;
	
	SMITViewManager mainViewManager = null;
	TitleBar topTitleBar = null;
	TitleBar bottomTitleBar = null;
	TitleBar menuButtonBar = null;
	SMITViewManager contentViewManager = null;
	/**
	 * Open tabs in creation order, created lazily by openTab. Tab i's view is a child of
	 * contentViewManager and its gallery entry is at position i+1.
	 */
	ArrayList<BrowserPanel> tabs = null;
	/**
	 * Built by the first openTab call. Its first entry opens a new window, and one entry per tab
	 * follows.
	 */
	ImageGalleryView windowGallery = null;
	/**
	 * Item positions are fixed by the order of the addItemWithIcon calls in onCreate. Position 2
	 * is the full-screen item that onConfigurationChanged relabels.
	 */
	PopUpMenu mainMenu = null;
	/**
	 * The back and menu key handlers check this for null and, when it is visible, hide it before
	 * anything else.
	 */
	PopUpMenu secondaryMenu = null;
	
    /**
     * Folder for the wallpaper setting and the home URL file, set in onCreate. It is the app
     * folder on external storage, or the fallback data path when that folder is missing and cannot
     * be created. It is null until onCreate runs, so readWallpaperSetting and saveHomeUrl must be
     * called afterwards.
     */
    private String storagePath = null;
	private int rotationSetting = 0; //0, auto rotation disabled. 1, auto rotation enabled.
	
	int currentTabIndex = 0; //Current active tab
	int spareIndex = 0;
	
	private String storageRoot = null;
	private final String appFolderName = "ShuShanIT";
	private final String fallbackDataPath = "/data/data/com.vellatro.androidmanager/app_data";
	
	private final String browserFolderName = "IE";
	private String homeUrlFileName = "HomeURL";
	private String wallpaperFolderName = "Wallpaper";
	private String customWallpaperFileName = "wallpaperCustom.jpg";
	
	/**
	 * Set to this in onCreate. It is the Context passed to every view and panel built here.
	 */
	Activity activity = null;
	
	/**
	 * Reads the wallpaper setting file and returns a string indicating
	 * the setting details.
	 * */
    private String readWallpaperSetting() {
		String wallpaperSettingStr = null;
		String wallpaperSettingFile = null;
		File file = null;

		// Test if the wallpaper setting directory exists
		file = new File(storagePath + "/" + wallpaperFolderName);
		if (file.exists()) {
			// The setting file has the same name as its folder, so the path is
			// storagePath/Wallpaper/Wallpaper.
			wallpaperSettingFile = storagePath + "/" + wallpaperFolderName + "/" + wallpaperFolderName;
			file = new File(wallpaperSettingFile);

			// Test if the wallpaper setting file exists
			if (file.exists()) {
				try {
					FileInputStream inStream = new FileInputStream(file);
					// The buffer is sized by available() and filled by a single read. The bytes
					// are decoded with the platform default charset.
					byte[] xmlBuff = new byte[inStream.available()];
					inStream.read(xmlBuff);
					inStream.close();

					wallpaperSettingStr = new String(xmlBuff);
				} catch (Exception e) {
					// Any read error gives null, which onCreate treats like a missing setting: it
					// loads the default wallpaper.
					wallpaperSettingStr = null;
					e.printStackTrace();
				}
			}
		}
		
		return wallpaperSettingStr;
	}
    
    /**
     * Opens a new tab
     * 
     * @param url
     * 			Url for the new tab
     * @param isFirst
     * 			If this is the first tab being opened
     * */
    final void openTab(String url, boolean isFirst) {
    	BrowserPanel newPage = new BrowserPanel(activity, activity);
    	newPage.setIcons(backgroundManager.getBitmap(R.drawable.popup_menu_bg)
    					, backgroundManager.getBitmap(R.drawable.menu_list_item_focus)
    					, backgroundManager.getBitmap(R.drawable.popup_menu_bg_h)
    					, backgroundManager.getBitmap(R.drawable.menu_list_item_focus_h)
    					, backgroundManager.getBitmap(R.drawable.action_bar_bg)
    					, backgroundManager.getBitmap(R.drawable.ie_go_button)
    					, backgroundManager.getBitmap(R.drawable.ie_go_button_click)
    					, backgroundManager.getBitmap(R.drawable.clear)
    					, backgroundManager.getBitmap(R.drawable.list_split)
    					, backgroundManager.getBitmap(R.drawable.list_item_focus)
    					, backgroundManager.getBitmap(R.drawable.folder)
    					, backgroundManager.getBitmap(R.drawable.unknown_file)
    					, backgroundManager.getBitmap(R.drawable.scroll_bar)
    					, backgroundManager.getBitmap(R.drawable.scroll_bar_select)
    					, backgroundManager.getBitmap(R.drawable.top_tiltle_bg)
    					, backgroundManager.getBitmap(R.drawable.action_bar_bg)
    					);
    	newPage.initViews();
    	// The new page view joins the shared page container. Its index in tabs and its gallery
    	// entry are added below in the same order.
    	contentViewManager.addChild(newPage.getRootView(), null, Alignment.ALIGNMATCHPARENT, true);
    	
    	if ( tabs == null )
    		tabs = new ArrayList<BrowserPanel>();
    	// Appending keeps tabs in step with the gallery, which gets this tab's entry at the end of
    	// this method.
    	tabs.add(newPage);
    	
    	// An explicit non-empty URL is used first. Only the first tab falls back to the launch
    	// intent and the home page, so later tabs opened without a URL get no load call here.
    	if ( url != null && url.length() > 0 ) {
    		newPage.loadUrl(url);
    	}
    	else if ( isFirst ) {
    		url = null;
    		String dataFile = null;
    		
    		//No URL provided, use the url or file passed in, the homepage reported by Android manager, or the default homepage.
    		Intent openIntent = getIntent();
    		
    		// Sources are tried in this order: the intent's url extra, then its file extra (opened
    		// through loadUrlGbk), then the application's getSessionToken value, then
    		// loadHomePage. Blank strings count as missing.
    		if ( openIntent != null && openIntent.hasExtra("url") )
    			url = openIntent.getStringExtra("url");
    		if ( openIntent != null && openIntent.hasExtra("file") )
    			dataFile = openIntent.getStringExtra("file");
    		
    		if ( url != null && url.trim().length() > 0 )
    			newPage.loadUrl(url);
    		else if ( dataFile != null && dataFile.trim().length() > 0 )
    			newPage.loadUrlGbk(dataFile);
    		else { //no url or file passed in
	    		// The cast throws ClassCastException if the application object is of another
	    		// class. A null application leads to the home page.
	    		AndroidManagerApplication app = (AndroidManagerApplication)activity.getApplication();
	    		if ( app != null ) {
	    			url = app.getSessionToken();
	    			if ( url != null && url.trim().length() > 0 ) {
			            newPage.loadUrl(url);
	    			}
	    			else
	    				newPage.loadHomePage();
	    		}
	    		else
	    			newPage.loadHomePage();
    		}
    	}
    	
    	//Set event listeners for the browser panel
    	newPage.setMenuListener(new GalleryPageListener(this));
    	//Title changed callback
    	newPage.setTitleCallback(new NewPageListener(this));
    	
		//Allow switching between open pages
		if ( windowGallery == null ) {
			windowGallery = new ImageGalleryView(activity);
			windowGallery.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			windowGallery.setBackgroundBitmap(backgroundManager.getBitmap(R.drawable.big_popup_menu_bg_h), true);
			windowGallery.setPlaceholders(null, backgroundManager.getBitmap(R.drawable.big_menu_list_item_focus_h), null);
			windowGallery.setGrid(1, 4, 0, (int)(2*displayMetrics.density));
			windowGallery.enableAutoSpacing();

			// Each gallery item is 100 by 120 dp. With density 2 that is 200 by 240 px.
			Rect rcBounds = new Rect(0, 0, (int)(100*displayMetrics.density), (int)(120*displayMetrics.density));
			Rect rcBorder = new Rect((int)(2*displayMetrics.density), (int)(4*displayMetrics.density)
									, (int)(2*displayMetrics.density), (int)(22*displayMetrics.density));
			Rect rcPadding = new Rect((int)(4*displayMetrics.density), 0, (int)(4*displayMetrics.density), (int)(10*displayMetrics.density));
			windowGallery.setVertical(false);
			windowGallery.setInsets(rcBounds, rcBorder, rcPadding);
			
			Paint captionPaint = new Paint();
			captionPaint.setColor(Color.LTGRAY);
			// The caption size is the Paint default multiplied by density, so captions keep their
			// physical size across screens.
			captionPaint.setTextSize(captionPaint.getTextSize()*displayMetrics.density);
			windowGallery.setCaptionPaints(captionPaint, captionPaint);
			
			// The last value, 120*density, equals the item height set above, so the strip holds
			// one row of items.
			LayoutParams galleryParams = new LayoutParams(0, 0, 0, 0
														, 480, (int)(120*displayMetrics.density) );
			mainViewManager.addChild(windowGallery, galleryParams, Alignment.ALIGNBOTTOM, true);
			// Starts hidden. The key handlers and TitleMenuClickListener hide it again after it
			// has been shown.
			windowGallery.setVisibility(View.INVISIBLE);
			
			//Allow creating new tab through the gallery view
			windowGallery.addItem(backgroundManager.getBitmap(R.drawable.app_bg_custom), activity.getResources().getString(R.string.new_window), null, windowGallery.getItemCount());
			
			windowGallery.setSizeListener(new GalleryScrollListener(this));
			windowGallery.setOnItemClickListener(new TabSelectListener(this));
			windowGallery.setStateListener(new PagePopupListener(this));
		}
		
		// This tab's placeholder entry gets an id one past the last entry's id. If the last entry
		// has id 2, this one gets 3.
		windowGallery.addItem(null, "Waiting...", null, windowGallery.getItem(windowGallery.getItemCount()-1).id+1);    	
    }
    
    /**
     * Saves the given URL as the homepage URL.
     * */
    final boolean saveHomeUrl(String homeUrl) {
    	// Returns true only when the file was recreated and the URL was written without an
    	// exception. Null or blank input returns false and writes nothing.
    	boolean flag = false;
    	File file = null;
		
		if ( homeUrl == null || homeUrl.trim().length() == 0 ){
	        return flag;
        }

		try 
		{
			//Create directory if not exist
			file = new File(storagePath + "/" + browserFolderName);
			// mkdir creates one level only, so storagePath itself must already exist. If it does
			// not, createNewFile below throws and the method returns false.
			if ( !file.exists() ) {
				file.mkdir();
			}
			
			String fullPath = storagePath + "/" + browserFolderName + "/" + homeUrlFileName;
			file  = new File(fullPath);     

			if ( !file.exists() )
			{
				flag = file.createNewFile();
			}
			else
			{
				// The old file is deleted and created again. flag records whether the new empty
				// file was created, and nothing is written unless it was.
				file.delete();//Remove previous data
				flag = file.createNewFile();
			}
        
	        if ( flag ) {
	        	FileOutputStream tempFile = new FileOutputStream(file);
	        	// Encoded with the platform default charset.
	        	byte[] data = homeUrl.getBytes();
	        	tempFile.write(data);
	        	tempFile.flush();
	        	tempFile.close();
                
	        	data = null;
	        }
        } catch ( Exception ex ) {
        	// Any exception here gives false. If it happens after the file was recreated, an empty
        	// or partly written file can remain.
        	flag = false;
        }
        file = null;
        
        return flag;    	
    }
    
    /**
     * Closes the browser
     * */
    final void closeBrowser() {
    	// A temporary WebView is created only to call clearCache(true). The WebView cache belongs
    	// to the whole application, so this also clears disk-cached files for every tab before the
    	// activity finishes.
    	new WebView(activity).clearCache(true);
    	finish();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
		// Both orientations take the same steps. If the top bar was hidden (full-screen browsing),
		// the rotation leaves full-screen mode. Nothing happens when the bar is already visible.
		if ( getResources().getConfiguration().orientation	== Configuration.ORIENTATION_LANDSCAPE	) 	{//Landscape
			//Show top title bar
			if ( topTitleBar != null && topTitleBar.getVisibility() == View.INVISIBLE ) {
				topTitleBar.setVisibility(View.VISIBLE);
				// The page container is laid out again so that it starts just below the top bar
				// and fills the rest of the root view.
				if ( contentViewManager != null )
					contentViewManager.layout(mainViewManager.getLeft(), mainViewManager.getTop()+topTitleBar.getHeight()
											, mainViewManager.getRight(), mainViewManager.getBottom() );
				
				for ( int i = 0; tabs != null && i < tabs.size(); i++ )
					tabs.get(i).showEditBar();
				
				//Update full screen menu item icon
				mainMenu.setItemIcon(2, backgroundManager.getBitmap(R.drawable.zoom_out));
				// Position 2 is the third item added in onCreate, the full-screen entry. It is
				// reset to its enter-full-screen icon and text.
				mainMenu.setItemText(2, activity.getResources().getString(R.string.browse_full_screen));
				
				//Update bottom title bar
				if ( menuButtonBar != null ) {
					// The floating menu button is pinned to the bottom edge and hidden, the same
					// state onCreate leaves it in.
					menuButtonBar.layout(menuButtonBar.getLeft(), mainViewManager.getBottom()-menuButtonBar.getHeight()
						, menuButtonBar.getRight(), mainViewManager.getBottom() );
					menuButtonBar.setVisibility(View.INVISIBLE);
				}
			}
		} else if ( getResources().getConfiguration().orientation	== Configuration.ORIENTATION_PORTRAIT	) 	{//Portrait
			//Show top title bar
			if ( topTitleBar != null && topTitleBar.getVisibility() == View.INVISIBLE ) {
				// Same steps as the landscape branch above.
				topTitleBar.setVisibility(View.VISIBLE);
				if ( contentViewManager != null )
					contentViewManager.layout(mainViewManager.getLeft(), mainViewManager.getTop()+topTitleBar.getHeight()
											, mainViewManager.getRight(), mainViewManager.getBottom() );
				
				for ( int i = 0; tabs != null && i < tabs.size(); i++ )
					tabs.get(i).showEditBar();
				
				//Update full screen menu item icon
				mainMenu.setItemIcon(2, backgroundManager.getBitmap(R.drawable.zoom_out));
				mainMenu.setItemText(2, activity.getResources().getString(R.string.browse_full_screen));
				
				//Update bottom title bar
				if ( menuButtonBar != null ) {
					menuButtonBar.layout(menuButtonBar.getLeft(), mainViewManager.getBottom()-menuButtonBar.getHeight()
						, menuButtonBar.getRight(), mainViewManager.getBottom() );
					menuButtonBar.setVisibility(View.INVISIBLE);
				}
			}
		}
    }
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A plain FrameLayout is the content view. The whole UI is built inside mainViewManager,
        // which is attached to it last.
        FrameLayout layout = new FrameLayout(this);
		setContentView(layout);
		
		activity = this;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// displayMetrics and backgroundManager must be ready before any density-scaled rect below
		// and before openTab runs.
		displayMetrics = activity.getResources().getDisplayMetrics();
		backgroundManager = BitmapCache.getInstance();
		backgroundManager.setContext(activity);
		
		mainViewManager = new SMITViewManager(activity);
		
		//Setup storage directory
		File file = Environment.getExternalStorageDirectory();
		// If the external storage directory exists, its app folder is used and created when
		// missing. If that creation fails, or external storage is absent, the fallback data path
		// is used.
		if ( file.exists() ) {
			storageRoot = file.getAbsolutePath();
			storagePath = storageRoot + "/" + appFolderName;
			
			file = new File(storagePath);
			if ( !file.exists() ) {
				// An existing folder is kept as it is. mkdirs runs only for a missing folder.
				if ( !file.mkdirs() ) {
					//Storage card not available, use the app's data directory
					storagePath = fallbackDataPath;
					file = new File(storagePath);
					file.mkdir();
				}
			} 
		}
		else {
			//Storage card not available, use the app's data directory
			storagePath = fallbackDataPath;
			file = new File(storagePath);
			file.mkdirs();
		}
		
        //Only load the background bitmap when it is not yet initialized.
        Bitmap bitmap = backgroundManager.getCurrentBitmap();
        // A non-null current bitmap means the cache already holds a wallpaper, so the setting file
        // is not read again.
        if ( bitmap == null ) {
			//Load settings
			String wallpaperSetting = readWallpaperSetting();
			
			// The first character selects the wallpaper. 1 and 2 are built-in images; 3 is the
			// custom file, with app_bg_0 as fallback. 0, any other value, or an empty or missing
			// setting gives app_bg_0. The test uses the untrimmed text, so a leading space also
			// gives app_bg_0.
			if ( wallpaperSetting != null && wallpaperSetting.trim().length() > 0 && !wallpaperSetting.startsWith("0") ) {
				if ( wallpaperSetting.startsWith("1") ) //Wallpaper 1
					backgroundManager.loadFromResource(R.drawable.app_bg_1);
				else if ( wallpaperSetting.startsWith("2") ) //Wallpaper 2
					backgroundManager.loadFromResource(R.drawable.app_bg_2);
				else if ( wallpaperSetting.startsWith("3") ) { //Customized wallpaper
					// The custom image sits next to the setting file, at
					// storagePath/Wallpaper/wallpaperCustom.jpg.
					String wallpaperPath = storagePath + "/" +  wallpaperFolderName + "/" + customWallpaperFileName;
					if ( !backgroundManager.loadFromFile(wallpaperPath) ) {
						backgroundManager.loadFromResource(R.drawable.app_bg_0); //Failed to load customized wallpaper, load default
					}
				}
				else
					backgroundManager.loadFromResource(R.drawable.app_bg_0);
			}
			else {  //Retrieve wallpaper failed, load default wallpaper
				backgroundManager.loadFromResource(R.drawable.app_bg_0);
			}
	        
	        // In either branch the root view draws the bitmap the cache now holds.
	        mainViewManager.setBackgroundBitmap(backgroundManager.getCurrentBitmap(), false);
        } else
        	mainViewManager.setBackgroundBitmap(bitmap, false);

        //Top bar initialization
        topTitleBar = new TitleBar(activity);
		topTitleBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		Rect rcLeft = new Rect(0, 0, 480, (int)(15*displayMetrics.density));
		// The right button is a 35 dp square, the same height as the bar in titleParams.
		Rect rcRight = new Rect(0, 0, (int)(35*displayMetrics.density), (int)(35*displayMetrics.density));
		topTitleBar.setButtonRects(rcLeft, null, null, rcRight);
		topTitleBar.setRightMargin((int)(18*displayMetrics.density));
		topTitleBar.setBackgroundBitmap(backgroundManager.getBitmap(R.drawable.top_tiltle_bg));
		topTitleBar.setButtonIcons(null, null, backgroundManager.getBitmap(R.drawable.title_menu), null, null, backgroundManager.getBitmap(R.drawable.title_menu_select));
		topTitleBar.setTitleAlignment(true, 0, 0);
		topTitleBar.setTitle(activity.getResources().getString(R.string.app_name));
		Paint titlePaint = new Paint();
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAlpha(128);
		// The text size is the default multiplied by density+2. With density 1.5 that is 3.5 times
		// the default.
		titlePaint.setTextSize(titlePaint.getTextSize()*(displayMetrics.density+2));
		titlePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		topTitleBar.setPaints(null, titlePaint);
		LayoutParams titleParams = new LayoutParams(0, 0, 0, 0, 480, (int)(35*displayMetrics.density) );
		mainViewManager.addChild(topTitleBar, titleParams, Alignment.ALIGNTOP, true);
		//Top bar, main menu toggling
		topTitleBar.setOnRightClickListener( new TitleMenuClickListener(this) );
        
		//Page container
		contentViewManager = new SMITViewManager(activity);
		contentViewManager.setTransparentBackground(true);
		// The 35 dp offset equals the top bar height, so pages start below the bar.
		// onConfigurationChanged computes the same position again.
		LayoutParams contentParams = new LayoutParams(0, (int)(35*displayMetrics.density), 0, 0, 480, 800);
		// Must be added before the openTab call below, which places the first page view into this
		// container.
		mainViewManager.addChild(contentViewManager, contentParams, Alignment.ALIGNMATCHPARENT, true);

        //Open page
        openTab(null, true);
        
        //Main menu
		mainMenu = new PopUpMenu(this);
		mainMenu.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mainMenu.setBackgroundBitmap(backgroundManager.getBitmap(R.drawable.popup_menu_bg));
		mainMenu.setHighlightAndDividerBitmaps(backgroundManager.getBitmap(R.drawable.menu_list_item_focus)
				, backgroundManager.getBitmap(R.drawable.list_split) );
		rcLeft = new Rect(0, (int)(2*displayMetrics.density), (int)(100*displayMetrics.density), (int)(54*displayMetrics.density));
		rcRight = new Rect((int)(4*displayMetrics.density), (int)(36*displayMetrics.density)
								, (int)(96*displayMetrics.density), (int)(46*displayMetrics.density));
		mainMenu.setLayoutRects(null, rcLeft, rcRight);
		// rcLeft is reused for the icon area, a 28 dp square inset 6 dp from the item's top-left
		// corner.
		rcLeft.left = (int)(6*displayMetrics.density);
		rcLeft.top = (int)(6*displayMetrics.density);
		rcLeft.right = (int)(34*displayMetrics.density);
		rcLeft.bottom = (int)(34*displayMetrics.density);
		mainMenu.setIconRect(rcLeft);
		mainMenu.setDividerWidth(1);
		// Exactly twelve items are added below, matching this limit.
		mainMenu.setMaxVisibleItems(12);
		// The order of these calls sets each item's position: refresh is 0, stop is 1, full screen
		// is 2, and so on. onConfigurationChanged relies on position 2.
		mainMenu.addItemWithIcon(backgroundManager.getBitmap(R.drawable.refresh), activity.getResources().getString(R.string.refresh));
		mainMenu.addItemWithIcon(backgroundManager.getBitmap(R.drawable.stop), activity.getResources().getString(R.string.stop));
		mainMenu.addItemWithIcon(backgroundManager.getBitmap(R.drawable.zoom_out), activity.getResources().getString(R.string.browse_full_screen));
		mainMenu.addItemWithIcon(backgroundManager.getBitmap(R.drawable.collection), activity.getResources().getString(R.string.collection));
		mainMenu.addItemWithIcon(backgroundManager.getBitmap(R.drawable.set_home_url), activity.getResources().getString(R.string.set_home_url));
		mainMenu.addItemWithIcon(backgroundManager.getBitmap(R.drawable.shortcut_apphome), activity.getResources().getString(R.string.menu_item_apphome_shortcut));
		mainMenu.addItemWithIcon(backgroundManager.getBitmap(R.drawable.shortcut_desktop), activity.getResources().getString(R.string.menu_item_desktop_shortcut));
		mainMenu.addItemWithIcon(backgroundManager.getBitmap(R.drawable.save), activity.getResources().getString(R.string.save));
		mainMenu.addItemWithIcon(backgroundManager.getBitmap(R.drawable.history), activity.getResources().getString(R.string.history));
		mainMenu.addItemWithIcon(backgroundManager.getBitmap(R.drawable.collection_browse), activity.getResources().getString(R.string.display_collection));
		mainMenu.addItemWithIcon(backgroundManager.getBitmap(R.drawable.url_home), activity.getResources().getString(R.string.url_home));
		mainMenu.addItemWithIcon(backgroundManager.getBitmap(R.drawable.app_home), activity.getResources().getString(R.string.app_home));
		mainViewManager.addChild(mainMenu, null, Alignment.ALIGNMATCHPARENT, true);		
		mainMenu.setItemClickListener( new MenuActionListener(this) );

        //Bottom bar initialization
		bottomTitleBar = new TitleBar(activity);
		bottomTitleBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		bottomTitleBar.disableBackground();
		Rect rcCenter = new Rect( 0, 0, (int)(45*displayMetrics.density), (int)(45*displayMetrics.density) );
		bottomTitleBar.setButtonRects(null, rcCenter, null, null);
		// The up-arrow icon marks the collapsed toolbar. The key handlers and
		// TitleMenuClickListener set it again when they hide the gallery.
		bottomTitleBar.setButtonIcons(backgroundManager.getBitmap(R.drawable.arrow_btn_up), null, null, backgroundManager.getBitmap(R.drawable.arrow_btn_up), null, null);
		LayoutParams toolParams = new LayoutParams( 0, 0, 0, 0, (int)(45*displayMetrics.density), (int)(45*displayMetrics.density) );
		mainViewManager.addChild( bottomTitleBar, toolParams, Alignment.ALIGNBOTTOM, false );
		//Bottom bar, window gallery showing
		bottomTitleBar.setOnLeftClickListener( new ToolbarToggleListener(this) );

		//Menu show button
		menuButtonBar = new TitleBar(activity);
		menuButtonBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		menuButtonBar.disableBackground();
		rcRight = new Rect( 0, 0, (int)(45*displayMetrics.density), (int)(45*displayMetrics.density) );
		menuButtonBar.setButtonRects(null, null, null, rcRight);
		menuButtonBar.setButtonIcons(null, null, backgroundManager.getBitmap(R.drawable.menu_btn), null, null, backgroundManager.getBitmap(R.drawable.menu_btn_select));
		toolParams = new LayoutParams( 0, 0, 0, 0, (int)(45*displayMetrics.density), (int)(45*displayMetrics.density) );
		mainViewManager.addChild( menuButtonBar, toolParams, Alignment.ALIGNBOTTOMRIGHT, false );
		// Hidden at start. While the top bar is hidden, the menu key positions the main menu using
		// this button's top edge.
		menuButtonBar.setVisibility(View.INVISIBLE);
		//Bottom right toolbar button, show main menu
		menuButtonBar.setOnRightClickListener( new PopupPositionListener(this) );
        
		// Attached last, after every child has been added.
		layout.addView(mainViewManager, params);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back closes the topmost overlay first, in this order: secondary menu, window gallery,
    	// main menu. Only then does it reach the pages. Every back press returns true.
    	if ( keyCode == KeyEvent.KEYCODE_BACK ) {
    		if ( secondaryMenu != null && secondaryMenu.getVisibility() == View.VISIBLE ) {
				secondaryMenu.setVisibility(View.INVISIBLE);
				return true;
    		} else if ( windowGallery != null && windowGallery.getVisibility() == View.VISIBLE ) {
				// Hiding the gallery also moves the toolbar and the menu button back to the bottom
				// edge, their positions while the gallery is closed.
				windowGallery.setVisibility(View.INVISIBLE);
				//Update toolbar button icons
				bottomTitleBar.setButtonIcons(backgroundManager.getBitmap(R.drawable.arrow_btn_up), null, null, backgroundManager.getBitmap(R.drawable.arrow_btn_up), null, null);
				bottomTitleBar.layout(bottomTitleBar.getLeft(), mainViewManager.getBottom()-bottomTitleBar.getHeight()
						, bottomTitleBar.getRight(), mainViewManager.getBottom() );
				bottomTitleBar.postInvalidate();
				//Update main menu button position
				if ( menuButtonBar != null )
					menuButtonBar.layout(menuButtonBar.getLeft(), mainViewManager.getBottom()-menuButtonBar.getHeight()
							, menuButtonBar.getRight(), mainViewManager.getBottom() );
				return true;
    		} else if ( mainMenu != null && mainMenu.getVisibility() == View.VISIBLE ) {
				mainMenu.setVisibility(View.INVISIBLE);
	    		return true;
			} else {
				// With no tab open, back closes the browser.
				if ( tabs == null || tabs.size() <= 0 ) {//No page opened
					closeBrowser();
					return true;
				}
				
				// The active tab gets the key first. If the tab does not consume it, the tab is
				// closed. Its gallery entry is at currentTabIndex+1 because the new-window entry
				// comes first.
				if ( tabs.size() > 1 ) {
					BrowserPanel activeTab = tabs.get(currentTabIndex);
					if ( !activeTab.handleKeyDown(keyCode, event) ) {
						activeTab.stopLoading(); 
						activeTab.destroyWebView();
						windowGallery.removeItem(currentTabIndex+1);
						tabs.remove(currentTabIndex);
						contentViewManager.removeItem(activeTab.getRootView());
						// The last remaining tab becomes active, not a neighbour. Closing tab 0 of
						// 3 leaves 2 tabs and selects index 1.
						currentTabIndex = tabs.size()-1;
						if ( currentTabIndex >= 0 ) {
							activeTab = tabs.get(currentTabIndex);
							contentViewManager.selectItemByView(activeTab.getRootView());
						}
					}
				} else {
					// With a single tab, an unhandled back destroys its web view and closes the
					// whole browser.
					BrowserPanel activeTab = tabs.get(0);
					if ( !activeTab.handleKeyDown(keyCode, event) ) {
						activeTab.stopLoading(); 
						activeTab.destroyWebView();
						closeBrowser();
					}
				}

	    		return true;
			}
    	} else if ( keyCode == KeyEvent.KEYCODE_MENU ) {
    		// The menu key hides the secondary menu or the gallery, or else toggles the main menu.
    		// The active tab sees the key only when no main menu exists.
    		if ( secondaryMenu != null && secondaryMenu.getVisibility() == View.VISIBLE ) {
    			secondaryMenu.setVisibility(View.INVISIBLE);
        		return true;
    		} else if ( windowGallery != null && windowGallery.getVisibility() == View.VISIBLE ) {
				windowGallery.setVisibility(View.INVISIBLE);
				//Update toolbar button icons
				bottomTitleBar.setButtonIcons(backgroundManager.getBitmap(R.drawable.arrow_btn_up), null, null, backgroundManager.getBitmap(R.drawable.arrow_btn_up), null, null);
				bottomTitleBar.layout(bottomTitleBar.getLeft(), mainViewManager.getBottom()-bottomTitleBar.getHeight()
						, bottomTitleBar.getRight(), mainViewManager.getBottom() );
				bottomTitleBar.postInvalidate();
				//Update main menu button position
				if ( menuButtonBar != null )
					menuButtonBar.layout(menuButtonBar.getLeft(), mainViewManager.getBottom()-menuButtonBar.getHeight()
							, menuButtonBar.getRight(), mainViewManager.getBottom() );
	    		return true;
			} else if ( mainMenu != null ) {
	    		if ( mainMenu.getVisibility() == View.VISIBLE ) {
	    			mainMenu.setVisibility(View.INVISIBLE);
	    		} else {
	    			if ( topTitleBar != null && topTitleBar.getVisibility() == View.VISIBLE ) {
	    				// Below a visible top bar, the menu opens at twice the bar height from the
	    				// top. In full-screen mode the third value is the gap between the menu
	    				// button's top and the root's bottom, for example 45 dp for the
	    				// bottom-aligned 45 dp button.
	    				mainMenu.showAt(mainViewManager.getRight()-mainMenu.getMenuWidth(), topTitleBar.getHeight()*2, 0 );
	    			} else
	    				mainMenu.showAt(mainViewManager.getRight()-mainMenu.getMenuWidth(), 0, mainViewManager.getBottom()-menuButtonBar.getTop() );
	    		}
	    		return true;
			} else if ( tabs != null && tabs.size() > 0 ) {
				BrowserPanel activeTab = tabs.get(currentTabIndex);

				if ( activeTab.handleKeyDown(keyCode, event) )
					return true;
			}
    	}
        
    	// Returning false lets the system handle other keys and menu presses that no handler
    	// consumed.
    	return false;
    }
    
    @Override
	protected void onPause(){
		super.onPause();
		
		// Every tab's web view is paused here, while onResume resumes only the active tab.
		if ( tabs != null && tabs.size() > 0 ) {
			for ( int i = 0; i < tabs.size(); i++ ) {
				BrowserPanel tabItem = tabs.get(i);
				tabItem.pauseWebView();
			}
		}
		
    	// rotationSetting holds the value onResume read. 0 means onResume switched rotation on, so
    	// it is switched off again here.
    	if (rotationSetting == 0) {//Auto rotation was disabled by the user
    		// restore the disabled auto rotation
        	android.provider.Settings.System.putInt(getContentResolver(),
    	            android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
    	}
    }
    
	@Override
	protected void onResume(){
		super.onResume();

		//Resume the active tab
		if ( tabs != null && tabs.size() > 0 ) {
			BrowserPanel tabItem = tabs.get(currentTabIndex);
			tabItem.resumeWebView();
		}

		//Enable auto rotation while the browser is in the foreground if the user has it disabled
		rotationSetting = android.provider.Settings.System.getInt(
				getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, -1);
    	if (rotationSetting == 0) {
        	android.provider.Settings.System.putInt(getContentResolver(),
    	            android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
    	}
	}

}

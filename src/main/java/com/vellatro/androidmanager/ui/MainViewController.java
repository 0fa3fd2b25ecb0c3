/*
 * Builds and drives the main home screen: a horizontally scrolling root view holding a title bar,
 * a pop-up menu and a content view, which holds a grid gallery of six fixed tab icons followed by
 * user shortcuts and pages registered under ids 1 to 5. Shortcut changes from the shared
 * ShortcutStore arrive through onOpened and onChanged, which keep shortcutList and the gallery
 * entries after the sixth in the same order. handleKey routes key events to the page chosen by
 * currentTab, and pauseCurrentTab and resumeCurrentTab act on the same page. initViews must run
 * before the key, shortcut and grid methods, since they use the views it creates, and setReady
 * must come before initViews for it to affect the backgrounds.
 */
package com.vellatro.androidmanager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.a.shortcut.FileBrowserPage;
import com.vellatro.a.shortcut.FileOperationListener;
import com.vellatro.a.shortcut.FileType;
import com.vellatro.a.shortcut.PathInfo;
import com.vellatro.a.shortcut.ShortcutStore;
import com.vellatro.filebrowser.controller.FileBrowser;
import com.vellatro.infopage.HomeMenu;
import com.vellatro.photomanager.ui.PhotoGalleryController;
import com.vellatro.browser.PlaylistPage;
import com.vellatro.uicontrol.ImageGalleryView;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.TitleBar;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.HttpManager;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.ScrollType;

import java.util.ArrayList;

/**
 * Main view controller.
 */
public final class MainViewController implements FileOperationListener
{
	/**
	 * Gallery cell edge, inter-cell spacing and outer margin, given in density-independent units;
	 * initViews multiplies them by the density in place, so they are pixels only after it runs,
	 * and each further call multiplies them again.
	 */
	private int cellSize = 80;
	private int spacing = 10;
	private int margin = 10;
	
	/**
	 * Read only by initViews, which hands it to both view managers' transparent-background
	 * setting; set it with setReady beforehand.
	 */
	private boolean ready;
	Activity activity;
	
	/**
	 * Set by initViews; its density scales every pixel size in this class and in
	 * GalleryResizeListener.
	 */
	DisplayMetrics displayMetrics;
	
	/**
	 * Holds the gallery and the pages under ids 1 to 5; handleKey scrolls it back to id 0 to leave
	 * a page.
	 */
	SMITViewManager contentViewManager;
	
	int tabIndex;
	/**
	 * Chooses the page handleKey, pauseCurrentTab and resumeCurrentTab act on: 0 is the gallery, 1
	 * to 5 match the ids the pages were added under in contentViewManager.
	 */
	int currentTab;
	
	SMITViewManager rootViewManager;
    TitleBar titleBar;
    /**
     * Pages 1 to 5 in contentViewManager, in field order; each stays null until created, which the
     * key, pause, resume and release methods all check.
     */
    FileBrowserPage filesPage;
    FileBrowser moviesPage;
    PlaylistPage musicView;
    PhotoGalleryController photoView;
    HomeMenu settingsPage;
    /**
     * popupMenu holds the home and exit items built in initViews; handleKey hides either menu on
     * Back before any page sees the key.
     */
    PopUpMenu popupMenu;
    PopUpMenu shortcutMenu;
    
    /**
     * Shared singleton that supplies the saved shortcuts and calls onOpened and onChanged once
     * this controller is registered in initGallery.
     */
    ShortcutStore shortcutStore;
    ImageGalleryView galleryView;
    /**
     * Mirrors the gallery's shortcut entries in the same order, entry i sitting at gallery index i
     * + 6; null until the first shortcut arrives.
     */
    ArrayList<PathInfo> shortcutList;
    /**
     * BitmapCache singleton that loads every drawable used here; releaseResources clears it.
     */
    BitmapCache resourceManager;
    
    /**
     * Grid size from updateGridSize; columns comes from the height and rows from the width,
     * matching the gallery's non-vertical layout.
     */
    int columns;
    int rows;
    
    OnCompleteCallback auxListener;
    OnDismissCallback mainListener;
    
    public MainViewController(Activity hostActivity)
    {
    	activity = hostActivity;
	}
	
	/**
	 * Null until initViews has run.
	 */
	public final SMITViewManager getRootView()
	{
		return rootViewManager;
	}
	
	/**
	 * Removes the matching shortcut from the list and from the gallery.
	 * @param node - Node type
	 * @param name - Name of the node.
	 * @param path - Path of the node.
	 */
	@Override public void onChanged(FileType node, String name, String path)
	{
		if (shortcutList != null)
		{
			for (int i = 0; i < shortcutList.size(); i++)
			{
				PathInfo shortcut = shortcutList.get(i);
				
				// Matches only when node, name and path all agree; compareTo returning 0 is plain
				// string equality, and a null name or path argument throws NullPointerException.
				if (shortcut.node == node
						&& shortcut.name.compareTo(name) == 0
						&& shortcut.path.compareTo(path) == 0)
				{
					shortcutList.remove(i);
					galleryView.removeItem(i + 6);	//Skip the 6 fixed tab entries.
				}
			}
		}
	}
	
	/**
	 * Adds a shortcut to the list and to the gallery.
	 * @param node - Node type
	 * @param name - Name of the node.
	 * @param path - Path of the node.
	 */
	@Override public void onOpened(FileType node, String name, String path)
	{
		// Null or empty name or path is ignored, so neither shortcutList nor the gallery changes.
		if (name == null || name.length() <= 0 || path == null
			|| path.length() <= 0)
		{
			return;
		}

		PathInfo pathInfo = new PathInfo();
		pathInfo.node = node;
		pathInfo.name = name;
		pathInfo.path = path;
		
		if (shortcutList == null)
		{
			// Created lazily, as initGallery also does, because no shortcut may have existed
			// before this one.
			shortcutList = new ArrayList();
		}
		
		shortcutList.add(pathInfo);
		
		// Each shortcut's gallery id is one past the last item's id; with only the six fixed tabs
		// (ids 0 to 5) the first shortcut gets 6 and the next 7. A node type matching none of the
		// branches gets a list entry but no gallery item.
		if (pathInfo.node == FileType.EFile)
		{
			galleryView.addItem(resourceManager.getBitmap(R.drawable.shortcut_file),
					pathInfo.name, null, galleryView.getItem(galleryView.getItemCount() - 1).id + 1);
		}
		else if (pathInfo.node == FileType.EFolder)
		{
			galleryView.addItem(resourceManager.getBitmap(R.drawable.shortcut_folder),
					pathInfo.name, null, galleryView.getItem(galleryView.getItemCount() - 1).id + 1);
		}
		else if (pathInfo.node == FileType.EAudio)
		{
			galleryView.addItem(resourceManager.getBitmap(R.drawable.shortcut_music),
					pathInfo.name, null, galleryView.getItem(galleryView.getItemCount() - 1).id + 1);
		}
		else if (pathInfo.node == FileType.EVideo)
		{
			galleryView.addItem(resourceManager.getBitmap(R.drawable.shortcut_movie),
					pathInfo.name, null, galleryView.getItem(galleryView.getItemCount() - 1).id + 1);
		}
		else if (pathInfo.node == FileType.EImae)
		{
			galleryView.addItem(resourceManager.getBitmap(R.drawable.shortcut_photo),
					pathInfo.name, null, galleryView.getItem(galleryView.getItemCount() - 1).id + 1);
		}
		else if (pathInfo.node == FileType.EWeb)
		{
			galleryView.addItem(resourceManager.getBitmap(R.drawable.shortcut_web),
					pathInfo.name, null, galleryView.getItem(galleryView.getItemCount() - 1).id + 1);
		}
	}
	
	/**
	 * Returns true when the key is consumed. Back first hides a visible pop-up; otherwise the key
	 * reaches the page for currentTab only if that page exists and is shown. An unhandled Back
	 * returns to the gallery, or from the gallery opens the exit dialog; an unhandled Menu hides
	 * the shortcut menu or toggles popupMenu.
	 */
	public final boolean handleKey(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// popupMenu is checked first, so with both menus visible one Back press hides only
			// popupMenu.
			if (popupMenu != null && popupMenu.getVisibility() == View.VISIBLE)
			{
				popupMenu.setVisibility(View.INVISIBLE);
				return true;
			}
			
			if (shortcutMenu != null && shortcutMenu.getVisibility() == View.VISIBLE)
			{
				shortcutMenu.setVisibility(View.INVISIBLE);
				return true;
			}
		}
		
		// Tab 0, the gallery, and any value outside 1 to 5 leave handled false, so Back falls
		// through to the exit dialog.
		switch(currentTab)
		{
			case 0:
				break;
			
			case 1:
				// isItemShown keeps keys from reaching a page that exists but is not currently
				// shown.
				if (filesPage != null && contentViewManager.isItemShown(1))
				{
					handled = filesPage.handleKeyEvent(keyCode, event);
				}
				break;
			case 2:
				if (moviesPage != null && contentViewManager.isItemShown(2))
				{
					handled = moviesPage.handleKeyEvent(keyCode);
				}
				break;
			case 3:
				if (musicView != null && contentViewManager.isItemShown(3))
				{
					handled = musicView.onKeyEvent(keyCode, event);
				}
				break;
			case 4:
				if (photoView != null && contentViewManager.isItemShown(4))
				{
					handled = photoView.handleKey(keyCode);
				}
				break;
			case 5:
  				// Page 5 exists only after initBrowserView has run, so until then this case
  				// handles nothing.
  				if (settingsPage != null && contentViewManager.isItemShown(5))
  				{
  					handled = settingsPage.handleKey(keyCode);
  				}
  				break;
		}
		
		// Every Back not taken by a page is consumed here, so handleKey never returns false for
		// Back.
		if(keyCode == KeyEvent.KEYCODE_BACK && !handled)
		{
			if (currentTab != 0)
			{
				// Resetting currentTab together with the scroll keeps pause and resume from acting
				// on the page being left.
				currentTab = 0;
				contentViewManager.scrollToId(0);
			}
			else
			{
				//Exit dialog
				showExitDialog();
			}
			
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (handled)
			{
				return true;
			}
			
			if (shortcutMenu != null && shortcutMenu.getVisibility() == View.VISIBLE)
			{
				shortcutMenu.setVisibility(View.INVISIBLE);
				return true;
			}
			
			if (popupMenu != null)
			{
				if (popupMenu.getVisibility() == View.VISIBLE)
				{
					popupMenu.setVisibility(View.INVISIBLE);
				}
				else
				{
					// Centres the menu horizontally with its bottom one title-bar height above the
					// root view's bottom; root 480x800, menu 160x120 and title 35 give x = 160, y
					// = 645.
					popupMenu.showAt((rootViewManager.getWidth() - popupMenu.getMenuWidth()) / 2,
							rootViewManager.getHeight() - titleBar.getHeight() - popupMenu
									.getMenuHeight(), 0);
				}
				
				return true;
			}
		}
		
		// Other keys, and Menu when no page took it and popupMenu is null, are left to the caller.
		return false;
	}
	
	/**
	 * Release resources used by the different Views.
	 */
	public final void releaseResources()
	{
		if (filesPage != null)
		{
			filesPage.release();
		}
		
		if (moviesPage != null)
		{
			moviesPage.release();
		}
		
		if (musicView != null)
		{
			musicView.release();
		}
		
		if (photoView != null)
		{
			photoView.release();
		}
		
		// Undoes the addListener made in initGallery.
		if (shortcutStore != null)
		{
			shortcutStore.removeListener(this);
		}
		
		if (resourceManager != null)
		{
			resourceManager.clearCache();
		}
		
		// Released whether or not any page was created.
		HttpManager.getInstance().release();
	}
	
	/**
	 * Must be called before initViews, the only place ready is read.
	 */
	public final void setReady()
	{
		ready = true;
	}
	
	/**
	 * Pause the current selected View, if required.
	 */
	public final void pauseCurrentTab()
	{
		// Only tabs 2, 3 and 4 have pause handling; the gallery, files page and page 5 are left
		// running.
		if (currentTab == 2)
		{
			if (moviesPage != null)
			{
				moviesPage.pause();
			}
		}
		else if (currentTab == 3)
		{
			if (musicView != null)
			{
				musicView.onPause();
			}
		}
		else if (currentTab == 4)
		{
			if (photoView != null)
			{
				photoView.onHide();
			}
		}
	}
	
	/**
	 * Resumes the current selected View, if required.
	 */
	public final void resumeCurrentTab()
	{
		// Counterpart of pauseCurrentTab for the same three tabs, so photoView's onHide is matched
		// by onShow.
		if (currentTab == 2)
		{
			if (moviesPage != null)
			{
				moviesPage.resume();
			}
		}
		else if (currentTab == 3)
		{
			if (musicView != null)
			{
				musicView.onResume();
			}
		}
		else if (currentTab == 4)
		{
			if (photoView != null)
			{
				photoView.onShow();
			}
		}
	}
	
	public final void setAuxListener(OnCompleteCallback listener)
	{
		auxListener = listener;
	}
	
	public final void setMainListener(OnDismissCallback listener)
	{
		mainListener = listener;
	}
	
	/**
	 * Does nothing when activity is null; a zero or negative width or height makes it use the
	 * screen size instead. With cell 80, spacing 10, margin 10 and an 800x480 window: columns =
	 * (480 - 10) / 90 = 5, rows = (800 - 10) / 90 = 8.
	 */
	void updateGridSize(int windowWidth, int windowHeight)
	{
		if (activity != null)
		{
			if (windowWidth > 0 && windowHeight > 0)
    		{
				columns = (windowHeight - spacing) / (cellSize + spacing);
				rows = (windowWidth - margin) / (cellSize + spacing);
    		}
    		else
    		{
    			DisplayMetrics metrics = new DisplayMetrics();
    			metrics = activity.getResources().getDisplayMetrics();
    			windowWidth = metrics.widthPixels;
    			windowHeight = metrics.heightPixels;
    			
    			columns = (windowHeight - spacing) / (cellSize + spacing);
				rows = (windowWidth - margin) / (cellSize + spacing);
    		}
		}
	}
	
	/**
	 * Initialize the different Views and their controls.
	 */
	public final void initViews()
	{
		//Top-level View.
		rootViewManager = new SMITViewManager(activity);
		rootViewManager.setScrollType(ScrollType.HORIZONTALSCROLL);
		
		displayMetrics = activity.getResources().getDisplayMetrics();
		// The compound assignments truncate to int, e.g. density 1.5 makes cellSize 120 and
		// spacing and margin 15.
		cellSize *= displayMetrics.density;
		spacing *= displayMetrics.density;
		margin *= displayMetrics.density;
		
		resourceManager = BitmapCache.getInstance();
		resourceManager.setContext(activity);
		
		// Takes effect only if setReady was called before initViews.
		rootViewManager.setTransparentBackground(ready);
		
		//Middle-level content View.
		contentViewManager = new SMITViewManager(activity);
		contentViewManager.setTransparentBackground(ready);
		contentViewManager.setScrollType(ScrollType.HORIZONTALSCROLL);
		
		// The 35 dp value here equals the title bar height set in its layout below.
		LayoutParams layoutParams = new LayoutParams(0, (int) (35 * displayMetrics.density), 0, 0,
				480, 800);
		rootViewManager.addManagerItem(contentViewManager, layoutParams, rootViewManager
				.getItemCount(), Alignment.ALIGNMATCHPARENT);
		
		titleBar = new TitleBar(activity);
		Rect backgroundRect = new Rect(0, 0, 480, (int)(15 * displayMetrics.density));
		Rect titleButtonRect = new Rect(0, 0, (int)(35 * displayMetrics.density),
				(int)(35 * displayMetrics.density));
		
		titleBar.setButtonRects(backgroundRect, null, null, titleButtonRect);
		titleBar.setRightMargin((int)(18 * displayMetrics.density));
		titleBar.setBackgroundBitmap(resourceManager.getBitmap(R.drawable.top_tiltle_bg));
		titleBar.setButtonIcons(null, null, resourceManager.getBitmap(R.drawable.title_menu), null,
				null, resourceManager.getBitmap(R.drawable.title_menu_select));
		
		Paint titleTextPaint = new Paint();
		titleTextPaint.setColor(Color.WHITE);
		titleTextPaint.setAlpha(128);
		// Text size becomes the Paint default times density plus 2, e.g. three times the default
		// at density 1.
		titleTextPaint.setTextSize(titleTextPaint.getTextSize() * (displayMetrics.density + 2));
		titleTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		titleBar.setPaints(null, titleTextPaint);
		titleBar.setTitleAlignment(true, 0, 0);
		titleBar.setTitle(activity.getResources().getString(R.string.app_name));
		
		LayoutParams layout = new LayoutParams(0, 0, 0, 0, 480,
				(int)(35 * displayMetrics.density));
		rootViewManager.addChild(titleBar, layout, Alignment.ALIGNTOP, true);
		// The title bar's right button toggles popupMenu through MenuToggleListener2.
		titleBar.setOnRightClickListener(new MenuToggleListener2(this));
		
		// Must run after contentViewManager and resourceManager exist, since it adds the gallery
		// to the content view and loads its bitmaps.
		initGallery();
		
		// Each page is built only while its field is null and is added under the id that
		// currentTab and handleKey use for it.
		if (filesPage == null)
		{
			filesPage = new FileBrowserPage(activity, activity);
			filesPage.activate();
	    	contentViewManager.addPage(filesPage.getViewManager(), null, 1,
	    			Alignment.ALIGNMATCHPARENT, true);
	    	filesPage.setIcons(resourceManager.getBitmap(R.drawable.action_bar_bg), 
					resourceManager.getBitmap(R.drawable.ie_go_button),
		    		resourceManager.getBitmap(R.drawable.ie_go_button_click), 
		    		resourceManager.getBitmap(R.drawable.clear),
		    		resourceManager.getBitmap(R.drawable.popup_menu_bg),
		    		resourceManager.getBitmap(R.drawable.menu_list_item_focus),
		    		resourceManager.getBitmap(R.drawable.popup_menu_bg_h),
		    		resourceManager.getBitmap(R.drawable.menu_list_item_focus_h), 
		    		resourceManager.getBitmap(R.drawable.list_split),
		    		resourceManager.getBitmap(R.drawable.list_item_focus),
		    		resourceManager.getBitmap(R.drawable.folder), 
		    		resourceManager.getBitmap(R.drawable.unknown_file),
		    		resourceManager.getBitmap(R.drawable.movie),
		    		resourceManager.getBitmap(R.drawable.music),
		    		resourceManager.getBitmap(R.drawable.photo),
		    		resourceManager.getBitmap(R.drawable.scroll_bar),
		    		resourceManager.getBitmap(R.drawable.scroll_bar_select),
		    		resourceManager.getBitmap(R.drawable.top_tiltle_bg));
			
			filesPage.initViews();
		}
		
		if (moviesPage == null)
		{
			moviesPage = new FileBrowser(activity, activity);
			moviesPage.showHeader();
			Bitmap menuBackground = resourceManager.getBitmap(R.drawable.popup_menu_bg);
			Bitmap menuFocus = resourceManager.getBitmap(R.drawable.menu_list_item_focus);
			Bitmap listSplit = resourceManager.getBitmap(R.drawable.list_split);
			Bitmap listFocus = resourceManager.getBitmap(R.drawable.list_item_focus);
			// Loaded, but not passed on.
			resourceManager.getBitmap(R.drawable.folder);
			moviesPage.setBitmaps(menuBackground,
				menuFocus,
				listSplit,
				listFocus,
				resourceManager.getBitmap(R.drawable.movie),
				resourceManager.getBitmap(R.drawable.scroll_bar),
				resourceManager.getBitmap(R.drawable.scroll_bar_select));
			
			moviesPage.initViews();
        	contentViewManager.addPage(moviesPage.getViewManager(), null, 2,
        			Alignment.ALIGNMATCHPARENT, true);
        }
		
		if (musicView == null)
		{
			musicView = new PlaylistPage(activity, activity);
			musicView.enableDarkTheme();
			Bitmap menuBackground = resourceManager.getBitmap(R.drawable.popup_menu_bg);
			Bitmap menuFocus = resourceManager.getBitmap(R.drawable.menu_list_item_focus);
			Bitmap bottomSplit = resourceManager.getBitmap(R.drawable.bg_bottom_split);
			Bitmap button = resourceManager.getBitmap(R.drawable.button);
			Bitmap buttonSelect = resourceManager.getBitmap(R.drawable.button_select);
			Bitmap cd = resourceManager.getBitmap(R.drawable.cd);
			Bitmap actionBarBackground = resourceManager.getBitmap(R.drawable.action_bar_bg);
			Bitmap dragUp = resourceManager.getBitmap(R.drawable.drag_up);
			Bitmap dragUpSelect = resourceManager.getBitmap(R.drawable.drag_up_select);
			Bitmap dragDown = resourceManager.getBitmap(R.drawable.drag_down);
			Bitmap dragDownSelect = resourceManager.getBitmap(R.drawable.drag_down_select);
			Bitmap listSplit = resourceManager.getBitmap(R.drawable.list_split);
			Bitmap listFocus = resourceManager.getBitmap(R.drawable.list_item_focus);
			// Loaded, but not passed on.
			resourceManager.getBitmap(R.drawable.folder);
			musicView.setBitmaps(
				menuBackground,
				menuFocus,
				bottomSplit,
				button,
				buttonSelect,
				cd,
				actionBarBackground, 
				dragUp,
				dragUpSelect,
				dragDown,
				dragDownSelect,
				listSplit,
				listFocus,
				resourceManager.getBitmap(R.drawable.music),
				resourceManager.getBitmap(R.drawable.scroll_bar),
				resourceManager.getBitmap(R.drawable.scroll_bar_select));
			
			musicView.initialize();
			contentViewManager.addPage(musicView.getViewManager(), null, 3,
        			Alignment.ALIGNMATCHPARENT, true);
		}
		
		if (photoView == null)
		{
			photoView = new PhotoGalleryController(activity,activity);
			photoView.enableNavigation();
			photoView.setThumbnails(
				resourceManager.getBitmap(R.drawable.popup_menu_bg),
				resourceManager.getBitmap(R.drawable.menu_list_item_focus),
				resourceManager.getBitmap(R.drawable.photo_bg),
				resourceManager.getBitmap(R.drawable.photo),
				resourceManager.getBitmap(R.drawable.ie_go_button),
				resourceManager.getBitmap(R.drawable.ie_go_button_click), 
				resourceManager.getBitmap(R.drawable.list_split),
				resourceManager.getBitmap(R.drawable.scroll_bar),
				resourceManager.getBitmap(R.drawable.scroll_bar_select),
				resourceManager.getBitmap(R.drawable.top_tiltle_bg),
				resourceManager.getBitmap(R.drawable.action_bar_bg), 
				resourceManager.getBitmap(R.drawable.list_item_focus));
			
			photoView.initViews();
			contentViewManager.addPage(photoView.getViewManager(), null, 4,
        			Alignment.ALIGNMATCHPARENT, true);
		}
		
		// Shows item 0, the same id handleKey scrolls back to when leaving a page.
		contentViewManager.showItem(0);
		
		popupMenu = new PopUpMenu(activity);
		popupMenu.setBackgroundBitmap(resourceManager.getBitmap(R.drawable.popup_menu_bg));
		popupMenu.setHighlightAndDividerBitmaps(
			resourceManager.getBitmap(R.drawable.menu_list_item_focus),
			resourceManager.getBitmap(R.drawable.list_split));
		
		Rect menuRect = new Rect((int)(2 * displayMetrics.density), (int)(2 * displayMetrics.density),
				(int)(78 * displayMetrics.density), (int)(58 * displayMetrics.density));
		Rect dividerRect = new Rect(0, (int)(40 * displayMetrics.density),
				(int)(80 * displayMetrics.density), (int)(52 * displayMetrics.density));
		
		popupMenu.setLayoutRects(null, menuRect, dividerRect);
		// The same Rect instance is reused for the icon area.
		menuRect.left = (int)(2 * displayMetrics.density);
		menuRect.top = (int)(2 * displayMetrics.density);
		menuRect.right = (int)(38 * displayMetrics.density);
		menuRect.bottom = (int)(38 * displayMetrics.density);
		popupMenu.setIconRect(menuRect);
		popupMenu.setDividerWidth(1);
		popupMenu.setItemSpacing((int)(10 * displayMetrics.density));
		// Items keep the order they are added in: home first, then exit.
		popupMenu.addItemWithIcon(resourceManager.getBitmap(R.drawable.app_home),
				activity.getResources().getString(R.string.app_home));
		popupMenu.addItemWithIcon(resourceManager.getBitmap(R.drawable.exit),
				activity.getResources().getString(R.string.exit));
		
		rootViewManager.addChild(popupMenu, null, Alignment.ALIGNFILLPARENT, true);
		popupMenu.setItemClickListener(new NavigationMenuListener(this));

		if (contentViewManager != null)
		{
			contentViewManager.setSelectListener(new ViewClickListener2(this));
			contentViewManager.setHideListener(new ViewTouchListener(this));
		}
	}
	
	/**
	 * Creates a confirmation dialog when exiting the application.
	 */
	public final void showExitDialog()
	{
		// Confirming hands off to CancelDialogListener with this controller; the negative button
		// has no listener, so it only closes the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(activity,
				android.R.style.Theme_Holo_Panel);
		
		alert.setTitle(activity.getResources().getString(R.string.exit_info));
		alert.setPositiveButton(activity.getResources().getString(R.string.confirm), new CancelDialogListener(this));
		alert.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
		alert.show();
	}
	
	/**
	 * Builds the gallery grid, adds the six fixed tab icons with ids 0 to 5, registers with the
	 * shortcut store and copies its saved shortcuts into shortcutList and the gallery.
	 */
	private void initGallery()
	{
    	galleryView = new ImageGalleryView(activity);
    	galleryView.setTransparent(true);
		galleryView.setPlaceholders(resourceManager.getBitmap(R.drawable.button), 
				resourceManager.getBitmap(R.drawable.button_select), null);
		
		// Passing 0, 0 makes updateGridSize use the screen size, as no window size is known here.
		updateGridSize(0, 0);
		galleryView.setGrid(columns, rows, spacing, margin);
		galleryView.enableAutoSpacing();

    	Rect cellRect = new Rect(0, 0, cellSize, cellSize);
    	Rect paddingRect = new Rect((int)(10 * displayMetrics.density), (int)(10 * displayMetrics.density),
    			(int)(10 * displayMetrics.density), (int)(30 * displayMetrics.density));
    	Rect textPaddingRect = new Rect((int)(10 * displayMetrics.density), 0,
    			(int)(10 * displayMetrics.density), (int)(12 * displayMetrics.density));

    	galleryView.setVertical(false);
		galleryView.setInsets(cellRect, paddingRect, textPaddingRect);
		
		Paint textPaint = new Paint();
		textPaint.setColor(Color.LTGRAY);
		textPaint.setTextSize(textPaint.getTextSize() * displayMetrics.density);
		
    	galleryView.setCaptionPaints(textPaint, textPaint);
    	
    	LayoutParams layoutParams = new LayoutParams((int)(2 * displayMetrics.density),
    			(int)(2 * displayMetrics.density), (int)(2 * displayMetrics.density),
    			(int)(2 * displayMetrics.density), 480, 800);
    	
    	contentViewManager.addChild(galleryView, layoutParams, Alignment.ALIGNMATCHPARENT, true);

    	// These six fixed entries take gallery indices and ids 0 to 5, which is why shortcut i
    	// sits at index i + 6.
    	galleryView.addItem(resourceManager.getBitmap(R.drawable.folder), activity.getResources()
    	    		.getString(R.string.tab_item_resource), null, 0);
    	galleryView.addItem(resourceManager.getBitmap(R.drawable.movie), activity.getResources()
    			.getString(R.string.tab_item_movie), null, 1);
    	galleryView.addItem(resourceManager.getBitmap(R.drawable.music), activity.getResources()
    			.getString(R.string.tab_item_music), null, 2);
    	galleryView.addItem(resourceManager.getBitmap(R.drawable.photo), activity.getResources()
    			.getString(R.string.tab_item_photo), null, 3);
    	galleryView.addItem(resourceManager.getBitmap(R.drawable.internet), activity.getResources()
    			.getString(R.string.tab_item_ie), null, 4);
    	galleryView.addItem(resourceManager.getBitmap(R.drawable.setting), activity.getResources()
    			.getString(R.string.tab_item_setting), null, 5);
    	
	    shortcutStore = ShortcutStore.getInstance();
		// From here the store can call onOpened and onChanged; releaseResources removes this
		// listener.
		shortcutStore.addListener(this);
		
		ArrayList recentList = shortcutStore.getShortcuts();
		PathInfo pathInfo = null;
		
		if (recentList != null && recentList.size() > 0)
		{
			if (shortcutList == null)
			{
				shortcutList = new ArrayList();
			}
			
			for (int i = 0; i < recentList.size(); i++)
			{
				pathInfo = (PathInfo)recentList.get(i);
				// A new PathInfo is filled field by field, so shortcutList holds its own objects
				// rather than the store's.
				PathInfo temp = new PathInfo();
				temp.node = pathInfo.node;
				temp.name = pathInfo.name;
				temp.path = pathInfo.path;
				
				shortcutList.add(temp);
				
				// Same type-to-icon mapping and id numbering as onOpened; a type matching none of
				// the branches gets no gallery item.
				if (temp.node == FileType.EFile)
				{
					galleryView.addItem(resourceManager.getBitmap(R.drawable.shortcut_file),
							temp.name, null, galleryView.getItem(galleryView.getItemCount() - 1).id + 1);
				}
				else if (temp.node == FileType.EFolder)
				{
					galleryView.addItem(resourceManager.getBitmap(R.drawable.shortcut_folder),
							temp.name, null, galleryView.getItem(galleryView.getItemCount() - 1).id + 1);
				}
				else if (temp.node == FileType.EAudio)
				{
					galleryView.addItem(resourceManager.getBitmap(R.drawable.shortcut_music),
							temp.name, null, galleryView.getItem(galleryView.getItemCount() - 1).id + 1);
				}
				else if (temp.node == FileType.EVideo)
				{
					galleryView.addItem(resourceManager.getBitmap(R.drawable.shortcut_movie),
							temp.name, null, galleryView.getItem(galleryView.getItemCount() - 1).id + 1);
				}
				else if (temp.node == FileType.EImae)
				{

					galleryView.addItem(resourceManager.getBitmap(R.drawable.shortcut_photo),
							temp.name, null, galleryView.getItem(galleryView.getItemCount() - 1).id + 1);
				}
				else if (temp.node == FileType.EWeb)
				{
					galleryView.addItem(resourceManager.getBitmap(R.drawable.shortcut_web),
							temp.name, null, galleryView.getItem(galleryView.getItemCount() - 1).id + 1);
				}
			}
		}
		
		galleryView.setSizeListener(new GalleryResizeListener(this));
		galleryView.setOnItemClickListener(new MenuItemClickListener(this));
		galleryView.setStateListener(new ItemPopupListener(this));
	}
	
	/**
	 * Creates the browser page and adds it to the content View.
	 */
	void initBrowserView()
	{
		settingsPage = new HomeMenu(activity, activity);
		settingsPage.markDirty();
		settingsPage.setIcons(resourceManager.getBitmap(R.drawable.action_bar_bg),
				resourceManager.getBitmap(R.drawable.ie_go_button),
				resourceManager.getBitmap(R.drawable.ie_go_button_click),
				resourceManager.getBitmap(R.drawable.list_split),
				resourceManager.getBitmap(R.drawable.list_item_focus));
		settingsPage.buildView();
		contentViewManager.addPage(settingsPage.getViewManager(), null, 5,
				Alignment.ALIGNMATCHPARENT, true);
		settingsPage.setCallback(new RefreshListener(this));
	}
}

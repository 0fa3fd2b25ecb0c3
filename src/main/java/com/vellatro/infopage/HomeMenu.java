/*
 * Controls a settings screen built on a horizontally scrolling SMITViewManager. buildView picks a
 * storage root (a ShuShanIT folder on external storage, or else the app data path) and adds a
 * six-row settings list. The save and load methods keep the home URL and wallpaper text as small
 * files under that root, so they depend on buildView having set currentDir. The static init
 * helpers build the file browser, popup menu and photo viewer on demand and wire their listeners
 * back to this menu. handleKey closes whichever overlay is on top for the back and menu keys.
 */
package com.vellatro.infopage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.filebrowser.FileBrowserView;
import com.vellatro.photomanager.ui.ImageViewerController;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.ScrollType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class HomeMenu
{
	int pendingState;
	/**
	 * Set to -1 by buildView; handleKey treats 1 or 2 as a state that back leaves by resetting to
	 * -1 and scrolling to id 0.
	 */
	int state;
	SAListView listView;
	Bitmap folderIcon;
	Bitmap fileIcon;
	Bitmap goButton;
	Bitmap selectBackground;
	BitmapCache bitmapLoader;
	
	Context context;
	private final String appDirName = "ShuShanIT";
	/**
	 * Fallback root for when external storage is absent or its folder cannot be made; buildView
	 * repeats this same literal.
	 */
	private final String defaultDir = "/data/data/com.vellatro.androidmanager/app_data";
	/**
	 * Root of the IE and Wallpaper subfolders; it is null until buildView runs.
	 */
	String currentDir;
	private String externalPath;
	/**
	 * Set by markDirty and read only by buildView, which passes it as the transparent-background
	 * flag.
	 */
	boolean dirty;
	private Bitmap wallpaper;
	private Bitmap itemFocusBackground;
	private Bitmap itemClickBackground;
	private final String browserDirName = "IE";
	/**
	 * File name of the stored home URL inside currentDir/IE.
	 */
	String homeUrlKey = "HomeURL";
	private final String collectionDirName = "Collection";
	/**
	 * Serves as both the subfolder and the file name, so the text is stored at
	 * currentDir/Wallpaper/Wallpaper.
	 */
	String wallpaperDirName = "Wallpaper";
	String wallpaperFileName = "wallpaperCustom.jpg";
	HelpView helpView;
	AboutView aboutView;
	PopUpMenu popupMenu;
	FileBrowserView fileBrowser;
	ImageViewerController photoMenu;
	SMITViewManager viewManager;
	DisplayMetrics metrics;
	OnCompleteCallback callback;
	String lastPath;
	
	public HomeMenu(Context context, Context parentContext)
	{
		super();
		// parentContext is preferred for resources and child views; metrics and the view manager
		// always come from the first context.
		this.context = parentContext;
		if(this.context == null)
		{
			this.context = context;
		}
		this.metrics = context.getResources().getDisplayMetrics();
		this.viewManager = new SMITViewManager(context);
		this.viewManager.setScrollType(ScrollType.HORIZONTALSCROLL);
	}

	/**
	 * A non-blank url replaces currentDir/IE/HomeURL with its bytes. A null or blank url deletes
	 * that file instead, returning false when the folder or file is missing. Any exception during
	 * the write returns false.
	 */
	boolean saveHomeUrl(String url)
	{
		String s = "/";
		boolean result = true;
		String path = null;
		File urlFile = null;
		if(url != null && url.trim().length() > 0)
		{
			File ieDir = new File(new StringBuilder(String.valueOf(this.currentDir)).append("/").append("IE").toString());
			if(ieDir.exists() == false)
			{
				ieDir.mkdir();
			}
			
			path = new StringBuilder(String.valueOf(this.currentDir)).append(s).append("IE").append(s).append(this.homeUrlKey).toString();
			urlFile = new File(path);
			
			try
			{
				boolean created;
				if(urlFile.exists() == false)
				{
					created = urlFile.createNewFile();
				}
				else
				{
					// createNewFile returns false for an existing file, so the old file is deleted
					// first; otherwise the write would be skipped.
					urlFile.delete();
					created = urlFile.createNewFile();
				}
				
				if(created == true)
				{
					FileOutputStream stream = new FileOutputStream(urlFile);
					// Uses the platform default charset, the same one loadHomeUrl uses when it
					// decodes with new String(buffer).
					byte[] bytes = url.getBytes();
					stream.write(bytes);
					stream.flush();
					stream.close();
				}
				else
				{
					result = created;
				}
			}
			catch(Exception e)
			{
				result = false;
				return result;
			}
		}
		else
		{
			File ieDir = new File(new StringBuilder(String.valueOf(this.currentDir)).append("/").append("IE").toString());
			if(ieDir.exists() == false)
			{
				result = false;
			}
			else
			{
				String homePath = new StringBuilder(String.valueOf(this.currentDir)).append(s).append("IE").append(s).append(this.homeUrlKey).toString();
				File homeFile = new File(homePath);
				if(homeFile.exists() == false)
				{
					result = false;
				}
				else
				{
					homeFile.delete();
				}
			}
		}
		return result;
	}

	/**
	 * Static bridge to saveHomeUrl.
	 */
	static boolean saveHomeUrl(HomeMenu menu, String url)
	{
		return menu.saveHomeUrl(url);
	}

	/**
	 * Uses the same delete-and-recreate write as saveHomeUrl, but returns false at once if the
	 * folder cannot be made, and returns false for a blank argument without deleting anything.
	 */
	final boolean saveWallpaper(String str)
	{
		byte[] bytes = null;
		boolean result = true;
		File file = null;
		if(str != null && str.trim().length() > 0)
		{
			File dir = new File(new StringBuilder(String.valueOf(this.currentDir)).append("/").append(this.wallpaperDirName).toString());
			if(dir.exists() == false && dir.mkdir() == false)
			{
				result = false;
				return result;
			}
			
			// With currentDir "/sdcard/ShuShanIT", this gives
			// "/sdcard/ShuShanIT/Wallpaper/Wallpaper".
			String path = new StringBuilder(String.valueOf(this.currentDir)).append("/").append(this.wallpaperDirName).append("/").append(this.wallpaperDirName).toString();
			file = new File(path);
			
			try
			{
				boolean created;
				if(file.exists() == false)
				{
					created = file.createNewFile();
				}
				else
				{
					file.delete();
					created = file.createNewFile();
				}
				
				boolean outcome;
				if(created == true)
				{
					FileOutputStream stream = new FileOutputStream(file);
					bytes = str.getBytes();
					stream.write(bytes);
					stream.flush();
					stream.close();
					
					created = true;
					return created;
				}
				else
				{
					outcome = created;
				}
				return outcome;
			}
			catch(Exception e)
			{
				result = false;
				return result;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the whole HomeURL file as a string, or null when the IE folder or the file is absent
	 * or reading throws.
	 */
	final String loadHomeUrl()
	{
		String streamString = null;
		File file = new File(new StringBuilder(String.valueOf(this.currentDir)).append("/").append("IE").toString());
		
		if(file.exists() == true)
		{
			String path = new StringBuilder(String.valueOf(this.currentDir)).append("/").append("IE").append("/").append(this.homeUrlKey).toString();
			file = new File(path);
			if(file.exists() == true)
			{
				try
				{
					FileInputStream stream = new FileInputStream(file);
					// The buffer is sized from available() and filled by a single read call.
					byte[] buffer = new byte[stream.available()];
					stream.read(buffer);
					stream.close();
					streamString = new String(buffer);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					streamString = null;
				}
			}
		}
		
		return streamString;
	}

	/**
	 * Mirrors loadHomeUrl for currentDir/Wallpaper/Wallpaper, returning null when the file is
	 * absent or unreadable.
	 */
	final String loadWallpaper()
	{
		String streamString = null;
		File file = new File(new StringBuilder(String.valueOf(this.currentDir)).append("/").append(this.wallpaperDirName).toString());
		if(file.exists() == true)
		{
			String path = new StringBuilder(String.valueOf(this.currentDir)).append("/").append(this.wallpaperDirName).append("/").append(this.wallpaperDirName).toString();
			file = new File(path);
			if(file.exists() == true)
			{
				try
				{
					FileInputStream stream = new FileInputStream(file);
					byte[] buffer = new byte[stream.available()];
					stream.read(buffer);
					stream.close();
					streamString = new String(buffer);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					streamString = null;
				}
			}
		}
		
		return streamString;
	}

	/**
	 * Creates a new file browser on every call and skins it from the shared BitmapCache. It is
	 * added to the view manager, titled for photo selection, made visible, and given an
	 * ImagePathCallback bound to this menu.
	 */
	static void initFileBrowser(HomeMenu menu)
	{
		menu.fileBrowser = new FileBrowserView(menu.context);
		BitmapCache cache = BitmapCache.getInstance();
		cache.setContext(menu.context);
		menu.fileBrowser.setIcons(null, cache.getBitmap(R.drawable.top_tiltle_bg), cache.getBitmap(R.drawable.action_bar_bg), cache.getBitmap(R.drawable.ie_go_button),
				cache.getBitmap(R.drawable.ie_go_button_click), cache.getBitmap(R.drawable.list_split), null, cache.getBitmap(R.drawable.folder),
				cache.getBitmap(R.drawable.unknown_file), cache.getBitmap(R.drawable.movie), cache.getBitmap(R.drawable.music), cache.getBitmap(R.drawable.photo),
				cache.getBitmap(R.drawable.scroll_bar), cache.getBitmap(R.drawable.scroll_bar_select), cache.getBitmap(R.drawable.photo_bg),
				cache.getBitmap(R.drawable.photo));
		menu.fileBrowser.setLabels(menu.context.getString(R.string.title_path), menu.context.getString(R.string.title_back),
				menu.context.getString(R.string.confirm), menu.context.getString(R.string.menu_item_create_folder),
				menu.context.getString(R.string.cancel), menu.context.getString(R.string.menu_item_create_folder),
				menu.context.getString(R.string.confirm), menu.context.getString(R.string.cancel));
		menu.fileBrowser.buildLayout(true);
		// Margins are 2dp except the 34dp top; at density 1.5 they are 3, 51, 3 and 3 pixels.
		LayoutParams margins = new LayoutParams((int)(2 * menu.metrics.density), (int)(34 * menu.metrics.density), (int)(2 * menu.metrics.density),
				(int)(2 * menu.metrics.density), 480, 800);
		menu.viewManager.addChild(menu.fileBrowser.getRootView(), margins, Alignment.ALIGNMATCHPARENT, true);
		menu.fileBrowser.setTitlePath(menu.context.getString(R.string.select_photo));
		menu.fileBrowser.setVisible(true);
		menu.fileBrowser.setCallback(new ImagePathCallback(menu));
	}

	/**
	 * Builds a popup showing at most four items, fills the parent with it, and attaches
	 * WallpaperChangeListener for clicks and WallpaperResetListener for dismissal.
	 */
	static void initPopupMenu(HomeMenu menu)
	{
		menu.bitmapLoader = BitmapCache.getInstance();
		menu.bitmapLoader.setContext(menu.context);
		menu.popupMenu = new PopUpMenu(menu.context);
		menu.popupMenu.setMaxVisibleItems(4);
		menu.popupMenu.setBackgroundBitmap(menu.bitmapLoader.getBitmap(R.drawable.popup_menu_bg));
		menu.popupMenu.setHighlightAndDividerBitmaps(menu.bitmapLoader.getBitmap(R.drawable.menu_list_item_focus), menu.bitmapLoader.getBitmap(R.drawable.list_split));
		Rect itemRect = new Rect((int)(menu.metrics.density * 2), (int)(menu.metrics.density * 2),
				(int)(98 * menu.metrics.density), (int)(menu.metrics.density * 100));
		Rect splitRect = new Rect(0, (int)(80 * menu.metrics.density), (int)(menu.metrics.density * 100),
				(int)(88 * menu.metrics.density));
		menu.popupMenu.setLayoutRects(null, itemRect, splitRect);
		// The same Rect object is reused after setLayoutRects and reset to the icon bounds of 10,
		// 4, 84 and 78 dp.
		itemRect.left = (int)(menu.metrics.density * 10);
		itemRect.top = (int)(4 * menu.metrics.density);
		itemRect.right = (int)(84 * menu.metrics.density);
		itemRect.bottom = (int)(78 * menu.metrics.density);
		menu.popupMenu.setIconRect(itemRect);
		menu.popupMenu.setDividerWidth(1);
		menu.popupMenu.setItemSpacing((int)(menu.metrics.density * 10));
		menu.viewManager.addChild(menu.popupMenu, null, Alignment.ALIGNFILLPARENT, true);
		menu.popupMenu.setItemClickListener(new WallpaperChangeListener(menu));
		menu.popupMenu.setOnDismissListener(new WallpaperResetListener(menu));
	}

	static void initPhotoMenu(HomeMenu menu)
	{
		menu.bitmapLoader = BitmapCache.getInstance();
		menu.bitmapLoader.setContext(menu.context);
		// The viewer is built only once; later calls only refresh the cache context.
		if(menu.photoMenu == null)
		{
			menu.photoMenu = new ImageViewerController(menu.context);
			menu.photoMenu.markLoaded();
			menu.photoMenu.setMenuIcons(menu.bitmapLoader.getBitmap(R.drawable.popup_menu_bg), menu.bitmapLoader.getBitmap(R.drawable.menu_list_item_focus),
					menu.bitmapLoader.getBitmap(R.drawable.list_split));
			menu.photoMenu.setTitleBarContent(menu.bitmapLoader.getBitmap(R.drawable.action_bar_bg), menu.bitmapLoader.getBitmap(R.drawable.ie_go_button),
					menu.bitmapLoader.getBitmap(R.drawable.ie_go_button_click), menu.context.getResources().getString(R.string.confirm),
					menu.context.getResources().getString(R.string.cancel));
			menu.viewManager.addItem(menu.photoMenu.getView());
			menu.photoMenu.setMenuItemListener(new EmptyPhotoListener(menu));
			menu.photoMenu.setBitmapCallback(new BitmapSaveCallback(menu));
		}
	}

	public final void markDirty()
	{
		this.dirty = true;
	}

	/**
	 * Clears the wallpaper and pushes a null bitmap to the view manager. selectBackground is
	 * discarded, so the list that buildView makes gets a null background image; call this before
	 * buildView.
	 */
	public final void setIcons(Bitmap folderImg, Bitmap fileImg, Bitmap goBtn, Bitmap focusBg, Bitmap clickBg)
	{
		this.wallpaper = null;
		if(this.viewManager != null)
		{
			this.viewManager.setBackgroundBitmap(this.wallpaper, false);
		}
		
		this.folderIcon = folderImg;
		this.fileIcon = fileImg;
		this.goButton = goBtn;
		this.selectBackground = null;
		this.itemFocusBackground = focusBg;
		this.itemClickBackground = clickBg;
	}

	public final void setCallback(OnCompleteCallback mediaType)
	{
		this.callback = mediaType;
	}

	/**
	 * Returns true when the key was consumed. Back closes one layer per press, in this order: a
	 * visible popup, a visible file browser, state 1 or 2, then a visible photo viewer. Menu
	 * dismisses a visible popup, is swallowed while the file browser shows, and otherwise closes a
	 * visible photo viewer. Any other key returns false.
	 */
	public final boolean handleKey(int keyCode)
	{
		boolean keyBool = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(this.popupMenu != null && this.popupMenu.getVisibility() == View.VISIBLE)
			{
				this.popupMenu.dismiss();
			}
			else if(this.fileBrowser != null && this.fileBrowser.getVisibility() == View.VISIBLE)
			{
				this.fileBrowser.setVisible(false);
			}
			else if(this.state == 1 || this.state == 2)
			{
				this.state = -1;
				this.viewManager.scrollToId(0);
			}
			else if(this.photoMenu != null && this.photoMenu.getVisibility() == View.VISIBLE)
			{
				this.photoMenu.setVisibility(View.INVISIBLE);
				this.photoMenu.release();
			}
			else
			{
				keyBool = false;
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			if(this.popupMenu != null && this.popupMenu.getVisibility() == View.VISIBLE)
			{
				this.popupMenu.dismiss();
			}
			else
			{
				if(this.fileBrowser != null && this.fileBrowser.getVisibility() == View.VISIBLE)
				{
					// Consumed with no action while the file browser is visible.
					return keyBool;
				}
				
				if(this.photoMenu != null && this.photoMenu.getVisibility() == View.VISIBLE)
				{
					this.photoMenu.setVisibility(View.INVISIBLE);
					this.photoMenu.release();
				}
				else
				{
					keyBool = false;
				}
			}
		}
		else
		{
			keyBool = false;
		}
		
		return keyBool;
	}

	public final SMITViewManager getViewManager()
	{
		return this.viewManager;
	}

	/**
	 * Resets state, chooses currentDir, then builds and attaches the settings list. Run it after
	 * setIcons and before any save or load method.
	 */
	public final void buildView()
	{
		String path;
		File curDir;
		this.state = -1;
		this.viewManager.setTransparentBackground(this.dirty);
		File externalDir = Environment.getExternalStorageDirectory();
		
		// Prefers <external>/ShuShanIT and uses mkdirs so that missing parents are created; if
		// that fails, or external storage is absent, it falls back to the app data path.
		if(externalDir.exists() == true)
		{
			this.externalPath = externalDir.getAbsolutePath();
			path = new StringBuilder(String.valueOf(this.externalPath)).append("/").append(this.appDirName).toString();
			this.currentDir = path;
			curDir = new File(this.currentDir);
			if(curDir.exists() == false && curDir.mkdirs() == false)
			{
				this.currentDir = "/data/data/com.vellatro.androidmanager/app_data";
				curDir = new File(this.currentDir);
				curDir.mkdir();
			}
		}
		else
		{
			this.currentDir = "/data/data/com.vellatro.androidmanager/app_data";
			curDir = new File(this.currentDir);
			curDir.mkdirs();
		}
		
		this.listView = new SAListView(this.viewManager.getContext());
		this.listView.setBackgroundImage(this.selectBackground);
		this.listView.setSeparatorImage(this.itemFocusBackground, this.itemClickBackground);
		// Rows are 60dp tall, with the title in the 10–40dp band and the subtitle in the 40–60dp
		// band; the row width of 380 is not scaled.
		Rect rowRect = new Rect(0, 0, 380,(int)(60 * this.metrics.density));
		Rect titleRect = new Rect((int)(10 * this.metrics.density),(int)(10 * this.metrics.density),(int)(360 * this.metrics.density),(int)(40 * this.metrics.density));
		Rect subtitleRect = new Rect((int)(10 * this.metrics.density), (int)(40 * this.metrics.density),(int)(360 * this.metrics.density),(int)(60 * this.metrics.density));
		this.listView.setRowRects(rowRect, null, titleRect, subtitleRect, null, null);
		this.listView.setRightMargins();
		this.listView.setSeparatorHeight();
		Paint normalPaint = new Paint();
		normalPaint.setColor(-1);
		normalPaint.setAntiAlias(true);
		normalPaint.setTextSize(normalPaint.getTextSize() * (this.metrics.density + 1));
		Paint focusPaint = new Paint();
		// Focused rows draw opaque black text, while normal rows draw white (-1).
		focusPaint.setColor(-16777216);
		focusPaint.setAntiAlias(true);
		focusPaint.setTextSize(focusPaint.getTextSize() * (this.metrics.density + 1));
		this.listView.setTextPaints(normalPaint, null, null, focusPaint, null, null);
		// Rows are added in this fixed order, so positions 0 to 5 run from clear cache to about.
		this.listView.addItem(null,this.context.getResources().getString(R.string.setting_list_clear_cache), null, null, null);
		this.listView.addItem(null,this.context.getResources().getString(R.string.setting_list_home_url), null, null, null);
		this.listView.addItem(null,this.context.getResources().getString(R.string.setting_list_set_wallpaper), null, null, null);
		this.listView.addItem(null,this.context.getResources().getString(R.string.setting_list_share), null, null, null);
		this.listView.addItem(null, this.context.getResources().getString(R.string.setting_list_help), null, null, null);
		this.listView.addItem(null,this.context.getResources().getString(R.string.setting_list_about), null, null, null);
		this.viewManager.addChild(this.listView, null, Alignment.ALIGNMATCHPARENT, true);
		this.listView.setItemClickListener(new SettingsItemClickListener(this));
	}
}

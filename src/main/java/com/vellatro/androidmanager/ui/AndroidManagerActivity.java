/*
 * Chooses and applies a wallpaper bitmap, reusing the shared cache or loading one picked by a mode
 * file in a storage folder. It then stacks a splash view (item 0) and the main menu (item 1) in
 * one view manager and shows one of them. The application's first-run flag limits the splash to
 * the first creation in the process. Key, pause, resume and destroy events are passed on to the
 * main menu controller.
 */
package com.vellatro.androidmanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.vellatro.androidmanager.AndroidManagerApplication;
import com.vellatro.androidmanager.R;
import com.vellatro.startup.splash.SplashScreen;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.ViewActionListener;
import com.vellatro.utility.ViewCallback;

import java.io.File;
import java.io.FileInputStream;

public class AndroidManagerActivity extends Activity {
	BitmapCache wallpaperManager;
	SMITViewManager viewManager;
	private MainViewController mainMenu;
	SplashScreen splashScreen;
	private final String folderName = "ShuShanIT";
	/**
	 * Fallback base directory, used when external storage is absent or the external folder can't
	 * be created.
	 */
	private final String defaultDir = "/data/data/com.vellatro.androidmanager/app_data";
	private String baseDir;
	private String externalPath;
	private String wallpaperDir = "Wallpaper";
	private String wallpaperFileName = "wallpaperCustom.jpg";
	
	/**
	 * Launch id that selects the main menu view, item 1, rather than the splash.
	 */
	private final int mainLaunchCode = 1001;
	
	/*
	 * This function will read the wallpaper conf file to determine if there a wallpaper to use.
	 */
	private String readWallpaperConfig() {
		String modeResult = null;
		File dir = new File(baseDir + "/" + wallpaperDir);
		if(dir.exists()){
			// The mode file is named after its own folder, so the path ends in
			// Wallpaper/Wallpaper; baseDir must already be set by onCreate.
			String filePath = baseDir + "/" + wallpaperDir + "/" + wallpaperDir;
			File tmpFile = new File(filePath);
			if(tmpFile.exists()){
				FileInputStream fInput;
				try {
					fInput = new FileInputStream(tmpFile);
					// The whole file is read into one buffer sized by available(); any I/O error
					// yields null, which onCreate treats like mode 0.
					byte[] strMode = new byte[fInput.available()];
					fInput.read(strMode);
					fInput.close();
					modeResult = new String(strMode);
				} catch (Exception e) {
					e.printStackTrace();
					modeResult = null;
				}
			}
		}
		
		return modeResult;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.androidmanagermainactivity);

		wallpaperManager = BitmapCache.getInstance();
		wallpaperManager.setContext(this);

        viewManager = (SMITViewManager) findViewById(R.id.ViewMgr);
		viewManager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A bitmap already held by the shared cache is reused, so the directory setup and mode
        // file read below run only when nothing has been loaded yet.
        Bitmap wBitmap = wallpaperManager.getCurrentBitmap(); 
        if(wBitmap != null){
        	viewManager.setBackgroundBitmap(wBitmap, false);
        }else{
			//Determine available paths, then set the base directory[baseDir] accordingly.
			File mntDir = Environment.getExternalStorageDirectory();
			if(mntDir.exists()){
				externalPath = mntDir.getAbsolutePath();
				baseDir = externalPath + "/" + folderName;
				
				File tmp = new File(baseDir);
				if(!tmp.exists()) {
					// If the external folder can't be created, the internal default path is used
					// instead, made with a single-level mkdir.
					boolean bMkdir = tmp.mkdirs();
					if(!bMkdir) {
						baseDir = defaultDir;
						File dir = new File(baseDir);
						dir.mkdir();
					}
				}
			}else {
				baseDir = defaultDir;
				new File(baseDir).mkdirs();
			}

			// Only the leading character counts: "3" loads wallpaperCustom.jpg from the Wallpaper
			// folder, or app_bg_0 if that fails; "1" and "2" pick bundled backgrounds; empty, "0"
			// or anything else gives app_bg_0.
			String mode = readWallpaperConfig();
			if(mode != null && mode.trim().length() > 0 && !mode.startsWith("0")){
				if(mode.startsWith("1")){
					wallpaperManager.loadFromResource(R.drawable.app_bg_1);
				} else if(mode.startsWith("2")){
					wallpaperManager.loadFromResource(R.drawable.app_bg_2);
				} else if(mode.startsWith("3")){
					String filePath = baseDir+"/"+wallpaperDir + "/" + wallpaperFileName;
					boolean succeed = wallpaperManager.loadFromFile(filePath);
					if(!succeed){
						wallpaperManager.loadFromResource(R.drawable.app_bg_0);
					}
				} else{
					wallpaperManager.loadFromResource(R.drawable.app_bg_0);
				}
			} else{
				wallpaperManager.loadFromResource(R.drawable.app_bg_0);
			}
			viewManager.setBackgroundBitmap(wallpaperManager.getCurrentBitmap(), false);
        }

		Intent startIntent = getIntent();
		int launchId = 0;
		if(startIntent != null && startIntent.hasExtra("Launch_mode")){
			launchId = startIntent.getIntExtra("Launch_mode", 0);
		}
		AndroidManagerApplication app = (AndroidManagerApplication)this.getApplication();
		// Reading before setting makes runBefore false only for the first activity creation in
		// this process.
		boolean runBefore = app.getFirstRun();
		app.setFirstRun(true);

		// The splash appears only on that first creation without a positive launch id; every other
		// case is forced to mainLaunchCode so the main menu shows directly.
		if(launchId <= 0 && !runBefore){
			if(splashScreen == null){
				splashScreen = new SplashScreen(this);
				splashScreen.initialize();
				// Prepending makes the splash item 0, so the main menu added below is item 1,
				// matching the showItem indexes.
				viewManager.prependItem(splashScreen.getView());
				viewManager.setHideListener((ViewActionListener) splashScreen);
				viewManager.setSelectListener((ViewCallback) splashScreen);
			}
			splashScreen.setCallback(new ViewerResetListener(this));
			viewManager.setHideListener(new ViewClickListener(this));
		} else{
			launchId = mainLaunchCode;
		}
        
        if(mainMenu == null){        
	        mainMenu = new MainViewController(this);
	        mainMenu.setReady();
	        mainMenu.initViews();
	        viewManager.addManagerItem(mainMenu.getRootView(), null, 1, Alignment.ALIGNFILLPARENT);
			mainMenu.setMainListener(new ContentRefreshListener(this));
			mainMenu.setAuxListener(new ExitListener(this));
    	}

		if(launchId == mainLaunchCode){
			viewManager.showItem(1);
		} else{
        	viewManager.showItem(0);
		}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(mainMenu != null){
    		mainMenu.releaseResources();
    	}
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Keys reach the main menu only while its view is shown; unhandled keys fall through to
		// the default Activity handling.
		if(mainMenu != null && viewManager.isItemShown(1)){
			handled = mainMenu.handleKey(keyCode, event);
		}
		return handled || super.onKeyDown(keyCode, event);
	}

    protected void onPause() {
    	super.onPause();
    	if(mainMenu != null){
    		mainMenu.pauseCurrentTab();
    	}
    }
    
    protected void onResume() {
    	super.onResume();
    	if(mainMenu != null){
    		mainMenu.resumeCurrentTab();
    	}
    }

	protected void onStop(){
		super.onStop();
	}
}

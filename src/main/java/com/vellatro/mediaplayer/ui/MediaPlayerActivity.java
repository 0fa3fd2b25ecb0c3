/*
 * Shows a MediaPlayer view in one of two modes: full screen inside a black FrameLayout, or as a
 * floating window added through the WindowManager. onCreate and onNewIntent read the launch
 * extras, open the file through openMedia, size the window from the display and video dimensions,
 * attach the view and then append menu items. The IDs of media that open successfully collect in
 * m_arrayListPlayerID. onPause pauses the video entries, onResume resumes every entry, and
 * onBackPressed closes them all before undoing the system changes made on the way in: the phone
 * listener, the wake lock and auto-rotation.
 */
package com.vellatro.mediaplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MediaPlayerActivity extends Activity
{
	private PowerManager.WakeLock m_wakeLock;
	private final String m_cstrBrand = "AcmeMedia";
	private FrameLayout m_frameLayout = null;
	private boolean m_bNetSource = false;
	MediaPlayer m_mediaPlayer = null;
	/**
	 * Holds the last ID returned by openMedia. A negative value means the open failed, and it is
	 * -1 when no player exists.
	 */
	int m_nCurPlayerID;
	/**
	 * Holds Integer IDs, one per successful open. onPause, onResume and onBackPressed walk it, and
	 * onBackPressed empties it after closing each entry.
	 */
	ArrayList m_arrayListPlayerID;
	Activity m_activity = null;
	/**
	 * True means the view is attached through m_WindowManager as a floating window, false means it
	 * lives in m_frameLayout.
	 */
	boolean mIsWindowPlay = false;
	/**
	 * Holds the system accelerometer-rotation value read in onResume, with -1 when it cannot be
	 * read. A value of 0 means rotation was off and this activity switched it on, so onPause and
	 * onBackPressed write 0 back.
	 */
	private int m_nautoRotateSetting = -1;
	/**
	 * Non-null only while the view is attached as a floating window; the teardown paths use it as
	 * that flag.
	 */
	WindowManager m_WindowManager;
	WindowManager.LayoutParams m_LayoutParams;
	PhoneStateListener m_phoneStateListener;
	private TelephonyManager m_telManager;
	/**
	 * Set when the player does not consume a back key. onPause then repeats the back handling, but
	 * only if the player still exists.
	 */
	private boolean m_backPressFromOnPause = false;
	private Bitmap m_bgBitmap = null;
	private boolean m_bStrech = false;
	String mRootStoragePath = null;
	String mCacheStorageFolderPath= null;
	
	/**
	 * Makes the next onBackPressed skip its exit broadcast. onKeyDown clears the flag again on
	 * every back key.
	 */
	static void markExitBroadcastSent(MediaPlayerActivity activity)
	{
		activity.m_bExitBroadcastSent = true;
	}
	
	// Uses a folder on external storage when available, otherwise falls back to the app's data folder
	static void initStorageFolders(MediaPlayerActivity activity)
	{
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		if (externalStorageDirectory.exists())
		{
			// The root path is set only in this branch and stays null when external storage is
			// absent.
			activity.mRootStoragePath = externalStorageDirectory.getAbsolutePath();
			activity.mCacheStorageFolderPath = new StringBuilder(String.valueOf(activity.mRootStoragePath)).append("/AcmeMedia").toString();
			File file = new File(activity.mCacheStorageFolderPath);
			// exists is tested first because mkdirs also returns false for a folder that already
			// exists, which would wrongly trigger the fallback.
			if (!file.exists() && !file.mkdirs())
			{
				// The fallback branches dereference m_activity, so this needs m_activity set, as
				// onCreate does.
				activity.mCacheStorageFolderPath = "/data/data/" + activity.m_activity.getPackageName() + "/app_data";
				new File(activity.mCacheStorageFolderPath).mkdir();
			}
		}
		else
		{
			activity.mCacheStorageFolderPath = "/data/data/" + activity.m_activity.getPackageName() + "/app_data";
			new File(activity.mCacheStorageFolderPath).mkdirs();
		}
	}
	
	/**
	 * Teardown runs in a fixed order: exit broadcast, view removal, closing every media ID, the
	 * phone listener, the wake lock, the rotation setting, and finally finish.
	 */
	@Override
	public void onBackPressed()
	{
		// The broadcast carries both the event marker and the exit flag. It is skipped once after
		// markExitBroadcastSent.
		if (m_bExitBroadcastSent == false && m_activity != null)
		{
			Intent intent = new Intent();
			intent.setAction(Intent.EXTRA_TEXT);
			intent.putExtra("SMITMPEvent", true);
			intent.putExtra("IsMediaPlayerExit", true);
			m_activity.sendBroadcast(intent);
		}
			
		if (m_mediaPlayer != null)
		{
			// Only a floating view needs explicit removal. The full-screen view stays in the frame
			// layout, which goes away with the activity.
			if (m_WindowManager != null)
			{
				m_WindowManager.removeView(m_mediaPlayer);
				m_WindowManager = null;
				m_LayoutParams = null;
			}
			// Each ID is closed on the still-live player before the list is cleared and the player
			// reference is dropped.
			if ( m_arrayListPlayerID != null && m_arrayListPlayerID.size() > 0)
			{
				for (int i = 0; i < m_arrayListPlayerID.size(); i++)
				{
					int tempPlayerID = (Integer)m_arrayListPlayerID.get(i);
					m_mediaPlayer.closeMedia( tempPlayerID );
				}
		
				m_arrayListPlayerID.clear();
			}
			
			m_mediaPlayer = null;
		}
		
		if (m_telManager != null)
			m_telManager.listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE); 
		
		if (m_wakeLock != null)
			m_wakeLock.release();
		
		// Turns rotation back off only when onResume found it off and turned it on.
		if (m_nautoRotateSetting == 0)
			Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			
		}
	}
	/**
	 * Guards onBackPressed against sending the exit broadcast. It starts false, so the first back
	 * sends it.
	 */
	boolean m_bExitBroadcastSent = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Every setting arrives as an intent extra. A missing key keeps the local default.
		Intent intentFromBroadcast = getIntent();
		if (intentFromBroadcast != null)
		{
			if (intentFromBroadcast.hasExtra("IsWindowPlay") == true)
			{
				mIsWindowPlay = intentFromBroadcast.getBooleanExtra("IsWindowPlay", false);
			}
			// requestWindowFeature must come before setContentView, so the full-screen choice is
			// made here, before the layout is set.
			if (mIsWindowPlay == false)
			{
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		m_frameLayout =  new FrameLayout(this);
		this.setContentView(m_frameLayout);
		m_activity = this;
		// 获取上次重要节点存储
		String str = null;
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("mediaPlayerAddr"))
			{
				str = savedInstanceState.getString("mediaPlayerAddr");
			}
		}
		if (str != null)
		{
			m_mediaPlayer = (MediaPlayer)(Object)savedInstanceState.getString("mMediaPlayer");
		}
		// A fresh MediaPlayer is built whenever none came from the saved state.
		if (m_mediaPlayer == null)
		{
			m_mediaPlayer = new MediaPlayer(this);
		}
		if (m_arrayListPlayerID == null)
		{
			m_arrayListPlayerID = new ArrayList();
		}
		
		if(intentFromBroadcast != null)
		{
			// When the keys are absent the defaults stay 0.
			int count = 0, rowSpace = 0, columnSpace = 0, row = 0, columns = 0;
			String mediaFilePath = null;
			if(intentFromBroadcast.hasExtra("mediaFilePpath"))
				mediaFilePath = intentFromBroadcast.getStringExtra("mediaFilePpath");
			m_bNetSource = false;
			if(intentFromBroadcast.hasExtra("isNetSource"))
				m_bNetSource = intentFromBroadcast.getBooleanExtra("isNetSource", false);
			if(intentFromBroadcast.hasExtra("MediaPlayerBackgroundImg"))
			{
				Bitmap bgBitmap = (Bitmap)intentFromBroadcast.getParcelableExtra("MediaPlayerBackgroundImg");
				if (bgBitmap != null)
				{
					m_bgBitmap = bgBitmap;
					m_bStrech = intentFromBroadcast.getBooleanExtra("isImgBgStrech", true);
					m_mediaPlayer.setBackgroundImage(m_bgBitmap, m_bStrech);
				}
			}
			// -1 marks that no start position was given.
			long startTime = -1;
			if(intentFromBroadcast.hasExtra("PlayStartTimePosition"))
				startTime = intentFromBroadcast.getLongExtra("PlayStartTimePosition", -1);
			// With no path, mediaType stays EIllegalMedia and width and height stay 0, so a
			// floating window gets zero size.
			MediaType mediaType = MediaType.EIllegalMedia;
			int width = 0, height = 0;
			if (mediaFilePath != null)
			{
				m_nCurPlayerID = openMedia(mediaFilePath, startTime, m_bNetSource);
				if (m_nCurPlayerID >= 0)
				{
					mediaType = m_mediaPlayer.getMediaType(m_nCurPlayerID);
					int nDisplayWidth = getWindowManager().getDefaultDisplay().getWidth();
					int nDisplayHeight = getWindowManager().getDefaultDisplay().getHeight();

					// Audio gets a fixed 5:4 box three quarters of the shorter display side. For
					// example, 1080x1920 gives width 810 and height 810*4/5 = 648, and 1920x1080
					// gives the same 810x648.
					if ( mediaType == MediaType.EAudioOnly || mediaType == MediaType.EAudioAndAlbum )
					{
						if (nDisplayWidth < nDisplayHeight)//竖屏
						{
							width = nDisplayWidth * 3 / 4;
						}
						else if (nDisplayWidth == nDisplayHeight)
						{
							width = nDisplayWidth * 3 / 4;
						}
						else//横屏
						{
							width = nDisplayHeight * 3 / 4;
						}
						height = width * 4 /5;
					}
					else
					{
						// The two ratios let either side be derived from the other when the box is
						// clamped.
						int videoWidth = m_mediaPlayer.getVideoInputWidth(m_nCurPlayerID);
						int videoHeight = m_mediaPlayer.getVideoInputHeight(m_nCurPlayerID);
						float heightWidthRatio = (float)videoHeight/videoWidth;
						float widthHeightRatio = (float)videoWidth/videoHeight;
						// In portrait, a video narrower than 3/4 of the display width is scaled up
						// to that width. For example, display 1080x1920 and video 640x360 give
						// width 810 and height (int)(810*0.5625) = 455.
						if (nDisplayWidth < nDisplayHeight)//竖屏
						{
							if ( videoWidth < nDisplayWidth*3/4)
							{
								int iWidth = nDisplayWidth * 3 / 4 ;
								int iHeight = (int)(iWidth *heightWidthRatio);
								if ( iHeight > nDisplayHeight)
								{
									iWidth = (int)(nDisplayHeight*widthHeightRatio);
									iHeight = nDisplayHeight;
								}
								width = iWidth;
								height = iHeight;
							}
							else if (videoWidth > nDisplayWidth)
							{
								// A video wider than the display is shrunk to the display width,
								// then fitted to the display height if it is still too tall.
								int  iWidth = nDisplayWidth;
								int  iHeight = (int)(nDisplayWidth *heightWidthRatio);
								if ( iHeight > nDisplayHeight)
								{
									iWidth = (int)(nDisplayHeight*widthHeightRatio);
									iHeight = nDisplayHeight;
								}
								width = iWidth;
								height = iHeight;
							}
							else
							{
								// A width between 3/4 of the display and the full display keeps
								// the native video size.
								width = videoWidth;
								height = videoHeight;
							}
						}
						else if (nDisplayWidth == nDisplayHeight)
						{
							// On a square display the width is always 3/4 of a side and no height
							// clamp is applied.
							int iWidth = nDisplayWidth * 3 / 4;
							int iHeight = (int)(iWidth * heightWidthRatio);
							width = iWidth;
							height = iHeight;
						}
						else//横屏
						{
							// In landscape the display height is the reference width. For example,
							// display 1920x1080 and video 1920x1080 take the next branch, giving
							// width 1080 and height (int)(1080*0.5625) = 607.
							if ( videoWidth < nDisplayHeight*3/4 )
							{
								int iWidth = nDisplayHeight * 3 / 4 ;
								int iHeight = (int)(iWidth *heightWidthRatio);
								if ( iHeight > nDisplayHeight )
								{
									iWidth = (int)(nDisplayHeight*widthHeightRatio);
									iHeight = nDisplayHeight;
								}
								width = iWidth;
								height = iHeight;
							}
							else if ( videoWidth > nDisplayHeight )
							{
								int iWidth = nDisplayHeight ;
								int iHeight = (int)(nDisplayHeight * heightWidthRatio);
								if ( iHeight > nDisplayHeight  )
								{
									iWidth = (int)(nDisplayHeight *widthHeightRatio);
									iHeight = nDisplayHeight ;
								}
								width = iWidth;
								height = iHeight;
							}
							else 
							{
								// A width between 810 and 1080 on a 1080-high landscape display,
								// such as 900, keeps the native size.
								width = videoWidth;
								height = videoHeight;
							}
						}
					}
					// Only successful IDs are recorded, so the lifecycle loops never touch failed
					// opens.
					m_arrayListPlayerID.add(Integer.valueOf(m_nCurPlayerID));
				}
				else
				{
					if (m_activity != null)
					{
						// -1 and -2 show a localized toast. Every other negative ID broadcasts the
						// illegal-file event instead.
						if ( m_nCurPlayerID == -1 )
						{
							if (getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE))
								Toast.makeText(m_activity, "SDK过期!", Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(m_activity, "SDK expired!", Toast.LENGTH_SHORT).show();
						}
						else if ( m_nCurPlayerID == -2 )
						{
							if (getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE))
								Toast.makeText(m_activity, "文件已打开!", Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(m_activity, "File already open!", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Intent intent = new Intent();
							intent.setAction(Intent.EXTRA_TEXT);
							intent.putExtra("SMITMPEvent", true);
							intent.putExtra("isMediaFileIllegal", true);
							m_activity.sendBroadcast(intent);
						}
						// Back handling tears down and finishes. The return skips attaching the
						// view and taking the wake lock.
						m_activity.onBackPressed();
						return;
					}
				}
			}
			if(intentFromBroadcast.hasExtra("mediaPlayerRowCount"))
				row = intentFromBroadcast.getIntExtra("mediaPlayerRowCount", 1);
			if(intentFromBroadcast.hasExtra("mediaPlayerColumnCount"))
				columns = intentFromBroadcast.getIntExtra("mediaPlayerColumnCount", 1);
			if(intentFromBroadcast.hasExtra("mediaPlayerRowSpace"))
				rowSpace = intentFromBroadcast.getIntExtra("mediaPlayerRowSpace", 0);
			if(intentFromBroadcast.hasExtra("mediaPlayerColumnSpace"))
				columnSpace = intentFromBroadcast.getIntExtra("mediaPlayerColumnSpace", 0);

			// If any video display already exists, the new playback is forced into a floating
			// window even when full screen was requested.
			count = m_mediaPlayer.getVideoDisplayCount();
			if (mIsWindowPlay == false && count > 0)
				mIsWindowPlay = true;

			if (mIsWindowPlay == false)
			{
				m_frameLayout.setBackgroundColor(Color.BLACK);
				m_frameLayout.addView(m_mediaPlayer);
			}
			else
			{
				// For audio in a floating window, the background is shown with alpha 204 out of
				// 255.
				if (mediaType == MediaType.EAudioOnly || mediaType == MediaType.EAudioAndAlbum)
				{
					m_mediaPlayer.setBackgroundHidden(false);
					Paint paint = new Paint();
					paint.setAlpha(204);
					m_mediaPlayer.setBackgroundPaint(paint);
				}
				m_mediaPlayer.enableCustomLayout();
				// The application context is used, so the window manager is not tied to this
				// activity's window.
				m_WindowManager = (WindowManager)this.getApplicationContext().getSystemService("window");
				m_LayoutParams =   new WindowManager.LayoutParams();
				m_LayoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
				m_LayoutParams.format= PixelFormat.RGBA_8888;
				// The window takes no key focus, lets touches outside it reach the windows behind,
				// and may extend past the screen edges.
				m_LayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
				m_LayoutParams.gravity = Gravity.CENTER;
				m_LayoutParams.x = 0;
				// Shift each additional floating window further down
				if (count > 0)
					m_LayoutParams.y=count*20;
				else
					m_LayoutParams.y=0;
				// With centre gravity, y offsets from the middle. For example, count 3 gives y 60;
				// once y reaches heightPixels it is pulled back to heightPixels - 40.
				if ( m_LayoutParams.y >= getResources().getDisplayMetrics().heightPixels )
				{
					m_LayoutParams.y = getResources().getDisplayMetrics().heightPixels - 40;
				}
				m_LayoutParams.width = width;
				m_LayoutParams.height = height;
				m_WindowManager.addView(m_mediaPlayer, m_LayoutParams);
			}
			if (m_mediaPlayer != null)
			{
				// The background is reapplied after attaching, whether or not the intent carried a
				// new image.
				m_mediaPlayer.setBackgroundImage(m_bgBitmap, m_bStrech);
				if(intentFromBroadcast.hasExtra("mediaPlayerMenuItems"))
				{
					String[] items = intentFromBroadcast.getStringArrayExtra("mediaPlayerMenuItems");
					if (items != null && items.length > 0)
					{
						for (int i = 0; i < items.length; i++)
						{
							m_mediaPlayer.addMenuItem(items[i]);
						}
					}
				}
				// The fixed items come after the caller's items. The middle item offers the mode
				// opposite to the current one, and labels follow the Simplified Chinese locale or
				// default to English.
				if (getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE))
				{
					m_mediaPlayer.addMenuItem("分享");
					if (mIsWindowPlay == false)
						m_mediaPlayer.addMenuItem("窗口播放");
					else
						m_mediaPlayer.addMenuItem("全屏播放");
					m_mediaPlayer.addMenuItem("返回");
				}
				else
				{
					m_mediaPlayer.addMenuItem("share");
					if (mIsWindowPlay == false)
						m_mediaPlayer.addMenuItem("window play");
					else
						m_mediaPlayer.addMenuItem("full screen");
					m_mediaPlayer.addMenuItem("back");
				}
			}

		}
		// Keeps the screen bright while playing; released in onBackPressed or onDestroy.
		PowerManager pm = (PowerManager) this.getSystemService( Context.POWER_SERVICE );
		m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
		m_wakeLock.acquire();
	}

	@Override
	protected void onDestroy()
	{
		// Removes the floating view if onBackPressed has not already done so; that method nulls
		// m_WindowManager after removal.
		if (m_WindowManager != null && m_mediaPlayer != null)
		{
			m_WindowManager.removeView(m_mediaPlayer);
			m_WindowManager = null;
			m_LayoutParams = null;
		}
		if (m_telManager != null)
			m_telManager.listen(m_phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// isHeld is checked because onBackPressed may already have released the lock, and
		// releasing an unheld reference-counted lock throws.
		if (m_wakeLock != null && m_wakeLock.isHeld())
			m_wakeLock.release();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns true only for back and menu while a player exists. Every other key reports
		// unhandled.
		boolean bRet = false;
		if (m_mediaPlayer != null)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Re-arms the exit broadcast so a real back press always announces the exit.
				m_bExitBroadcastSent = false;
				// The player gets the back key first, for example to close its own menu. Only an
				// unconsumed key leaves the activity.
				if (m_mediaPlayer.onKeyDown(keyCode, event) == true)
				{
				}
				else
				{
					m_backPressFromOnPause = true;
					onBackPressed();
				}
				bRet = true;
			}
			else if (keyCode == KeyEvent.KEYCODE_MENU)
			{
				m_mediaPlayer.onKeyDown(keyCode, event);
				bRet = true;
			}
		}
		
		return bRet;		
	}

	/**
	 * Handles a new launch much as onCreate does, with these differences: a failed open always
	 * broadcasts instead of showing a toast, the window mode is read after opening, no
	 * display-count check or y stacking is done, and the view is detached before it is reattached.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (intent != null)
		{
			int rowSpace=0, columnSpace =0, row = 0, columns = 0; 
			String mediaFilePath = null;
			if(intent.hasExtra("mediaFilePpath"))
				mediaFilePath = intent.getStringExtra("mediaFilePpath");
			m_bNetSource = false;
			if(intent.hasExtra("isNetSource"))
				m_bNetSource = intent.getBooleanExtra("isNetSource", false);
			if(intent.hasExtra("MediaPlayerBackgroundImg"))
			{
				Bitmap bgBitmap = (Bitmap)intent.getParcelableExtra("MediaPlayerBackgroundImg");
				if (bgBitmap != null)
				{
					m_bgBitmap = bgBitmap;
					m_bStrech = intent.getBooleanExtra("isImgBgStrech", true);
					m_mediaPlayer.setBackgroundImage(m_bgBitmap, m_bStrech);
				}
			}
			long startTime = -1;
			if(intent.hasExtra("PlayStartTimePosition"))
				startTime = intent.getLongExtra("PlayStartTimePosition", -1);
			MediaType mediaType = MediaType.EIllegalMedia;
			int width = 0, height = 0;
			if (mediaFilePath != null)
			{
				// The new ID is added beside earlier ones. Previously opened media are not closed
				// here.
				m_nCurPlayerID = openMedia(mediaFilePath, startTime, m_bNetSource);
				
				if (m_nCurPlayerID >= 0)
				{
					mediaType = m_mediaPlayer.getMediaType(m_nCurPlayerID);
					int nDisplayWidth = getWindowManager().getDefaultDisplay().getWidth();
					int nDisplayHeight = getWindowManager().getDefaultDisplay().getHeight();
					// Uses the same sizing rules as onCreate.
					if ( mediaType == MediaType.EAudioOnly || mediaType == MediaType.EAudioAndAlbum )
					{
						if (nDisplayWidth < nDisplayHeight)//竖屏
						{
							width = nDisplayWidth * 3 / 4;
						}
						else if (nDisplayWidth == nDisplayHeight)
						{
							width = nDisplayWidth * 3 / 4;
						}
						else//横屏
						{
							width = nDisplayHeight * 3 / 4;
						}
						height = width * 4 /5;
					}
					else
					{
						int videoWidth = m_mediaPlayer.getVideoInputWidth(m_nCurPlayerID);
						int videoHeight = m_mediaPlayer.getVideoInputHeight(m_nCurPlayerID);
						float heightWidthRatio = (float)videoHeight/videoWidth;
						float widthHeightRatio = (float)videoWidth/videoHeight;
						if (nDisplayWidth < nDisplayHeight)//竖屏
						{
							if ( videoWidth < nDisplayWidth*3/4)
							{
								int iWidth = nDisplayWidth * 3 / 4 ;
								int iHeight = (int)(iWidth *heightWidthRatio);
								if ( iHeight > nDisplayHeight)
								{
									iWidth = (int)(nDisplayHeight*widthHeightRatio);
									iHeight = nDisplayHeight;
								}
								width = iWidth;
								height = iHeight;
							}
							else if (videoWidth > nDisplayWidth)
							{
								int  iWidth = nDisplayWidth;
								int  iHeight = (int)(nDisplayWidth *heightWidthRatio);
								if ( iHeight > nDisplayHeight)
								{
									iWidth = (int)(nDisplayHeight*widthHeightRatio);
									iHeight = nDisplayHeight;
								}
								width = iWidth;
								height = iHeight;
							}
							else
							{
								width = videoWidth;
								height = videoHeight;
							}
						}
						else if (nDisplayWidth == nDisplayHeight)
						{
							int iWidth = nDisplayWidth * 3 / 4;
							int iHeight = (int)(iWidth * heightWidthRatio);
							width = iWidth;
							height = iHeight;
						}
						else//横屏
						{
							if ( videoWidth < nDisplayHeight*3/4 )
							{
								int iWidth = nDisplayHeight * 3 / 4 ;
								int iHeight = (int)(iWidth *heightWidthRatio);
								if ( iHeight > nDisplayHeight )
								{
									iWidth = (int)(nDisplayHeight*widthHeightRatio);
									iHeight = nDisplayHeight;
								}
								width = iWidth;
								height = iHeight;
							}
							else if ( videoWidth > nDisplayHeight )
							{
								int iWidth = nDisplayHeight ;
								int iHeight = (int)(nDisplayHeight * heightWidthRatio);
								if ( iHeight > nDisplayHeight  )
								{
									iWidth = (int)(nDisplayHeight *widthHeightRatio);
									iHeight = nDisplayHeight ;
								}
								width = iWidth;
								height = iHeight;
							}
							else 
							{
								width = videoWidth;
								height = videoHeight;
							}
						}
					}
					m_arrayListPlayerID.add(Integer.valueOf(m_nCurPlayerID));
				}
				else
				{
					if (m_activity != null)
					{
						// Every negative ID, including -1 and -2, produces the illegal-file
						// broadcast followed by teardown.
						Intent newintent = new Intent();
						newintent.setAction(Intent.EXTRA_TEXT);
						newintent.putExtra("SMITMPEvent", true);
						newintent.putExtra("isMediaFileIllegal", true);
						m_activity.sendBroadcast(newintent);
						m_activity.onBackPressed();
						return;
					}
				}
			}
			if(intent.hasExtra("mediaPlayerRowCount"))
				row = intent.getIntExtra("mediaPlayerRowCount", 1);
			if(intent.hasExtra("mediaPlayerColumnCount"))
				columns = intent.getIntExtra("mediaPlayerColumnCount", 1);
			if(intent.hasExtra("mediaPlayerRowSpace"))
				rowSpace = intent.getIntExtra("mediaPlayerRowSpace", 0);
			if(intent.hasExtra("mediaPlayerColumnSpace"))
				columnSpace = intent.getIntExtra("mediaPlayerColumnSpace", 0);

			if(intent.hasExtra("IsWindowPlay") == true)
			{
				mIsWindowPlay = intent.getBooleanExtra("IsWindowPlay", false);
			}
			// The view must leave its current parent, whether the layout or the window manager,
			// before it can be added in the new mode.
			if (m_mediaPlayer.getParent() == m_frameLayout)
				m_frameLayout.removeView(m_mediaPlayer);
			else if (m_WindowManager != null)
			{
				m_WindowManager.removeView(m_mediaPlayer);
				m_WindowManager = null;
			}
			if (mIsWindowPlay == false)
			{
				
				m_frameLayout.setBackgroundColor(Color.BLACK);
				m_frameLayout.addView(m_mediaPlayer);
			}
			else
			{
				if (mediaType == MediaType.EAudioOnly || mediaType == MediaType.EAudioAndAlbum)
				{
					m_mediaPlayer.setBackgroundHidden(false);
					Paint paint = new Paint();
					paint.setAlpha(204);
					m_mediaPlayer.setBackgroundPaint(paint);
				}

				m_mediaPlayer.enableCustomLayout();
				
				m_WindowManager = (WindowManager)this.getApplicationContext().getSystemService("window");
				m_LayoutParams =   new WindowManager.LayoutParams();
				m_LayoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
				m_LayoutParams.format= PixelFormat.RGBA_8888;
				m_LayoutParams.flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
				m_LayoutParams.gravity = Gravity.CENTER;
				m_LayoutParams.x=0;
				// The offset is always 0 here, so the window sits centred.
				m_LayoutParams.y=0;
				m_LayoutParams.width = width;
				m_LayoutParams.height =height;

				m_WindowManager.addView(m_mediaPlayer, m_LayoutParams);
			}
			if (m_mediaPlayer != null)
			{
				m_mediaPlayer.setBackgroundImage(m_bgBitmap, m_bStrech);
				if(intent.hasExtra("mediaPlayerMenuItems"))
				{
					String[] items = intent.getStringArrayExtra("mediaPlayerMenuItems");
					if (items != null && items.length > 0)
					{
						for (int i = 0; i < items.length; i++)
						{
							m_mediaPlayer.addMenuItem(items[i]);
						}
					}
				}
				if (getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE))
				{
					m_mediaPlayer.addMenuItem("分享");
					if (mIsWindowPlay == false)
						m_mediaPlayer.addMenuItem("窗口播放");
					else
						m_mediaPlayer.addMenuItem("全屏播放");
					m_mediaPlayer.addMenuItem("返回");
				}
				else
				{
					m_mediaPlayer.addMenuItem("share");
					if (mIsWindowPlay == false)
						m_mediaPlayer.addMenuItem("window play");
					else
						m_mediaPlayer.addMenuItem("full screen");
					m_mediaPlayer.addMenuItem("back");
				}
			}

		}	
	}
	
	/**
	 * Runs the deferred back handling first. Otherwise, in full-screen mode only video entries are
	 * paused, so audio keeps playing; in floating mode nothing is paused.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (m_mediaPlayer != null && m_backPressFromOnPause)
		{
			m_backPressFromOnPause = false;
			onBackPressed();
		}
		else if (!mIsWindowPlay)
		{
			if (m_arrayListPlayerID != null && m_mediaPlayer != null)
			{
				for (int i = 0; i < m_arrayListPlayerID.size(); i++)
				{
					int tempPlayerID = (Integer)m_arrayListPlayerID.get(i);
					MediaType mediaType = m_mediaPlayer.getMediaType(tempPlayerID);
					if ( mediaType != MediaType.EAudioOnly && mediaType != MediaType.EAudioAndAlbum )
					{
						m_mediaPlayer.pausePlayback(tempPlayerID);
					}
				}
			}
		}
		// Restores rotation off while the activity is not in front. onResume turns it on again.
		if (m_nautoRotateSetting == 0)
			Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
	}
	/**
	 * Ensures a player exists after restoration, built from the base context when none is present.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		String str = null;
		if (savedInstanceState != null && savedInstanceState.containsKey("mMediaPlayer"))
		{
			str = savedInstanceState.getString("mMediaPlayer");
		}
		if (str != null)
		{
			m_mediaPlayer = (MediaPlayer)(Object)savedInstanceState.getString("mMediaPlayer");
		}
		if (m_mediaPlayer == null)
		{
			m_mediaPlayer = new MediaPlayer(this.getBaseContext());
		}
	}
	/**
	 * Each resume re-reads the rotation setting, so a change made by the user while the activity
	 * was paused is picked up.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		m_nautoRotateSetting = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1);
		if (m_nautoRotateSetting == 0)
			Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		
		if (m_arrayListPlayerID != null && m_mediaPlayer != null)
		{
			// Resumes every recorded ID, including the audio ones that onPause left running.
			for (int i = 0; i < m_arrayListPlayerID.size(); i++)
			{
				int tempPlayerID = (Integer)m_arrayListPlayerID.get(i);
				m_mediaPlayer.resumePlayback(tempPlayerID);
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		String str = null;
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("mediaPlayerAddr"))
			{
				str = savedInstanceState.getString("mediaPlayerAddr");
			}
		}
		if (str != null)
		{
			m_mediaPlayer = (MediaPlayer)(Object)savedInstanceState.getString("mMediaPlayer");
		}
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	/**
	 * Opens one media through the player and reattaches all six listeners on every call. The
	 * telephony call-state listener is registered only once, on the first successful open.
	 */
	private int openMedia(String path,long startTime, boolean bnetSource)
	{
		// Starts at -1 so a missing player yields the failure code.
		m_nCurPlayerID = -1; 
		if (m_mediaPlayer != null)
		{
			m_nCurPlayerID = m_mediaPlayer.openMedia(path, startTime, bnetSource, new IllegalMediaBroadcaster(this));
			m_mediaPlayer.setDragListener(new WindowMoveHandler(this));
			m_mediaPlayer.setSizeAdjustListener(new WindowBoundsHandler(this));
			m_mediaPlayer.setPositionListener(new WindowLayoutHandler(this));
			m_mediaPlayer.setLayoutListener(new PreviousButtonHandler(this));
			m_mediaPlayer.setScrollListener(new NextButtonHandler(this));
			m_mediaPlayer.setTouchListener(new MenuItemHandler(this));

		}
		// The phone listener is needed only after something actually opened. m_telManager being
		// non-null marks it as registered.
		if (m_nCurPlayerID >= 0)
		{
			if (m_telManager == null)
			{
				m_telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				m_phoneStateListener = new CallStateListener(this);
				m_telManager.listen(m_phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE); 
			}
		}
		return m_nCurPlayerID;
	}
}

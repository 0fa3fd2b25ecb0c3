/*
 * Plays media files inside a ViewGroup: a shared MediaCoderEngine decodes each file under an
 * integer id, an AudioPlaybackController plays its sound and a VideoPlayer child renders frames,
 * while MediaCoderInfo entries hold each id's path, type, status and VideoLayout. openMedia
 * creates the decoder, wires the outputs and builds the control bar and menus. It starts decoding
 * where it can, and before the first layout it also queues the id in pendingIds and posts
 * pollRunnable. onLayout fixes visibleRect, sizes every child from it and sets layoutDone. Zoom,
 * drag and restore edit a VideoLayout and push it to VideoPlayer or to custom-layout listeners,
 * and closeMedia and release tear down decoders and players.
 */
package com.vellatro.mediaplayer.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.vellatro.mediaplayer.engine.MediaCoderEngine;
import com.vellatro.mediaplayer.engine.MediaCoderEngine.MediaCoderEngineAudioPara;
import com.vellatro.mediaplayer.engine.MediaCoderEngine.MediaCoderEngineVideoPara;
import com.vellatro.uicontrol.TopBarController;
import com.vellatro.utility.SMITViewManager;

import java.util.ArrayList;
import java.util.Locale;

public class MediaPlayer extends ViewGroup {
	private final float minScaleRatio = 0.1f;

	private final float minZoomRatio = 0.1f;

	private final float maxZoomRatio = 10.0f;

	private final int frameRateLimit = 30;

	private final int hideDelayMs = 3000;

	/**
	 * Delay in milliseconds before pollRunnable runs; openMedia posts it while layout is pending,
	 * and onLayout posts it when videoParas is not empty.
	 */
	private final int pollDelayMs = 200;

	/**
	 * Ten seconds in microseconds, the unit formatTime expects and getTotalTime feeds it.
	 */
	private final long seekStepUs = 10000000L;

	private final int statusDelayMs = 2000;

	Context context;

	private boolean hideBackground;

	/**
	 * Feature switches; initFields turns all but fixedZoomCenter and controlsLocked on, and
	 * openMedia turns off seek, pause, zoom, zoom-out and info when the control bar is first built
	 * for an image.
	 */
	boolean infoEnabled, zoomOutEnabled, videoAllowed, dragEnabled,
			pinchZoomEnabled, fullscreenEnabled, zoomEnabled, pauseEnabled,
			showControls, seekEnabled, rotateEnabled, autoRotate, fixedZoomCenter, controlsLocked;

	private boolean supportsHighApi; // 9 and above

	/**
	 * Set once the control bar has been added as a child, so later opens only refresh its title
	 * and total time instead of adding it again.
	 */
	private boolean controlsShown;

	boolean surfaceReady;

	/**
	 * When true, each later open with video builds its own VideoLayout and adds a render to the
	 * existing VideoPlayer; when false, the video parameters are collected in videoParas instead.
	 */
	boolean videoSwitched = false;

	/**
	 * Count of opened entries: raised in openMedia, lowered on an output-format failure and in
	 * closeMedia, where the headset receiver is unregistered once it reaches zero or below.
	 */
	private int openCount;

	/**
	 * useYuvOutput picks YUV over RGBA frame delivery; infoMenuPending and popupMenuPending record
	 * whether openMedia or addMenuItem created the popup menu first, since each is set only while
	 * the other is false and no menu exists.
	 */
	boolean debugMode, useYuvOutput, infoMenuPending, popupMenuPending;

	MediaCoderEngine engine;

	private AudioPlaybackController audioPlayer;

	VideoPlayer videoPlayer;

	private Rect windowRect;

	/**
	 * Local visible rectangle refreshed in onLayout; every overlay child and the video fit in
	 * layoutVideo take their size from its width and height.
	 */
	Rect visibleRect;

	/**
	 * Target rectangle for a background bitmap that is not stretched, computed by
	 * updateVideoBounds.
	 */
	private Rect drawRect;

	/**
	 * Engine id that the info panel, capture and headset handling act on; openMedia sets it as
	 * soon as a decoder is created.
	 */
	int currentId;

	/**
	 * One MediaCoderInfo per open decoder, searched linearly by path or id; release sets it to
	 * null.
	 */
	ArrayList entries;

	private Bitmap background;

	private Paint bgPaint;

	TopBarController infoPanel;

	PlaybackControlsView controlBar;

	private boolean stretchToFit;

	float zoomScale = 1f;

	TouchMarker tapListener;

	PlaybackMarker gestureTracker;

	Handler mainHandler = new Handler();

	Runnable statusRunnable = new AudioMuteTask(this);

	MPPopUpMenu popupMenu;

	/**
	 * Start time of the latest open; zero or below (the short openMedia passes -1) decodes from
	 * the beginning.
	 */
	long startPosition;

	/**
	 * True until the first successful open, which is the only one that mutes an audio stream.
	 */
	boolean firstOpen;

	private HeadsetPlugReceiver headsetReceiver;

	FileBrowser captureDialog;

	/**
	 * Recycled and dropped whenever a path not yet open is opened.
	 */
	Bitmap lastFrame;

	/**
	 * Set by the first onLayout with a changed size; until then opened ids wait in pendingIds and
	 * child layout is left to onLayout.
	 */
	boolean layoutDone;

	boolean captureRequested;

	ArrayList pendingIds;

	boolean dragStarted, headsetMonitored;

	/**
	 * Zoom anchor from the first step of a gesture: X is the touch offset from the video centre as
	 * a fraction of the new width, Y is the vertical-to-horizontal offset ratio of that touch.
	 */
	float dragRatioX, dragRatioY;

	/**
	 * Once enableCustomLayout sets it, zoom, drag and restore report geometry to their listener,
	 * when one is set, instead of moving the render themselves.
	 */
	boolean customLayout;

	ValueCallback scrollListener;

	SizeCallback touchListener;

	/**
	 * Video parameters gathered by openMedia while videoSwitched is false; a non-empty list makes
	 * onLayout post pollRunnable.
	 */
	ArrayList videoParas;

	private RectCallback positionListener;

	RectUpdateCallback dragListener;

	RectLayoutCallback sizeAdjustListener;

	PositionCallback layoutListener;

	Handler pollHandler = new Handler();

	Runnable pollRunnable = new DecodeSeekTask(this);

	public MediaPlayer(Context context) {
		super(context);
		// context must be stored before initFields, which reaches the ActivityManager through it.
		this.context = context;
		this.initFields();
	}

	public MediaPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initFields();
	}

	/**
	 * Fills the info panel for currentId with name and path, then audio parameters for
	 * audio-bearing types and the video size for video or image types; the frame rate is left out
	 * for images, and nothing happens when currentId has no entry.
	 */
	final void showMediaInfo() {
		MediaCoderInfo info = this.findEntryById(this.currentId);
		if (info != null) {
			if (this.infoPanel == null) {
				this.infoPanel = new TopBarController(this.context);
				// Only an exact Simplified Chinese locale gets the localized title; every other
				// locale gets the English one.
				if (this.getResources().getConfiguration().locale
						.equals(Locale.SIMPLIFIED_CHINESE)) {
					this.infoPanel.setTitle("\u5a92\u4f53\u4fe1\u606f");
				} else {
					this.infoPanel.setTitle("media information");
				}

				this.infoPanel.buildUi();
				SMITViewManager viewManager = this.infoPanel.getView();
				this.addView(viewManager);
				// The panel is added after the parent may already be laid out, so it is sized here
				// once; onLayout resizes it later.
				viewManager.layout(0, 0, this.visibleRect.width(),
						this.visibleRect.height());
			} else {
				// An existing panel is reused through refreshList before the items below are added
				// again.
				this.infoPanel.refreshList();
			}

			this.infoPanel.addItem("name", info.name);
			this.infoPanel.addItem("path", info.path);
			if (info.mediaType == MediaType.EAudioOnly
					|| info.mediaType == MediaType.EAudioAndAlbum
					|| info.mediaType == MediaType.EVideoAndAudio) {
				MediaCoderEngineAudioPara audioPara = this.engine
						.getMediaAudioPara(this.currentId);
				this.infoPanel.addItem("channel count",
						String.valueOf(audioPara.audioChannelCout));
				this.infoPanel.addItem("channel layout",
						String.valueOf(audioPara.audioChannelLayout));
				this.infoPanel.addItem("bit rate",
						String.valueOf(audioPara.audioPlayBitsPerSecond));
				this.infoPanel.addItem("sample rate",
						String.valueOf(audioPara.audioSampleRate));
			}

			if (info.mediaType == MediaType.EVideoOnly
					|| info.mediaType == MediaType.EVideoAndAudio
					|| info.mediaType == MediaType.EImage) {
				MediaCoderEngineVideoPara videoPara = this.engine
						.getMediaVideoPara(this.currentId);
				float frameRate = this.engine
						.getDriverVideoInputFrameRate(this.currentId);
				this.infoPanel.addItem("video width",
						String.valueOf(videoPara.videoOutputWidth));
				this.infoPanel.addItem("video height",
						String.valueOf(videoPara.videoOutputHeight));
				if (info.mediaType != MediaType.EImage) {
					this.infoPanel.addItem("frame rate",
							String.valueOf(frameRate));
				}
			}

			this.infoPanel.setVisible(true);
		}
	}

	/**
	 * Shows the capture dialog only when the current entry is paused, or is a finished image; a
	 * running, stopped or finished non-image entry gets a toast instead, and a null status skips
	 * all the checks.
	 */
	final void showCaptureDialog() {
		MediaCoderInfo info = this.findEntryById(this.currentId);
		if (info != null) {
			if (info.status != null) {
				Configuration configuration = this.getResources().getConfiguration();
				// Running means none of paused, stopped or finished is set; this is checked before
				// stopped and finished so a running entry always gets the pause message.
				if ((!info.status.paused) && (!info.status.stopped)
						&& (!info.status.finished)) {
					if (configuration.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
						Toast.makeText(this.context, "\u8bf7\u5148\u6682\u505c\u64ad\u653e",
								Toast.LENGTH_SHORT).show();
						return;
					}

					Toast.makeText(this.context, "please pause play",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (info.status.stopped) {
					if (configuration.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
						Toast.makeText(this.context, "\u64ad\u653e\u5df2\u505c\u6b62",
								Toast.LENGTH_SHORT).show();
						return;
					}

					Toast.makeText(this.context,
							"play stopped, please do during playing",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if ((info.status.finished)
						&& (info.mediaType != MediaType.EImage)) {
					if (configuration.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
						Toast.makeText(this.context, "\u64ad\u653e\u5df2\u5b8c\u6210",
								Toast.LENGTH_SHORT).show();
						return;
					}

					Toast.makeText(this.context,
							"play finished, please do during playing",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// The dialog is shown only when it is currently hidden. Touches on the control bar are
			// blocked until the back key closes it.
			if (this.captureDialog != null && this.captureDialog.getVisibility() == View.INVISIBLE) {
				this.captureDialog.setShown(true);
				if (this.controlBar != null) {
					this.controlBar.touchDisabled = true;
				}
			}
		}
	}

	/**
	 * Formats microseconds as hours:minutes:seconds, clamping negative input to zero; hours do not
	 * wrap at 24.
	 */
	public static String formatTime(long timeUs) {
		if (timeUs < 0L) {
			timeUs = 0L;
		}

		long microsPerSecond = 1000000L;
		// Example: 3,725,000,000 us gives 3725 s, 62 min, so 1 hour, 2 minutes and 5 seconds,
		// printed as 1:02:05.
		int totalSeconds = ((int) (timeUs / microsPerSecond));
		int totalMinutes = totalSeconds / 60;
		int hours = totalMinutes / 60;
		int minutes = totalMinutes % 60;
		int seconds = totalSeconds % 60;

		Object[] args = new Object[3];
		args[0] = Integer.valueOf(hours);
		args[1] = Integer.valueOf(minutes);
		args[2] = Integer.valueOf(seconds);
		return String.format("%d:%02d:%02d", args);
	}

	// Scales the video around the touch point, or hands the new size to the custom layout listener.
	final void zoomVideo(int id, float scale, Point point) {
		// Zero or negative scales, and calls made before a VideoPlayer exists, are ignored.
		if (!(scale <= 0.0f) && this.videoPlayer != null) {
			MediaCoderInfo info = this.findEntryById(id);
			if (info != null && info.videoLayout != null) {
				int width = info.videoLayout.width;
				int height = info.videoLayout.height;
				int posX = info.videoLayout.x;
				int posY = info.videoLayout.y;
				int centerX = posX + width / 2;
				int centerY = posY + height / 2;
				// The scale is relative to the fitted size from layoutVideo, not to the current
				// zoom: scale 2 on an 800x450 fit gives 1600x900 whatever the earlier zoom was.
				int newWidth = (int) (info.videoLayout.videoWidth * scale);
				int newHeight = (int) (info.videoLayout.videoHeight * scale);
				if (this.customLayout && this.sizeAdjustListener != null) {
					if (this.sizeAdjustListener != null) {
						info.videoLayout.width = newWidth;
						info.videoLayout.height = newHeight;
						// The custom listener gets a position shifted by a quarter of the size
						// change, e.g. fit width 800 and new width 1600 move x by -200; x and y
						// themselves stay unchanged here.
						this.sizeAdjustListener.onLayoutChanged(
								info.videoLayout.x + (info.videoLayout.videoWidth - newWidth) / 4,
								info.videoLayout.y + (info.videoLayout.videoHeight - newHeight) / 4,
								newWidth, newHeight);
					}
				} else {
					// Positive deltas mean the video grows; the branches below decide which side
					// the growth goes to.
					int widthDelta = newWidth - width;
					int heightDelta = newHeight - height;
					// With no touch point posX and posY keep the old corner, so the video grows to
					// the right and downwards.
					if (point != null) {
						if (point.x >= info.videoLayout.left
								&& point.x <= info.videoLayout.right
								&& point.y >= info.videoLayout.top
								&& point.y <= info.videoLayout.bottom) {
							// The anchor ratios are taken only on the first zoom step of a gesture
							// and reused until onControlsTouched resets dragStarted. Note the Y ratio
							// divides by the X offset, so a touch exactly at the centre X divides
							// by zero.
							if (!this.dragStarted) {
								this.dragStarted = true;
								this.dragRatioX = (float) (point.x - centerX) / newWidth;
								this.dragRatioY = (float) (point.y - centerY) / (point.x - centerX);
							}

							// Example: current width 800 centred at x 500, touch at 600, new width
							// 1600: dragRatioX is 100/1600, shiftX is 800*0.0625 = 50, and posX is
							// 500-800-50 = -350, keeping the touched spot near the finger.
							int shiftX = (int) (widthDelta * this.dragRatioX);
							int shiftY = (int) (shiftX * this.dragRatioY);
							int baseX = centerX - newWidth / 2;
							posY = centerY - newHeight / 2 - shiftY;
							posX = baseX - shiftX;
						} else {
							// A touch left of the video keeps the left edge and re-centres
							// vertically; a touch right of it moves the left edge by the whole
							// width growth so the right edge stays put.
							if (point.x < info.videoLayout.left) {
								posY = centerY - newHeight / 2;
							} else if (point.x > info.videoLayout.right) {
								posX -= widthDelta;
								posY = centerY - newHeight / 2;
							}

							// Above the video the top edge stays and the video re-centres
							// horizontally; below it the bottom edge stays; a corner touch ends up
							// centred on both axes.
							if (point.y < info.videoLayout.top) {
								posX = centerX - newWidth / 2;
							} else if (point.y > info.videoLayout.bottom) {
								posX = centerX - newWidth / 2;
								posY -= heightDelta;
							}
						}
					}

					info.videoLayout.x = posX;
					info.videoLayout.y = posY;
					info.videoLayout.width = newWidth;
					info.videoLayout.height = newHeight;
					this.videoPlayer.setViewBounds(id, newWidth, newHeight, posX, posY);
				}

				// Edges are rebuilt from the new position on both paths; the hit test above and
				// isVideoVisibleAt read them.
				info.videoLayout.left = posX;
				info.videoLayout.bottom = newHeight + posY;
				info.videoLayout.right = posX + newWidth;
				info.videoLayout.top = posY;
				if (this.controlBar != null) {
					this.controlBar.updateOverlayColors();
				}
			}
		}
	}

	/**
	 * Fits the native size into visibleRect keeping its aspect ratio, width first and height only
	 * when it overflows, then centres it; the result becomes the 1x size that zoomVideo and
	 * restoreVideoRects start from.
	 */
	final void layoutVideo(VideoLayout layout) {
		if (layout != null) {
			int width = this.visibleRect.width();
			int height = this.visibleRect.height();
			// Both ratios are taken before videoWidth is overwritten, since the fit needs the
			// original shape.
			float heightRatio = ((float) layout.videoHeight)
					/ ((float) layout.videoWidth);
			float widthRatio = ((float) layout.videoWidth)
					/ ((float) layout.videoHeight);
			// Example: 1920x1080 into 800x600 gives 800x450 with offsets 0 and 75; if videoWidth
			// already equals the visible width, the size is kept even when the height is larger
			// than the visible height.
			if (layout.videoWidth != width) {
				layout.videoWidth = width;
				layout.videoHeight = ((int) (width * heightRatio));
				if (layout.videoHeight > height) {
					layout.videoHeight = height;
					layout.videoWidth = ((int) (height * widthRatio));
				}
			}

			int offsetX = (width - layout.videoWidth) / 2;
			int offsetY = (height - layout.videoHeight) / 2;
			layout.offsetX = offsetX;
			layout.offsetY = offsetY;
			layout.width = layout.videoWidth;
			layout.height = layout.videoHeight;
			layout.x = layout.offsetX;
			layout.y = layout.offsetY;
			layout.left = layout.offsetX;
			layout.bottom = layout.offsetY + layout.videoHeight;
			layout.right = layout.offsetX + layout.videoWidth;
			layout.top = layout.offsetY;
		}
	}

	/**
	 * Returns the text after the last slash, the whole path when there is none, and null for null
	 * or blank input; "/sdcard/a.mp4" gives "a.mp4" and a trailing slash gives an empty string.
	 */
	public static String extractFileName(String path) {
		if (path == null || path.trim().length() <= 0) {
			path = null;
		} else {
			int lastSlash = path.lastIndexOf("/");
			if ((lastSlash >= 0) && (lastSlash < path.length())) {
				path = path.substring(lastSlash + 1);
			}
		}

		return path;
	}

	/**
	 * Returns the first entry whose path matches exactly by compareTo, or null when none matches
	 * or no list exists yet.
	 */
	private MediaCoderInfo findEntryByPath(String path) {
		if (entries != null) {
			int index = 0;
			while (index < entries.size()) {
				MediaCoderInfo info = (MediaCoderInfo) entries
						.get(index);

				if (info.path.compareTo(path) == 0) {
					return info;
				} else {
					++index;
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first entry with this engine id, or null.
	 */
	final MediaCoderInfo findEntryById(int id) {
		if (entries != null) {
			int index = 0;
			while (index < entries.size()) {
				MediaCoderInfo info = (MediaCoderInfo) entries
						.get(index);

				if (info.mediaCoderId == id) {
					return info;
				} else {
					++index;
				}
			}
		}

		return null;
	}

	/**
	 * Shared by both constructors; builds empty rectangles and turns the feature switches on
	 * before any media is opened.
	 */
	private void initFields() {
		this.engine = null;
		this.audioPlayer = null;
		this.videoPlayer = null;
		this.windowRect = new Rect(0, 0, 0, 0);
		this.visibleRect = new Rect(0, 0, 0, 0);
		this.drawRect = new Rect(0, 0, 0, 0);
		this.pendingIds = null;
		this.videoParas = null;
		this.openCount = 0;
		this.debugMode = false;
		this.useYuvOutput = false;
		this.hideBackground = false;
		this.videoAllowed = true;
		this.layoutDone = false;
		this.videoSwitched = false;
		this.controlsShown = false;
		this.rotateEnabled = true;
		this.fullscreenEnabled = true;
		this.showControls = true;
		this.seekEnabled = true;
		this.dragEnabled = true;
		this.pauseEnabled = true;
		this.zoomEnabled = true;
		this.zoomOutEnabled = true;
		this.infoEnabled = true;
		this.pinchZoomEnabled = true;
		this.autoRotate = true;
		this.firstOpen = true;
		ActivityManager activityManager = ((ActivityManager) this.context
				.getSystemService(Context.ACTIVITY_SERVICE));
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// A device that reports a high enough required GL ES version gets YUV frame output;
		// otherwise frames are delivered as RGBA.
		if (configurationInfo.reqGlEsVersion >= 131072) {
			this.useYuvOutput = true;
		} else {
			this.useYuvOutput = false;
		}

		if (Build.VERSION.SDK_INT < 9) {
			this.supportsHighApi = false;
		} else {
			this.supportsHighApi = true;
		}
	}

	/**
	 * Returns -1 without an engine, otherwise the engine's seek result; with at most one render
	 * driver the VideoPlayer's drawing cache is dropped first.
	 */
	public final int seekTo(int id, long time) {
		int result = -1;
		if (this.engine != null) {
			if ((this.videoPlayer != null) && this.videoPlayer.getDriverCount() <= 1) {
				this.videoPlayer.destroyDrawingCache();
			}

			result = this.engine.seekPlayAtTime(id, time);
		}

		return result;
	}

	/**
	 * Opens a file, or returns the id of an entry already opened with the same path without
	 * restarting it. It returns the engine id, -1 for a null or blank path or a missing entry, or
	 * the engine's negative code when decoder creation or output-format setup fails.
	 */
	public final int openMedia(String path, long startTime, boolean selected,
			PlayStatusListener listener) {
		int id;
		boolean decodeDeferred = false;
		if ((path != null)
				&& ((path == null) || (path.trim().length() > 0))) {
			MediaCoderInfo existing = this
					.findEntryByPath(path);
			// A path that is already open skips every step below, including the start of decoding.
			if (existing != null) {
				id = existing.mediaCoderId;
			} else {
				// Before a new decoder is made, the last captured frame is recycled and a garbage
				// collection is requested to free bitmap memory.
				if (this.lastFrame != null) {
					Bitmap frame = this.lastFrame;
					this.lastFrame = null;
					frame.recycle();
				}

				System.gc();
				this.captureRequested = false;
				open: {
					if ((path != null)
							&& ((path == null) || (path.trim().length() > 0))) {
						MediaCoderInfo opened = this
								.findEntryByPath(path);
						if (opened != null) {
							id = opened.mediaCoderId;
						} else {
							// One engine is created lazily and shared by all entries; release sets
							// it to null, and a later open creates a new one.
							if (this.engine == null) {
								this.engine = new MediaCoderEngine();
							}

							this.engine.setMediaCoderEngineDebugMode(this.debugMode);
							id = this.engine.createMediaCoderEngineWithFile(
									path, selected);
							// A code of -1 shows the localized toast here, codes below -2 get the
							// generic failure toast after the block, and -2 shows no toast.
							if (id < 0) {
								if (id == -1) {
									if (this.getResources().getConfiguration().locale
											.equals(Locale.SIMPLIFIED_CHINESE)) {
										Toast.makeText(this.context,
												"\u89e3\u7801\u5668\u8fc7\u671f\uff0c\u8bf7\u66f4\u65b0\u6216\u8d2d\u4e70\u65b0\u7248!",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(this.context,
												"media decode SDK expired, please update or buy new version!",
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								this.currentId = id;
								if (this.entries == null) {
									this.entries = new ArrayList();
								}

								MediaCoderInfo entry = new MediaCoderInfo(
										this, ((byte) 0));
								entry.path = path;
								entry.name = extractFileName(path);
								entry.mediaCoderId = id;
								entry.selected = selected;
								// The engine state callback is set only when a listener is passed,
								// so entries without one get no status updates from it.
								if (listener != null) {
									entry.handler = listener;
									this.engine.setMediaCoderStateCallback(id,
											new PlayerStateListener(this));
								}

								this.entries.add(entry);
								++this.openCount;
								MediaCoderInfo info = this
										.findEntryById(id);
								if (info != null) {
									// Engine codes 0 to 4 map to the MediaType values below; a
									// negative code marks the media illegal, and a code above 4
									// leaves mediaType as the entry had it.
									int mediaType = this.engine
											.getMediaTypeOfOpenedMedia(id);
									if (mediaType < 0) {
										info.mediaType = MediaType.EIllegalMedia;
									} else if (mediaType == 0) {
										info.mediaType = MediaType.EAudioOnly;
									} else if (mediaType == 1) {
										info.mediaType = MediaType.EAudioAndAlbum;
									} else if (mediaType == 2) {
										info.mediaType = MediaType.EVideoOnly;
									} else if (mediaType == 3) {
										info.mediaType = MediaType.EVideoAndAudio;
									} else if (mediaType == 4) {
										info.mediaType = MediaType.EImage;
									}

									// Audio with album art turns YUV output off for this and every
									// later open.
									if ((this.useYuvOutput)
											&& (info.mediaType == MediaType.EAudioAndAlbum)) {
										this.useYuvOutput = false;
									}

									if (info.mediaType != MediaType.EAudioOnly) {
										if (info.mediaType == MediaType.EAudioAndAlbum) {
											// Album art also turns video output off for this and
											// later opens, so the art is never rendered.
											this.videoAllowed = false;
										} else {
											int formatResult;
											if (this.useYuvOutput) {
												formatResult = this.engine
														.setMediaDecoderDriverVideoOutputFormat(1);
											} else {
												formatResult = this.engine
														.setMediaDecoderDriverVideoOutputFormat(0);
											}

											// On a failed output format the entry and count are
											// rolled back and the decoder destroyed; break skips
											// all remaining setup and the error code is returned.
											if (formatResult < 0) {
												this.entries.remove(info);
												--this.openCount;
												this.engine.destroyDecoder(id);
												id = formatResult;
												break open;
											}

											this.engine
													.constructMediaCoderDriverVideoContext(id);
										}
									}

									int audioOpened = 0;
									if (this.engine.isMediaCoderDriverHasAudio(id)) {
										if (this.audioPlayer == null) {
											this.audioPlayer = new AudioPlaybackController();
										}

										this.audioPlayer.setDebugMode(this.debugMode);
										MediaCoderEngineAudioPara audioPara = this.engine
												.getMediaAudioPara(id);
										// Audio settings are normalised before use: a non-positive
										// bit depth becomes 16, a channel layout outside 1 to 3
										// becomes 3, and the channel count is forced to 2.
										if (audioPara.audioPlayBitsPerSecond <= 0) {
											audioPara.audioPlayBitsPerSecond = 16;
										}

										if ((audioPara.audioChannelLayout <= 0L)
												|| (audioPara.audioChannelLayout > 3L)) {
											audioPara.audioChannelLayout = 3L;
										}

										if (audioPara.audioChannelCout != 2) {
											audioPara.audioChannelCout = 2;
										}

										this.engine.setMediaAudioPara(id,
												audioPara.audioSampleRate,
												audioPara.audioPlayBitsPerSecond,
												audioPara.audioChannelCout,
												audioPara.audioChannelLayout, 1);
										this.audioPlayer.setFormat(
												audioPara.audioSampleRate,
												audioPara.audioPlayBitsPerSecond,
												audioPara.audioChannelCout);
										this.audioPlayer
												.setInputBufferAddress(audioPara.audioPlayerDriverPlayCallbackInterface);
										this.audioPlayer
												.setOutputBufferAddress(audioPara.audioDecodedAndPlaySyncData);
										// The player for this id must exist before its data-input
										// interface and handler are handed to the engine.
										this.audioPlayer.createPlayer(id);
										this.engine
												.setAudioPlayerDataInputPara(
														id,
														this.audioPlayer
																.getDataInputInterface(),
														this.audioPlayer
																.getDataInputHandler());
										audioOpened = 1;
									}

									if (this.engine
											.isMediaCoderDriverHasVideo(id)) {
										if (this.videoAllowed) {
											float frameRate = this.engine
													.getDriverVideoInputFrameRate(id);
											// Images are capped at 10 frames per second of output,
											// e.g. 25 becomes 10 while 5 stays 5.
											float outputFrameRate = (info.mediaType == MediaType.EImage)
													&& (frameRate > 10f) ? 10f : frameRate;

											this.engine
													.setDriverVideoOutputFrameRate(
															id, outputFrameRate);
											MediaCoderEngineVideoPara videoPara = this.engine
													.getMediaVideoPara(id);
											if ((this.videoSwitched == false)
													&& (videoPara != null)) {
												if (this.videoParas == null) {
													this.videoParas = new ArrayList();
												}

												this.videoParas.add(videoPara);
											}

											// The first video creates the VideoPlayer child, whose
											// renderer format follows useYuvOutput; this path
											// neither adds a render nor calls startDecoding, so
											// decoding begins only in the post-open block below.
											if (this.videoPlayer == null) {
												this.videoPlayer = new VideoPlayer(
														this.context,
														videoPara.mediaCoderID);
												this.addView(this.videoPlayer);
												this.videoPlayer.initRenderer(this.useYuvOutput);
												// Before the first layout visibleRect is still
												// empty, so onLayout later gives the renderer its
												// real size.
												this.videoPlayer
														.layout(this.visibleRect.left,
																this.visibleRect.top,
																this.visibleRect.right,
																this.visibleRect.bottom);
												this.videoPlayer
														.setListener(new VideoFrameFeeder(
																this));
											} else if (this.videoSwitched) {
												// Later videos get their own fitted layout and
												// render target inside the existing VideoPlayer.
												VideoLayout layout = new VideoLayout(
														this, ((byte) 0));
												layout.videoWidth = videoPara.videoOutputWidth;
												layout.videoHeight = videoPara.videoOutputHeight;
												layout.offsetX = 0;
												layout.offsetY = 0;
												this.layoutVideo(layout);
												MediaCoderInfo switched = this
														.findEntryById(id);
												if (switched != null) {
													switched.videoLayout = layout;
												}

												int renderResult = this.videoPlayer
														.addRender(
																id,
																videoPara.videoInputWidth,
																videoPara.videoInputHeight,
																layout.videoWidth,
																layout.videoHeight,
																layout.offsetX,
																layout.offsetY);
												this.videoPlayer.setDebugMode(this.debugMode);
												// The engine receives the VideoPlayer's YUV or RGBA
												// input for this id only after the render was added
												// successfully.
												if (renderResult >= 0) {
													if (this.useYuvOutput) {
														this.engine
																.setVideoPlayerYUVDataInputPara(
																		id,
																		this.videoPlayer
																				.getYuvDataInputInterface(),
																		this.videoPlayer
																				.getYuvDataInputHandle(id));
													} else {
														this.engine
																.setVideoPlayerRGBADataInputPara(
																		id,
																		this.videoPlayer
																				.getRgbaDataInputInterface(),
																		this.videoPlayer
																				.getRgbaDataInputHandle(id));
													}

													if (this.controlBar != null) {
														this.controlBar.titleView
																.setText(switched.name);
														this.controlBar.titleView
																.setText(switched.path);
														this.controlBar.playing = true;
														if (info.mediaType != MediaType.EIllegalMedia) {
															this.controlBar.controlsVisible = true;
															this.controlBar
																	.setLabelsVisible(true);
														}

														this.controlBar
																.postInvalidate();
													}

													// Before layout decoding starts here; after layout
													// it is left to the post-open block, which also
													// applies startPosition.
													if (this.layoutDone) {
														decodeDeferred = true;
													} else {
														this.startDecoding(id);
													}
												}
											}
										} else {
											if (this.controlBar != null) {
												this.controlBar.titleView
														.setText(info.name);
												this.controlBar.playing = true;
												if (info.mediaType != MediaType.EIllegalMedia) {
													this.controlBar.controlsVisible = true;
													this.controlBar
															.setLabelsVisible(true);
												}

												this.controlBar.postInvalidate();
											}

											if (this.layoutDone) {
												decodeDeferred = true;
											} else {
												this.startDecoding(id);
											}
										}
									} else if (audioOpened != 0) {
										if (this.controlBar != null) {
											this.controlBar.titleView
													.setText(info.name);
											this.controlBar.titleView
													.setText(info.path);
											this.controlBar.playing = true;
											if (info.mediaType != MediaType.EIllegalMedia) {
												this.controlBar.controlsVisible = true;
												this.controlBar
														.setLabelsVisible(true);
											}

											this.controlBar.postInvalidate();
										}

										if (this.layoutDone) {
											decodeDeferred = true;
										} else {
											this.startDecoding(id);
										}
									}

									// Controls are set up only when showControls is on and the
									// media type is valid.
									if (this.showControls) {
										if (info.mediaType != MediaType.EIllegalMedia) {
											if (this.controlsShown) {
												this.controlBar.controlsVisible = true;
												this.controlBar
														.setLabelsVisible(true);
												this.currentId = id;
												this.controlBar.titleView
														.setText(info.name);
												this.controlBar.lastUpdateTime = this
														.getTotalTime(id);
												this.controlBar.rightTimeLabel
														.setText(formatTime(this.controlBar.lastUpdateTime));
											} else {
												if (this.controlBar == null) {
													this.controlBar = new PlaybackControlsView(
															this, this.context);
												}

												this.controlBar.titleView
														.setText(info.name);
												this.controlBar.controlsVisible = true;
												this.controlBar
														.setLabelsVisible(true);
												this.currentId = id;
												// Images turn off seeking, pausing, zoom, zoom-out
												// and the info panel, and show no total time.
												if (info.mediaType == MediaType.EImage) {
													this.seekEnabled = false;
													this.pauseEnabled = false;
													this.zoomEnabled = false;
													this.zoomOutEnabled = false;
													this.infoEnabled = false;
												} else {
													this.controlBar.lastUpdateTime = this
															.getTotalTime(id);
													this.controlBar.rightTimeLabel
															.setText(formatTime(this.controlBar.lastUpdateTime));
												}

												this.controlsShown = true;
												this.addView(this.controlBar);
												// When layout has not happened yet, onLayout sizes
												// the control bar later.
												if (this.layoutDone) {
													this.controlBar
															.layout(0, 0, this.visibleRect
																	.width(),
																	this.visibleRect
																			.height());
												}

												// Marking the info menu pending here keeps
												// addMenuItem below from setting popupMenuPending
												// for the menu it creates.
												if ((!this.infoMenuPending)
														&& (!this.popupMenuPending)
														&& (this.popupMenu == null)) {
													this.infoMenuPending = true;
												}

												Configuration configuration = this.getResources()
														.getConfiguration();
												if (configuration.locale
														.equals(Locale.SIMPLIFIED_CHINESE)) {
													this.addMenuItem("\u67e5\u770b\u8be6\u60c5");
												} else {
													this.addMenuItem("media info");
												}

												// The capture dialog and its menu item are built
												// once, for the first video media opened while video
												// output is allowed.
												if ((this.videoAllowed)
														&& (this.captureDialog == null)
														&& ((info.mediaType == MediaType.EVideoAndAudio) || (info.mediaType == MediaType.EVideoOnly))) {
													this.captureRequested = true;
													this.captureDialog = new FileBrowser(
															this.context);
													if (configuration.locale
															.equals(Locale.SIMPLIFIED_CHINESE)) {
														this.addMenuItem("\u622a\u56fe");
														this.captureDialog
																.setTitle("\u9009\u62e9\u4fdd\u5b58\u4f4d\u7f6e");
														this.captureDialog
																.setButtonLabels(
																		"\u8def\u5f84:",
																		"\u8fd4\u56de",
																		"\u786e\u8ba4",
																		"\u53d6\u6d88");
													} else {
														this.addMenuItem("capture");
														this.captureDialog
																.setTitle("select save path");
														this.captureDialog
																.setButtonLabels(
																		"Path:",
																		"back",
																		"confirm",
																		"cancel");
													}

													this.captureDialog.buildUi();
													this.addView(this.captureDialog
															.getViewManager());
													this.captureDialog
															.setPathListener(new ScreenshotSaver(
																	this));
												}

												// Removing and re-adding the popup makes it the last
												// child, so it draws above the control bar and
												// dialog added before it.
												if (this.popupMenu != null) {
													this.removeView(this.popupMenu);
													this.addView(this.popupMenu);
												}
											}
										}
									}

									// Video-bearing types make the control bar refresh its overlay
									// colours after setup.
									MediaType openedType = this.getMediaType(id);
									if (((this.videoAllowed && openedType == MediaType.EVideoAndAudio)
											|| openedType == MediaType.EVideoOnly
											|| openedType == MediaType.EImage)
											&& (this.controlBar != null)) {
										this.controlBar.updateOverlayColors();
									}
								} else {
									id = -1;
								}
							}
						}
					} else {
						id = -1;
					}
				}

				if (id < 0) {
					if (id < -2) {
						Toast.makeText(
								this.context.getApplicationContext(),
								extractFileName(path) + "open fail!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// The first successful open mutes an audio stream, and statusRunnable is
					// posted two seconds after every successful open.
					AudioManager audioManager = ((AudioManager) this.context
							.getSystemService(Context.AUDIO_SERVICE));
					if (this.firstOpen) {
						audioManager.setStreamMute(3, true);
					}

					this.firstOpen = false;
					this.mainHandler.postDelayed(this.statusRunnable, 2000L);
					// Raised just before registering, so HeadsetPlugReceiver ignores the headset
					// state delivered at registration.
					this.headsetMonitored = true;
					if (this.context != null) {
						if (this.headsetReceiver == null) {
							this.headsetReceiver = new HeadsetPlugReceiver(
									this);
						}

						IntentFilter filter = new IntentFilter();
						filter.addAction("android.intent.action.HEADSET_PLUG");
						// Registered through the application context, the same context release and
						// closeMedia unregister from.
						this.context.getApplicationContext()
								.registerReceiver(
										this.headsetReceiver,
										filter);
					}

					this.startPosition = startTime;
					// Before layout the id is queued in pendingIds and pollRunnable is posted
					// after pollDelayMs (200 ms).
					if (!this.layoutDone) {
						if (this.pendingIds == null) {
							this.pendingIds = new ArrayList();
						}

						this.pendingIds
								.add(Integer.valueOf(id));
						if (this.pendingIds != null && this.pendingIds.size() > 0) {
							pollHandler.postDelayed(pollRunnable, pollDelayMs);
						}
					} else {
						// Only the deferred paths start the audio player here; decoding then
						// begins at startPosition when it is positive.
						if (decodeDeferred && this.audioPlayer != null) {
							this.audioPlayer.startPlayer(id);
						}

						if (this.startPosition <= 0L) {
							this.engine.startDecode(id);
						} else {
							this.engine
									.startDecodeAtTimePosition(
											id, this.startPosition);
						}

						MediaType startedType = this.getMediaType(id);
						if (((this.videoAllowed && startedType == MediaType.EVideoAndAudio)
								|| startedType == MediaType.EVideoOnly
								|| startedType == MediaType.EImage)
								&& (this.controlBar != null)) {
							this.controlBar.updateOverlayColors();
						}
					}
				}
			}
		} else {
			id = -1;
		}

		return id;
	}

	/**
	 * Opens from the beginning (start time -1) without the selected flag.
	 */
	public final int openMedia(String path, PlayStatusListener listener) {
		return this.openMedia(path, -1L, false, listener);
	}

	/**
	 * Called by the control bar at the start and end of each touch gesture; a new gesture takes
	 * fresh zoom anchor ratios.
	 */
	final void onControlsTouched() {
		this.dragStarted = false;
	}

	/**
	 * A tap that neither toggles the controls nor goes to an entry listener needs nothing more.
	 */
	final void onSingleTap() {
	}

	public final void disableVideoOutput() {
		this.videoAllowed = false;
	}

	/**
	 * Moves a video by dx and dy pixels. With custom layout and a drag listener only the delta and
	 * current size are reported; otherwise the position, render bounds and edges are updated, and
	 * with no VideoPlayer the listener gets the delta and the visible size.
	 */
	public final void offsetVideo(int id, int dx, int dy) {
		if (this.videoPlayer != null) {
			MediaCoderInfo info = this
					.findEntryById(id);
			if ((info != null) && (info.videoLayout != null)) {
				if ((this.customLayout) && (this.dragListener != null)) {
					if (this.dragListener != null) {
						this.dragListener.onRegionChanged(dx, dy,
								info.videoLayout.width, info.videoLayout.height);
					}
				} else {
					info.videoLayout.x += dx;
					info.videoLayout.y += dy;
					this.videoPlayer
							.setViewBounds(id, info.videoLayout.width,
									info.videoLayout.height,
									info.videoLayout.x, info.videoLayout.y);
					info.videoLayout.left = info.videoLayout.x;
					info.videoLayout.bottom = info.videoLayout.y + info.videoLayout.height;
					info.videoLayout.right = info.videoLayout.x + info.videoLayout.width;
					info.videoLayout.top = info.videoLayout.y;
					if (this.controlBar != null) {
						this.controlBar.updateOverlayColors();
					}
				}
			}
		} else if (this.dragListener != null) {
			this.dragListener.onRegionChanged(dx, dy,
					this.visibleRect.width(), this.visibleRect.height());
		}
	}

	/**
	 * onDraw is enabled once a bitmap is set, since a ViewGroup skips its own drawing by default;
	 * the draw rectangle is recomputed at once.
	 */
	public final void setBackgroundImage(Bitmap bitmap, boolean stretch) {
		this.background = bitmap;
		if (this.background != null) {
			this.setWillNotDraw(false);
		}

		this.stretchToFit = stretch;
		this.updateVideoBounds();
	}

	/**
	 * A copy is kept, so later changes to the caller's Paint do not show; null keeps the earlier
	 * paint.
	 */
	public final void setBackgroundPaint(Paint paint) {
		if (paint != null) {
			this.bgPaint = new Paint(paint);
		}
	}

	public final void setScrollListener(ValueCallback listener) {
		this.scrollListener = listener;
	}

	public final void setTouchListener(SizeCallback listener) {
		this.touchListener = listener;
	}

	public final void setPositionListener(RectCallback listener) {
		this.positionListener = listener;
	}

	public final void setDragListener(RectUpdateCallback listener) {
		this.dragListener = listener;
	}

	public final void setSizeAdjustListener(RectLayoutCallback listener) {
		this.sizeAdjustListener = listener;
	}

	public final void setLayoutListener(PositionCallback listener) {
		this.layoutListener = listener;
	}

	/**
	 * Adds a menu item, creating the popup on first use with an IndexChangeHandler and laying it
	 * out at once when layout is already done; null items are ignored.
	 */
	public final void addMenuItem(String item) {
		if (item != null) {
			if ((this.infoMenuPending == false)
					&& (this.popupMenuPending == false)
					&& (this.popupMenu == null)) {
				this.popupMenuPending = true;
			}

			if (this.popupMenu == null) {
				this.popupMenu = new MPPopUpMenu(this.context);
				if (this.popupMenu != null) {
					this.popupMenu
							.setOnItemClickListener(new IndexChangeHandler(this));
				}

				this.addView(this.popupMenu);
				if (this.layoutDone) {
					this.popupMenu.layout(0, 0, this.visibleRect.width(),
							this.visibleRect.height());
				}
			}

			this.popupMenu.addItem(item);
		}
	}

	/**
	 * Hiding clears the background drawable and redraws; un-hiding only lets onDraw paint the
	 * bitmap or paint again.
	 */
	public final void setBackgroundHidden(boolean hidden) {
		this.hideBackground = hidden;
		if (hidden) {
			this.setBackgroundDrawable(null);
			this.postInvalidate();
		}
	}

	/**
	 * True when an entry's video leaves at least minHeight pixels between its top and the visible
	 * height and overlaps the visible width; e.g. height 600, top 500, minHeight 120 leaves 100
	 * and fails.
	 */
	public final boolean isVideoVisibleAt(int minHeight) {
		boolean visible = false;
		if ((this.videoPlayer != null) && (this.entries != null)) {
			int index = 0;
			while (index < this.entries.size()) {
				MediaCoderInfo info = (MediaCoderInfo) this.entries
						.get(index);

				if ((info != null) && (info.videoLayout != null)
						&& (this.visibleRect.height() - info.videoLayout.top >= minHeight)) {
					// The three tests accept a video fully inside, one crossing the left edge, and
					// one crossing the right edge; a video entirely off either side fails them
					// all.
					if ((info.videoLayout.left >= 0)
							&& (info.videoLayout.right <= this.visibleRect.right)) {
						return true;
					}

					if ((info.videoLayout.left <= 0) && (info.videoLayout.right > 0)) {
						return true;
					}

					if ((info.videoLayout.left < this.visibleRect.right)
							&& (info.videoLayout.right >= this.visibleRect.right)) {
						return true;
					}
				}

				++index;
			}
		}

		return visible;
	}

	/**
	 * Unknown ids report EIllegalMedia, the same as media the engine could not classify.
	 */
	public final MediaType getMediaType(int id) {
		MediaCoderInfo info = this.findEntryById(id);
		if (info != null) {
			return info.mediaType;
		}

		return MediaType.EIllegalMedia;
	}

	public final void enableCustomLayout() {
		this.customLayout = true;
	}

	public final void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	/**
	 * Returns 0 when there is no engine or no video parameters for the id.
	 */
	public final int getVideoInputWidth(int id) {
		if (this.engine != null) {
			MediaCoderEngineVideoPara videoPara = this.engine.getMediaVideoPara(id);
			if (videoPara != null) {
				return videoPara.videoInputWidth;
			}
		}

		return 0;
	}

	public final void markSurfaceReady() {
		this.surfaceReady = true;
	}

	/**
	 * Matches paths exactly with compareTo, like findEntryByPath.
	 */
	public final boolean containsPath(String path) {
		boolean found = false;
		if (this.entries != null) {
			int index = 0;
			while (index < this.entries.size()) {
				if (((MediaCoderInfo) this.entries.get(index)).path
						.compareTo(path) == 0) {
					return true;
				} else {
					++index;
				}
			}
		}

		return found;
	}

	/**
	 * Returns the number of menu items, or 0 when no popup exists.
	 */
	public final int getPopupMenuHeight() {
		return this.popupMenu != null ? this.popupMenu.getItemCount() : 0;
	}

	public final int getVideoInputHeight(int id) {
		if (this.engine != null) {
			MediaCoderEngineVideoPara videoPara = this.engine.getMediaVideoPara(id);
			if (videoPara != null) {
				return videoPara.videoInputHeight;
			}
		}

		return 0;
	}

	/**
	 * Returns null both for unknown ids and for entries whose status has not been set yet.
	 */
	public final MediaCoderStatus getPlaybackState(int id) {
		if (this.entries != null) {
			int index = 0;
			while (index < this.entries.size()) {
				MediaCoderInfo info = (MediaCoderInfo) this.entries
						.get(index);

				if ((info != null) && (info.mediaCoderId == id)) {
					return info.status;
				} else {
					++index;
				}
			}
		}

		return null;
	}

	/**
	 * Returns every video to its fitted 1x size and offset from layoutVideo, undoing zoom and
	 * drag; custom layout reports this to the position listener instead of moving the render.
	 */
	public final void restoreVideoRects() {
		if ((this.videoPlayer != null) && (this.entries != null)) {
			int index = 0;
			while (index < this.entries.size()) {
				MediaCoderInfo info = (MediaCoderInfo) this.entries
						.get(index);

				if ((info != null) && (info.videoLayout != null)) {
					info.videoLayout.width = info.videoLayout.videoWidth;
					info.videoLayout.height = info.videoLayout.videoHeight;
					info.videoLayout.x = info.videoLayout.offsetX;
					info.videoLayout.y = info.videoLayout.offsetY;
					if ((this.customLayout) && (this.positionListener != null)) {
						if (this.positionListener != null) {
							this.positionListener.onBoundsChanged(
									info.videoLayout.offsetX, info.videoLayout.offsetY,
									info.videoLayout.videoWidth, info.videoLayout.videoHeight);
						}
					} else {
						this.videoPlayer.setViewBounds(info.mediaCoderId,
								info.videoLayout.width, info.videoLayout.height, info.videoLayout.x,
								info.videoLayout.y);
					}

					info.videoLayout.left = info.videoLayout.x;
					info.videoLayout.bottom = info.videoLayout.y + info.videoLayout.height;
					info.videoLayout.right = info.videoLayout.x + info.videoLayout.width;
					info.videoLayout.top = info.videoLayout.y;
				}

				++index;
			}
		}
	}

	public final int getVideoDisplayCount() {
		return this.videoPlayer != null ? this.videoPlayer.getDriverCount() : 0;
	}

	/**
	 * Returns -1 without an engine; the value is in microseconds, as formatTime expects.
	 */
	public final long getTotalTime(int id) {
		return this.engine != null ? this.engine.getMediaCoderEngineTotalTime(id) : -1L;
	}

	public final long getPlayedTime(int id) {
		return this.engine != null ? this.engine.getMediaCoderEngineCurrentPlayedTime(id) : -1L;
	}

	/**
	 * True when either the popup menu or the info panel is visible; the capture dialog is not
	 * considered.
	 */
	public final boolean isMenuShowing() {
		return ((this.popupMenu == null)
				|| (this.popupMenu.getVisibility() != View.VISIBLE)) && ((this.infoPanel == null) || (this.infoPanel.getVisibility() != View.VISIBLE)) ? false : true;
	}

	/**
	 * Starts the audio player for the id whenever an audio controller exists, then decoding;
	 * returns the id, or -1 when no engine exists.
	 */
	public final int startDecoding(int id) {
		if (this.audioPlayer != null) {
			this.audioPlayer.startPlayer(id);
		}

		if (this.engine != null) {
			this.engine.startDecode(id);
		} else {
			id = -1;
		}

		return id;
	}

	public final String getCurrentFileName() {
		if (this.entries != null) {
			int index = 0;
			while (index < this.entries.size()) {
				MediaCoderInfo info = (MediaCoderInfo) this.entries
						.get(index);

				if (info.mediaCoderId == this.currentId) {
					return info.name;
				} else {
					++index;
				}
			}
		}

		return null;
	}

	public final long getCurrentPlayedTime() {
		return this.engine != null ? this.engine
				.getMediaCoderEngineCurrentPlayedTime(this.currentId) : -1L;
	}

	/**
	 * HeadsetPlugReceiver calls this on unplug; the engine's state scan is paused for all media
	 * before the id's decoder, audio and video are paused, and the control bar shows not playing.
	 */
	public final void pausePlayback(int id) {
		if (this.engine != null) {
			this.engine.pausePlayStateScan();
			this.engine.pauseDecode(id);
		}

		if (this.audioPlayer != null) {
			this.audioPlayer.pausePlayer(id);
		}

		if (this.videoPlayer != null) {
			this.videoPlayer.pauseEngine(id);
		}

		if (this.controlBar != null) {
			this.controlBar.playing = false;
		}
	}

	/**
	 * Returns the current frame under the same rules as showCaptureDialog, with a toast and null
	 * otherwise; a null status captures without checks.
	 */
	public final Bitmap captureScreenshot() {
		Bitmap result;
		Bitmap none = null;
		MediaCoderInfo info = this.findEntryById(this.currentId);
		if (info != null) {
			if (info.status != null) {
				Configuration configuration = this.getResources().getConfiguration();
				if ((!info.status.paused) && (!info.status.stopped)
						&& (!info.status.finished)) {
					if (configuration.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
						Toast.makeText(this.context, "\u8bf7\u5148\u6682\u505c\u64ad\u653e",
								Toast.LENGTH_SHORT).show();
						return none;
					}

					Toast.makeText(this.context, "please pause play",
							Toast.LENGTH_SHORT).show();
					return none;
				} else {
					if (info.status.stopped) {
						if (configuration.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
							Toast.makeText(this.context, "\u64ad\u653e\u5df2\u505c\u6b62",
									Toast.LENGTH_SHORT).show();
							return none;
						}

						Toast.makeText(this.context,
								"play stopped, please do during playing",
								Toast.LENGTH_SHORT).show();
						return none;
					} else if ((info.status.finished)
							&& (info.mediaType != MediaType.EImage)) {
						if (configuration.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
							Toast.makeText(this.context, "\u64ad\u653e\u5df2\u5b8c\u6210",
									Toast.LENGTH_SHORT).show();
							return none;
						}

						Toast.makeText(this.context,
								"play finished, please do during playing",
								Toast.LENGTH_SHORT).show();
						return null;
					}
				}
			}

			result = this.captureFrame(this.currentId);
		} else {
			result = none;
		}

		return result;
	}

	/**
	 * Ignored before the first layout; audio resumes through startPlayer, and the engine-wide
	 * state scan resumes together with this id.
	 */
	public final void resumePlayback(int id) {
		if (this.layoutDone) {
			if (this.engine != null) {
				this.engine.resumePlayStateScan();
				this.engine.resumeDecode(id);
			}

			if (this.videoPlayer != null) {
				this.videoPlayer.resumeEngine(id);
			}

			if (this.audioPlayer != null) {
				this.audioPlayer.startPlayer(id);
			}

			if (this.controlBar != null) {
				this.controlBar.playing = true;
			}
		}
	}

	/**
	 * Engine-wide, not per id, like resumeStateScan below.
	 */
	public final void sleepStateScan() {
		if (this.engine != null) {
			this.engine.sleepPlayStateScan();
		}
	}

	public final void resetTimeState(int id) {
		if (this.engine != null) {
			this.engine.resetMediaDecoderDriverTimeState(id);
		}
	}

	public final void resumeStateScan() {
		if (this.engine != null) {
			this.engine.resumePlayStateScan();
		}
	}

	/**
	 * Stops the id in the engine, audio and video but leaves the entry, the controls and openCount
	 * unchanged.
	 */
	public final void stopPlayback(int id) {
		if (this.engine != null) {
			this.engine.stopDecode(id);
		}

		if (this.audioPlayer != null) {
			this.audioPlayer.stopPlayer(id);
		}

		if (this.videoPlayer != null) {
			this.videoPlayer.stopEngine(id);
		}
	}

	/**
	 * Unregisters the headset receiver, drops all entries and destroys every decoder and player;
	 * child views such as the control bar stay attached with their labels hidden, and a later open
	 * recreates the engine lazily.
	 */
	public final void release() {
		if ((this.context != null) && (this.headsetReceiver != null)) {
			this.context.getApplicationContext().unregisterReceiver(
					this.headsetReceiver);
			this.headsetReceiver = null;
		}

		if (this.entries != null) {
			this.entries.clear();
			this.entries = null;
		}

		if (this.controlBar != null) {
			this.controlBar.setLabelsVisible(false);
		}

		if (this.engine != null) {
			this.engine.destroyAllDecoder();
			this.engine = null;
		}

		if (this.audioPlayer != null) {
			this.audioPlayer.destroyAllPlayers();
			this.audioPlayer = null;
		}

		if (this.videoPlayer != null) {
			this.videoPlayer.releaseEngine();
			this.videoPlayer = null;
		}

		this.openCount = 0;
	}

	/**
	 * Removes the first entry with this id, hides the control labels when no entry remains, and
	 * destroys the id's decoder, audio player and render.
	 */
	public final void closeMedia(int id) {
		if (this.entries != null) {
			int index = 0;
			while (index < this.entries.size()) {
				if (((MediaCoderInfo) this.entries.get(index)).mediaCoderId == id) {
					this.entries.remove(index);
					break;
				} else {
					++index;
				}
			}

			if ((this.entries.size() <= 0) && (this.controlBar != null)) {
				this.controlBar.setLabelsVisible(false);
			}
		}

		if (this.engine != null) {
			this.engine.destroyDecoder(id);
		}

		if (this.audioPlayer != null) {
			this.audioPlayer.destroyPlayer(id);
		}

		if (this.videoPlayer != null) {
			this.videoPlayer.destroyEngine(id);
		}

		// The count drops on every call, and the headset receiver is unregistered once it reaches
		// zero or below.
		--this.openCount;
		if ((this.openCount <= 0) && (this.context != null)
				&& (this.headsetReceiver != null)) {
			this.context.getApplicationContext().unregisterReceiver(
					this.headsetReceiver);
			this.headsetReceiver = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.visibleRect != null) {
			// Everything is clipped to the visible rectangle, so a draw rectangle larger than the
			// view is cropped.
			canvas.clipRect(this.visibleRect);
			if (this.hideBackground == false) {
				// Without a usable bitmap the area is filled with bgPaint if one is set, otherwise
				// left empty; a recycled bitmap counts as unusable.
				if ((this.background == null)
						|| (this.background.isRecycled())) {
					if (this.bgPaint != null) {
						canvas.drawRect(this.visibleRect, this.bgPaint);
					}
				} else if (this.stretchToFit) {
					canvas.drawBitmap(this.background, null, this.visibleRect,
							null);
				} else {
					canvas.drawBitmap(this.background, null, this.drawRect, null);
				}
			}
		}
	}

	/**
	 * Computes where the background bitmap is drawn: the whole visible rectangle when stretching,
	 * otherwise a centred, aspect-preserving rectangle that is scaled up to cover the view but
	 * never scaled down. It does nothing until visibleRect has a size, which is why onLayout calls
	 * it again.
	 */
	private void updateVideoBounds() {
		if ((this.background != null) && (this.visibleRect.width() > 0)
				&& (this.visibleRect.height() > 0)) {
			if (this.stretchToFit) {
				this.drawRect.left = this.visibleRect.left;
				this.drawRect.top = this.visibleRect.top;
				this.drawRect.right = this.visibleRect.right;
				this.drawRect.bottom = this.visibleRect.bottom;
			} else {
				int width = this.background.getWidth();
				int height = this.background.getHeight();
				float aspect = ((float) width) / ((float) height);
				float inverseAspect = ((float) height) / ((float) width);
				// Example: 1000x300 in 800x600 is too wide but too short, so height becomes 600
				// and width 2000, centred at left -600; 400x300 becomes 800x600 at 0,0; 1000x800
				// keeps its size at -100,-100.
				if (width <= this.visibleRect.width()) {
					width = this.visibleRect.width();
					height = ((int) (width * inverseAspect));
					if (height < this.visibleRect.height()) {
						height = this.visibleRect.height();
						width = ((int) (height * aspect));
					}
				} else if (height < this.visibleRect.height()) {
					height = this.visibleRect.height();
					width = ((int) (height * aspect));
				}

				this.drawRect.left = (this.visibleRect.width() - width) / 2;
				this.drawRect.top = (this.visibleRect.height() - height) / 2;
				this.drawRect.right = width + this.drawRect.left;
				this.drawRect.bottom = height + this.drawRect.top;
			}

			this.postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Only size or position changes recompute geometry; otherwise children keep their bounds.
		if (changed) {
			this.getWindowVisibleDisplayFrame(this.windowRect);
			this.getLocalVisibleRect(this.visibleRect);
			// drawRect starts as the visible rectangle and is replaced by updateVideoBounds when a
			// background bitmap is set.
			this.getLocalVisibleRect(this.drawRect);
			this.updateVideoBounds();
			if (this.videoPlayer != null) {
				this.videoPlayer.layout(0, 0, this.visibleRect.width(),
						this.visibleRect.height());
				int index = 0;
				while (index < this.entries.size()) {
					MediaCoderInfo info = (MediaCoderInfo) this.entries
							.get(index);

					if ((info != null) && (info.videoLayout != null)) {
						// Custom layouts reapply their stored bounds; otherwise each video is
						// refitted to the new size, and restoreVideoRects then resets every entry
						// to its fit.
						if (this.customLayout) {
							this.videoPlayer.setViewBounds(info.mediaCoderId,
									info.videoLayout.width, info.videoLayout.height, info.videoLayout.x,
									info.videoLayout.y);
						} else {
							this.layoutVideo(info.videoLayout);
							this.restoreVideoRects();
						}

						info.videoLayout.left = info.videoLayout.x;
						info.videoLayout.bottom = info.videoLayout.y + info.videoLayout.height;
						info.videoLayout.right = info.videoLayout.x + info.videoLayout.width;
						info.videoLayout.top = info.videoLayout.y;
					}

					++index;
				}
			}

			if (this.controlBar != null) {
				this.controlBar.layout(0, 0, this.visibleRect.width(),
						this.visibleRect.height());
				MediaType currentType = this.getMediaType(this.currentId);
				if ((this.videoAllowed && currentType == MediaType.EVideoAndAudio)
						|| currentType == MediaType.EVideoOnly
						|| currentType == MediaType.EImage) {
					this.controlBar.updateOverlayColors();
				}
			}

			if (this.popupMenu != null) {
				this.popupMenu.layout(0, 0, this.visibleRect.width(),
						this.visibleRect.height());
			}

			if (this.captureDialog != null) {
				this.captureDialog.getViewManager().layout(0, 0,
						this.visibleRect.width(), this.visibleRect.height());
			}

			if (this.infoPanel != null) {
				int width = this.visibleRect.width();
				int height = this.visibleRect.height();
				this.infoPanel.getView().layout(0, 0, width, height);
			}

			// layoutDone is set only after all children are sized, so openMedia calls made
			// afterwards lay out new children themselves.
			this.layoutDone = true;
			if ((this.videoParas != null) && (this.videoParas.size() > 0)) {
				pollHandler.postDelayed(pollRunnable, pollDelayMs);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back closes the topmost overlay in this order: popup, capture dialog, info panel. Menu
		// opens the popup above the control bar.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((this.popupMenu != null)
					&& (this.popupMenu.getVisibility() == View.VISIBLE)) {
				this.popupMenu.hide();
				return handled;
			} else if ((this.captureDialog != null)
					&& (this.captureDialog.getVisibility() == View.VISIBLE)) {
				this.captureDialog.setShown(false);
				if (this.controlBar != null) {
					this.controlBar.touchDisabled = false;
				}
				return handled;
			} else if ((this.infoPanel != null)
					&& (this.infoPanel.getVisibility() == View.VISIBLE)) {
				this.infoPanel.setVisible(false);
				if (this.controlBar == null) {
					return handled;
				}

				this.controlBar.touchDisabled = false;
				return handled;
			}
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && (this.controlBar != null)
				&& (this.controlBar.albumIconBounds != null)
				&& (this.popupMenu != null) && (this.popupMenu.getItemCount() > 0)) {
			// The popup is centred on the album icon and placed just above the control bar by its
			// content height.
			this.popupMenu.showAt(this.controlBar.albumIconBounds.centerX(),
					this.controlBar.controlBarBounds.top
							- this.popupMenu.getContentHeight());
			return handled;
		}

		// Other keys, and Back with nothing open, return false so the key passes on.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Every touch is consumed, so touches never reach views behind the player.
		return true;
	}

	/**
	 * Builds an RGB_565 bitmap from the engine's current output pixels at the video input size;
	 * returns null without an engine or when the engine returns no data.
	 */
	final Bitmap captureFrame(int id) {
		Bitmap bitmap = null;
		if (this.engine != null) {
			MediaCoderInfo info = null;
			int index = 0;
			while (index < this.entries.size()) {
				info = (MediaCoderInfo) this.entries.get(index);
				if (info.mediaCoderId != id) {
					++index;
				} else {
					break;
				}
			}

			if (info != null) {
				int[] imageData = null;
				if (this.engine != null) {
					imageData = this.engine
							.getMediaCoderEngineCurrentOutputImgData(id);
				}

				MediaCoderEngineVideoPara videoPara = this.engine
						.getMediaVideoPara(id);

				if (imageData != null) {
					bitmap = Bitmap.createBitmap(imageData, videoPara.videoInputWidth,
							videoPara.videoInputHeight, Bitmap.Config.RGB_565);
				}
			}
		}

		return bitmap;
	}
}

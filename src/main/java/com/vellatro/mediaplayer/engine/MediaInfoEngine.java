/*
 * Reads a media file's properties through native code and hands them to Java callers. getInstance
 * lazily builds one shared instance, and its constructor loads two native libraries. openMediaFile
 * passes a path to the native reader. The getters take no path, so they return whatever the native
 * side kept from the last file it read. Album art arrives as an int pixel array and is wrapped in
 * an RGB_565 Bitmap, and resetMediaInfoEngine asks the native side to release its state.
 */
package com.vellatro.mediaplayer.engine;

import android.graphics.Bitmap;

public class MediaInfoEngine {

	/**
	 * Holds the one instance that getInstance creates on first use and returns on every later
	 * call.
	 */
	private static MediaInfoEngine mInstance = null;
	private native void destroyMediaInfoEngine();
	private native int[] getMediaInfoAlbumImgData(int width, int height);
	private native int getMediaInfoAudioOutputBitsPerSecond();
	private native int getMediaInfoAudioOutputChannelCount();
	private native long getMediaInfoAudioOutputChannelLayout();
	private native int getMediaInfoAudioOutputSampleRate();
	private native float getMediaInfoVideoInputFrameRate();
	private native int getMediaInfoVideoInputHeight();
	private native int getMediaInfoVideoInputWidth();
	private native long getMediaTotalTime();
	private native int getMediaType();
	private native int readMediaInfo(String pMediaFile);

	public interface MediaInfoEngineCallback {
		public void onMediaAlbumRead();
	}

	/**
	 * Both libraries load only here, so the natives are bound once, before any of them can be
	 * called.
	 */
	private MediaInfoEngine(){
		System.loadLibrary("SMITMediaCoderCore");
		System.loadLibrary("SMITMediaInfoEngine");
	}

	public static MediaInfoEngine getInstance() {
		if(mInstance == null) {
			mInstance = new MediaInfoEngine();
			 
		}
		return mInstance;
	}

	// A non-positive width or height falls back to the video input size.
	public Bitmap getMediaFileAlbumImg(int pWidth, int pHeight){
		int[] pixels = null;
		int lOutWidth = pWidth;
		int lOutHeight = pHeight;
		// The native side receives the requested size unchanged, even when it is zero or negative;
		// only the Bitmap size is substituted below.
		pixels = getMediaInfoAlbumImgData(pWidth, pHeight);
		if(pWidth <= 0){
			lOutWidth = getMediaFileVideoInputWidth();
		}
		if(pHeight <= 0){
			lOutHeight = getMediaFileVideoInputHeight();
		}
		// For example, a request of 0 x 240 on a 640-pixel-wide video gives a 640 x 240 bitmap;
		// when the native side returns null pixels, the result is null.
		return convertPixelIntArrayToBitmap(pixels, lOutWidth, lOutHeight);
	}

	public int getMediaFileAudioOutputBitsPerSecond(){
		return getMediaInfoAudioOutputBitsPerSecond();
	}

	public int getMediaFileAudioOutputChannelCount(){
		return getMediaInfoAudioOutputChannelCount();
	}

	public long getMediaFileAudioOutputChannelLayout(){
		return getMediaInfoAudioOutputChannelLayout();
	}

	public int getMediaFileAudioOutputSampleRate(){
		return getMediaInfoAudioOutputSampleRate();
	}

	public float getMediaFileVideoInputFrameRate(){
		return getMediaInfoVideoInputFrameRate();
	}

	public int getMediaFileVideoInputHeight(){
		return getMediaInfoVideoInputHeight();
	}

	public int getMediaFileVideoInputWidth(){
		return getMediaInfoVideoInputWidth();
	}

	public long getMediaFileTimeLength(){
		return getMediaTotalTime();
	}

	public int getMediaFileType(){
		return getMediaType();
	}

	public int openMediaFile(String pMediaFile){
		// A null, empty or whitespace-only path returns -1 without reaching the native reader.
		if(pMediaFile == null || pMediaFile.trim().length() <= 0){
			return -1;
		}
		return readMediaInfo(pMediaFile);
	}

	public void resetMediaInfoEngine(){
		destroyMediaInfoEngine();
	}

	private Bitmap convertPixelIntArrayToBitmap(int[] pImgData, int pWidth, int pHeight){
		Bitmap lImg = null;

		if(pImgData != null){
			// Bitmap.createBitmap needs at least width*height colors in the array, and RGB_565
			// drops the alpha channel of each ARGB int.
			lImg = Bitmap.createBitmap(pImgData, pWidth, pHeight, Bitmap.Config.RGB_565);
		}
		return lImg;
	}

}

/*
 * Drives native video rendering for an Android GLSurfaceView through the nested VideoPlayerRender,
 * which reads and writes the engine's package-level fields from the GL thread. The constructor
 * loads the native library and creates that renderer. On the GL thread, onSurfaceCreated picks
 * render mode 1 or 0 from mIsSupportsGLES2 and then initializes the native renderer. The first
 * onSurfaceChanged passes the surface size on, the first onDrawFrame only marks the engine ready
 * and fires the callback, and each later frame renders the view chosen by setVideoRenderID.
 * Individual views are added, moved, rotated, started, paused, resumed, stopped and destroyed by
 * integer view ID through thin wrappers over the natives.
 */
package com.vellatro.mediaplayer.engine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoPlayerEngine {

	private native int addVideoPlayerView(int pVideoViewID);
	private native void changeVideoPlayerViewPara(int viewID , int x, int y, int pPlayerWidth, int pPlayerHeight);
	private native void destroyAllVideoPlayerRender();
	private native void destroyVideoPlayerRender(int pVideoViewID);
	/**
	 * This and the other non-private natives are the calls the nested renderer makes on the GL
	 * thread.
	 */
	final native long doVideoPlayerRender(int pVideoViewID);
	/*
	 * 返回视频播放器个数
	 */
	private native int getVideoPlayerCount();
	/*
	 * 返回视频播放地址，用于写入视频RGBA数据
	 */
	private native long getVideoPlayerRGBADataInputHandler(int pVideoViewID);
	/*
	 * 返回视频播放地址，用于写入视频RGBA数据
	 */
	private native long getVideoPlayerRGBADataInputInterface();
	/*
	 * 返回视频播放地址，用于写入视频YUV数据
	 */
	private native long getVideoPlayerYUVDataInputHandler(int pVideoViewID);
	/*
	 * 返回视频播放地址，用于写入视频YUV数据
	 */
	private native long getVideoPlayerYUVDataInputInterface();
	final native void initVideoPlayerRender();
	private native void pauseVideoPlayerRender(int pVideoViewID);
	private native void resumeVideoPlayerRender(int pVideoViewID);
	private native void rotateVideoView(int pVideoViewID, float pAngle);
	private native void setDebugMode(boolean pDebugMode);
	final native void setVideoPlayerBgViewPara(int pPlayerWidth, int pPlayerHeight);
	final native void setVideoPlayerRenderMode(int pMode);
	private native int setVideoPlayerViewPara(int viewID, int x, int y, int pPlayerWidth, int pPlayerHeight, int pVideoSourceID, int pVideoTransParam);
	private native void startVideoPlayerRender(int pVideoViewID);
	private native void stopVideoPlayerRender(int pVideoViewID);

	private VideoPlayerRender mVideoPlayerRender;
	/**
	 * Selects the view that each frame after the first renders; it stays 0 until setVideoRenderID
	 * is called.
	 */
	int mVideoRenderID;

	VideoPlayerEngineReadyCallback mVideoPlayerEngineReadyCallback;
	/**
	 * Flipped to true by the first onDrawFrame; no method in this class sets it back to false.
	 */
	boolean mIsVideoPlayerRenderEngineReady = false;
	/**
	 * Read only in onSurfaceCreated, so it must be set before the surface is created; the default
	 * false selects render mode 0.
	 */
	boolean mIsSupportsGLES2;
	/**
	 * Ensures only the first surface size reaches the native background setup; later size changes
	 * are not forwarded.
	 */
	boolean mIsSurfaceSizeGot;

	public interface VideoPlayerEngineReadyCallback {
		void onVideoPlayerEngineReady();
	}

	public static class VideoPlayerRender implements GLSurfaceView.Renderer{

		final VideoPlayerEngine engine;

		public VideoPlayerRender(VideoPlayerEngine pEngine) {
			engine = pEngine;
		}

		@Override
		public void onDrawFrame(GL10 pGL) {
			// The first frame renders nothing; it only marks readiness, so the callback runs once
			// on the GL thread before any view is drawn.
			if(!engine.mIsVideoPlayerRenderEngineReady){
				engine.mIsVideoPlayerRenderEngineReady = true;
				if (engine.mVideoPlayerEngineReadyCallback != null) {
					engine.mVideoPlayerEngineReadyCallback.onVideoPlayerEngineReady();
				}
			}
			else{
				engine.doVideoPlayerRender(engine.mVideoRenderID);
			}
		}

		@Override
		public void onSurfaceChanged(GL10 pGL, int pWidth, int pHeight) {
			if(!engine.mIsSurfaceSizeGot){
				engine.mIsSurfaceSizeGot = true;
				engine.setVideoPlayerBgViewPara(pWidth, pHeight);
			}
		}

		@Override
		public void onSurfaceCreated(GL10 pGL, EGLConfig pConfig) {
			if(engine.mIsSupportsGLES2){
				// For example, setIsSupportsGLES2(true) before the surface exists gives mode 1
				// here; otherwise the mode is 0.
				engine.setVideoPlayerRenderMode(1);
			}else{
				engine.setVideoPlayerRenderMode(0);
			}
			// Initialization comes after the mode call, so the native renderer starts up with the
			// mode already chosen.
			engine.initVideoPlayerRender();
		}

	}

	public VideoPlayerEngine() {
		System.loadLibrary("SMITVideoPlayer");
		mVideoPlayerRender = new VideoPlayerRender(this);

	}

	public int addNewVideoPlayerRender(int viewID , int x, int y, int pPlayerWidth, int pPlayerHeight, int pVideoSourceID, int pVideoTransParam){
		int lResult = -1;
		lResult = addVideoPlayerView(viewID);
		// View parameters are applied whatever addVideoPlayerView returned, and only the add
		// result goes back to the caller.
		setVideoPlayerViewPara(viewID, x, y, pPlayerWidth, pPlayerHeight, pVideoSourceID, pVideoTransParam);
		return lResult;
	}

	public void changeVideoPlayerViewSizeOrPosition(int viewID , int x, int y, int pPlayerWidth, int pPlayerHeight){
		changeVideoPlayerViewPara(viewID , x, y, pPlayerWidth, pPlayerHeight);
	}

	public void destroyAllVideoPlayerEngine(){
		// The null check limits the native teardown to one run. Afterwards, getVideoPlayerRender
		// returns null and stopVideoPlayerEngine does nothing.
		if(mVideoPlayerRender != null){
			this.destroyAllVideoPlayerRender();
			mVideoPlayerRender = null;
		}
	}

	public void destroyVideoPlayerEngine(int pVideoViewID){
		this.destroyVideoPlayerRender(pVideoViewID);
	}

	public int getVideoPlayerDriverCount(){
		return getVideoPlayerCount();
	}

	public long getVideoPlayerDriverRGBADataInputHandler(int pVideoViewID){
		return getVideoPlayerRGBADataInputHandler(pVideoViewID);
	}

	public long getVideoPlayerDriverRGBADataInputInterface(){
		return this.getVideoPlayerRGBADataInputInterface();
	}

	public long getVideoPlayerDriverYUVDataInputHandler(int pVideoViewID){
		return getVideoPlayerYUVDataInputHandler(pVideoViewID);
	}

	public long getVideoPlayerDriverYUVDataInputInterface(){
		return this.getVideoPlayerYUVDataInputInterface();
	}

	public VideoPlayerRender getVideoPlayerRender() {
		return mVideoPlayerRender;
	}

	public void pauseVideoPlayerEngine(int pVideoViewID){
		this.pauseVideoPlayerRender(pVideoViewID);
	}

	public void resumeVideoPlayerEngine(int pVideoViewID){
		this.resumeVideoPlayerRender(pVideoViewID);
	}

	public void rotateVideoPlayerView(int pVideoViewID, float pAngle){
		rotateVideoView( pVideoViewID, pAngle);
	}

	public void setIsSupportsGLES2(boolean pIsSupportsGLES2){
		mIsSupportsGLES2 = pIsSupportsGLES2;
	}

	public void setVideoPlayerEngineDebugMode(boolean pDebugMode){
		setDebugMode(pDebugMode);
	}

	public void setVideoPlayerEngineReadyCallback(
			VideoPlayerEngineReadyCallback pVideoPlayerEngineReadyCallback) {
		this.mVideoPlayerEngineReadyCallback = pVideoPlayerEngineReadyCallback;
	}

	/**
	 * Call this before frames start, because each frame after the first renders only this one view
	 * ID.
	 */
	public void setVideoRenderID(int pVideoRenderID){
		mVideoRenderID = pVideoRenderID;
	}

	public void startVideoPlayerEngine(int pVideoViewID){
		startVideoPlayerRender(pVideoViewID);
	}

	public void stopVideoPlayerEngine(int pVideoViewID){
		// Once destroyAllVideoPlayerEngine has cleared the renderer, stop requests are no longer
		// passed to the native side.
		if(mVideoPlayerRender != null){
			this.stopVideoPlayerRender(pVideoViewID);
		}
	}

}

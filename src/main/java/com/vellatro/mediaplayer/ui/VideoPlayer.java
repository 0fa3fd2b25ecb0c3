/*
 * Wraps a GLSurfaceView around a VideoPlayerEngine that owns rendering and the drivers.
 * initRenderer must run first: it picks the GLES version, creates the engine, installs its
 * renderer and registers the ready callback. Most other methods pass an index through to the
 * engine and do nothing while engine is null; the four data-input getters require it.
 * releaseEngine destroys every engine instance and nulls the field.
 */
package com.vellatro.mediaplayer.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.vellatro.mediaplayer.engine.VideoPlayerEngine;

public class VideoPlayer extends GLSurfaceView
{   
	public VideoPlayerEngine engine;
	/**
	 * Stays 0 when the attrs-only constructor is used.
	 */
	private int rendererId;
	private boolean gles2Enabled;
	VideoStateListener listener = null;

	public VideoPlayer(Context context, AttributeSet attrs,int rendererId)
	{
		super(context, attrs);
		this.rendererId = rendererId;
	}
	
	public VideoPlayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public VideoPlayer(Context context, int rendererId)
	{  
        super(context);
        this.rendererId = rendererId;
	}
	
	/**
	 * After this, engine is null, so the guarded methods become no-ops until initRenderer runs
	 * again.
	 */
	public final void releaseEngine()
	{
		if (engine != null)
		{
			engine.destroyAllVideoPlayerEngine();
			destroyDrawingCache();
			surfaceDestroyed(getHolder());
			engine = null;
		}
	}
	
	public final void destroyEngine(int index)
	{
		if (engine != null)
		{
			engine.destroyVideoPlayerEngine(index);
		}
	}
	
	public final void resumeEngine(int index)
	{
		if (engine != null)
		{
			engine.resumeVideoPlayerEngine(index);
		}
	}
	public final void stopEngine(int index)
	{
		if (engine != null)
		{
			engine.stopVideoPlayerEngine(index);
		}
	}
	public final void pauseEngine(int index)
	{
		if (engine != null)
		{
			engine.pauseVideoPlayerEngine(index);
		}
	}
	
	/**
	 * Returns 0 when there is no engine.
	 */
	public final int getDriverCount()
	{
		int driverID = 0;
		
		if(engine != null)
		{
			driverID = engine.getVideoPlayerDriverCount();
		}
		return driverID;
	}
	
	public final void  setViewBounds(int width,int height, int x, int y, int index)
	{
		if(engine != null)
		{
			engine.changeVideoPlayerViewSizeOrPosition(width, height, x, y, index);
		}
	}
	/**
	 * Requires initRenderer to have run, because engine is used unguarded.
	 */
	public final long getYuvDataInputHandle(int index)
	{
		return engine.getVideoPlayerDriverYUVDataInputHandler(index);
	}
	public final long  getYuvDataInputInterface()
	{
		return engine.getVideoPlayerDriverYUVDataInputInterface();
	}
	public final void setListener(VideoStateListener listener)
	{
		this.listener = listener;
	}
	
	public final void setDebugMode(boolean isDebug)
	{
		if (engine != null)
		{
			engine.setVideoPlayerEngineDebugMode(isDebug);
		}
	}
	
	public final long getRgbaDataInputHandle(int index)
	{
		return engine.getVideoPlayerDriverRGBADataInputHandler(index);
	}
	
	public final long getRgbaDataInputInterface()
	{
		return engine.getVideoPlayerDriverRGBADataInputInterface();
	}
	/**
	 * GLSurfaceView needs the EGL client version set before setRenderer, hence this order.
	 */
	public final void initRenderer(boolean useGles2)
	{
		if(useGles2)
		{
			gles2Enabled=true;
			setEGLContextClientVersion(2);
		}
		else
		{
			gles2Enabled=false;
			setEGLContextClientVersion(1);
		}
		engine = new VideoPlayerEngine();
		engine.setIsSupportsGLES2(gles2Enabled);
		engine.setVideoRenderID(rendererId);
		setRenderer(engine.getVideoPlayerRender());
		if (engine != null)
		{
			engine.setVideoPlayerEngineReadyCallback(new EngineReadyHandler(this));
		}
	}
	
	/**
	 * Returns 0 when there is no engine, otherwise whatever the engine reports for the new render.
	 */
	public final int addRender(int index,int w,int h,int x,int y,int bpx,int mode)
	{
		int sign = 0;
		if(engine != null)
		{
			sign=engine.addNewVideoPlayerRender(index, w, h, x, y, bpx, mode);
		}
		return sign;
	}
}

/*
 * Wraps a native media decoder library, loaded in the constructor, behind Java methods that mostly
 * pass an int decoder ID straight to a matching native method. Alongside that it keeps a list of
 * per-ID state records, each with a callback. A Handler-driven runnable polls the native played
 * time and finish flag for every record and notifies callbacks of changes, while pauseDecode,
 * resumeDecode and stopDecode update the same records and notify at once. startDecode,
 * startDecodeAtTimePosition and resumePlayStateScan schedule the polling, pausePlayStateScan and
 * destroyAllDecoder cancel it, and sleepPlayStateScan lengthens its interval. The audio and video
 * parameter objects are single instances shared by all IDs.
 */
package com.vellatro.mediaplayer.engine;

import android.os.Handler;

import java.util.ArrayList;

public class  MediaCoderEngine {
    /**
     * Receives the same MediaCoderState instance for an ID on every call, and the engine keeps
     * mutating it afterwards, so a listener that needs a snapshot must copy the fields.
     */
    public interface MediaCoderEngineStateCallback{
        public void onMediaCodeStateChange(MediaCoderState mediaCodeState);
    }
    /**
     * Mutable state reported to callbacks: isPlayFinished is set by the scan and cleared by
     * resumeDecode, isPlayStopped is set by stopDecode and cleared by resumeDecode, isPlayPaused
     * is toggled by pauseDecode and resumeDecode, and currentPlayTimeStamp mirrors the native
     * played time and is reset to 0 by stopDecode.
     */
    public class MediaCoderState{
        public int mediaCoderID ;
        public boolean isPlayFinished ;
        public boolean isPlayStopped ;
        public boolean isPlayPaused;
        public long currentPlayTimeStamp ;
    }
    /**
     * One registration; isMediaCoderStateChanged is a dirty flag set in the scan's first pass and
     * cleared in its second pass just before the callback fires.
     */
    class MediaCoderStateCallbackData{
        public int mediaCoderID ;
        public MediaCoderEngineStateCallback stateCallback ;
        public MediaCoderState mediaCoderState ;
        public boolean isMediaCoderStateChanged ;
    }
    /**
     * Set true by pausePlayStateScan and false by resumePlayStateScan; the scan runnable reads it
     * at the start of each run.
     */
    public  boolean mIsPlayStateScanExit ;
    /**
     * Delays in milliseconds for Handler.postDelayed: 1000 between normal scans, 4000 after
     * sleepPlayStateScan.
     */
    private int KPlayStateScanTimeInterval = 1000 ;
    private int KPlayStateSleepScanTimeInterval = 4000 ;
    /**
     * Current delay, read each time the scan posts itself, so a change here applies from the next
     * post onward; resumePlayStateScan sets it back to the normal value.
     */
    int mPlayStateScanTimeInterval = KPlayStateScanTimeInterval ;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the engine, so the
     * engine must be built on a thread with a Looper, and all scans and scan callbacks run on that
     * thread.
     */
    Handler mMediaStateScanHandler = new Handler();
    /**
     * Raw list of MediaCoderStateCallbackData, cast on every read; it stays null until the first
     * setMediaCoderStateCallback. It may hold several records with the same ID, but pauseDecode,
     * resumeDecode, stopDecode and destroyDecoder act only on the first match.
     */
    ArrayList mMediaCoderStateCallbackDataList ;
    // Polls every registered decoder for play time and finish state and notifies callbacks of changes
    Runnable mMediaStateScanRunnable = new Runnable() {
        @Override
        public void run() {
            if(mIsPlayStateScanExit){
                mMediaStateScanHandler.removeCallbacks(this);
            }
            // With nothing registered yet, the scan keeps reposting itself at the current
            // interval, so callbacks registered later are picked up without a restart.
            if(null == mMediaCoderStateCallbackDataList){
                mMediaStateScanHandler.postDelayed(this,mPlayStateScanTimeInterval);
                return;
            }
            // Two passes are used: the first compares native values with the stored state and
            // marks changed records, and the second notifies only the marked ones.
            boolean isAnyCoderDataChanged = false ;
            for(int index = 0; index < mMediaCoderStateCallbackDataList.size(); index ++ ){
                MediaCoderStateCallbackData mediaCoderStateCallbackData = (MediaCoderStateCallbackData) mMediaCoderStateCallbackDataList.get(index);
                if(null == mediaCoderStateCallbackData.mediaCoderState){
                    continue;
                }

                // Both values come from the native side on every tick for every record, so each
                // scan makes two native calls per record.
                long currentPlayTimeStamp = getMediaCurrentPlayedTime(mediaCoderStateCallbackData.mediaCoderID);
                boolean isPlayFinished = isMediaDecoderDecodeFinished(mediaCoderStateCallbackData.mediaCoderID);
                // While playing, any change in played time counts. For example, if the stored
                // stamp is 0 and native returns 1500, the stamp becomes 1500 and the record is
                // flagged; if native returns 1500 again next tick, nothing is flagged.
                if((!isPlayFinished)&&(mediaCoderStateCallbackData.mediaCoderState.currentPlayTimeStamp !=  currentPlayTimeStamp)){
                    mediaCoderStateCallbackData.mediaCoderState.currentPlayTimeStamp = currentPlayTimeStamp ;
                    isAnyCoderDataChanged = true ;
                    mediaCoderStateCallbackData.isMediaCoderStateChanged = true ;
                }else if((isPlayFinished)&&(!mediaCoderStateCallbackData.mediaCoderState.isPlayPaused)&&(!mediaCoderStateCallbackData.mediaCoderState.isPlayStopped)&&(!mediaCoderStateCallbackData.mediaCoderState.isPlayFinished)){
                    mediaCoderStateCallbackData.mediaCoderState.isPlayFinished = isPlayFinished ;
                    isAnyCoderDataChanged = true ;
                    mediaCoderStateCallbackData.isMediaCoderStateChanged = true ;
                }
            }
            // The second pass is skipped entirely when no record changed, so callbacks fire only
            // when something differs.
            if(isAnyCoderDataChanged){
                for(int index = 0; index < mMediaCoderStateCallbackDataList.size(); index ++ ){
                    MediaCoderStateCallbackData mediaCoderStateCallbackData = (MediaCoderStateCallbackData) mMediaCoderStateCallbackDataList.get(index);
                    // Records without a callback keep their dirty flag. The flag is cleared before
                    // the call, so a callback that throws leaves its record marked as not changed.
                    if((mediaCoderStateCallbackData.isMediaCoderStateChanged)&&(null != mediaCoderStateCallbackData.stateCallback)&&(null != mediaCoderStateCallbackData.mediaCoderState)){
                        mediaCoderStateCallbackData.isMediaCoderStateChanged = false ;
                        mediaCoderStateCallbackData.stateCallback.onMediaCodeStateChange(mediaCoderStateCallbackData.mediaCoderState);
                    }
                }
            }

            // Reschedules using the delay as it is now, which is how sleepPlayStateScan and
            // resumePlayStateScan change the scan rate.
            mMediaStateScanHandler.postDelayed(this,mPlayStateScanTimeInterval);
        }
    };
    /**
     * One instance serves every decoder ID. getMediaAudioPara overwrites the format fields and the
     * play callback interface from native. The two data-input fields are written only by
     * setAudioPlayerDataInputPara, and the long fields hold values passed through to or from the
     * native side.
     */
    public class MediaCoderEngineAudioPara{
        public long audioPlayerDriverPlayCallbackInterface ;
        public long audioDecodedAndPlaySyncData ;
        public int audioSampleRate ;
        public int audioPlayBitsPerSecond ;
        public int audioChannelCout ;
        public long audioChannelLayout ;
        public int audioOutputFormat ;
        public long audioPlayerEngineDataInputInterface ;
        public long audioPlayerEngineDataInputHandler ;
    }
    /**
     * One instance shared by all IDs. The sizes and mediaCoderID are written by getMediaVideoPara,
     * output sizes also by setMediaVideoPara, and the RGB and YUV pairs by the two video
     * data-input setters.
     */
    public class MediaCoderEngineVideoPara{
        public int videoInputWidth ;
        public int videoInputHeight ;
        public int videoOutputWidth ;
        public int videoOutputHeight ;
        public int mediaCoderID ;
        public long audioPlayerEngineRGBDataInputInterface ;
        public long audioPlayerEngineRGBDataInputHandler ;
        public long audioPlayerEngineYUVDataInputInterface ;
        public long audioPlayerEngineYUVDataInputHandler ;
    }
    private MediaCoderEngineAudioPara mMediaAudioPara ;
    private MediaCoderEngineVideoPara mMediaVideoPara ;
    /**
     * Loads the two native libraries in this order; System.loadLibrary throws UnsatisfiedLinkError
     * if either cannot be found, so a failed load aborts construction.
     */
    public MediaCoderEngine(){
        System.loadLibrary("SMITMediaCoderCore");
        System.loadLibrary("SMITMediaCoder");
    }
    public int constructMediaCoderDriverVideoContext(int mediaCoderID){
        return constructVideoDecoderVideoContext(mediaCoderID);
    }
    /**
     * A null path returns -1 without touching native code; otherwise the native result is returned
     * unchanged.
     */
    public int createMediaCoderEngineWithFile(String mediaFilePath,boolean isAudioPlayOnly){
        if(null == mediaFilePath){
            return -1 ;
        }
        return createLocalMediaSourceDecoder(mediaFilePath,isAudioPlayOnly);
    }
    /**
     * Cancels pending scans and drops every registration before the native teardown, so no
     * callback can fire for a destroyed decoder from a post still queued. The scan stays off until
     * startDecode, startDecodeAtTimePosition or resumePlayStateScan posts it again, and
     * mIsPlayStateScanExit is left as it was.
     */
    public void destroyAllDecoder(){
        if(null != mMediaStateScanHandler){
            mMediaStateScanHandler.removeCallbacks(mMediaStateScanRunnable);
        }
        if(null != mMediaCoderStateCallbackDataList){
            mMediaCoderStateCallbackDataList.clear();
        }
        destroyAllMediaDecoder();
    }
    /**
     * Removes only the first record with this ID; removing inside the loop is fine because it
     * breaks at once. The native decoder is destroyed even when no record matched.
     */
    public void destroyDecoder(int mediaCoderID){
        for(int index = 0; null != mMediaCoderStateCallbackDataList && index < mMediaCoderStateCallbackDataList.size(); index ++ ){
            MediaCoderStateCallbackData mediaCoderStateCallbackData = (MediaCoderStateCallbackData) mMediaCoderStateCallbackDataList.get(index);
            if(mediaCoderStateCallbackData.mediaCoderID == mediaCoderID){
                mMediaCoderStateCallbackDataList.remove(index);
                break;
            }
        }
        destroyMediaDecoder(mediaCoderID);
    }
    public long getAudioPlayerPlayCallbackInterface(){
        return getAudioPlayerDriverPlayCallbackInterface();
    }
    public float getDriverVideoInputFrameRate(int mediaCoderID){
        return getMediaDecoderVideoInputFrameRate(mediaCoderID);
    }
    /**
     * Refreshes and returns the shared instance, so a later call for another ID overwrites the
     * fields a caller may still hold. The two data-input fields are left as last set.
     */
    public MediaCoderEngineAudioPara getMediaAudioPara(int mediaCoderID){
        if(null == mMediaAudioPara){
            mMediaAudioPara = new MediaCoderEngineAudioPara();
        }
        mMediaAudioPara.audioPlayerDriverPlayCallbackInterface = getAudioPlayerDriverPlayCallbackInterface();
        mMediaAudioPara.audioDecodedAndPlaySyncData = getAudioDecodedAndPlaySyncData(mediaCoderID);
        mMediaAudioPara.audioSampleRate = getMediaDecoderAudioOutputSampleRate(mediaCoderID);
        mMediaAudioPara.audioPlayBitsPerSecond = getMediaDecoderAudioOutputBitsPerSecond(mediaCoderID);
        mMediaAudioPara.audioChannelCout = getMediaDecoderAudioOutputChannelCount(mediaCoderID);
        mMediaAudioPara.audioChannelLayout = getMediaDecoderAudioOutputChannelLayout(mediaCoderID);
        mMediaAudioPara.audioOutputFormat = getMediaDecoderAudioOutputFormat(mediaCoderID);
        return mMediaAudioPara;
    }
    public int[] getMediaCoderEngineCurrentOutputImgData(int mediaCoderID){
        return getMediaDecoderCurrentOutputImgData(mediaCoderID);
    }
    public long getMediaCoderEngineCurrentPlayedTime(int mediaCoderID){
        return getMediaCurrentPlayedTime(mediaCoderID);
    }
    public long getMediaCoderEngineTotalTime(int mediaCoderID){
        return getMediaTotalTime(mediaCoderID);
    }
    public int getMediaTypeOfOpenedMedia(int mediaCoderID){
        return getMediaType(mediaCoderID);
    }
    /**
     * Returns the shared instance with input and output sizes read back from native and the ID
     * stamped in; the RGB and YUV fields are not refreshed here.
     */
    public MediaCoderEngineVideoPara getMediaVideoPara(int mediaCoderID){
        if(null == mMediaVideoPara){
            mMediaVideoPara = new MediaCoderEngineVideoPara();
        }
        mMediaVideoPara.videoInputWidth = getMediaDecoderVideoInputWidth(mediaCoderID);
        mMediaVideoPara.videoInputHeight = getMediaDecoderVideoInputHeight(mediaCoderID);
        mMediaVideoPara.videoOutputWidth = getMediaDecoderVideoOutputWidth(mediaCoderID);
        mMediaVideoPara.videoOutputHeight = getMediaDecoderVideoOutputHeight(mediaCoderID);
        mMediaVideoPara.mediaCoderID = mediaCoderID ;
        return mMediaVideoPara;
    }
    public boolean isDecodeFinished(int mediaCoderID){
        return isMediaDecoderDecodeFinished(mediaCoderID);
    }
    public boolean isMediaCoderDriverHasAudio(int mediaCoderID){
        return isMediaHasAudio(mediaCoderID);
    }
    public boolean	isMediaCoderDriverHasVideo(int mediaCoderID){
        return isMediaHasVideo(mediaCoderID);
    }
    /**
     * The state flag is set and the callback runs on the caller's thread before the native pause.
     * While isPlayPaused is true the scan will not report a finish, though it still reports
     * played-time changes.
     */
    public void pauseDecode(int mediaCoderID){
        for(int index = 0; null != mMediaCoderStateCallbackDataList && index < mMediaCoderStateCallbackDataList.size(); index ++ ){
            MediaCoderStateCallbackData mediaCoderStateCallbackData = (MediaCoderStateCallbackData) mMediaCoderStateCallbackDataList.get(index);
            if(mediaCoderStateCallbackData.mediaCoderID == mediaCoderID){
                if(null != mediaCoderStateCallbackData.mediaCoderState){
                    mediaCoderStateCallbackData.mediaCoderState.isPlayPaused = true ;
                    if(null != mediaCoderStateCallbackData.stateCallback){
                        mediaCoderStateCallbackData.stateCallback.onMediaCodeStateChange(mediaCoderStateCallbackData.mediaCoderState);
                    }
                }
                break;
            }
        }
        pauseMediaDecoderDecode(mediaCoderID);
    }
    /**
     * Sets the flag and drops any queued scan; the interval is left as it is.
     */
    public void pausePlayStateScan(){
        mIsPlayStateScanExit = true ;
        if(null == mMediaStateScanHandler){
            return ;
        }
        mMediaStateScanHandler.removeCallbacks(mMediaStateScanRunnable);
    }
    public void resetMediaDecoderDriverTimeState(int mediaCoderID){
        resetMediaDecoderTimeState(mediaCoderID);
    }
    /**
     * Clears paused, stopped and finished and notifies before the native resume, so a finish
     * reached after resuming is reported again by the scan.
     */
    public void resumeDecode(int mediaCoderID){
        for(int index = 0; null != mMediaCoderStateCallbackDataList && index < mMediaCoderStateCallbackDataList.size(); index ++ ){
            MediaCoderStateCallbackData mediaCoderStateCallbackData = (MediaCoderStateCallbackData) mMediaCoderStateCallbackDataList.get(index);
            if(mediaCoderStateCallbackData.mediaCoderID == mediaCoderID){
                if(null != mediaCoderStateCallbackData.mediaCoderState){
                    mediaCoderStateCallbackData.mediaCoderState.isPlayPaused = false ;
                    mediaCoderStateCallbackData.mediaCoderState.isPlayStopped = false ;
                    mediaCoderStateCallbackData.mediaCoderState.isPlayFinished = false ;
                    if(null != mediaCoderStateCallbackData.stateCallback){
                        mediaCoderStateCallbackData.stateCallback.onMediaCodeStateChange(mediaCoderStateCallbackData.mediaCoderState);
                    }
                }
                break;
            }
        }
        resumeMediaDecoderDecode(mediaCoderID);
    }
    /**
     * Restores the normal interval, drops any queued scan so only one loop runs, and posts with
     * zero delay so the first scan happens on the Handler's next turn.
     */
    public void resumePlayStateScan(){
        mIsPlayStateScanExit = false ;
        if(null == mMediaStateScanHandler){
            return ;
        }
        mPlayStateScanTimeInterval = KPlayStateScanTimeInterval ;
        mMediaStateScanHandler.removeCallbacks(mMediaStateScanRunnable);
        mMediaStateScanHandler.postDelayed(mMediaStateScanRunnable,0);
    }
    /**
     * The stored played time is not touched here; the next scan tick sees the new native time and
     * reports it as a change.
     */
    public int seekPlayAtTime(int mediaCoderID,long timeStamp){
        return seekPlayAtTimePostion(mediaCoderID, timeStamp);
    }
    /**
     * Caches the pair in the shared audio object, then returns the native result.
     */
    public int setAudioPlayerDataInputPara(int mediaCoderID,long audioPlayerEngineDataInputInterface,long audioPlayerEngineDataInputHandler){
        if(null == mMediaAudioPara){
            mMediaAudioPara = new MediaCoderEngineAudioPara();
        }
        mMediaAudioPara.audioPlayerEngineDataInputInterface = audioPlayerEngineDataInputInterface ;
        mMediaAudioPara.audioPlayerEngineDataInputHandler = audioPlayerEngineDataInputHandler ;
        return setAudioPlayerDriverDataInputPara(mediaCoderID,audioPlayerEngineDataInputInterface,audioPlayerEngineDataInputHandler);
    }
    public void setDriverVideoOutputFrameRate(int mediaCoderID,float outputFrameRate){
        setMediaDecoderVideoOutputFrameRate(mediaCoderID,outputFrameRate);
    }
    /**
     * The cached values are overwritten with native values on the next getMediaAudioPara, so the
     * two match only if the native side accepted these settings.
     */
    public int setMediaAudioPara(int mediaCoderID,int sampleRate, int bitsPerSecond, int channelCout, long channelLayout, int outputFormat) {
        if(null == mMediaAudioPara){
            mMediaAudioPara = new MediaCoderEngineAudioPara();
        }
        mMediaAudioPara.audioSampleRate = sampleRate ;
        mMediaAudioPara.audioPlayBitsPerSecond = bitsPerSecond ;
        mMediaAudioPara.audioChannelCout = channelCout ;
        mMediaAudioPara.audioChannelLayout = channelLayout ;
        mMediaAudioPara.audioOutputFormat = outputFormat ;
        return setMediaDecoderAudioOutputPara(mediaCoderID,sampleRate, bitsPerSecond, channelCout, channelLayout, outputFormat) ;
    }
    public void setMediaCoderEngineDebugMode(boolean isDebuggable){
        setDebugMode(isDebuggable);
    }
    public void setMediaCoderNetSourceDecodingState(int mediaCoderID,boolean isDecodable){
        setNetMediaSourceDecoderState(mediaCoderID,isDecodable);
    }
    /**
     * A null callback is ignored. Each call appends a new record even for an ID already
     * registered, so two calls give two records that are both scanned and notified. A new state
     * starts with all flags false and a timestamp of 0.
     */
    public void setMediaCoderStateCallback(int mediaCoderID,MediaCoderEngineStateCallback mediaCoderStateCallback){
        if(null == mediaCoderStateCallback){
            return ;
        }
        if(null == mMediaCoderStateCallbackDataList){
            mMediaCoderStateCallbackDataList = new ArrayList();
        }
        MediaCoderStateCallbackData mediaCoderStateCallbackData = new MediaCoderStateCallbackData();
        mediaCoderStateCallbackData.mediaCoderID = mediaCoderID ;
        mediaCoderStateCallbackData.stateCallback = mediaCoderStateCallback ;
        mediaCoderStateCallbackData.mediaCoderState = new MediaCoderState();
        mediaCoderStateCallbackData.mediaCoderState.mediaCoderID = mediaCoderID;
        mMediaCoderStateCallbackDataList.add(mediaCoderStateCallbackData);
    }
    public int setMediaDecoderDriverVideoOutputFormat(int mediaCoderID){
        return setMediaDecoderVideoOutputFormat(mediaCoderID);
    }
    /**
     * Caches the output size in the shared video object, then returns the native result.
     */
    public int setMediaVideoPara(int mediaCoderID,int videoOutputWidth, int videoOutputHeight) {
        if(null == mMediaVideoPara){
            mMediaVideoPara = new MediaCoderEngineVideoPara();
        }
        mMediaVideoPara.videoOutputWidth = videoOutputWidth ;
        mMediaVideoPara.videoOutputHeight = videoOutputHeight ;
        return setMediaDecoderVideoOutputSize(mediaCoderID,videoOutputWidth, videoOutputHeight);
    }
    /**
     * Stores the pair in the shared video object's RGB fields and forwards it; the native result
     * is not returned.
     */
    public void setVideoPlayerRGBADataInputPara(int mediaCoderID,long audioPlayerEngineRGBDataInputInterface,long audioPlayerEngineRGBDataInputHandler){
        if(null == mMediaVideoPara){
            mMediaVideoPara = new MediaCoderEngineVideoPara();
        }
        mMediaVideoPara.audioPlayerEngineRGBDataInputInterface = audioPlayerEngineRGBDataInputInterface ;
        mMediaVideoPara.audioPlayerEngineRGBDataInputHandler = audioPlayerEngineRGBDataInputHandler ;
        setVideoPlayerDriverRGBADataInputPara(mediaCoderID,audioPlayerEngineRGBDataInputInterface,audioPlayerEngineRGBDataInputHandler);
    }
    /**
     * Same as the RGBA setter, but for the YUV fields and the YUV native entry point.
     */
    public void setVideoPlayerYUVDataInputPara(int mediaCoderID,long audioPlayerEngineYUVDataInputInterface,long audioPlayerEngineYUVDataInputHandler){
        if(null == mMediaVideoPara){
            mMediaVideoPara = new MediaCoderEngineVideoPara();
        }
        mMediaVideoPara.audioPlayerEngineYUVDataInputInterface = audioPlayerEngineYUVDataInputInterface ;
        mMediaVideoPara.audioPlayerEngineYUVDataInputHandler = audioPlayerEngineYUVDataInputHandler ;
        setVideoPlayerDriverYUVDataInputPara(mediaCoderID,audioPlayerEngineYUVDataInputInterface,audioPlayerEngineYUVDataInputHandler);
    }
    /**
     * Only changes the delay and does not reschedule. For example, a scan already queued 1000 ms
     * ahead still fires on time, and every later one waits 4000 ms.
     */
    public void sleepPlayStateScan(){
        mPlayStateScanTimeInterval = KPlayStateSleepScanTimeInterval ;
    }
    /**
     * Native decoding starts first, then the scan is rescheduled one interval later;
     * removeCallbacks ensures only one scan post is queued however often this is called.
     */
    public int startDecode(int mediaCoderID){
        int result = startMediaDecoderDecode(mediaCoderID);
        if(null == mMediaStateScanHandler){
            return result ;
        }
        mMediaStateScanHandler.removeCallbacks(mMediaStateScanRunnable);
        mMediaStateScanHandler.postDelayed(mMediaStateScanRunnable,mPlayStateScanTimeInterval);
        return result ;
    }
    /**
     * Same scheduling as startDecode; the native result is discarded.
     */
    public void startDecodeAtTimePosition(int mediaCoderID,long startPosition){
        startMediaDecoderDecodeAtTimePosition(mediaCoderID,startPosition);
        if(null == mMediaStateScanHandler){
            return ;
        }
        mMediaStateScanHandler.removeCallbacks(mMediaStateScanRunnable);
        mMediaStateScanHandler.postDelayed(mMediaStateScanRunnable,mPlayStateScanTimeInterval);
    }
    /**
     * The native stop runs before the state update. Only the first stop notifies, because the
     * isPlayStopped check blocks repeats. The scan keeps running; with isPlayStopped true it will
     * not report a finish, but it can still report a played time that differs from the reset 0.
     */
    public void stopDecode(int mediaCoderID){
        stopMediaDecoderDecode(mediaCoderID);
        for(int index = 0; null != mMediaCoderStateCallbackDataList && index < mMediaCoderStateCallbackDataList.size(); index ++ ){
            MediaCoderStateCallbackData mediaCoderStateCallbackData = (MediaCoderStateCallbackData) mMediaCoderStateCallbackDataList.get(index);
            if(mediaCoderStateCallbackData.mediaCoderID == mediaCoderID){
                if((null != mediaCoderStateCallbackData.mediaCoderState)){
                    if(!(mediaCoderStateCallbackData.mediaCoderState.isPlayStopped)){
                        mediaCoderStateCallbackData.mediaCoderState.currentPlayTimeStamp = 0 ;
                        mediaCoderStateCallbackData.mediaCoderState.isPlayStopped = true ;
                        if(null != mediaCoderStateCallbackData.stateCallback){
                            mediaCoderStateCallbackData.stateCallback.onMediaCodeStateChange(mediaCoderStateCallbackData.mediaCoderState);
                        }
                    }
                }
                break;
            }
        }
    }
    /**
     * Native entry points bound to the libraries loaded in the constructor; calling any of them
     * before a successful load throws UnsatisfiedLinkError.
     */
    private native void setDebugMode(boolean isDebuggable);
    private native void destroyAllMediaDecoder();
    private native void destroyMediaDecoder(int mediaCoderID);
    private native int constructVideoDecoderVideoContext(int mediaCoderID);
    private native int createLocalMediaSourceDecoder(String filePath,boolean isAudioPlayOnly);
    private native  int createNetMediaSourceDecoder(String netMediaURLString);
    private native void setNetMediaSourceDecoderState(int mediaCoderID,boolean isDecodable);
    private native float getMediaDecoderVideoInputFrameRate(int mediaCoderID);
    private native void setMediaDecoderVideoOutputFrameRate(int mediaCoderID,float outputFrameRate);
    private native void setVideoPlayerDriverRGBADataInputPara(int mediaCoderID,long audioPlayerEngineRGBDataInputInterface,long audioPlayerEngineRGBDataInputHandler);
    private native void setVideoPlayerDriverYUVDataInputPara(int mediaCoderID,long audioPlayerEngineYUVDataInputInterface,long audioPlayerEngineYUVDataInputHandler);
    private native long getAudioPlayerDriverPlayCallbackInterface();
    private native int setAudioPlayerDriverDataInputPara(int mediaCoderID,long audioPlayerEngineDataInputInterface,long audioPlayerEngineDataInputHandler);
    private native int setMediaDecoderAudioOutputPara(int mediaCoderID,int audioSampleRate,int audioPlayBitsPerSecond,int audioChannelCout,long audioChannelLayout,int audioOutputFormat);
    private native int getMediaDecoderAudioOutputSampleRate(int mediaCoderID);
    private native int getMediaDecoderAudioOutputBitsPerSecond(int mediaCoderID);
    private native int getMediaDecoderAudioOutputChannelCount(int mediaCoderID);
    private native long getMediaDecoderAudioOutputChannelLayout(int mediaCoderID);
    private native long getAudioDecodedAndPlaySyncData(int mediaCoderID);
    private native int getMediaDecoderAudioOutputFormat(int mediaCoderID);
    private native int getMediaDecoderVideoInputWidth(int mediaCoderID);
    private native int getMediaDecoderVideoInputHeight(int mediaCoderID);
    private native int getMediaDecoderVideoOutputWidth(int mediaCoderID);
    private native int getMediaDecoderVideoOutputHeight(int mediaCoderID);
    private native int getMediaDecoderCurrentOutputImgData(int mediaCoderID)[];
    private native int setMediaDecoderVideoOutputSize(int mediaCoderID,int videoOutputWidth, int videoOutputHeight);
    private native int setMediaDecoderVideoOutputFormat(int mediaCoderID);
    /**
     * These two are package-private final rather than private and are the calls the scan runnable
     * makes on every tick.
     */
    final native long getMediaCurrentPlayedTime(int mediaCoderID);
    final native boolean isMediaDecoderDecodeFinished(int mediaCoderID);
    private native long getMediaTotalTime(int mediaCoderID);
    private native boolean isMediaHasAudio(int mediaCoderID);
    private native boolean isMediaHasVideo(int mediaCoderID);
    private native int getMediaType(int mediaCoderID);
    private native void pauseMediaDecoderDecode(int mediaCoderID);
    private native void resumeMediaDecoderDecode(int mediaCoderID);
    private native void resetMediaDecoderTimeState(int mediaCoderID);
    private native int seekPlayAtTimePostion(int mediaCoderID, long seekPlayTime);
    private native int startMediaDecoderDecode(int mediaCoderID);
    private native int startMediaDecoderDecodeAtTimePosition(int mediaCoderID,long startPosition);
    private native void stopMediaDecoderDecode(int mediaCoderID);
}

/*
 * Exposes a native audio player as Java methods: each public method passes its arguments straight
 * to one native method and returns that method's result unchanged. The constructor loads the
 * native library, so an instance must exist before any call. Players are addressed by the integer
 * ID given at creation, while the volume and mute calls take a type selector instead.
 */
package com.vellatro.mediaplayer.engine;

public class AudioPlayerEngine {
    
    /** Native methods */
    
    private native int   createAudioPlayerDriver( long dataSource, long dataSink, int samplerate, int stereo, int samplePerSecond, int audioPlayerID );
    /**
     * Start, pause and stop take the same ID given to createAudioPlayerDriver; the int result is
     * the native code's own status.
     */
    private native int   startAudioPlayerDriver( int audioPlayerID );
    private native int   pauseAudioPlayerDriver( int audioPlayerID );
    private native int   stopAudioPlayerDriver( int audioPlayerID );
    
    private native void  destroyAudioPlayerDriver( int audioPlayerID );
    private native void  destroyAllAudioPlayerDriver();
    private native void  setDebugMode( boolean enabled );
    
    /**
     * These take a type rather than a player ID, so they act on whatever the native side maps that
     * type to.
     */
    private native int   setAudioPlayerDriverMute(  int type, boolean enalbed );
    private native int   setAudioPlayerDriverVolume( int type, short index );
    private native int   getAudioPlayerDriverMaxVolume( int type );
    private native int   getAudioPlayerDriverVolume( int type );
    
    /**
     * Returned as raw long values; this class never uses them itself.
     */
    private native long  getAudioPlayerDriverDataInputInterface();
    private native long  getAudioPlayerDriverDataInputHandler( int audioPlayerID );
    
    
    /** Native methods done **/
    
    /** Java calls **/
    public AudioPlayerEngine () {
        // Runs for each instance; loading an already loaded library again is ignored, so several
        // engines can coexist.
        System.loadLibrary("SMITAudioPlayer");
    }

    public int createAudioPlayer( long dataSource, long dataSink, int samplerate, int stereo, int samplePerSecond, int audioPlayerID ){
        return createAudioPlayerDriver( dataSource, dataSink, samplerate, stereo, samplePerSecond, audioPlayerID);
    }
    
    public int startAudioPlayerEngine( int audioPlayerID ){
        return startAudioPlayerDriver( audioPlayerID );
    }
    
    public int pauseAudioPlayerEngine(int audioPlayerID){
        return pauseAudioPlayerDriver( audioPlayerID );
    }
    
    public int stopAudioPlayerEngine( int audioPlayerID ){
        return stopAudioPlayerDriver( audioPlayerID );
    }
    
    public void destroyAudioPlayerEngine( int audioPlayerID ) {
        destroyAudioPlayerDriver( audioPlayerID );
    }
    
    public void destroyAllAudioPlayerEngine() {
        destroyAllAudioPlayerDriver();
    }
    
    public void setAudioPlayerDebugMode( boolean enabled ) {
        setDebugMode( enabled );
    }
    
    public int setAudioPlayerEngineMute( int type, boolean enabled ) {
        return setAudioPlayerDriverMute( type, enabled );
    }
    
    public int setAudioPlayerEngineVolume( int type, short index ) {
        return setAudioPlayerDriverVolume( type, index );
    }
    
    public int getAudioPlayerEngineVolume( int type ) {
        return getAudioPlayerDriverVolume( type );
    }
    
    public int getAudioPlayerEngineMaxVolume( int type ) {
        return getAudioPlayerDriverMaxVolume( type );
    }
    
    public long getAudioPlayerDataInputInterface() {
        return getAudioPlayerDriverDataInputInterface();
    }
    
    public long getAudioPlayerDataInputHandler( int audioPlayerID ){
        return getAudioPlayerDriverDataInputHandler( audioPlayerID );
    }
    
    /** Java calls done **/
    
}

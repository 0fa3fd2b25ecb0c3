/*
 * Plays PCM audio through Android AudioTrack objects, one per player ID, each paired with a native
 * data pool created under the same ID. createAudioPlayer builds the pool first and only then the
 * track, recording both in a list. Start, pause, stop, volume and write calls look the track up by
 * ID, and the destroy calls release the native pools and tracks. When a lookup finds no track, the
 * call returns -1 or does nothing.
 */
package com.vellatro.mediaplayer.engine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;

public class AudioTrackEngine {
    /** Class data */
    
    private ArrayList           mAudioPalyerDataList;

    /** Record information of audio player object: ID and player object */
    class AudioPalyerData {
    	/**
    	 * Lookup key; createAudioPlayer does not check for an existing ID, so a second entry with
    	 * the same ID is hidden behind the first.
    	 */
    	public int       audioPlayerID;
    	/**
    	 * Set only after the native pool was created, and the entry is added to the list only
    	 * after that.
    	 */
    	public AudioTrack    audioTrack;
    }

	/** Native methods */
	
    private native long  getAudioTrackDataPoolInputInterface();
    private native long  getAudioTrackDataPoolInputHandler( int audioPlayerID );
    private native int   createAudioTrackDataPool( long dataSource, long dataSink, int audioPlayerID );
    /**
     * Called once per player, right after its AudioTrack exists and before the entry joins the
     * list.
     */
    private native void  setAudioTrackDataWriteCallback( int audioPlayerID );
    private native void  audioTrackDataPoolWrite( int audioPlayerID );
    
    private native void  destroyAllAudioTrackDataPool( );
    private native void  destroyAudioTrackDataPool( int audioPlayerID );
    private native void  setDebugMode( boolean enable );
    
    /** Native methods done **/
    
    
    /** Private functions **/
    private AudioPalyerData  getAudioPlayerDataWithID( int audioPlayerID ) {
    	// Linear search returning the first entry with the ID, or null when none matches.
    	if( mAudioPalyerDataList != null ) {
        	for( int i = 0; i < mAudioPalyerDataList.size(); i++ ) {
        		AudioPalyerData info = (AudioPalyerData)mAudioPalyerDataList.get(i);
        		if( info != null && info.audioPlayerID == audioPlayerID ) {
        			return info;
        		}
        	}
        }
    	
    	return null;
    }
    /** Private functions done **/
    
    /** Java calls **/
    public AudioTrackEngine () {
    	
    	// The list exists before the library loads and is never set back to null, so later null
    	// checks on it always pass.
    	if( mAudioPalyerDataList == null ) {
    		mAudioPalyerDataList = new ArrayList();
    	}
    	
    	System.loadLibrary("SMITAudioTrackDataPool");
    }

    public int createAudioPlayer( long dataSource, long dataSink, int samplerate, int stereo, int samplePerSecond, int audioPlayerID){
    	int result = -1;
    	
    	AudioPalyerData audiolPlayerInfo = new AudioPalyerData();
    	audiolPlayerInfo.audioPlayerID = audioPlayerID;
    	
        // The native pool comes first; a negative result means no track is built and that result
        // is returned as is.
        result = createAudioTrackDataPool(dataSource, dataSink, audioPlayerID);
        
        if( result >= 0 ) {
        	// Create a serial of objects according to sample rate, format, type and buffer
        	int channelConfig = 0;
            // 1 selects mono and 2 or more selects stereo; any smaller value leaves the config at
            // 0.
            if( samplePerSecond == 1 ){
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            } else if( samplePerSecond >= 2 ){
                // 12, 0x000000c
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            }
            
    		// The track buffer is twice the reported minimum, e.g. a minimum of 4096 bytes gives
    		// 8192, for 16-bit PCM in streaming mode on the music stream.
    		int minBufSize = AudioTrack.getMinBufferSize(samplerate, channelConfig,
    				AudioFormat.ENCODING_PCM_16BIT);
    		
    		audiolPlayerInfo.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, channelConfig,
    				 AudioFormat.ENCODING_PCM_16BIT, minBufSize * 2, AudioTrack.MODE_STREAM);
    		
    		setAudioTrackDataWriteCallback( audioPlayerID );
    		
    		mAudioPalyerDataList.add( audiolPlayerInfo );
    		
        }
    	
        return result;
    }
    
    /**
     * Returns 0 once play() is called on the player's track, or -1 when the ID has no track.
     */
    public int startAudioPlayerEngine( int audioPlayerID ){
    	int result = -1;
    	
    	AudioPalyerData audioPlayerInfo = getAudioPlayerDataWithID( audioPlayerID ) ;
        if( audioPlayerInfo != null && audioPlayerInfo.audioTrack != null ){
        	audioPlayerInfo.audioTrack.play();
        	
        	
        	result = 0;
        }
        
        return result;
    }
    
    public int pauseAudioPlayerEngine(int audioPlayerID){
    	int result = -1;
    	
    	AudioPalyerData audioPlayerInfo = getAudioPlayerDataWithID( audioPlayerID ) ;
        if( audioPlayerInfo != null && audioPlayerInfo.audioTrack != null ){
        	
        	audioPlayerInfo.audioTrack.pause();
        	
        	result = 0;
        	
        }
        
        return result;
    }
    
    public int stopAudioPlayerEngine( int audioPlayerID ){
    	int result = -1;
    	
    	AudioPalyerData audioPlayerInfo = getAudioPlayerDataWithID( audioPlayerID ) ;
        if( audioPlayerInfo != null && audioPlayerInfo.audioTrack != null ){
        	
        	// Pending data is flushed before stopping; stop and pause keep the track and its entry
        	// for a later start.
        	audioPlayerInfo.audioTrack.flush();
        	audioPlayerInfo.audioTrack.stop();
        	
        	result = 0;
        }
        
        return result;
    }
    
    public void destroyAudioPlayerEngine( int audioPlayerID ) {
    	// The native pool is destroyed first, even when no Java entry exists for the ID.
    	destroyAudioTrackDataPool( audioPlayerID );
    	
    	AudioPalyerData audioPlayerInfo = getAudioPlayerDataWithID( audioPlayerID );
        if( audioPlayerInfo != null && audioPlayerInfo.audioTrack != null ) {
        	audioPlayerInfo.audioTrack.flush();
        	audioPlayerInfo.audioTrack.stop();
        	audioPlayerInfo.audioTrack.release();
        	
        	if( mAudioPalyerDataList != null ) {
            	for( int i = 0; i < mAudioPalyerDataList.size(); i++ ) {
            		AudioPalyerData info = (AudioPalyerData)mAudioPalyerDataList.get(i);
            		if( info != null && info.audioPlayerID == audioPlayerID ) {
            			// Returns right after removing, so the shifted indices are never read and
            			// only the first matching entry goes.
            			mAudioPalyerDataList.remove(i);
            			return ;
            		}
            	}
            }
        }
    }
    
    public void destroyAllAudioPlayerEngine() {
    	destroyAllAudioTrackDataPool();
    	if( mAudioPalyerDataList != null ) {
        	for( int i = 0; i < mAudioPalyerDataList.size(); i++ ) {
        		AudioPalyerData info = (AudioPalyerData)mAudioPalyerDataList.get(i);
        		if( info != null && info.audioTrack != null ) {
        			// Each track is silenced before it is stopped and released; clearing the list
        			// afterwards also drops entries with a null track.
        			info.audioTrack.setStereoVolume( 0, 0 );
                	info.audioTrack.stop();
                	info.audioTrack.release();
        		}
        	}
        	
        	mAudioPalyerDataList.clear();
        }
    }
    
    public void setAudioPlayerDebugMode( boolean enabled ) {
    	setDebugMode( enabled );
    }
    
    public int setAudioPlayerEngineMute( int PlayerSelect, boolean enabled ) {
    	int result = -1;
    	
    	AudioPalyerData audioPlayerInfo = getAudioPlayerDataWithID( PlayerSelect ) ;
        if( audioPlayerInfo != null && audioPlayerInfo.audioTrack != null ){
        	
        	// Muting sets both channels to zero; unmuting sets them back to the full gain.
        	float gain = enabled ? 0 : AudioTrack.getMaxVolume();
        	result = audioPlayerInfo.audioTrack.setStereoVolume( gain, gain );
        }
        
        return result;
    }
    
    public int setAudioPlayerEngineVolume( int PlayerSelect, short index ) {
    	int result = -1;
    	
    	AudioPalyerData audioPlayerInfo = getAudioPlayerDataWithID( PlayerSelect ) ;
        if( audioPlayerInfo != null && audioPlayerInfo.audioTrack != null ){
        	
        	// The short index is used directly as the gain for both channels; AudioTrack clamps
        	// gains to its range, so with a maximum of 1.0 any index from 1 up plays at full gain
        	// and 0 is silent.
        	result = audioPlayerInfo.audioTrack.setStereoVolume( index, index );
        }
        
        return result;
    }
    
    public float getAudioPlayerEngineMinVolume( int PlayerSelect ) {
    	float result = -1;
    	
    	AudioPalyerData audioPlayerInfo = getAudioPlayerDataWithID( PlayerSelect ) ;
        if( audioPlayerInfo != null && audioPlayerInfo.audioTrack != null ){
        	// Static AudioTrack limits, returned only when the ID has a track; otherwise the -1
        	// stays, which is below any real gain.
        	result = AudioTrack.getMinVolume();
        	
        }
    	
    	return result;
    }
    
    public float getAudioPlayerEngineMaxVolume( int PlayerSelect ) {
    	float result = -1;
    	
    	AudioPalyerData audioPlayerInfo = getAudioPlayerDataWithID( PlayerSelect ) ;
        if( audioPlayerInfo != null && audioPlayerInfo.audioTrack != null ){
        	result = AudioTrack.getMaxVolume();
        	
        }
    	
    	return result;
    }
    
    public long getAudioPlayerDataInputInterface() {
    	return getAudioTrackDataPoolInputInterface();
    }
    
    public long getAudioPlayerDataInputHandler( int audioPlayerID ){
    	return getAudioTrackDataPoolInputHandler( audioPlayerID );
    }
    
    public void audioPlayerEngineDataWrite( int audioPlayerID, byte[] buffer, int bufferSize ) {
    	AudioPalyerData audioPlayerInfo = getAudioPlayerDataWithID( audioPlayerID ) ;
        if( audioPlayerInfo != null && audioPlayerInfo.audioTrack != null ){
        	// Writes bufferSize bytes from offset 0; on a streaming track this waits until the
        	// data is queued, and an unknown ID drops the data.
        	audioPlayerInfo.audioTrack.write(buffer, 0, bufferSize);
        }
    }
    /** Java calls done **/
}

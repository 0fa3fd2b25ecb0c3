/*
 * Routes every player call to one of two engines by engineMode: 0 picks an AudioTrackEngine and
 * any other value an AudioPlayerEngine, each created on the first createPlayer. Callers set the
 * format and both buffer addresses before createPlayer, because it passes those stored fields to
 * the engine. Afterwards they read back the data-input interface and handler it caches, and drive
 * the player by id through start, pause, stop and destroy.
 */
package com.vellatro.mediaplayer.ui;

import com.vellatro.mediaplayer.engine.AudioPlayerEngine;
import com.vellatro.mediaplayer.engine.AudioTrackEngine;

public final class AudioPlaybackController {
    private AudioTrackEngine trackEngine;
    private AudioPlayerEngine audioPlayerEngine;
    /**
     * Passed unchanged to createAudioPlayer together with outputBufferAddress; both stay 0 until
     * their setters run.
     */
    private long inputBufferAddress;
    /**
     * Cached by createPlayer for the id it last created; each later createPlayer call overwrites
     * it, as it does dataInputInterface.
     */
    private long dataInputHandler;
    private long outputBufferAddress;
    private long dataInputInterface;
    private int channelCount;
    private int sampleRate;
    private int bitDepth;
    // 0 selects the AudioTrackEngine, any other value the AudioPlayerEngine.
    private int engineMode = 0;

    /**
     * Builds player playerId from the stored addresses and format and returns the engine's result
     * unchanged. The interface and handler are fetched only after creation, so they belong to this
     * player.
     */
    public final int createPlayer(int playerId) {
        int result;
        if (this.engineMode == 0) {
            if (this.trackEngine == null) {
                this.trackEngine = new AudioTrackEngine();
            }
            result = this.trackEngine.createAudioPlayer(this.inputBufferAddress, this.outputBufferAddress,
                    channelCount, sampleRate, bitDepth, playerId);
            this.dataInputInterface = this.trackEngine.getAudioPlayerDataInputInterface();
            this.dataInputHandler = this.trackEngine.getAudioPlayerDataInputHandler(playerId);
        } else {
            if (this.audioPlayerEngine == null) {
                this.audioPlayerEngine = new AudioPlayerEngine();
            }
            result = this.audioPlayerEngine.createAudioPlayer(this.inputBufferAddress, this.outputBufferAddress,
                    channelCount, sampleRate, bitDepth, playerId);
            this.dataInputInterface = this.audioPlayerEngine.getAudioPlayerDataInputInterface();
            this.dataInputHandler = this.audioPlayerEngine.getAudioPlayerDataInputHandler(playerId);
        }
        return result;
    }

    public final long getDataInputInterface() {
        return this.dataInputInterface;
    }

    public final void setFormat(int channelCount, int sampleRate, int bitDepth) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
    }

    public final void setInputBufferAddress(long address) {
        this.inputBufferAddress = address;
    }

    /**
     * Checks trackEngine first whatever engineMode is, so when both engines exist only trackEngine
     * gets the flag; before any createPlayer it does nothing.
     */
    public final void setDebugMode(boolean enabled) {
        if (this.trackEngine != null) {
            this.trackEngine.setAudioPlayerDebugMode(enabled);
        } else if (this.audioPlayerEngine != null) {
            this.audioPlayerEngine.setAudioPlayerDebugMode(enabled);
        }
    }

    /**
     * Returns -1 without calling anything when the engine for the current mode has not been
     * created yet, otherwise the engine's own result; pausePlayer and stopPlayer follow the same
     * rule.
     */
    public final int startPlayer(int playerId) {
        int result = -1;
        if (this.engineMode == 0) {
            if (this.trackEngine != null) {
                result = this.trackEngine.startAudioPlayerEngine(playerId);
            }
        } else if (this.audioPlayerEngine != null) {
            result = this.audioPlayerEngine.startAudioPlayerEngine(playerId);
        }
        return result;
    }

    public final long getDataInputHandler() {
        return this.dataInputHandler;
    }

    public final void setOutputBufferAddress(long address) {
        this.outputBufferAddress = address;
    }

    public final int pausePlayer(int playerId) {
        int result = -1;
        if (this.engineMode == 0) {
            if (this.trackEngine != null) {
                result = this.trackEngine.pauseAudioPlayerEngine(playerId);
            }
        } else if (this.audioPlayerEngine != null) {
            result = this.audioPlayerEngine.pauseAudioPlayerEngine(playerId);
        }
        return result;
    }

    /**
     * Does nothing if the engine for the current mode was never created; an engine made under the
     * other mode is left alone.
     */
    public final void destroyAllPlayers() {
        if (this.engineMode == 0) {
            if (this.trackEngine != null) {
                this.trackEngine.destroyAllAudioPlayerEngine();
            }
        } else if (this.audioPlayerEngine != null) {
            this.audioPlayerEngine.destroyAllAudioPlayerEngine();
        }
    }

    public final int stopPlayer(int playerId) {
        int result = -1;
        if (this.engineMode == 0) {
            if (this.trackEngine != null) {
                result = this.trackEngine.stopAudioPlayerEngine(playerId);
            }
        } else if (this.audioPlayerEngine != null) {
            result = this.audioPlayerEngine.stopAudioPlayerEngine(playerId);
        }
        return result;
    }

    public final void destroyPlayer(int playerId) {
        if (this.engineMode == 0) {
            if (this.trackEngine != null) {
                this.trackEngine.destroyAudioPlayerEngine(playerId);
            }
        } else if (this.audioPlayerEngine != null) {
            this.audioPlayerEngine.destroyAudioPlayerEngine(playerId);
        }
    }
}

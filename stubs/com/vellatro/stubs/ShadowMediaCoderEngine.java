/*
 * Stand-in for the native media decoder (libSMITMediaCoderCore, libSMITMediaCoder) behind
 * com.vellatro.mediaplayer.engine.MediaCoderEngine. It is a Robolectric shadow registered for every
 * Robolectric run in src/test/resources/robolectric.properties (shadows=), with the engine package in
 * instrumentedPackages, so System.loadLibrary does nothing there and the engine's other native methods
 * (and those of AudioTrackEngine, AudioPlayerEngine, VideoPlayerEngine, MediaInfoEngine) answer 0, false
 * or null. It decodes nothing.
 *
 * The decoder is a time-limited SDK: every open answers -1 ("media decode SDK expired") until a test's
 * own call setDecoding(true) switches the stand-in on. The switch holds only for the Application of the
 * test that set it, so each test begins behind the expiry check again. Once on, the stand-in computes
 * what it reports from the file it is given: a decoder id per opened file (-2 for a file already open,
 * -3 for a missing file, -4 for a file of no media type), the media type from the extension, a length
 * of one millisecond per byte of the file, the played time advancing with the clock while playing and
 * held while paused, finished at the end, seek and a start at a position moving the played time (a
 * position outside the media is refused with -1), and a grey output frame of the stated video size
 * for the capture. Only the native methods the Java side calls are given a body.
 */
package com.vellatro.stubs;

import android.app.Application;
import android.os.SystemClock;

import com.vellatro.mediaplayer.engine.MediaCoderEngine;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Implements(MediaCoderEngine.class)
public class ShadowMediaCoderEngine {
    /** Media types as MediaPlayer.openMedia reads them: 0 audio only, 3 video with audio, 4 image. */
    private static final String AUDIO = " mp3 ape wma wav flac ";
    private static final String VIDEO = " 3gp wmv mp4 mpg mpeg rmvb avi mkv flv mov ts asf trp ";
    private static final String IMAGE = " jpg jpeg bmp png ";
    private static final int VIDEO_WIDTH = 320;
    private static final int VIDEO_HEIGHT = 240;

    private static Application licensedApplication;
    private static final Map<Integer, Decoder> decoders = new HashMap<Integer, Decoder>();
    private static int nextId;

    private static final class Decoder {
        String path;
        int type;
        long totalUs;
        long playedUs;
        long startedAtMs = -1;

        boolean hasAudio() {
            return type == 0 || type == 3;
        }

        boolean hasVideo() {
            return type == 3 || type == 4;
        }

        long played() {
            return startedAtMs < 0 ? playedUs
                    : Math.min(totalUs, playedUs + (SystemClock.uptimeMillis() - startedAtMs) * 1000L);
        }

        void run(boolean running, long fromUs) {
            playedUs = fromUs;
            startedAtMs = running ? SystemClock.uptimeMillis() : -1;
        }
    }

    /** The static switch: only a test's own call sets it; it lapses with that test's Application. */
    public static void setDecoding(boolean on) {
        licensedApplication = on ? RuntimeEnvironment.getApplication() : null;
        decoders.clear();
        nextId = 0;
    }

    private static boolean licensed() {
        return licensedApplication != null && licensedApplication == RuntimeEnvironment.getApplication();
    }

    private static Decoder decoder(int id) {
        return licensed() ? decoders.get(id) : null;
    }

    @Implementation
    protected int createLocalMediaSourceDecoder(String filePath, boolean isAudioPlayOnly) {
        if (!licensed()) {
            return -1;
        }
        for (Decoder open : decoders.values()) {
            if (open.path.equals(filePath)) {
                return -2;
            }
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return -3;
        }
        String extension = " " + filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase() + " ";
        Decoder decoder = new Decoder();
        decoder.type = AUDIO.contains(extension) ? 0 : VIDEO.contains(extension) ? 3 : IMAGE.contains(extension) ? 4 : -1;
        if (decoder.type < 0) {
            return -4;
        }
        decoder.path = filePath;
        decoder.totalUs = file.length() * 1000L;
        decoders.put(nextId, decoder);
        return nextId++;
    }

    @Implementation
    protected int getMediaType(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        return decoder == null ? -1 : decoder.type;
    }

    @Implementation
    protected boolean isMediaHasAudio(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        return decoder != null && decoder.hasAudio();
    }

    @Implementation
    protected boolean isMediaHasVideo(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        return decoder != null && decoder.hasVideo();
    }

    @Implementation
    protected long getMediaTotalTime(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        return decoder == null ? 0 : decoder.totalUs;
    }

    @Implementation
    protected long getMediaCurrentPlayedTime(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        return decoder == null ? 0 : decoder.played();
    }

    @Implementation
    protected boolean isMediaDecoderDecodeFinished(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        return decoder != null && decoder.played() >= decoder.totalUs;
    }

    @Implementation
    protected int startMediaDecoderDecode(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        if (decoder == null) {
            return -1;
        }
        if (decoder.startedAtMs < 0) {
            decoder.run(true, decoder.playedUs);
        }
        return 0;
    }

    @Implementation
    protected int startMediaDecoderDecodeAtTimePosition(int mediaCoderID, long startPosition) {
        Decoder decoder = decoder(mediaCoderID);
        if (decoder == null || startPosition < 0 || startPosition > decoder.totalUs) {
            return -1;
        }
        decoder.run(true, startPosition);
        return 0;
    }

    @Implementation
    protected void pauseMediaDecoderDecode(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        if (decoder != null) {
            decoder.run(false, decoder.played());
        }
    }

    @Implementation
    protected void resumeMediaDecoderDecode(int mediaCoderID) {
        startMediaDecoderDecode(mediaCoderID);
    }

    @Implementation
    protected void stopMediaDecoderDecode(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        if (decoder != null) {
            decoder.run(false, 0);
        }
    }

    @Implementation
    protected void resetMediaDecoderTimeState(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        if (decoder != null) {
            decoder.run(decoder.startedAtMs >= 0, 0);
        }
    }

    @Implementation
    protected int seekPlayAtTimePostion(int mediaCoderID, long seekPlayTime) {
        Decoder decoder = decoder(mediaCoderID);
        if (decoder == null || seekPlayTime < 0 || seekPlayTime > decoder.totalUs) {
            return -1;
        }
        decoder.run(decoder.startedAtMs >= 0, seekPlayTime);
        return 0;
    }

    @Implementation
    protected int getMediaDecoderVideoInputWidth(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        return decoder != null && decoder.hasVideo() ? VIDEO_WIDTH : 0;
    }

    @Implementation
    protected int getMediaDecoderVideoInputHeight(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        return decoder != null && decoder.hasVideo() ? VIDEO_HEIGHT : 0;
    }

    @Implementation
    protected int getMediaDecoderVideoOutputWidth(int mediaCoderID) {
        return getMediaDecoderVideoInputWidth(mediaCoderID);
    }

    @Implementation
    protected int getMediaDecoderVideoOutputHeight(int mediaCoderID) {
        return getMediaDecoderVideoInputHeight(mediaCoderID);
    }

    @Implementation
    protected float getMediaDecoderVideoInputFrameRate(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        return decoder != null && decoder.hasVideo() ? 25f : 0f;
    }

    @Implementation
    protected int[] getMediaDecoderCurrentOutputImgData(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        if (decoder == null || !decoder.hasVideo()) {
            return null;
        }
        int[] frame = new int[VIDEO_WIDTH * VIDEO_HEIGHT];
        Arrays.fill(frame, 0xff808080);
        return frame;
    }

    @Implementation
    protected int getMediaDecoderAudioOutputSampleRate(int mediaCoderID) {
        Decoder decoder = decoder(mediaCoderID);
        return decoder != null && decoder.hasAudio() ? 44100 : 0;
    }

    @Implementation
    protected int getMediaDecoderAudioOutputBitsPerSecond(int mediaCoderID) {
        return getMediaDecoderAudioOutputSampleRate(mediaCoderID) > 0 ? 16 : 0;
    }

    @Implementation
    protected int getMediaDecoderAudioOutputChannelCount(int mediaCoderID) {
        return getMediaDecoderAudioOutputSampleRate(mediaCoderID) > 0 ? 2 : 0;
    }

    @Implementation
    protected long getMediaDecoderAudioOutputChannelLayout(int mediaCoderID) {
        return getMediaDecoderAudioOutputSampleRate(mediaCoderID) > 0 ? 3 : 0;
    }

    @Implementation
    protected void destroyMediaDecoder(int mediaCoderID) {
        decoders.remove(mediaCoderID);
    }

    @Implementation
    protected void destroyAllMediaDecoder() {
        decoders.clear();
    }
}

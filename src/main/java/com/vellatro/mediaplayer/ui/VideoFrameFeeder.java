/*
 * VideoStateListener that drains player.videoParas, setting up one renderer per queued parameter
 * set. For each entry it builds a VideoLayout from the decoder's output size, lets the player lay
 * it out and stores it on the matching MediaCoderInfo. It then adds a render of that size to
 * videoPlayer. When that succeeds it hands the renderer's YUV or RGBA input to the engine and
 * starts decoding that id.
 */
package com.vellatro.mediaplayer.ui;

import com.vellatro.mediaplayer.engine.MediaCoderEngine.MediaCoderEngineVideoPara;

final class VideoFrameFeeder implements VideoStateListener {
	final MediaPlayer player;

	VideoFrameFeeder(MediaPlayer mediaPlayer) {
		player = mediaPlayer;
	}

	@Override
	public final void onVideoStateChanged() {
		MediaCoderEngineVideoPara para;
		// Set before the queue is drained, even when the queue is empty.
		player.videoSwitched = true;
		while (player.videoParas.size() > 0) {
			para = (MediaCoderEngineVideoPara) player.videoParas.get(0);
			VideoLayout layout = new VideoLayout(player, (byte) 0);
			layout.videoWidth = para.videoOutputWidth;
			layout.videoHeight = para.videoOutputHeight;
			layout.offsetX = 0;
			layout.offsetY = 0;
			// The layout starts with the output size and zero offsets; the width, height and
			// offsets passed to addRender below are read after layoutVideo has run.
			player.layoutVideo(layout);
			MediaCoderInfo entry = player.findEntryById(para.mediaCoderID);
			if (entry != null) {
				entry.videoLayout = layout;
			}
			
			int result = player.videoPlayer.addRender(para.mediaCoderID, para.videoInputWidth,
					para.videoInputHeight, layout.width, layout.height, 
					layout.offsetX, layout.offsetY);
			player.videoPlayer.setDebugMode(player.debugMode);
			// A negative addRender result leaves that id without an engine input and without
			// decoding, but its entry is still dequeued.
			if (result >= 0) {
				// useYuvOutput picks which renderer input interface and per-id handle are passed
				// to the engine.
				if (player.useYuvOutput) {
					player.engine.setVideoPlayerYUVDataInputPara(para.mediaCoderID,
							player.videoPlayer.getYuvDataInputInterface(),
							player.videoPlayer.getYuvDataInputHandle(para.mediaCoderID));
				} else {
					player.engine.setVideoPlayerRGBADataInputPara(para.mediaCoderID,
							player.videoPlayer.getRgbaDataInputInterface(),
							player.videoPlayer.getRgbaDataInputHandle(para.mediaCoderID));
				}
				player.startDecoding(para.mediaCoderID);
			}

			// Removing the head only after it is processed keeps the loop running until the list
			// is empty.
			player.videoParas.remove(0);
		}
	}
}

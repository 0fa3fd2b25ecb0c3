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
		MediaPlayer.prepareVideoFrames(player);
		while (player.videoParas.size() > 0) {
			para = player.videoParas.get(0);
			VideoLayout layout = new VideoLayout(player, (byte) 0);
			layout.width = para.videoOutputWidth;
			layout.height = para.videoOutputHeight;
			layout.offsetX = 0;
			layout.offsetY = 0;
			MediaPlayer.registerVideoLayout(player, layout);
			MediaCoderInfo entry = player.findEntryById(para.mediaCoderID);
			if (entry != null) {
				entry.extra = layout;
			}
			
			int result = player.videoPlayer.setupVideo(para.mediaCoderID, para.videoInputWidth,
					para.videoInputHeight, layout.width, layout.height, 
					layout.offsetX, layout.offsetY);
			player.videoPlayer.setDebugMode(player.debugMode);
			if (result >= 0) {
				if (player.useYuvOutput) {
					player.engine.setVideoPlayerYUVDataInputPara(para.mediaCoderID,
							player.videoPlayer.getYuvInput(),
							player.videoPlayer.getYuvInputPara(para.mediaCoderID));
				} else {
					player.engine.setVideoPlayerRGBADataInputPara(para.mediaCoderID,
							player.videoPlayer.getRgbaInput(),
							player.videoPlayer.getRgbaInputPara(para.mediaCoderID));
				}
				player.startDecoding(para.mediaCoderID);
			}

			player.videoParas.remove(0);
		}
	}
}

package com.vellatro.mediaplayer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Handles popup menu picks counted from the end: last exits, second-last toggles window play,
 * third-last shares a screenshot, any other is broadcast by index.
 */
final class MenuItemHandler implements SizeCallback {
    final MediaPlayerActivity activity;

    MenuItemHandler(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSizeChanged(int playerId, int itemIndex) {
        if (activity.hostActivity != null) {
            // With a menu height of 5, index 4 exits, 3 toggles window play and 2 shares.
            if (itemIndex == activity.mediaPlayer.getPopupMenuHeight() - 1) {
                activity.hostActivity.onBackPressed();
            } else if (itemIndex == activity.mediaPlayer.getPopupMenuHeight() - 2) {
                MediaPlayerActivity.prepareWindowPlay(activity);
                Intent intent = new Intent();
                intent.setAction("android.intent.extra.TEXT");
                intent.setPackage(activity.hostActivity.getPackageName());
                intent.putExtra("SMITMPEvent", true);
                intent.putExtra("currentPlayerID", playerId);
                // Sends the inverted flag and the current time so the relaunch resumes in the
                // other mode at this position.
                intent.putExtra("IsWindowPlay", !activity.windowPlay);
                intent.putExtra("PlayStartTimePosition", activity.mediaPlayer.getCurrentPlayedTime());
                activity.hostActivity.sendBroadcast(intent);
                activity.hostActivity.onBackPressed();
            } else if (itemIndex == activity.mediaPlayer.getPopupMenuHeight() - 3) {
                MediaType mediaType = activity.mediaPlayer.getMediaType(activity.currentPlayerId);
                // Only media types with a picture can be shared.
                if (mediaType == MediaType.EAudioAndAlbum || mediaType == MediaType.EVideoOnly ||
                        mediaType == MediaType.EVideoAndAudio || mediaType == MediaType.EImage) {
                    Bitmap capturedFrame = activity.mediaPlayer.captureScreenshot();
                    if (capturedFrame != null) {
                        String currentTime = MediaPlayer.formatTime(activity.mediaPlayer.getCurrentPlayedTime());
                        String shareText = new StringBuilder(String.valueOf(activity.mediaPlayer.getCurrentFileName())).append(" ").append(currentTime).toString();
                        Uri uri = null;
                        String shareFile = null;
                        MediaPlayerActivity.prepareCapture(activity);
                        shareFile = activity.cacheDir;
                        try {
                            File dir = new File(shareFile);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            shareFile = new StringBuilder(String.valueOf(activity.cacheDir)).append(
                                    "/tempMovieShot.jpg").toString();
                            File file = new File(shareFile);
                            // An old shot is deleted so createNewFile succeeds and the file holds
                            // only this frame.
                            if (file.exists()) {
                                file.delete();
                            }
                            if (file.createNewFile()) {
                                FileOutputStream fos = new FileOutputStream(file);
                                capturedFrame.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                            }
                        } catch (Exception e) {
                            if (activity.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                                Toast.makeText(activity.hostActivity, "抓图失败!", 0).show();
                            } else {
                                Toast.makeText(activity.hostActivity, "capture image fail!", 0).show();
                            }
                        }
                        // If writing failed, the share still goes out as text only when no file
                        // exists.
                        File imageFile = new File(shareFile);
                        if (imageFile.exists()) {
                            uri = Uri.fromFile(imageFile);
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setAction("android.intent.action.SEND");
                        if (uri != null) {
                            shareIntent.putExtra("android.intent.extra.STREAM", uri);
                            shareIntent.setType("image/*");
                        }
                        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                        activity.startActivity(shareIntent);
                    } else if (activity.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                        Toast.makeText(activity.hostActivity, "抓取画面失败!", 0).show();
                    } else {
                        Toast.makeText(activity.hostActivity, "fail to capture video image!", 0).show();
                    }
                } else if (activity.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                    Toast.makeText(activity.hostActivity, "无画面可分享!", 0).show();
                } else {
                    Toast.makeText(activity.hostActivity, "no video image to share!", 0).show();
                }
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.extra.TEXT");
                intent.setPackage(activity.hostActivity.getPackageName());
                intent.putExtra("SMITMPEvent", true);
                intent.putExtra("currentPlayerID", playerId);
                intent.putExtra("menuItemClicked", itemIndex);
                activity.hostActivity.sendBroadcast(intent);
                activity.hostActivity.onBackPressed();
            }
        }
    }
}

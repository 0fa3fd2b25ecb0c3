/*
 * Acts on a popup-menu choice, picking the action by the item's distance from the value
 * getPopupMenuHeight returns. The last item goes back, the second-last asks the launcher to reopen
 * the player with window play flipped, and the third-last shares a captured frame. Any other index
 * is broadcast for the launcher's MenuListener before going back.
 */
package com.vellatro.mediaplayer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

final class MenuItemHandler implements SizeCallback {
    final MediaPlayerActivity activity;

    MenuItemHandler(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSizeChanged(int playerId, int itemIndex) {
        if (activity.m_activity != null) {
            // Example: if getPopupMenuHeight returns 5, index 4 goes back, 3 flips window play, 2
            // shares a frame, and 0 and 1 are broadcast as menu clicks.
            if (itemIndex == activity.m_mediaPlayer.getPopupMenuHeight() - 1) {
                activity.m_activity.onBackPressed();
            } else if (itemIndex == activity.m_mediaPlayer.getPopupMenuHeight() - 2) {
                // The broadcast carries the inverted window-play flag and the current played time,
                // which the launcher copies into its kept intent as IsWindowPlay and
                // PlayStartTimePosition before restarting the activity.
                MediaPlayerActivity.markExitBroadcastSent(activity);
                Intent intent = new Intent();
                intent.setAction("android.intent.extra.TEXT");
                intent.setPackage(activity.m_activity.getPackageName());
                intent.putExtra("SMITMPEvent", true);
                intent.putExtra("currentPlayerID", playerId);
                intent.putExtra("IsWindowPlay", !activity.mIsWindowPlay);
                intent.putExtra("PlayStartTimePosition", activity.m_mediaPlayer.getCurrentPlayedTime());
                activity.m_activity.sendBroadcast(intent);
                activity.m_activity.onBackPressed();
            } else if (itemIndex == activity.m_mediaPlayer.getPopupMenuHeight() - 3) {
                MediaType mediaType = activity.m_mediaPlayer.getMediaType(activity.m_nCurPlayerID);
                // Only these four media types reach the capture; any other type gets the no-image
                // toast instead.
                if (mediaType == MediaType.EAudioAndAlbum || mediaType == MediaType.EVideoOnly ||
                        mediaType == MediaType.EVideoAndAudio || mediaType == MediaType.EImage) {
                    Bitmap capturedFrame = activity.m_mediaPlayer.captureScreenshot();
                    if (capturedFrame != null) {
                        String currentTime = MediaPlayer.formatTime(activity.m_mediaPlayer.getCurrentPlayedTime());
                        // Share text is the current file name, a space, then the formatted played
                        // time.
                        String shareText = new StringBuilder(String.valueOf(activity.m_mediaPlayer.getCurrentFileName())).append(" ").append(currentTime).toString();
                        Uri uri = null;
                        String shareFile = null;
                        MediaPlayerActivity.initStorageFolders(activity);
                        shareFile = activity.mCacheStorageFolderPath;
                        try {
                            File dir = new File(shareFile);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // Every shot goes to the same file in the cache folder; an earlier one
                            // is deleted first so createNewFile can succeed and the JPEG at
                            // quality 100 replaces it.
                            shareFile = new StringBuilder(String.valueOf(activity.mCacheStorageFolderPath)).append(
                                    "/tempMovieShot.jpg").toString();
                            File file = new File(shareFile);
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
                            // A failure while writing shows a short toast, as duration 0 means,
                            // and the code still goes on to share below.
                            if (activity.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                                Toast.makeText(activity.m_activity, "抓图失败!", 0).show();
                            } else {
                                Toast.makeText(activity.m_activity, "capture image fail!", 0).show();
                            }
                        }
                        // An existing file is attached as an image stream; otherwise the share is
                        // text only, which also covers createNewFile returning false.
                        File imageFile = new File(shareFile);
                        if (imageFile.exists()) {
                            uri = Uri.fromFile(imageFile);
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setAction("android.intent.action.SEND");
                        if (uri != null) {
                            shareIntent.putExtra("android.intent.extra.STREAM", uri);
                            shareIntent.setType("image/*");
                        } else {
                            shareIntent.setType("text/plain");
                        }
                        shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                        activity.startActivity(shareIntent);
                    } else if (activity.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                        Toast.makeText(activity.m_activity, "抓取画面失败!", 0).show();
                    } else {
                        Toast.makeText(activity.m_activity, "fail to capture video image!", 0).show();
                    }
                } else if (activity.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                    Toast.makeText(activity.m_activity, "无画面可分享!", 0).show();
                } else {
                    Toast.makeText(activity.m_activity, "no video image to share!", 0).show();
                }
            } else {
                // Any other index goes to the launcher with the player id, and the activity then
                // closes.
                Intent intent = new Intent();
                intent.setAction("android.intent.extra.TEXT");
                intent.setPackage(activity.m_activity.getPackageName());
                intent.putExtra("SMITMPEvent", true);
                intent.putExtra("currentPlayerID", playerId);
                intent.putExtra("menuItemClicked", itemIndex);
                activity.m_activity.sendBroadcast(intent);
                activity.m_activity.onBackPressed();
            }
        }
    }
}

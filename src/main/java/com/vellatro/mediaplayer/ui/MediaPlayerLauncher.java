/*
 * Starts MediaPlayerActivity for a local file and turns the activity's broadcasts back into
 * listener calls. The constructor registers a receiver for the android.intent.extra.TEXT action.
 * Each player broadcast carries SMITMPEvent plus a flag extra naming the event, and the receiver
 * picks the listener from that flag. launchIntent is kept between launches so window-mode switches
 * can restart the activity with the same extras. release unregisters the receiver, and context
 * must be an Activity because launching casts it.
 */
package com.vellatro.mediaplayer.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;

import java.io.File;

public final class MediaPlayerLauncher {
    Context context;
    Intent launchIntent;
    private LauncherReceiver receiver;
    PreviousListener previousListener;
    NextListener nextListener;
    MenuListener menuListener;
    ExitListener exitListener;
    IllegalMediaListener illegalMediaListener;
    private boolean stretchBackground;
    private Bitmap backgroundBitmap;
    private boolean stopped;
    /**
     * Set on the first illegal-media report so its listener fires at most once; launchPlayer
     * clears it for the next file.
     */
    boolean exitRequested;
    /**
     * Window-play value from the last broadcast, copied into each launch.
     */
    boolean windowPlay;

    private final class LauncherReceiver extends BroadcastReceiver {
        private LauncherReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Broadcasts without SMITMPEvent are dropped. The illegal-media flag is checked first,
            // home-key and incoming-call flags are then swallowed, and of the other flags only the
            // first present, in the order below, is acted on.
            if (MediaPlayerLauncher.this.context != null && intent.getAction()
                    .equals("android.intent.extra.TEXT") && intent.hasExtra("SMITMPEvent")) {
                if (intent.hasExtra("isMediaFileIllegal")) {
                    if (!MediaPlayerLauncher.this.exitRequested) {
                        MediaPlayerLauncher.this.exitRequested = true;
                        if (MediaPlayerLauncher.this.illegalMediaListener != null) {
                            MediaPlayerLauncher.this.illegalMediaListener.onIllegalMedia();
                        }
                    }
                } else if (intent.hasExtra("isHomeKeyPressed") || intent.hasExtra("isIncomingCall")) {
                    // Home key and incoming call events need no handling here.
                } else {
                    if (intent.hasExtra("isPreBtnPressed")) {
                        if (MediaPlayerLauncher.this.previousListener != null) {
                            MediaPlayerLauncher.this.previousListener.onPreviousRequested();
                        }
                    } else if (intent.hasExtra("isNextBtnPressed")) {
                        if (MediaPlayerLauncher.this.nextListener != null) {
                            MediaPlayerLauncher.this.nextListener.onNextRequested();
                        }
                    } else if (intent.hasExtra("IsWindowPlay")) {
                        // Restarts the activity from the kept intent with the new window-play
                        // value; the start position is replaced only when the broadcast has one,
                        // otherwise an earlier one stays in the intent.
                        if (MediaPlayerLauncher.this.launchIntent != null && MediaPlayerLauncher.this.context != null) {
                            MediaPlayerLauncher.this.windowPlay = intent.getBooleanExtra("IsWindowPlay", false);
                            MediaPlayerLauncher.this.launchIntent.putExtra("IsWindowPlay", MediaPlayerLauncher.this.windowPlay);
                            if (intent.hasExtra("PlayStartTimePosition")) {
                                MediaPlayerLauncher.this.launchIntent.putExtra("PlayStartTimePosition", intent.getLongExtra("PlayStartTimePosition", -1));
                            }
                            ((Activity) MediaPlayerLauncher.this.context).startActivity(MediaPlayerLauncher.this.launchIntent);
                        }
                    } else if (intent.hasExtra("menuItemClicked")) {
                        if (MediaPlayerLauncher.this.menuListener != null) {
                            intent.getIntExtra("menuItemClicked", -1);
                            MediaPlayerLauncher.this.menuListener.onMenuItemClicked();
                        }
                    } else if (intent.hasExtra("IsMediaPlayerExit")) {
                        // Dropping the kept intent makes the next launchPlayer build a fresh one,
                        // so extras from the ended session do not carry over.
                        if (MediaPlayerLauncher.this.launchIntent != null) {
                            MediaPlayerLauncher.this.launchIntent = null;
                        }
                        if (MediaPlayerLauncher.this.exitListener != null) {
                            MediaPlayerLauncher.this.exitListener.onExitRequested();
                        }
                    }
                }
            }
        }
    }

    /**
     * On Android 13 and later the receiver is registered as not exported, so it does not take
     * broadcasts from other apps; the senders address theirs with setPackage.
     */
    public MediaPlayerLauncher(Context context) {
        this.context = context;
        if (this.receiver == null) {
            this.receiver = new LauncherReceiver();
            IntentFilter filter = new IntentFilter("android.intent.extra.TEXT");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(this.receiver, filter);
            }
        }
    }

    /**
     * Nulls the receiver after unregistering, so a second call does nothing and no listener runs
     * afterwards.
     */
    public void release() {
        if (this.context != null && this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    public void setIllegalMediaListener(IllegalMediaListener illegalMediaListener) {
        this.illegalMediaListener = illegalMediaListener;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setNextListener(NextListener nextListener) {
        this.nextListener = nextListener;
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void setPreviousListener(PreviousListener previousListener) {
        this.previousListener = previousListener;
    }

    /**
     * Does nothing unless path names an existing regular file. Extras go onto the kept intent, and
     * the background image extras are added only when backgroundBitmap is set.
     */
    public void launchPlayer(String path) {
        if (this.context != null && new File(path).isFile()) {
            this.stopped = false;
            if (this.launchIntent == null) {
                this.launchIntent = new Intent(this.context, MediaPlayerActivity.class);
            }
            this.launchIntent.putExtra("mediaFilePpath", path);
            this.exitRequested = false;
            this.launchIntent.putExtra("isNetSource", false);
            if (this.backgroundBitmap != null) {
                this.launchIntent.putExtra("MediaPlayerBackgroundImg", this.backgroundBitmap);
                this.launchIntent.putExtra("isImgBgStrech", this.stretchBackground);
            }
            this.launchIntent.putExtra("IsWindowPlay", this.windowPlay);
            ((Activity) this.context).startActivity(this.launchIntent);
            ((Activity) this.context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}

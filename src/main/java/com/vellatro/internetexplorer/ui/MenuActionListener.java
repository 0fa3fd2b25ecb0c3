/*
 * Carries out the main menu's commands on the current tab, chosen by item position. The positions
 * are: 0 reload, 1 stop, 2 toggle full screen, 3 add to collection, 4 save as home URL, 5 add an
 * app-home shortcut, 6 ask the launcher for a home-screen shortcut, 7 save dialog, 8 history, 9
 * collection, 10 home page, 11 close. Nothing happens when there is no tab, and that includes the
 * close command.
 */
package com.vellatro.internetexplorer.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.vellatro.a.shortcut.FileType;
import com.vellatro.a.shortcut.ShortcutStore;
import com.vellatro.androidmanager.AndroidManagerApplication;
import com.vellatro.androidmanager.R;
import com.vellatro.androidmanager.ui.AndroidManagerShareActivity;
import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

final class MenuActionListener implements PopUpMenuListener {
    final InternetExplorerActivity activity;
    
    MenuActionListener(InternetExplorerActivity parent) {
        activity = parent;
    }

    @Override
    public final void onItemSelected(PopUpMenuItem item, int position) {
        BrowserPanel currentPage = null;
        // currentTabIndex must be a valid index into tabs here; otherwise get throws.
        if (activity.tabs != null && activity.tabs.size() > 0)
            currentPage = activity.tabs.get(activity.currentTabIndex);
        if (currentPage != null) {
            if (position == 0) {
                currentPage.reloadPage();
            } else if (position == 1) {
                currentPage.stopLoading();
            } else if (position == 2) {
                // The full-screen state is read from the top title bar's visibility, so that bar
                // is the only record of the mode. Hiding it stretches the content over the whole
                // main area, hides each tab's edit bar, switches this item to the zoom-in icon and
                // the exit text, and shows the menu button bar. Showing it reverses each of these
                // steps.
                if (activity.topTitleBar != null) {
                    if (activity.topTitleBar.getVisibility() == View.VISIBLE) {
                        activity.topTitleBar.setVisibility(View.INVISIBLE);
                        if (activity.contentViewManager != null) {
                            // Without the title bar, the content fills all of mainViewManager's
                            // bounds.
                            activity.contentViewManager.layout(
                                    activity.mainViewManager.getLeft(),
                                    activity.mainViewManager.getTop(),
                                    activity.mainViewManager.getRight(),
                                    activity.mainViewManager.getBottom());
                        }

                        if (activity.tabs != null) {
                            for (int i = 0; i < activity.tabs.size(); i++) {
                                activity.tabs.get(i).hideEditBar();
                            }
                        }
                        // The item at this same position is given new text and icon, so the next
                        // selection reads as the opposite action.
                        activity.mainMenu
                                .setItemIcon(
                                        position,
                                        activity.backgroundManager.getBitmap(R.drawable.zoom_in));
                        activity.mainMenu.setItemText(position,
                                activity.activity.getResources().getString(R.string.exit_full_screen));
                        if (activity.menuButtonBar != null) {
                            activity.menuButtonBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        activity.topTitleBar.setVisibility(View.VISIBLE);
                        if (activity.contentViewManager != null) {
                            // The content's top moves down by the title bar's height, for example
                            // top 0 with a bar height of 96 gives 96.
                            activity.contentViewManager.layout(activity.mainViewManager
                                    .getLeft(), activity.mainViewManager.getTop()
                                    + activity.topTitleBar.getHeight(),
                                    activity.mainViewManager.getRight(),
                                    activity.mainViewManager.getBottom());
                        }

                        if (activity.tabs != null) {
                            for (int i = 0; i < activity.tabs.size(); i++) {
                                activity.tabs.get(i).showEditBar();
                            }
                        }
                        activity.mainMenu.setItemIcon(position,
                                        activity.backgroundManager.getBitmap(R.drawable.zoom_out));
                        activity.mainMenu.setItemText(position,
                                activity.activity.getResources().getString(R.string.browse_full_screen));
                        if (activity.menuButtonBar != null) {
                            activity.menuButtonBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }else if (position == 3) {
            	currentPage.addCurrentToCollection();
            } else if (position == 4) {
                activity.saveHomeUrl(currentPage.getCurrentUrl());
            } else if (position == 5) {
                // An empty URL is treated as null, so no shortcut is made for a blank page.
                String url = currentPage.getCurrentUrl();
                String title = currentPage.getPageTitle();
                if (url != null) {
                    if (url != null && url.length() <= 0) {
                        url = null;
                    }
                }
                if (url != null) {
                // ShortcutStore's boolean result picks the success toast or the failure toast.
                if (ShortcutStore.getInstance().addShortcut(FileType.EWeb, title, url)) {
                	 Toast.makeText(activity.activity.getApplicationContext(), activity.activity.getResources().getString(R.string.create_apphome_shortcut_success), Toast.LENGTH_SHORT).show();
                } 
                else{
                	Toast.makeText(activity.activity.getApplicationContext(), activity.activity.getResources().getString(R.string.create_apphome_shortcut_fail), Toast.LENGTH_SHORT).show();
                }
            }
            } else if (position == 6) {
                String url = currentPage.getCurrentUrl();
                String title = currentPage.getPageTitle();
                if (url != null) {
                    if (url != null && url.length() <= 0) {
                        url = null;
                    }
                }

                if (url != null) {   
                    // The shortcut opens AndroidManagerShareActivity with the page URL as VIEW
                    // data; NEW_TASK and CLEAR_TOP apply when it is launched from the home screen.
                    Intent i = new Intent(activity.activity,
                            AndroidManagerShareActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setAction("android.intent.action.VIEW");
                    i.setData(Uri.parse(url));

                    // The outer intent carries the target intent, the page title and the icon
                    // resource in the standard shortcut extras. It is broadcast with the
                    // launcher's INSTALL_SHORTCUT action, and no result comes back to this code.
                    Intent intent = new Intent();
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(activity.activity,
                                    R.drawable.shortcut_web));
                    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    activity.activity.sendBroadcast(intent);
                }
            }else if (position == 7) {
                currentPage.showSavePathDialog();
            }else if (position == 8) {
                currentPage.setHistoryVisible(true);
            }  else if (position == 9) {
            	currentPage.setCollectionVisible(true);
            } else if (position == 10) {
                // A false result from loadHomePage shows the no-home-URL toast.
                if (!currentPage.loadHomePage()) {
                    Toast.makeText(activity.activity.getApplicationContext(), activity.activity.getResources().getString(R.string.home_url_none),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (position == 11) {
                if (activity.tabs != null && activity.tabs.size() > 0) {
                    BrowserPanel closePage = activity.tabs
                            .get(activity.currentTabIndex);
                    // if this is the last page, save the URL
                    if (activity.tabs.size() == 1) {
                        AndroidManagerApplication manager = (AndroidManagerApplication) activity.activity.getApplication();
                        if (manager != null) {
                            String url = closePage.getCurrentUrl();
                            if (url != null && url.trim().length() > 0) {
                                manager.setSessionToken(url);
                            }
                        }
                        closePage.pauseWebView();
                    } else {
                        for (int i = 0; i < activity.tabs.size(); i++) {
                            activity.tabs.get(i).pauseWebView();
                        }
                    }
                }

                activity.closeBrowser();
            }
        }
    }
}

/*
 * Done-callback that hides the owning TopBarController's panel through setVisible(false).
 */
package com.vellatro.uicontrol;

final class HideBarListener implements ScrollImgNewsDoneListener{
    final TopBarController owner;

    HideBarListener(TopBarController topBarController) {
        owner = topBarController;
    }

    @Override
    public final void onDone() {
        // change the visibility to invisible.
        owner.setVisible(false);
    }
}

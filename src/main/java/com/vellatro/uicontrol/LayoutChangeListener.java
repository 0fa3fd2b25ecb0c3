/*
 * Keeps the controller's view manager inside a box whose short side is at most four fifths of the
 * window's shorter side, re-checking on every scroll or layout report from that view. Reports from
 * other views are ignored. It reads the window's visible frame into the controller's shared
 * displayFrame and stores the limit in maxLayoutSize. It then calls layout on the view manager
 * with a rect computed only from the reported width and height, so the reported left and top are
 * not used.
 */
package com.vellatro.uicontrol;

import android.view.View;

import com.vellatro.utility.ViewScrollListener;

final class LayoutChangeListener implements ViewScrollListener {
    final TopBarController owner;

    LayoutChangeListener(TopBarController topBarController) {
        owner = topBarController;
    }

    @Override
    public final void onViewScrolled(View scrolledView, int newLeftBounds, int newTopBounds, int newRightBounds, int newBottomBounds) {
        
        if(scrolledView == owner.viewManager){
            int viewManagerW = newRightBounds - newLeftBounds;
            int viewManagerH = newBottomBounds - newTopBounds;
            owner.viewManager.getWindowVisibleDisplayFrame(owner.displayFrame);
            // A square frame takes the second branch; either way the limit is four fifths of the
            // shorter side.
            if(owner.displayFrame.width() > owner.displayFrame.height()){
                owner.maxLayoutSize = (owner.displayFrame.height() * 4) / 5;
            }else if(owner.displayFrame.width() <= owner.displayFrame.height()){
                owner.maxLayoutSize = (owner.displayFrame.width() * 4) / 5;
            }
            // Example: a landscape report of 800x480 with a matching frame gives a limit of 384.
            // Since 480 > 384, the view is laid out at (160, 48, 640, 432), which is 480 wide and
            // 384 high. A side exactly equal to the limit leaves the layout unchanged.
            if(viewManagerW > viewManagerH){
                if(viewManagerH > owner.maxLayoutSize){
                    owner.viewManager.layout((viewManagerW - viewManagerH)/2, 
                                (viewManagerH - owner.maxLayoutSize)/2, 
                                (viewManagerW + viewManagerH)/2, 
                                (viewManagerH + owner.maxLayoutSize)/2);
                }else if(viewManagerH < owner.maxLayoutSize){
                    owner.viewManager.layout((viewManagerW - viewManagerH)/2, 0, (viewManagerW + viewManagerH)/2, viewManagerH);
                }
            }else if(viewManagerW < viewManagerH){
                if(viewManagerW > owner.maxLayoutSize){
                    owner.viewManager.layout((viewManagerW - owner.maxLayoutSize)/2, 
                            (viewManagerH - viewManagerW)/2, 
                            (viewManagerW + owner.maxLayoutSize)/2, 
                            (viewManagerW + viewManagerH)/2);
                }else if(viewManagerW < owner.maxLayoutSize){
                    owner.viewManager.layout(0, (viewManagerH - viewManagerW)/2, viewManagerW, (viewManagerW + viewManagerH)/2);
                }
            }else{
                if(viewManagerW > owner.maxLayoutSize){
                    owner.viewManager.layout((viewManagerW - owner.maxLayoutSize)/2, 
                            (viewManagerW - owner.maxLayoutSize)/2, (owner.maxLayoutSize + viewManagerW)/2, (viewManagerW + owner.maxLayoutSize)/2);
                }
            }                
        }        
        
    }
    
}

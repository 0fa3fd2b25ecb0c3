/*
 * Re-centres contentView whenever it reports new bounds. listWidth is set to four fifths of the
 * shorter side of the window's visible frame. The view is then laid out centred inside the new
 * width h and height v, with listWidth limiting one of its sides.
 */
package com.vellatro.a.shortcut;

import android.view.View;

import com.vellatro.utility.ViewScrollListener;

final class LayoutChangeListener implements ViewScrollListener {
	final ZipManagerView owner;

	LayoutChangeListener(ZipManagerView zipManagerView) {
		this.owner = zipManagerView;
    }

	@Override
	public final void onViewScrolled(View view, int l, int t, int r, int b) {
        if (view == this.owner.contentView)
        {
            int h = r - l;
            int v = b - t;
            this.owner.contentView.getWindowVisibleDisplayFrame(this.owner.clipRect);
            if (this.owner.clipRect.width() > this.owner.clipRect.height())
                this.owner.listWidth = this.owner.clipRect.height() * 4 / 5;
            else
            if (this.owner.clipRect.width() <= this.owner.clipRect.height())
                this.owner.listWidth = this.owner.clipRect.width() * 4 / 5;
            // The branches handle the landscape (h > v), portrait (h < v) and square cases in
            // turn. In the square case the view is laid out only when its side exceeds listWidth.
            if (h > v)
            {
                if (v > this.owner.listWidth)
                {
                    // Example: h=1000, v=600 and a 1000x600 frame give listWidth 480 and bounds
                    // (200, 60, 800, 540), a 600x480 box in the middle.
                    this.owner.contentView.layout((h - v) / 2, (v - this.owner.listWidth) / 2, (h + v) / 2, (v + this.owner.listWidth) / 2);
                } else
                if (v < this.owner.listWidth)
                    this.owner.contentView.layout((h - v) / 2, 0, (h + v) / 2, v);
            } else
            if (h < v)
            {
                if (h > this.owner.listWidth)
                {
                    this.owner.contentView.layout((h - this.owner.listWidth) / 2, (v - h) / 2, (h + this.owner.listWidth) / 2, (h + v) / 2);
                } else
                if (h < this.owner.listWidth)
                    this.owner.contentView.layout(0, (v - h) / 2, h, (v + h) / 2);
            } else
            if (h > this.owner.listWidth)
                this.owner.contentView.layout((h - this.owner.listWidth) / 2, (h - this.owner.listWidth) / 2, (h + this.owner.listWidth) / 2, (h + this.owner.listWidth) / 2);
        }
    }
}

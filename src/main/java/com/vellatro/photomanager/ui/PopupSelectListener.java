package com.vellatro.photomanager.ui;

import android.view.View;

import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

final class PopupSelectListener implements PopUpMenuListener {
		final ImageViewerController photoView;

		PopupSelectListener(ImageViewerController photoviewer) {
			photoView = photoviewer;
		}

		// The action to take when the pop-up menu is clicked....
		@Override
		public final void onItemSelected(PopUpMenuItem ref, int index) {
			// always hide the menu
			photoView.popUpMenu.setVisibility(View.INVISIBLE);
			if (photoView.toolbarListener != null) {
				// Only the index is forwarded; the selected item object is not passed on.
				photoView.toolbarListener.onItemSelected(index);

			}
			return;
		}

	};

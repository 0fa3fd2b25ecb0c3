/*
 * Implements MarkerInterface for a HomeMenu, keeps only the parent reference and adds no
 * behaviour.
 */
package com.vellatro.infopage;

import com.vellatro.photomanager.ui.MarkerInterface;

final class EmptyPhotoListener implements MarkerInterface {
	final HomeMenu owner;

	EmptyPhotoListener(final HomeMenu parent) {
		owner = parent;
	}
}

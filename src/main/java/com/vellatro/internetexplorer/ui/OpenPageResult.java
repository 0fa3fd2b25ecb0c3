/*
 * Page-load outcome passed to PageStateListener; GalleryPageListener ignores EOpenPageFail.
 */
package com.vellatro.internetexplorer.ui;

public enum OpenPageResult {
    EOpenPageSuccess, EOpenPageFail, EUnkonwn,
}

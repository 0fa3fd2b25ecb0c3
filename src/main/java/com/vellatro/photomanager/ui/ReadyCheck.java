/*
 * Single-method check that reports whether its implementer is ready.
 */
package com.vellatro.photomanager.ui;

public interface ReadyCheck {
    boolean isReady();
}

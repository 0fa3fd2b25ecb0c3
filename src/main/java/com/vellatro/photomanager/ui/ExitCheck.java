/*
 * Single-method check that answers whether exiting is allowed now.
 */
package com.vellatro.photomanager.ui;

public interface ExitCheck {
    boolean canExit();
}

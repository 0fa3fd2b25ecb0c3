package com.vellatro.uicontrol;

/**
 * Callback invoked without arguments.
 */
public interface ActionCallback {
  /**
   * Takes no arguments, so implementations keep any state they need in their own fields.
   */
  public void onTrigger();
}

package com.vellatro.utility;

/**
 * Stored with download tasks but never called in the shown code.
 */
public interface ProgressListener
{
}

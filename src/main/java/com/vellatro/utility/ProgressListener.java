package com.vellatro.utility;

/**
 * Stored with download tasks but never called.
 */
public interface ProgressListener
{
}

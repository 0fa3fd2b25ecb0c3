package com.vellatro.utility;

/**
 * Opaque data stored on a task and never read.
 */
public interface RequestExtra
{

}

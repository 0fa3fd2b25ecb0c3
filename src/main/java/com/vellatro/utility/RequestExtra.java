package com.vellatro.utility;

/**
 * Opaque data stored on a task and never read in the shown code.
 */
public interface RequestExtra
{

}

/*
 * Marker type for POST parameters passed to postRequest; it has no members.
 */
package com.vellatro.utility;

public interface PostParams
{
	
}

/*
 * Request kinds; RequestThread sends EPost as POST and all others as GET.
 */
package com.vellatro.utility;

public enum HttpMethod
{
	EGet,
	EPost,
	EDownloadFile
}

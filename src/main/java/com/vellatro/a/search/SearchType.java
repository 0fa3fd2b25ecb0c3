/*
 * Filter for listing requests: every child, folders only, or files only.
 */
package com.vellatro.a.search;

public enum SearchType
{
	EAllType,
	EFolderOnly,
	EFileOnly;
}

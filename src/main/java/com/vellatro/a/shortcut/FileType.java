/*
 * Six entry kinds that FileOperationListener callbacks receive as fileType or oldType.
 */
package com.vellatro.a.shortcut;

public enum FileType {
	EFile,
	EFolder,
	EAudio,
	EVideo,
	EImae,
	EWeb
}

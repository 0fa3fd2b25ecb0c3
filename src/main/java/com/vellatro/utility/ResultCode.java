/*
 * Outcome codes passed to ResultListener and returned by enqueueDownload.
 */
package com.vellatro.utility;

public enum ResultCode
{
	EParaIllegal,
	ENetworkFail,
	EHttpException,
	ETaskExist,
	EDownloadSaveTargetExist,
	ESuccess,
	EDownloadSuccess
}

/*
 * One queued request or download: url, method, priority, listeners and, for downloads, target
 * directory and file name. Queues match tasks by url.
 */
package com.vellatro.utility;

final class RequestTask
{
    final HttpManager owner;
    public String url;
    public PostParams postParams;
    public HttpMethod method;
    public Priority priority;
    public RequestExtra extra;
    public ProgressListener progressListener;
    public DownloadListener2 downloadListener;
    public ResultListener resultListener;
	public String saveDir;
	public String fileName;
	RequestTask(final HttpManager owner)
	{
	    this.owner = owner;
	}
}

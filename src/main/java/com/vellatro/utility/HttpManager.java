/*
 * Singleton that runs HTTP GETs, POSTs and file downloads over HttpURLConnection and reports
 * outcomes to ResultListener as codes. enqueueDownload validates its arguments, creates the
 * directory chain and appends a RequestTask to downloadQueue, starting a DownloadThread if none is
 * referenced. That thread calls download, then removeFromDownloadQueue. getRequest and postRequest
 * serve requestQueue for a RequestThread. release flags both threads, drops their references and
 * clears the singleton, so the next getInstance builds a new manager.
 */
package com.vellatro.utility;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class HttpManager
{
	public static HttpManager instance = null;

	/**
	 * Timeouts are in milliseconds: 65535 ms gives about 65.5 s to connect, and a read timeout of
	 * 0 lets reads wait without limit.
	 */
	private final int connectTimeout = 65535;
	private final int readTimeout = 0;
	private final int taskIntervalMs = 500;
	private final int idleIntervalMs = 1000;

	ArrayList requestQueue;
	ArrayList downloadQueue;
	RequestThread requestThread;
	DownloadThread downloadThread;

	/**
	 * When true, each request logs the server's response message under the tag HttpManager.
	 */
	boolean loggingEnabled;

	private HttpManager()
	{
	}

	public static HttpManager getInstance()
	{
		if (instance == null)
		{
			instance = new HttpManager();
		}
		return instance;
	}

	/**
	 * Returns the text after the last slash, so "host/dir/a.png" gives "a.png". A url ending in a
	 * slash gives an empty string; one with no slash, or a null or blank url, gives null.
	 */
	public static String getFileName(String url)
	{
		String fileName = null;

		if (url != null && (url == null || url.trim().length() > 0))
		{
			int startIndex = url.lastIndexOf('/');
			if (startIndex != -1)
			{
				fileName = url.substring(startIndex + 1);
			}
		}

		return fileName;
	}

	static String addHttpPrefix(String url)
	{
		if (url != null && (url == null || url.trim().length() > 0))
		{
			if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://"))
			{
				url = "http://" + url;
			}
		}

		return url;
	}

	static void removeFromRequestQueue(HttpManager manager, String url)
	{
		if (url == null || (url != null && url.trim().length() <= 0))
		{
			return;
		}

		if (manager.requestQueue == null || (manager.requestQueue != null && manager.requestQueue.size() <= 0))
		{
			return;
		}

		// Only the first task whose url equals the given one exactly is removed.
		for (int i = 0; i < manager.requestQueue.size(); i++)
		{
			RequestTask task = (RequestTask) manager.requestQueue.get(i);
			if (task.url != null && task.url.compareTo(url) == 0)
			{
				manager.requestQueue.remove(i);
				return;
			}
		}
	}

	static void getRequest(HttpManager manager, String url, ResultListener resultListener)
	{
		// An invalid url is only reported when there is a listener to report it to
		if ((url == null || (url != null && url.trim().length() <= 0))
			&& resultListener != null)
		{
			resultListener.onResult(url, ResultCode.EParaIllegal);
			return;
		}

		// With no listener, a null or blank url reaches this block; building the URL fails, and
		// the exception is caught here.
		try
		{
			String tmpUrl = addHttpPrefix(url);
			HttpURLConnection urlCon = (HttpURLConnection) new URL(tmpUrl).openConnection();
			if (urlCon != null)
			{
				urlCon.setConnectTimeout(manager.connectTimeout);
				urlCon.setReadTimeout(manager.readTimeout);
				urlCon.setRequestMethod("GET");
				urlCon.connect();
				String s = urlCon.getResponseMessage();
				if (manager.loggingEnabled)
				{
					Log.i("HttpManager", s);
				}
				// Only status 200 counts as success; any other status disconnects and reports
				// EHttpException.
				if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					InputStream is = urlCon.getInputStream();
					if (is != null)
					{
						InputStreamReader isr = new InputStreamReader(is);
						BufferedReader br = new BufferedReader(isr);

						String e = "";
						// Lines are appended to a local string until the stream ends or the
						// request thread is flagged stopped; with no request thread, reading runs
						// to the end. The listener receives only the url and a code.
						while (manager.requestThread == null || (manager.requestThread != null && !manager.requestThread.stopped))
						{
							s = br.readLine();
							if (s != null)
							{
								e += s;
							}
							else
							{
								break;
							}
						}

						// If the thread was stopped, the connection is still closed but the
						// listener is not called.
						if (manager.requestThread == null || (manager.requestThread != null && !manager.requestThread.stopped))
						{
							br.close();
							isr.close();
							urlCon.disconnect();

							if (resultListener != null)
							{
								resultListener.onResult(url, ResultCode.ESuccess);
							}
						}
						else
						{
							br.close();
							isr.close();
							urlCon.disconnect();
						}
					}
					else
					{
						urlCon.disconnect();

						if (resultListener != null)
						{
							resultListener.onResult(url, ResultCode.EHttpException);
						}
					}
				}
				else
				{
					urlCon.disconnect();

					if (resultListener != null)
					{
						resultListener.onResult(url, ResultCode.EHttpException);
					}
				}
			}
			else
			{
				if (resultListener != null)
				{
					resultListener.onResult(url, ResultCode.EHttpException);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, such as a malformed url or an I/O error, is reported as ENetworkFail.
			e.printStackTrace();
			if (resultListener != null)
			{
				resultListener.onResult(url, ResultCode.ENetworkFail);
			}
		}
	}

	static void postRequest(HttpManager manager, String url, PostParams postParams, ResultListener resultListener)
	{
		// An invalid url is only reported when there is a listener to report it to
		if ((url == null || (url != null && url.trim().length() <= 0))
			&& resultListener != null)
		{
			resultListener.onResult(url, ResultCode.EParaIllegal);
			return;
		}

		try
		{
			String tmpUrl = addHttpPrefix(url);
			HttpURLConnection urlCon = (HttpURLConnection) new URL(tmpUrl).openConnection();
			if (urlCon != null)
			{
				urlCon.setConnectTimeout(manager.connectTimeout);
				urlCon.setReadTimeout(manager.readTimeout);
				urlCon.setRequestMethod("POST");
				urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlCon.setRequestProperty("Charset", "utf-8");
				urlCon.connect();
				String s = urlCon.getResponseMessage();
				if (manager.loggingEnabled)
				{
					Log.i("HttpManager", s);
				}
				// Unlike getRequest, a 200 response is read and closed without any listener call;
				// only failures are reported.
				if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					InputStream is = urlCon.getInputStream();
					if (is != null)
					{
						InputStreamReader isr = new InputStreamReader(is);
						BufferedReader br = new BufferedReader(isr);

						String e = "";
						while (manager.requestThread == null || (manager.requestThread != null && !manager.requestThread.stopped))
						{
							s = br.readLine();
							if (s != null)
							{
								e += s;
							}
							else
							{
								break;
							}
						}
						br.close();
						isr.close();
						urlCon.disconnect();
					}
					else
					{
						urlCon.disconnect();

						if (resultListener != null)
						{
							resultListener.onResult(url, ResultCode.EHttpException);
						}
					}
				}
				else
				{
					urlCon.disconnect();

					if (resultListener != null)
					{
						resultListener.onResult(url, ResultCode.EHttpException);
					}
				}
			}
			else
			{
				if (resultListener != null)
				{
					resultListener.onResult(url, ResultCode.EHttpException);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (resultListener != null)
			{
				resultListener.onResult(url, ResultCode.ENetworkFail);
			}
		}
	}

	static void download(HttpManager manager, String url, String saveDir, String fileName, ProgressListener progressListener, DownloadListener2 downloadListener, ResultListener resultListener)
	{
		// Invalid parameters are only reported when there is a listener to report them to
		if ((url == null || (url != null && url.trim().length() <= 0)
			|| saveDir == null || (saveDir != null && saveDir.trim().length() <= 0))
			&& resultListener != null)
		{
			resultListener.onResult(url, ResultCode.EParaIllegal);
			return;
		}

		try
		{
			int fileSize = 0;

			String tmpUrl = addHttpPrefix(url);
			HttpURLConnection urlCon = (HttpURLConnection) new URL(tmpUrl).openConnection();
			if (urlCon != null)
			{
				urlCon.setConnectTimeout(manager.connectTimeout);
				urlCon.setReadTimeout(manager.readTimeout);
				urlCon.setRequestMethod("GET");
				urlCon.connect();
				String s = urlCon.getResponseMessage();
				if (manager.loggingEnabled)
				{
					Log.i("HttpManager", s);
				}
				if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					InputStream is = urlCon.getInputStream();
					if (is != null)
					{
						// The content length bounds the read loop. With an unknown length of -1,
						// or a length of 0, nothing is read, yet the empty file is created and
						// completion is still reported.
						fileSize = urlCon.getContentLength();

						File file = new File(saveDir + "/" + fileName);
						// enqueueDownload refuses a target that already exists, but a file that
						// appears before this task runs is deleted and overwritten.
						if (file.exists() && file.isFile())
						{
							file.delete();
						}

						FileOutputStream fos = new FileOutputStream(saveDir + "/" + fileName);

						byte[] buff = new byte[4096];
						// Reads chunks of at most 4096 bytes and flushes after each write, until
						// fileSize bytes have arrived, the stream ends or the thread is stopped.
						// For example, a 10000-byte body can arrive as 4096, 4096 and 1808 bytes.
						for (int sum = 0; (manager.downloadThread == null || (manager.downloadThread != null && !manager.downloadThread.stopped)) && sum < fileSize;)
						{
							int e = is.read(buff);
							if (e > 0)
							{
								fos.write(buff, 0, e);
								fos.flush();
								sum += e;
							}
							else
							{
								break;
							}
						}
						// After a stop, the partial file is kept and no listener is called. On
						// completion only downloadListener is told; resultListener gets nothing.
						if (manager.downloadThread == null || (manager.downloadThread != null && !manager.downloadThread.stopped))
						{
							fos.close();
							is.close();
							urlCon.disconnect();

							if (downloadListener != null)
							{
								downloadListener.onComplete(url, saveDir, fileName);
							}
						}
						else
						{
							fos.flush();
							fos.close();
							is.close();
							urlCon.disconnect();
						}
					}
					else
					{
						urlCon.disconnect();

						if (resultListener != null)
						{
							resultListener.onResult(url, ResultCode.EHttpException);
						}
					}
				}
				else
				{
					urlCon.disconnect();

					if (resultListener != null)
					{
						resultListener.onResult(url, ResultCode.EHttpException);
					}
				}
			}
			else
			{
				if (resultListener != null)
				{
					resultListener.onResult(url, ResultCode.EHttpException);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (resultListener != null)
			{
				resultListener.onResult(url, ResultCode.ENetworkFail);
			}
		}
	}

	static void removeFromDownloadQueue(HttpManager manager, String url)
	{
		if (url == null || (url != null && url.trim().length() <= 0))
		{
			return;
		}

		if (manager.downloadQueue == null || (manager.downloadQueue != null && manager.downloadQueue.size() <= 0))
		{
			return;
		}

		// enqueueDownload holds the manager's lock while it reads and adds to the queue.
		synchronized (manager)
		{
			// Only the first exact url match is removed; a blank url or an empty queue returns
			// before the lock is taken.
			for (int i = 0; i < manager.downloadQueue.size(); i++)
			{
				RequestTask task = (RequestTask) manager.downloadQueue.get(i);
				if (task.url != null && task.url.compareTo(url) == 0)
				{
					manager.downloadQueue.remove(i);
					return;
				}
			}
		}
	}

	public final synchronized ResultCode enqueueDownload(String url, String saveDir, RequestExtra extra, ProgressListener progressListener, DownloadListener2 downloadListener, ResultListener resultListener)
	{
		ResultCode ret = ResultCode.ESuccess;

		if (url == null || (url != null && url.trim().length() <= 0)
			|| saveDir == null || (saveDir != null && saveDir.trim().length() <= 0))
		{
			ret = ResultCode.EParaIllegal;
			return ret;
		}

		RequestTask task = null;
		if (url != null && (url == null || url.trim().length() > 0))
		{
			if (downloadQueue != null && (downloadQueue == null || downloadQueue.size() > 0))
			{
				// A queued task with the identical url makes the call return ETaskExist. The
				// comparison is exact, so different case or a missing scheme counts as a new url.
				for (int i = 0; i < downloadQueue.size(); i++)
				{
					task = (RequestTask) downloadQueue.get(i);
					if (task.url != null && task.url.compareTo(url) == 0)
					{
						break;
					}
					else
					{
						task = null;
					}
				}
			}
		}

		if (task != null)
		{
			ret = ResultCode.ETaskExist;
			return ret;
		}

		boolean b = true;
		if (saveDir != null && (saveDir == null || saveDir.trim().length() > 0))
		{
			// Walks saveDir one slash at a time and creates each missing prefix with mkdir: "/a/b"
			// checks "/", then "/a/", then "/a/b". A failed mkdir stops the walk, and the call
			// returns EParaIllegal.
			int nLastIndex = 0;
			while (nLastIndex < saveDir.length())
			{
				int nIndex = saveDir.indexOf('/', nLastIndex);
				if (nIndex != -1)
				{
					String dirPath = saveDir.substring(0, nIndex + 1);
					File file = new File(dirPath);
					// A prefix that exists as a plain file goes to mkdir, which fails and aborts
					// the call.
					if (!file.exists() || (file.exists() && !file.isDirectory()))
					{
						b = file.mkdir();
						if (!b)
						{
							break;
						}
					}

					nLastIndex = nIndex + 1;
				}
				else
				{
					if (nLastIndex < saveDir.length())
					{
						String dir = saveDir.substring(nLastIndex, saveDir.length());
						if (dir != null && dir.trim().length() > 0)
						{
							File file = new File(saveDir);
							if (!file.exists() || (file.exists() && !file.isDirectory()))
							{
								b = file.mkdir();
								if (!b)
								{
									break;
								}
							}
						}
					}
					nLastIndex = saveDir.length();
				}
			}
		}

		if (!b)
		{
			ret = ResultCode.EParaIllegal;
			return ret;
		}

		// The file name is the url's last segment, so a url ending in a slash or without any slash
		// is rejected.
		String fileName = getFileName(url);
		if (fileName == null || (fileName != null && fileName.trim().length() <= 0))
		{
			ret = ResultCode.EParaIllegal;
			return ret;
		}

		if (downloadQueue == null)
		{
			downloadQueue = new ArrayList();
		}

		task = new RequestTask(this);
		task.url = url;
		task.method = HttpMethod.EGet;
		task.priority = Priority.ENormal;
		task.saveDir = saveDir;
		task.fileName = fileName;

		File file = new File(saveDir + "/" + fileName);
		// An existing target returns EDownloadSaveTargetExist and discards the task, though
		// directories created above remain.
		if (file.exists() && file.isFile())
		{
			ret = ResultCode.EDownloadSaveTargetExist;
			return ret;
		}

		task.extra = extra;
		task.progressListener = progressListener;
		task.downloadListener = downloadListener;
		task.resultListener = resultListener;

		downloadQueue.add(task);

		// A thread is started only when none is referenced; release and an interrupted idle sleep
		// clear that reference.
		if (this.downloadThread == null)
		{
			downloadThread = new DownloadThread(this);
			downloadThread.start();
		}

		return ret;
	}

	public final void release()
	{
		// Threads are flagged, not joined, and stop at their own next check. Because the
		// references are cleared here, a transfer already in progress sees no thread through the
		// manager and runs to its end.
		if (requestThread != null)
		{
			requestThread.stopped = true;
			requestThread = null;
		}
		if (downloadThread != null)
		{
			downloadThread.stopped = true;
			downloadThread = null;
		}
		instance = null;
	}
}

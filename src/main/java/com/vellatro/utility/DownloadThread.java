/*
 * Background loop that drains HttpManager's download queue one task at a time. It downloads the
 * head task, then removes it by url, pausing 500 ms between tasks and 1000 ms between scans.
 * Setting stopped ends the loop at its next check. download also polls that flag through the
 * manager's reference to abandon a transfer.
 */
package com.vellatro.utility;

final class DownloadThread extends Thread
{
    public boolean stopped;
    final HttpManager manager;

    DownloadThread(HttpManager manager)
    {
        this.manager = manager;
    }

    public final void run()
    {
        while (!stopped)
        {
            if (manager.downloadQueue != null && manager.downloadQueue.size() > 0)
            {
                while (manager.downloadQueue.size() > 0)
                {
                	if (stopped)
                	{
                		return;
                	}

                	RequestTask task = (RequestTask) manager.downloadQueue.get(0);

                    HttpManager.download(manager, task.url, task.saveDir, task.fileName, task.progressListener, task.downloadListener, task.resultListener);
                    HttpManager.removeFromDownloadQueue(manager, task.url);

                    try
                    {
                    	sleep(500);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            
            try
            {
            	sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                // Interrupting the idle sleep clears the manager's reference, so the next
                // enqueueDownload starts another thread, while this one keeps looping until
                // stopped is set.
                manager.downloadThread = null;
            }
        }
    }
}

package com.vellatro.utility;

/**
 * Serves requestQueue; manager is never assigned here, so it must be set before start.
 */
final class RequestThread extends Thread
{
    public boolean stopped;
    HttpManager manager;

    public final void run()
    {
        while (!stopped)
        {
            if (manager.requestQueue != null && manager.requestQueue.size() > 0)
            {
                while (manager.requestQueue.size() > 0)
                {
                	if (stopped)
                	{
                		return;
                	}

                    // Each scan takes the first task of its priority; otherwise the queue head
                    // is chosen.
                    boolean hasHigh = false;
                    boolean hasNormal = false;
                    RequestTask task = null;
                    for (int i = 0; i < manager.requestQueue.size(); i++)
                    {
                        task = (RequestTask) manager.requestQueue.get(i);
                        if (task.priority == Priority.EHigh)
                        {
                            hasHigh = true;
                            break;
                        }
                    }
                    if (!hasHigh)
                    {
                    	for (int i = 0; i < manager.requestQueue.size(); i++)
                    	{
                    		task = (RequestTask) manager.requestQueue.get(i);
                    		if (task.priority == Priority.ENormal)
                    		{
                    			hasNormal = true;
                    			break;
                    		}
                    	}
                    }
                    if (!hasHigh && !hasNormal)
                    {
                        task = (RequestTask) manager.requestQueue.get(0);
                    }
                    
                    if (task == null)
                    {
                    	continue;
                    }

                    // Equivalent to method == EPost; EDownloadFile and null fall through to GET.
                    if (task.method != HttpMethod.EGet && task.method == HttpMethod.EPost)
                    {
                        HttpManager.postRequest(manager, task.url, task.postParams, task.resultListener);
                    }
                    else
                    {
                        HttpManager.getRequest(manager, task.url, task.resultListener);
                    }
                    // Removal is by url, so if an earlier task shares this url, that one is
                    // removed instead and this task is served again.
                    HttpManager.removeFromRequestQueue(manager, task.url);
                }
            }
            
            try
            {
            	sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                manager.requestThread = null;
            }
        }
    }
}

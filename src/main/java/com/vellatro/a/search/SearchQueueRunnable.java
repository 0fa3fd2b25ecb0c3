/*
 * One step of the directory listing queue. It looks at the head SearchRequest in the owner's
 * requests, lists that directory once, then hands one child per step to the listener, filtered by
 * the request type. After the last child, the request is dequeued and onResult(null) follows as
 * the end marker. A step that leaves work reposts itself after 40 ms, and an empty queue ends the
 * cycle. Progress lives in the request's children and index, so listing after a pause picks up at
 * the same child.
 */
package com.vellatro.a.search;

import java.io.File;

final class SearchQueueRunnable implements Runnable
{
	final FileSearch owner;

	SearchQueueRunnable(FileSearch owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		if(this.owner.stopped)
		{
			return;
		}
		
		// Goes on only when the list exists and holds at least one request.
		if(this.owner.requests != null && (this.owner.requests == null || this.owner.requests.size() > 0))
		{
			if(this.owner.requests.size() > 0)
			{
				SearchRequest request = (SearchRequest)this.owner.requests.get(0);
				// A paused queue leaves the head in place and posts nothing; resume() posts again,
				// and listing continues at request.index.
				if(this.owner.stopped || this.owner.paused)
				{
					return;
				}
				
				// If list cancelled, clear this request and continue next one.
				if(request.cancelled)
				{
					owner.requests.remove(0);
					this.owner.requestHandler.postDelayed(this.owner.requestStep, 40L);
					return;
				}
				
				if(request.dirFile == null)
				{
					request.dirFile = new File(request.path);
				}
				// A path that does not exist is dequeued with only the end marker, and the queue
				// continues with the next request.
				if(request.dirFile != null && request.dirFile.exists())
				{
					if(request.dirFile.isDirectory())
					{
						// listFiles runs once per request and later steps reuse this array, so
						// entries created while listing are not reported; an unreadable directory
						// gives null.
						if(request.children == null)
						{
							request.children = request.dirFile.listFiles();
						}

						if(request.type == SearchType.EAllType)
						{
							// An empty or unreadable directory is dequeued with only the null end
							// marker, and the queue continues with the next request.
							if(request.children != null && request.children.length > 0)
							{
								// Trace with three children: steps one to three send children 0, 1
								// and 2; the third step raises index to 3, dequeues the request
								// and sends null.
								if(request.index < request.children.length)
								{
									{
										SearchResult result = new SearchResult(owner);
										File file = request.children[request.index];
										result.name = file.getName();
										result.path = request.path;
										result.size = file.length();
										result.lastModified = file.lastModified();
										result.isDirectory = file.isDirectory();
										request.index++;
										if(this.owner.stopped)
										{
											return;
										}
										
										// If list cancelled, clear this request and continue next one.
										if(request.cancelled)
										{
											owner.requests.remove(0);
											this.owner.requestHandler.postDelayed(this.owner.requestStep, 40L);
											return;
										}

										if(request.listener != null)
										{
											request.listener.onResult(result);
										}
										// The request leaves the list before onResult(null), so a
										// listener that queues a new request from that callback
										// doesn't find this one still there.
										if(request.index >= request.children.length)
										{
											this.owner.requests.remove(0);
											if(request.listener != null)
											{
												request.listener.onResult(null);
											}
										}
										this.owner.requestHandler.postDelayed(this.owner.requestStep, 40L);
									}
								}
							}
							else
							{
								this.owner.requests.remove(0);
								if(request.listener != null)
								{
									request.listener.onResult(null);
								}
								this.owner.requestHandler.postDelayed(this.owner.requestStep, 40L);
							}
						}
						else if(request.type == SearchType.EFileOnly)
						{
							if(request.children != null && request.children.length > 0)
							{
								if(request.index < request.children.length)
								{
									File file = request.children[request.index];
									{
										// Folders are skipped but still use up a step and advance
										// index, so ten children take ten steps whatever the
										// filter.
										if(file.isFile())
										{
											SearchResult result = new SearchResult(owner);
											result.name = file.getName();
											result.path = request.path;
											result.size = file.length();
											result.lastModified = file.lastModified();
											result.isDirectory = file.isDirectory();
											if(this.owner.stopped)
											{
												return;
											}

											// If list cancelled, clear this request and continue next one.
											if(request.cancelled)
											{
												owner.requests.remove(0);
												this.owner.requestHandler.postDelayed(this.owner.requestStep, 40L);
												return;
											}

											if(request.listener != null)
											{
												request.listener.onResult(result);
											}
										}
										request.index++;
										if(request.index >= request.children.length)
										{
											this.owner.requests.remove(0);
											if(request.listener != null)
											{
												request.listener.onResult(null);
											}
										}
										this.owner.requestHandler.postDelayed(this.owner.requestStep, 40L);
									}
								}
							}
						}
						else if(request.type == SearchType.EFolderOnly)
						{
							if(request.children != null && request.children.length > 0)
							{
								if(request.index < request.children.length)
								{
									File file = request.children[request.index];
									{
										// Plain files are skipped here but still advance index,
										// one per step.
										if(file.isDirectory())
										{
											SearchResult result = new SearchResult(owner);
											result.name = file.getName();
											result.path = request.path;
											result.size = file.length();
											result.lastModified = file.lastModified();
											result.isDirectory = true;
											if(this.owner.stopped)
											{
												return;
											}

											// If list cancelled, clear this request and continue next one.
											if(request.cancelled)
											{
												owner.requests.remove(0);
												this.owner.requestHandler.postDelayed(this.owner.requestStep, 40L);
												return;
											}

											if(request.listener != null)
											{
												request.listener.onResult(result);
											}
										}
										request.index++;
										if(request.index >= request.children.length)
										{
											this.owner.requests.remove(0);
											if(request.listener != null)
											{
												request.listener.onResult(null);
											}
										}
										this.owner.requestHandler.postDelayed(this.owner.requestStep, 40L);
									}
								}
							}
						}
					}
					else
					{
						// A path that names a plain file becomes its own single result, followed
						// by the end marker; here result.path is the file's own path, not its
						// folder.
						if(request.type == SearchType.EAllType || request.type == SearchType.EFileOnly)
						{
							SearchResult result = new SearchResult(owner);
							result.name = request.dirFile.getName();
							result.path = request.path;
							result.size = request.dirFile.length();
							result.lastModified = request.dirFile.lastModified();
							result.isDirectory = false;
							if(this.owner.stopped)
							{
								return;
							}

							// If list cancelled, clear this request and continue next one.
							if(request.cancelled)
							{
								owner.requests.remove(0);
								this.owner.requestHandler.postDelayed(this.owner.requestStep, 40L);
								return;
							}

							if(request.listener != null)
							{
								request.listener.onResult(result);
							}
							owner.requests.remove(0);
							if(request.listener != null)
							{
								request.listener.onResult(null);
							}
							this.owner.requestHandler.postDelayed(this.owner.requestStep, 40L);
						}
					}
				}
				else
				{
					this.owner.requests.remove(0);
					if(request.listener != null)
					{
						request.listener.onResult(null);
					}
					this.owner.requestHandler.postDelayed(this.owner.requestStep, 40L);
				}
			}
			else
			{
				// Empty queue: the posted step is dropped, so nothing runs until the next
				// resume().
				this.owner.requestHandler.removeCallbacks(this.owner.requestStep);
			}
		}
		else
		{
			this.owner.requestHandler.removeCallbacks(this.owner.requestStep);
		}
	}
}

/*
 * Packs local files and folders into zip archives and extracts entries from them with zip4j,
 * behind an overlay UI that shows a save-path browser, an archive listing and a progress dialog.
 * showZipSelection, showOptions and showArchive set the mode flags and pendingFiles, make the
 * overlay visible and push the shown view onto viewStack. startTask then checks the chosen path,
 * opens the progress dialog and starts a WorkerThread. The zip and extract methods read that
 * worker's paused and suppressMessage flags and post progress, password, overwrite and error
 * messages to messageHandler. goBack, closeAll and handleKey unwind viewStack and notify
 * finishListener once the overlay closes.
 */
package com.vellatro.a.shortcut;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.vellatro.androidmanager.R;
import com.vellatro.filebrowser.FileBrowserView;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.TitleBar;
import com.vellatro.utility.Alignment;
import com.vellatro.utility.LayoutParams;
import com.vellatro.utility.SMITViewManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import net.lingala.zip4j.util.Zip4jUtil;

/**
 * Most fields are package-visible, so the listener, handler and worker classes of this package can
 * read and reset them. The worker methods and the UI side share the mode flags, password,
 * targetPath and workerThread.
 */
public final class ZipManagerView {
	Context context;
	SMITViewManager overlayView;
	/**
	 * Called by goBack and closeAll once the overlay is hidden.
	 */
	CompletionCallback finishListener;
	/**
	 * Receives a (name, parent folder) pair each time extraction creates a folder or finishes
	 * writing a file, and when extraction first creates the target folder.
	 */
	PathChangeListener progressListener;
	/**
	 * Used only when runInBackground is true and a zip with the computed name already exists. It
	 * is then told that name and the folder, and packing goes on.
	 */
	private PathSelectedListener overwriteListener;
	CancelCallback selectListener;
	private Bitmap backgroundIcon;
	private Bitmap headerBackground;
	private Bitmap barBackground;
	private Bitmap buttonIcon;
	private Bitmap buttonPressedIcon;
	private Bitmap listBackground;
	private Bitmap separatorImage;
	private Bitmap selectedSeparatorImage;
	Bitmap folderIcon;
	Bitmap fileIcon;
	private Bitmap thumbImage;
	private Bitmap pressedThumbImage;
	private String titleText;
	private String subtitleText;
	private String leftButtonText;
	private String rightButtonText;
	private String bottomText;
	private DisplayMetrics displayMetrics;
	/**
	 * Mode flags. showZipSelection sets zipMode and clears the rest; showOptions sets zipFlag and
	 * unzipFlag. zipMode makes zipEntries report the plain entry name instead of name + ".zip",
	 * lets startTask accept a non-directory target, and picks the footer texts in showArchive.
	 */
	boolean zipFlag;
	boolean unzipFlag;
	boolean zipMode;
	boolean unzipAllFlag;
	/**
	 * Created lazily by buildViews, which showArchive calls the first time; goBack and closeAll
	 * recognise it on viewStack by identity.
	 */
	SMITViewManager contentView;
	private TitleBar headerBar;
	TitleBar pathBar;
	SAListView fileList;
	private TitleBar footerBar;
	private boolean showBorder;
	Rect clipRect;
	ProgressDialog progressDialog;
	/**
	 * Non-null while a task exists. startTask starts a worker only when this is null, so
	 * clearWorkerThread must run before another task can start.
	 */
	WorkerThread workerThread;
	FileBrowserView savePathDialog;
	/**
	 * Views shown in the overlay, with the top view as the last element. goBack pops one, and an
	 * empty or one-element stack closes the overlay.
	 */
	ArrayList viewStack;
	/**
	 * The selection handed in by showZipSelection or showOptions, stored as the same list
	 * reference. The zip and extract methods take their input from the front of a list and remove
	 * each item as they go.
	 */
	ArrayList pendingFiles;
	ArrayList pendingFolders;
	/**
	 * Set by showArchive to the opened archive's path. extractSelected opens this archive.
	 */
	String archivePath;
	String archiveName;
	/**
	 * The destination chosen in startTask: a folder, or the archive itself in zipMode.
	 */
	String targetPath;
	/**
	 * Read by the worker methods after the password prompt. When it is non-empty, new
	 * ZipParameters get AES-256 encryption with it.
	 */
	String password;
	/**
	 * Binary units of 2^30, 2^20 and 2^10 bytes, and the copy chunk size.
	 */
	private final long gigabyte = 1073741824L;
	private final long megabyte = 1048576L;
	private final long kilobyte = 1024L;
	private final int bufferSize = 4096;
	int listWidth = 480;
	/**
	 * Each message to messageHandler carries its type under typeKey. Paths and names go under
	 * contentKey, and library error text goes under noteKey.
	 */
	private final String typeKey = "zipmgr_type";
	private final String contentKey = "zipmgr_content";
	private final String noteKey = "zipmgr_note";
	/**
	 * Message types put under typeKey. Password and overwrite prompts are sent with
	 * workerThread.paused already set, and the worker waits until it is cleared.
	 */
	private final int msgProgress = 2001;
	private final int msgAskPassword = 2002;
	private final int msgConfirmOverwrite = 2003;
	private final int msgAskMerge = 2004;
	private final int msgFail = 2005;
	private final int msgDone = 2006;
	private final int msgError = 2007;
	/**
	 * When true, overwrite prompts are not posted: existing output files are overwritten, and
	 * zipping notifies overwriteListener. When false, a collision posts msgConfirmOverwrite and
	 * the method returns once it is answered. startTask resets it to false.
	 */
	boolean runInBackground = false;
	/**
	 * Built on the thread that creates this object, since a Handler made without a Looper binds to
	 * the current thread's one. Worker messages are therefore handled there.
	 */
	Handler messageHandler = new ZipMessageHandler(this);
	
	/**
	 * With a null context nothing is built and overlayView stays null. The public show methods
	 * check context first for this reason.
	 */
	public ZipManagerView(Context context) {
		this.context = context;
		
		if (this.context != null) {
			displayMetrics = this.context.getResources().getDisplayMetrics();
			
			overlayView = new SMITViewManager(this.context);
			overlayView.setTransparentBackground(true);
			overlayView.setVisibility(SMITViewManager.INVISIBLE);
		}
	}
	
	/**
	 * Package-level static bridge to the private formatSize.
	 */
	static String formatFileSize(long size) {
		return formatSize(size);
	}
	
	/**
	 * Starts a top-level zipToStream call: the null stream and parameters make that call create
	 * the output file and the settings itself.
	 */
	static String compressToStream(ZipManagerView view, ArrayList filePathList, String targetPath) {
		return view.zipToStream(filePathList, targetPath, null, null, null);
	}
	
	/**
	 * Starts a top-level zipEntries call with the given root folder; the null zipFile and
	 * parameters make the call open the archive at targetPath and build the settings.
	 */
	static String compressToArchive(ZipManagerView view, ArrayList filePathList, String targetPath, String rootName) {
		return view.zipEntries(filePathList, targetPath, rootName, null, null);
	}
	
	/**
	 * Drains filePathList from the front and adds each existing file, or each folder with its
	 * tree, to a zip4j ZipFile. The top-level call opens the archive at targetPath; recursive
	 * calls for folder children share the same zipFile and parameters. It returns the name worked
	 * out from the first existing entry, or null when the input is empty, a password is refused, a
	 * foreground overwrite prompt is answered, or nothing was added.
	 */
	private String zipEntries(ArrayList filePathList, String targetPath, String rootName, ZipFile zipFile, 
    		ZipParameters parameters) {
    	// Both the list and a non-blank path are required. For example, a targetPath of "  " trims
    	// to length 0 and the method returns null.
    	if (filePathList != null && (filePathList != null && filePathList.size() > 0) && 
    			targetPath != null && (targetPath != null && targetPath.trim().length() > 0)) {
    		Message message;
			Bundle bundle;
			
			// Only the outermost call opens the archive; recursive calls receive it, so the
			// password prompt runs at most once per operation.
			if (zipFile == null) {
	    		try {
	    			zipFile = new ZipFile(targetPath);
	    			
	    			// A password is requested through msgAskPassword. The worker sets paused, and
	    			// the handler must clear it once the prompt is answered, or this thread never
	    			// continues.
	    			if (zipFile.isEncrypted()) {
	    				workerThread.paused = true;
						message = new Message();
						bundle = new Bundle();
						bundle.putInt(typeKey, msgAskPassword);
						bundle.putString(contentKey, zipFile.getFile().getName());
						message.setData(bundle);
						messageHandler.sendMessage(message);
						
						// Wait until the password prompt has been answered.
						while (workerThread.paused) {
						}
						
						// A refused or empty password abandons the whole operation before any
						// entry is read.
						if (password == null || (password != null && password.length() <= 0))
							return null;
	    			}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    			return null;
	    		}
			}
			
			int entryCount = 0;
			String zipParent = null;
			String entryPath;
    		File entry;
    		
    		// suppressMessage acts as the cancel flag. It is checked before each entry, so an
    		// entry already being added is finished first.
    		while (filePathList.size() > 0 && (workerThread == null || !workerThread.suppressMessage)) {
    			entryPath = (String) filePathList.get(0);
    			filePathList.remove(0);
    			
    			// In zipMode targetPath is the archive file itself, so this keeps the archive from
    			// being packed into itself.
    			if (entryPath.compareTo(targetPath) != 0) {
    				ArrayList filePathList2;
    				String subRootName;
    				
    				try {
	    				entry = new File(entryPath);
	    				
	    				// Entries that vanished since selection are skipped and not counted.
	    				if (!entry.exists())
	    					continue;
	    				
	    				message = new Message();
						bundle = new Bundle();
						bundle.putInt(typeKey, msgProgress);
						bundle.putString(contentKey, entryPath);
						message.setData(bundle);
						messageHandler.sendMessage(message);
						
						// Only the first existing entry at this level names the result. For
						// example, a first entry "photos" gives "photos.zip", checked for
						// collisions inside targetPath.
						if (!zipMode) {
							if (zipParent == null) {
								zipParent = entry.getName() + ".zip";
    							
    	        				File parent = new File(targetPath 
    	        						+ "/" + zipParent);
    	        				
    	    					if (parent.exists() && parent.isFile()) {
    	    						if (!runInBackground) {
    	    							workerThread.paused = true;
										message = new Message();
										bundle = new Bundle();
										bundle.putInt(typeKey, msgConfirmOverwrite);
										bundle.putString(contentKey, zipParent);
										message.setData(bundle);
										messageHandler.sendMessage(message);
    	    						}
    	    						
    	    						// Wait until the overwrite prompt has been answered.
    	    						while (workerThread.paused) {
    	    						}
    	    						
    	    						// In the foreground, the method stops with null once the
    	    						// prompt has been answered. In the background, the listener
    	    						// learns the name and folder and packing continues.
    	    						if (!runInBackground)
    	    							return null;
    	    						else if (overwriteListener != null)
    	    							overwriteListener.onPathSelected(zipParent, targetPath);
    	    					}
							}
						} else {
							// In zipMode entries go into an existing archive, so the result is
							// just the first entry's name.
							if (zipParent == null) {
								zipParent = entry.getName();
							}
						}
    				
	    				// Built once, on the first entry, and then passed to every recursive call.
	    				// The encryption choice therefore follows the password as it was at that
	    				// moment.
	    				if (parameters == null) {
		    				parameters = new ZipParameters();
		    				parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		    				parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		    				
		    				if (password != null && password.length() > 0) {
		    					parameters.setEncryptFiles(true);
		    					parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
		    					parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
		    					parameters.setPassword(password);
		    				}
	    				}
	    				
	    				// Files are added one at a time with the current root folder. Entries that
	    				// are neither files nor folders fall through to continue without being
	    				// counted.
	    				if (!entry.isDirectory()) {
	    					if (entry.isFile()) {
	    						parameters.setRootFolderInZip(rootName);
	    						
	    						ArrayList addThis = new ArrayList();
	    						addThis.add(entry);
	    						
	    						zipFile.addFiles(addThis, parameters);
	    						
	    						entryCount++;
	    					}
	    					
	    					continue;
	    				}
	    				
    					// The folder entry goes in under the same root as its siblings. Its
    					// children are later given a root that ends in the folder's name.
    					parameters.setRootFolderInZip(rootName);
    					
    					String fullFolderName = entry.getName();
    					
    					if (!Zip4jUtil.isStringNotNullAndNotEmpty(fullFolderName))
    						throw new ZipException("input path is null or empty, cannot add folder to zip file");
    					
    					// Only the folder entry itself is created here (addFolder would add the
    					// whole tree and move the shared parameters' base folder). Its children
    					// are queued and added by the recursive call below.
    					ArrayList addFolder = new ArrayList();
    					addFolder.add(entry);
    					zipFile.addFiles(addFolder, parameters);
    					
    					entryCount++;
    					
    					// listFiles returns null for an unreadable folder. Such a folder, or an
    					// empty one, stays in the archive as its single entry with no recursion.
    					File[] fileList = entry.listFiles();
    					
    					if (fileList == null || fileList.length <= 0)
    						continue;
    					
						// Children are queued as absolute paths and handled by one recursive call
						// with a fresh list, so this level's queue is unaffected.
						filePathList2 = new ArrayList();
						
						for (int i = 0; i < fileList.length; i++)
							filePathList2.add(fileList[i].getAbsolutePath());
						
						// The library keeps the root as "" or with one trailing "/" (the browser's
						// path inside the archive ends with "/"), so the child's root joins cleanly.
						subRootName = (parameters.getRootFolderInZip() != null ? parameters.getRootFolderInZip() : "") + entry.getName();
    				} catch (Exception e) {
    					e.printStackTrace();
    					continue;
    				}
    				
    				try {
    					// The child targetPath only affects the self-skip and collision checks
    					// inside the recursion, since the shared zipFile is already open. The
    					// recursive result and its entry count are ignored here.
    					zipEntries(filePathList2, targetPath + "/" + entry.getName(), 
    							subRootName, zipFile, parameters);
    				} catch (Exception e) {
    					rootName = subRootName;
    					e.printStackTrace();
    				}
    			}
    		}
    		
    		// Returning null when nothing was added lets callers tell an empty pass from a
    		// completed one.
    		if (entryCount <= 0)
    			zipParent = null;
    		
    		return zipParent;
    	}
    	
    	return null;
    }
	
	/**
	 * Writes a new zip with a zip4j ZipOutputStream instead of ZipFile. The outermost call creates
	 * targetPath + "/" + the first entry's name + ".zip", and recursive calls for folder children
	 * write into the same stream with a nested root name. Unlike zipEntries, it has no zipMode
	 * branch, no password prompt and no self-skip. It returns that file name, or null on empty
	 * input, an answered foreground overwrite prompt, or nothing written.
	 */
	private String zipToStream(ArrayList filePathList, String targetPath, String rootName, 
    		ZipOutputStream outputStream, ZipParameters parameters) {
    	if (filePathList != null && (filePathList != null && filePathList.size() > 0) && 
    			targetPath != null && (targetPath != null && targetPath.trim().length() > 0)) {
    		String entryPath;
    		
    		int entryCount = 0;
    		String zipParent = null;
    		// Marks the call that opened the stream, so only that call finishes and closes it.
    		boolean outputInit = false;
    		File entry;
    		Bundle bundle;
    		Message message;
    		
			while (filePathList.size() > 0 && (workerThread == null || !workerThread.suppressMessage)) {
    			entryPath = (String) filePathList.get(0);
    			filePathList.remove(0);
    			
    			ArrayList filePathList2;
    			String subRootName;
    			
    			try {
        			entry = new File(entryPath);
    				
    				if (!entry.exists())
    					continue;
    				
					message = new Message();
					bundle = new Bundle();
					bundle.putInt(typeKey, msgProgress);
					bundle.putString(contentKey, entryPath);
					message.setData(bundle);
					messageHandler.sendMessage(message);
					
					// Each call fixes the name from its first existing entry. A recursive call
					// receives the stream, so its name is only used for the collision check and
					// the return value.
					if (zipParent == null) {
    					zipParent = entry.getName() + ".zip";
    					
    					File parent = new File(targetPath 
    							+ "/" + zipParent);
    					
    					if (parent.exists() && parent.isFile()) {
    						if (!runInBackground) {
    							workerThread.paused = true;
    							message = new Message();
    							bundle = new Bundle();
    							bundle.putInt(typeKey, msgConfirmOverwrite);
    							bundle.putString(contentKey, zipParent);
    							message.setData(bundle);
    							messageHandler.sendMessage(message);
    						}
    						
    						// Wait until the overwrite prompt has been answered.
    						while (workerThread.paused) {
    						}
    						
    						// Foreground collisions end the call with null after the prompt.
    						// Because the outermost call has not opened a stream yet, the existing
    						// file is left as it was.
    						if (!runInBackground)
    							return null;
    						else if (overwriteListener != null)
    							overwriteListener.onPathSelected(zipParent, targetPath);
    					}
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    				continue;
    			}
    			
    			try {
					// Only the outermost call creates the file. For example, a first entry
					// "/sdcard/photos" with target "/sdcard/out" writes "/sdcard/out/photos.zip".
					if (outputStream == null) {
        				FileOutputStream fileStream = new FileOutputStream(targetPath 
        						+ "/" + zipParent);
        				outputStream = new ZipOutputStream(fileStream);
        				outputInit = true;
    				}
	    				
    				// Created once and shared by recursive calls, in the same way as in
    				// zipEntries.
    				if (parameters == null) {
	    				parameters = new ZipParameters();
	    				parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
	    				parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
	    				
	    				if (password != null && password.length() > 0) {
		    				parameters.setEncryptFiles(true);
	    					parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
	    					parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
	    					parameters.setPassword(password);
	    				}
    				}
	    				
    				// Entries that are neither files nor folders are skipped without being
    				// counted.
    				if (!entry.isDirectory()) {
    					if (entry.isFile()) {
    						parameters.setRootFolderInZip(rootName);
    						
    						// The entry is opened with the current parameters. Its bytes are then
    						// copied in 4096-byte chunks, and each entry is completed with closeEntry()
    						// before the next one.
    						outputStream.putNextEntry(entry, parameters);
	    					
	    					byte[] fileBuffer = new byte[4096];
	    					int bytesRead;
	    					FileInputStream fileInputStream = new FileInputStream(entry);
	    					
	    					while (true) {
	    						// On cancel, both streams are closed and the stream reference is
	    						// set to null, so the final finish()/close step below is skipped.
	    						if (workerThread != null && workerThread.suppressMessage) {
	    							fileInputStream.close();
	    							outputStream.close();
	    							outputStream = null;
	    							break;
	    						}
	    						
	    						bytesRead = fileInputStream.read(fileBuffer);
	    				        
	    						// read returns -1 at end of file, which ends the copy for this
	    						// entry.
	    						if (bytesRead != -1) {
	    				            outputStream.write(fileBuffer, 0, bytesRead);
	    				            outputStream.flush();
	    				        } else
	    				        	break;
	    					}
	    					
	    					outputStream.closeEntry();
	    					fileInputStream.close();
	    					
	    					entryCount++;
    					}
    					
    					continue;
    				}
    				
					// A folder becomes an entry with no data, written under the current root.
					parameters.setRootFolderInZip(rootName);
					
					outputStream.putNextEntry(entry, parameters);
					outputStream.closeEntry();
					
					entryCount++;
					
					File[] fileList = entry.listFiles();
					
					if (fileList == null || fileList.length <= 0)
						continue;
					
					// Children are collected as absolute paths for one recursive call that shares
					// the stream and parameters.
					filePathList2 = new ArrayList();
					
					for (int i = 0; i < fileList.length; i++)
						filePathList2.add(fileList[i].getAbsolutePath());
					
					// Nested roots are joined with "/". For example, root "a" and folder "b" give
					// "a/b", and a top-level folder "b" gives "b".
					if (rootName != null)
						subRootName = rootName + "/" + entry.getName();
					else
						subRootName = entry.getName();
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
    			
    			try {
    				// The recursive call neither opens nor finishes the stream, because its
    				// outputStream argument is non-null.
    				zipToStream(filePathList2, targetPath + "/" + entry.getName(), 
    						subRootName, outputStream, parameters);
    			} catch (Exception e) {
    				rootName = subRootName;
    				e.printStackTrace();
    			}
			}
			
			// finish() runs before close() to complete the archive. Both run only in the outermost call,
			// and only when the stream was not already closed on cancel.
			if (outputInit && outputStream != null) {
				try {
    				outputStream.finish();
    				outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    		
    		// Returning null when nothing was written lets callers tell an empty pass from a
    		// completed one.
    		if (entryCount <= 0)
    			zipParent = null;
    		
    		return zipParent;
    	}
    	
    	return null;
    }
	
	/**
	 * True only when zip4j reports a valid zip. A ZipException from opening is logged and treated
	 * as false.
	 */
	public static boolean isZipFile(File inputFile) {
		try {
			ZipFile zipFile = new ZipFile(inputFile);
			
			if (zipFile.isValidZipFile())
				return true;
		} catch (ZipException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Same check as the File overload, taking a path string.
	 */
	public static boolean isZipFile(String inputFilePath) {
		try {
			ZipFile zipFile = new ZipFile(inputFilePath);
			
			if (zipFile.isValidZipFile())
				return true;
		} catch (ZipException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Takes archive paths from the front of entryList and extracts every entry of each one under
	 * targetFolderPath. It pauses for password and overwrite prompts and reports progress and
	 * failures to messageHandler. It returns true once the inputs are valid and the folder exists,
	 * even if single archives failed. It returns false when the folder cannot be created or a
	 * foreground overwrite prompt is answered.
	 */
	final boolean extractEntries(ArrayList entryList, String targetFolderPath) {
		boolean extractAll = false;
		
		// A null or empty list, or a blank path, returns false without touching the disk.
		if (entryList != null && (entryList != null && entryList.size() > 0) && 
    			targetFolderPath != null && (targetFolderPath != null && targetFolderPath.trim().length() > 0)) {
			File folder = new File(targetFolderPath);
			
			// The listener hears about the target folder only when this call created it.
			if (!folder.exists()) {
				if (!folder.mkdirs())
					return false;
				else if (progressListener != null)
					progressListener.onPathChanged(folder.getName(), targetFolderPath);
			}
			
			List headerList;
			String entryPath;
			Message message;
			Bundle bundle;
			
			// Archives are consumed from the front of the caller's list; suppressMessage stops the
			// loop between archives.
			while (entryList.size() > 0 && (workerThread == null || !workerThread.suppressMessage)) {
				entryPath = (String) entryList.get(0);
				entryList.remove(0);
				
				try {
					
					// Each list item is a path to an archive. Any exception while handling it is
					// caught at the end of this try, and the next archive follows.
					ZipFile zipFile = new ZipFile(entryPath);
					
					// An encrypted archive pauses the worker and asks for a password through
					// msgAskPassword. The handler must clear paused afterwards.
					if (zipFile.isEncrypted()) {
						workerThread.paused = true;
						
						message = new Message();
						bundle = new Bundle();
						bundle.putInt(typeKey, msgAskPassword);
						
						bundle.putString(contentKey, zipFile.getFile().getName());
						message.setData(bundle);
						messageHandler.sendMessage(message);
						
						// Wait until the password prompt has been answered.
						while (workerThread.paused) {
						}
						
						// Encrypted archives without a password are skipped.
						if (password == null || password.length() <= 0)
							continue;
						
						// The password is set only after a non-empty answer; archives without one
						// were skipped just above.
						zipFile.setPassword(password);
					}
					
					// Headers are handled in archive order. suppressMessage is checked before each
					// one.
					headerList = zipFile.getFileHeaders();
					InputStream inputStream;
					File outFile;
	    			String outPath;
					
					// Cancellation is checked before each header, so a cancel takes effect between
					// entries as well as inside a copy.
					for (int i = 0; headerList != null && i < headerList.size() 
							&& (workerThread == null || !workerThread.suppressMessage); i++) {
						FileHeader header = (FileHeader) headerList.get(i);
						
			    		if (header != null) {
			    			try {
			    				// An entry that cannot be opened (for example, with a wrong
			    				// password) is reported through msgError with the library's
			    				// message, and the rest continue.
			    				inputStream = zipFile.getInputStream(header);
			    			} catch (ZipException e) {
			    				message = new Message();
								bundle = new Bundle();
								bundle.putInt(typeKey, msgError);
								bundle.putString(noteKey, e.getMessage());
								message.setData(bundle);
								messageHandler.sendMessage(message);
								
								continue;
			    			}
			    			
			    			message = new Message();
							bundle = new Bundle();
							bundle.putInt(typeKey, msgProgress);
							bundle.putString(contentKey, header.getFileName());
							message.setData(bundle);
							messageHandler.sendMessage(message);
			    			
			    			if (!header.isDirectory()) {
			    				// Entry names use "/" and are appended to the target folder, so
			    				// "docs/a.txt" becomes target + "/docs/a.txt" on Android.
			    				outPath = targetFolderPath + File.separator + header.getFileName();
			    				
			    				outFile = new File(outPath);
			    				
			    				// Names such as "../x" or absolute paths would resolve outside the
			    				// target folder. Such entries are dropped and their stream is
			    				// closed.
			    				if (!isInsideFolder(folder, outFile)) {
			    					inputStream.close();
			    					continue;
			    				}
			    				
			    				// A new file is created along with any missing parent folders; an
			    				// existing one goes to the overwrite handling below.
			    				if (!outFile.exists()) {
			    					File parentFolder = outFile.getParentFile();
			    					
			    					if (!parentFolder.exists()) {
			    						// mkdirs is true only if it created folders. Only then is
			    						// the first path segment reported, so "docs/img/a.png"
			    						// reports "docs" with the target folder.
			    						if (parentFolder.mkdirs() && progressListener != null) {
			    							String[] subPaths = header.getFileName().split("/");
			    							
			    							if (subPaths != null && subPaths.length > 0) {
			    								String rootName = subPaths[0];
			    								progressListener.onPathChanged(rootName, targetFolderPath);
			    							}
			    						}
			    					}
			    					
			    					outFile.createNewFile();
			    				} else {
			    					// In the foreground, the prompt is posted and the method
			    					// returns false once it is answered, leaving the existing file
			    					// untouched.
			    					if (!runInBackground) {
			    						workerThread.paused = true;
			    						
			    						message = new Message();
			    						bundle = new Bundle();
			    						bundle.putInt(typeKey, msgConfirmOverwrite);
			    						bundle.putString(contentKey, outFile.getName());
			    						message.setData(bundle);
			    						messageHandler.sendMessage(message);
			    					}
			    					
			    					// Wait until the overwrite prompt has been answered.
			    					while (workerThread.paused) {
			    					}
			    					
			    					// In the background this point is passed, and the
			    					// FileOutputStream below truncates the existing file,
			    					// replacing its contents.
			    					if (!runInBackground)
			    						return false;
			    				}
			    				
			    				// Copies in 4096-byte chunks and flushes after each chunk.
			    				OutputStream outputStream = new FileOutputStream(outFile);
			    				byte[] inputBuffer = new byte[4096];
			    				int bytesRead;
			    				
			    				while (true) {
			    					bytesRead = inputStream.read(inputBuffer);
			    					
			    					if (bytesRead > 0) {
			    						// A cancel during a copy closes both streams and leaves a
			    						// partly written file. The listener is still told about
			    						// it.
			    						if (workerThread != null && workerThread.suppressMessage) {
			    							inputStream.close();
			    							outputStream.close();
			    							
			    							if (progressListener != null)
		    									progressListener.onPathChanged(outFile.getName(), outFile.getParent());
			    							
			    							break;
			    						} else {
			    							outputStream.write(inputBuffer, 0, bytesRead);
			    							outputStream.flush();
			    						}
			    					} else
			    						break;
			    				}
			    				
			    				// These closes also run after a cancel break, on streams that are
			    				// already closed.
			    				inputStream.close();
			    				outputStream.close();
			    				
			    				if (progressListener != null)
	    							progressListener.onPathChanged(outFile.getName(), outFile.getParent());
			    			} else {
			    				outPath = targetFolderPath + File.separator + header.getFileName();
			    				
			    				outFile = new File(outPath);
			    				
			    				if (!isInsideFolder(folder, outFile))
			    					continue;
			    				
			    				// For a new folder each prefix is reported in turn. For example,
			    				// "a/b/" splits into ["a", "b"] and reports "a" and then "a/b".
			    				if (outFile.mkdirs() && progressListener != null) {
			    					String[] subPaths = header.getFileName().split("/");
			    					String rootPath = null;
			    					
			    					for (int m = 0; subPaths != null && m < subPaths.length; m++) {
			    						if (rootPath == null)
			    							rootPath = subPaths[m];
			    						else
			    							rootPath += "/" + subPaths[m];
			    						
			    						progressListener.onPathChanged(rootPath, targetFolderPath);
			    					}
			    				}
			    			}
			    		}
					}
				} catch (Exception e) {
					// Any failure, including an IOException from the inside-folder check, ends
					// only the current archive.
					e.printStackTrace();
				}
			}
			
			// Reaching here means the inputs were valid; it does not mean every entry was
			// extracted.
			extractAll = true;
		}
		
		return extractAll;
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
	 * The prefix gets a trailing separator, so "/data/out2/x" is not treated as inside
	 * "/data/out". It throws IOException when a path cannot be canonicalised.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		
		return filePath.equals(folderPath) || filePath.startsWith(prefix);
	}
	
	/**
	 * Formats a byte count as whole units, then ".", then the leftover count of the next smaller
	 * unit, with no decimal rounding. A negative input returns null. For example, 1610612736 gives
	 * "1.512G", 1572864 gives "1.512M", and 1536 gives "1.512K".
	 */
	private static String formatSize(long inputSize) {
		String outputSize = null;
		
		// The largest unit with a count above zero is chosen. Below 1024 bytes the whole part is
		// "0" and the bytes follow the dot, so 500 gives "0.500K".
		if (inputSize >= 0) {
			int sizeGB = (int) (inputSize / 1073741824L);
			
			if (sizeGB > 0) {
				String tmpSize = String.valueOf(sizeGB);
				long remainingSize = inputSize % 1073741824L;
				
				if (remainingSize <= 0)
					outputSize = tmpSize + ".00G";
				else {
					// The fraction is the leftover whole megabytes padded to width 3 with spaces.
					// For example, 1 GiB plus 5 MiB gives "1.  5G".
					outputSize = tmpSize + "." + String.format("%3d", remainingSize / 1048576L) + "G";
				}
			} else {
				int sizeMB = (int) (inputSize / 1048576L);
				
				if (sizeMB > 0) {
					String tmpSize = String.valueOf(sizeMB);
					long remainingSize = inputSize % 1048576L;
					
					if (remainingSize <= 0)
						outputSize = tmpSize + ".00M";
					else {
						// The leftover whole kilobytes are padded to width 2. For example, 1 MiB
						// plus 3 KiB gives "1. 3M".
						outputSize = tmpSize + "." + String.format("%2d", remainingSize / 1024L) + "M";
					}
				} else {
					int sizeKB = (int) (inputSize / 1024L);
					long remainingSize = inputSize % 1024L;
					
					if (sizeKB > 0) {
						String tmpSize = String.valueOf(sizeKB);
						
						if (remainingSize <= 0)
							outputSize = tmpSize + ".00K";
						else {
							outputSize = tmpSize + "." + String.format("%2d", remainingSize) + "K";
						}
					} else {
						// Input 0 gives "0. 0K", because "%2d" pads the remainder with a space.
						String tmpSize = "0";
						outputSize = tmpSize + "." + String.format("%2d", remainingSize) + "K";
					}
				}
			}
		}
		
		return outputSize;
	}
	
	/**
	 * Extracts from the archive at archivePath only the headers whose file names match the
	 * FileHeader objects in selectedItems. The copying, path check, overwrite prompt and progress
	 * reporting are the same as in extractEntries. It returns true once the inputs are valid and
	 * the folder exists, even if the archive failed.
	 */
	final boolean extractSelected(ArrayList selectedItems, String targetPath) {
		boolean extractSelected = false;
		
		if (selectedItems != null && (selectedItems != null && selectedItems.size() > 0) && 
    			targetPath != null && (targetPath != null && targetPath.trim().length() > 0)) {
			File folder = new File(targetPath);
			
			if (!folder.exists()) {
				if (!folder.mkdirs())
					return false;
				else if (progressListener != null)
					progressListener.onPathChanged(folder.getName(), targetPath);
			}
			
			Message message;
			Bundle bundle;
			
			try {
				// archivePath must have been set by showArchive. One archive is opened for the
				// whole selection.
				ZipFile zipFile = new ZipFile(archivePath);
				
				if (zipFile.isEncrypted()) {
					workerThread.paused = true;
					
					message = new Message();
					bundle = new Bundle();
					bundle.putInt(typeKey, msgAskPassword);
					bundle.putString(contentKey, zipFile.getFile().getName());
					message.setData(bundle);
					messageHandler.sendMessage(message);
					
					// Wait until the password prompt has been answered.
					while (workerThread.paused) {
					}
					
					// Unlike extractEntries, an empty password does not stop this method.
					// Encrypted entries then fail to open and are reported through msgError.
					if (password != null && password.length() > 0)
						zipFile.setPassword(password);
				}
				
				// Cancellation is checked before each header; any exception ends the whole pass
				// through the catch at the end.
				List headerList = zipFile.getFileHeaders();
				boolean match = false;
				FileHeader header, selectedItem;
				File outFile;
    			String outPath;
				
				for (int i = 0; headerList != null && i < headerList.size() 
						&& (workerThread == null || !workerThread.suppressMessage); i++) {
					header = (FileHeader) headerList.get(i);
					match = false;
					
					// Selections are matched by file name through a linear scan of the remaining
					// items.
					for (int j = 0; j < selectedItems.size(); j++) {
						selectedItem = (FileHeader) selectedItems.get(j);
						
						if (header.getFileName().compareTo(selectedItem.getFileName()) == 0) {
							// A matched selection is removed from the caller's list, so each name
							// extracts at most once. Unmatched selections stay in the list
							// afterwards.
							selectedItems.remove(j);
							match = true;
							break;
						}
					}
					
					if (match) {
						InputStream inputStream;
						
						try {
		    				inputStream = zipFile.getInputStream(header);
		    			} catch (ZipException e) {
		    				message = new Message();
							bundle = new Bundle();
							bundle.putInt(typeKey, msgError);
							bundle.putString(noteKey, e.getMessage());
							message.setData(bundle);
							messageHandler.sendMessage(message);
							
							continue;
		    			}
						
						message = new Message();
						bundle = new Bundle();
						bundle.putInt(typeKey, msgProgress);
						bundle.putString(contentKey, header.getFileName());
						message.setData(bundle);
						messageHandler.sendMessage(message);
		    			
		    			if (!header.isDirectory()) {
		    				outPath = targetPath + File.separator + header.getFileName();
		    				
		    				outFile = new File(outPath);
		    				
		    				if (!isInsideFolder(folder, outFile)) {
		    					inputStream.close();
		    					continue;
		    				}
		    				
		    				if (!outFile.exists()) {
		    					File parentFolder = outFile.getParentFile();
		    					
		    					if (!parentFolder.exists()) {
		    						if (parentFolder.mkdirs() && progressListener != null) {
		    							String[] subPaths = header.getFileName().split("/");
		    							
		    							if (subPaths != null && subPaths.length > 0) {
		    								String rootName = subPaths[0];
		    								progressListener.onPathChanged(rootName, targetPath);
		    							}
		    						}
		    					}
		    					
		    					outFile.createNewFile();
		    				} else {
		    					if (!runInBackground) {
		    						workerThread.paused = true;
		    						
		    						message = new Message();
		    						bundle = new Bundle();
		    						bundle.putInt(typeKey, msgConfirmOverwrite);
		    						bundle.putString(contentKey, outFile.getName());
		    						message.setData(bundle);
		    						messageHandler.sendMessage(message);
		    					}
		    					
		    					// Wait until the overwrite prompt has been answered.
		    					while (workerThread.paused) {
		    					}
		    					
		    					if (!runInBackground)
		    						return false;
		    				}
		    				
		    				OutputStream outputStream = new FileOutputStream(outFile);
		    				byte[] inputBuffer = new byte[4096];
		    				int bytesRead;
		    				
		    				while (true) {
		    					bytesRead = inputStream.read(inputBuffer);
		    					
		    					if (bytesRead > 0) {
		    						if (workerThread != null && workerThread.suppressMessage) {
		    							inputStream.close();
		    							outputStream.close();
		    							
		    							if (progressListener != null)
	    									progressListener.onPathChanged(outFile.getName(), outFile.getParent());
		    							
		    							break;
		    						} else {
		    							outputStream.write(inputBuffer, 0, bytesRead);
		    							outputStream.flush();
		    						}
		    					} else
		    						break;
		    				}
		    				
		    				inputStream.close();
		    				outputStream.close();
		    				
		    				if (progressListener != null)
    							progressListener.onPathChanged(outFile.getName(), outFile.getParent());
		    			} else {
		    				outPath = targetPath + File.separator + header.getFileName();
		    				
		    				outFile = new File(outPath);
		    				
		    				if (!isInsideFolder(folder, outFile))
		    					continue;
		    				
		    				if (outFile.mkdirs() && progressListener != null) {
		    					String[] subPaths = header.getFileName().split("/");
		    					String rootPath = null;
		    					
		    					for (int m = 0; subPaths != null && m < subPaths.length; m++) {
		    						if (rootPath == null)
		    							rootPath = subPaths[m];
		    						else
		    							rootPath += "/" + subPaths[m];
		    						
		    						progressListener.onPathChanged(rootPath, targetPath);
		    					}
		    				}
		    			}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Reaching here means the inputs were valid; it does not mean every selected entry was
			// extracted.
			extractSelected = true;
		}
		
		return extractSelected;
	}
	
	/**
	 * Builds the save-path browser once. The bitmaps and labels are passed at build time, so
	 * setIcons must run before the first call. With a null context savePathDialog stays null.
	 */
	final void showSavePathDialog() {
		if (context != null) {
			// The browser's root view is added to the overlay filling the parent, and the browser
			// then reports the chosen path through PathSelectListener.
			savePathDialog = new FileBrowserView(context, context);
			savePathDialog.setIcons(backgroundIcon, headerBackground, barBackground, 
					buttonIcon, buttonPressedIcon, separatorImage, selectedSeparatorImage, 
					folderIcon, fileIcon, fileIcon, fileIcon, fileIcon, 
					thumbImage, pressedThumbImage, null, null);
			savePathDialog.setLabels(
					context.getResources().getString(R.string.title_path), 
					context.getResources().getString(R.string.title_back), 
					context.getResources().getString(R.string.confirm), 
					context.getResources().getString(R.string.menu_item_create_folder), 
					context.getResources().getString(R.string.cancel), 
					context.getResources().getString(R.string.menu_item_create_folder), 
					context.getResources().getString(R.string.confirm), 
					context.getResources().getString(R.string.cancel));
			savePathDialog.setTitlePath(context.getResources().getString(R.string.select_save_path));
			savePathDialog.buildLayout(false);
			overlayView.addChild(savePathDialog.getRootView(), null, Alignment.ALIGNMATCHPARENT, true);
			savePathDialog.setCallback(new PathSelectListener(this));
		}
	}
	
	/**
	 * Accepts the chosen destination and starts the work. It needs pending files or folders, a
	 * non-blank path that exists, and a folder unless zipMode is set. Anything else clears
	 * pendingFiles and targetPath. It forces the foreground mode and starts a worker only when
	 * none exists, so a second call during a running task does nothing more.
	 */
	static void startTask(ZipManagerView view, String path) {
		String title = null;
		
		if (view.context != null) {
			if (((view.pendingFiles != null && view.pendingFiles.size() > 0) 
					|| (view.pendingFolders != null && view.pendingFolders.size() > 0)) 
					&& path != null && path.trim().length() > 0) {
				File file = new File(path);
				
				// In zipMode the target may be an existing archive file; otherwise it has to be a
				// folder.
				if (file.exists() && (view.zipMode || file.isDirectory())) {
					view.targetPath = path;
					view.runInBackground = false;
					
					// The progress dialog is created once and reused. Its two buttons are set
					// again on every start.
					if (view.workerThread == null) {
						if (view.progressDialog == null && view.context != null) {
							view.progressDialog = new ProgressDialog(view.context, android.R.style.Theme_Holo_Panel);
							view.progressDialog.setCanceledOnTouchOutside(false);
							view.progressDialog.setOnCancelListener(new ProgressDismissListener(view));
						}
						
						view.progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, 
								view.context.getResources().getString(R.string.file_handle_background), 
								new DismissClickListener(view));
						view.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, 
								view.context.getResources().getString(R.string.cancel), 
								new ConfirmClickListener(view));
						
						// The zip title is chosen when zipFlag or zipMode is set, and the unzip
						// title when only an unzip flag is set. With no flag set the title is
						// null.
						if (!view.zipFlag && !view.zipMode) {
							if (view.unzipFlag || view.unzipAllFlag)
								title = view.context.getResources().getString(R.string.menu_item_unzip_file);
						} else
							title = view.context.getResources().getString(R.string.menu_item_zip_file);
						
						view.progressDialog.setTitle(title);
						view.progressDialog.show();
						view.progressDialog.onStart();
						view.workerThread = new WorkerThread(view, (byte) 0);
						view.workerThread.start();
					}
				} else {
					view.pendingFiles = null;
					view.targetPath = null;
				}
			} else {
				view.pendingFiles = null;
				view.targetPath = null;
			}
		}
	}
	
	/**
	 * Pops the top view of viewStack and shows the one below it. Only savePathDialog's root view
	 * and contentView are recognised. Popping the last view, or finding the stack empty, hides the
	 * overlay and calls finishListener.
	 */
	final void goBack() {
		if (viewStack == null || (viewStack != null && viewStack.size() <= 0)) {
			if (overlayView != null)
				overlayView.setVisibility(SMITViewManager.INVISIBLE);
			
			if (finishListener != null)
				finishListener.onComplete();
		} else {
			// With two or more views, the current one is hidden, the next is shown and the top
			// element is removed.
			if (viewStack.size() > 1) {
				View currentView = (View) viewStack.get(viewStack.size() - 1);
				View nextView = (View) viewStack.get(viewStack.size() - 2);
				
				if (savePathDialog != null && currentView == savePathDialog.getRootView())
					savePathDialog.setVisible(false);
				else if (contentView != null && currentView == contentView)
					contentView.setVisibility(SMITViewManager.INVISIBLE);
				
				if (savePathDialog != null && nextView == savePathDialog.getRootView()) {
					savePathDialog.setVisible(true);
				} else if (contentView != null && nextView == contentView)
					contentView.setVisibility(SMITViewManager.VISIBLE);
				
				viewStack.remove(viewStack.size() - 1);
			} else {
				// With one view left, it is hidden together with the overlay, and the task is
				// reported finished.
				View currentView = (View) viewStack.get(viewStack.size() - 1);
				
				if (savePathDialog != null && currentView == savePathDialog.getRootView())
					savePathDialog.setVisible(false);
				else if (contentView != null && currentView == contentView)
					contentView.setVisibility(SMITViewManager.INVISIBLE);
				
				if (overlayView != null)
					overlayView.setVisibility(SMITViewManager.INVISIBLE);
				
				viewStack.remove(0);
				
				if (finishListener != null)
					finishListener.onComplete();
			}
		}
	}
	
	/**
	 * Hides every visible layer and empties viewStack in one step, then calls finishListener
	 * whatever was visible.
	 */
	static void closeAll(ZipManagerView view) {
		if (view.savePathDialog != null && view.savePathDialog.getVisibility() == View.VISIBLE)
			view.savePathDialog.setVisible(false);
		
		if (view.contentView != null && view.contentView.getVisibility() == SMITViewManager.VISIBLE)
			view.contentView.setVisibility(SMITViewManager.INVISIBLE);
		
		if (view.overlayView != null && view.overlayView.getVisibility() == SMITViewManager.VISIBLE)
			view.overlayView.setVisibility(SMITViewManager.INVISIBLE);
		
		if (view.viewStack != null && view.viewStack.size() > 0)
			view.viewStack.clear();
		
		if (view.finishListener != null)
			view.finishListener.onComplete();
	}
	
	/**
	 * Each of these static helpers resets one field. Clearing workerThread is what allows
	 * startTask to start a new worker.
	 */
	static void clearPendingFiles(ZipManagerView view) {
		view.pendingFiles = null;
	}
	
	static void clearZipMode(ZipManagerView view) {
		view.zipMode = false;
	}
	
	static void clearUnzipFlag(ZipManagerView view) {
		view.unzipFlag = false;
	}
	
	static void clearWorkerThread(ZipManagerView view) {
		view.workerThread = null;
	}
	
	/**
	 * Null when the object was built with a null context.
	 */
	public final SMITViewManager getOverlayView() {
		return overlayView;
	}
	
	/**
	 * Stores the bitmaps for views built later; views already built keep the bitmaps they were
	 * given. listBackground is set to null here whatever is passed.
	 */
	public final void setIcons(Bitmap backgroundIcon, Bitmap headerBackground, 
    		Bitmap barBackground, Bitmap buttonIcon, Bitmap buttonPressedIcon, 
    		Bitmap separatorImage, Bitmap selectedSeparatorImage, 
    		Bitmap folderIcon, Bitmap fileIcon, 
    		Bitmap thumbImage, Bitmap pressedThumbImage) {
		this.backgroundIcon = backgroundIcon;
		this.headerBackground = headerBackground;
		this.barBackground = barBackground;
		this.buttonIcon = buttonIcon;
		this.buttonPressedIcon = buttonPressedIcon;
		this.listBackground = null;
		this.separatorImage = separatorImage;
		this.selectedSeparatorImage = selectedSeparatorImage;
		this.folderIcon = folderIcon;
		this.fileIcon = fileIcon;
		this.pressedThumbImage = pressedThumbImage;
		this.thumbImage = thumbImage;
    }
	
	public final void setFinishListener(CompletionCallback finishListener) {
		this.finishListener = finishListener;
	}
	
	public final void setProgressListener(PathChangeListener progressListener) {
		this.progressListener = progressListener;
	}
	
	public final void setOverwriteListener(PathSelectedListener overwriteListener) {
		this.overwriteListener = overwriteListener;
	}
	
	public final void setSelectListener(CancelCallback selectListener) {
		this.selectListener = selectListener;
	}
	
	/**
	 * Read by buildViews for the path bar and footer texts, so this must run before the first
	 * buildViews call.
	 */
	public final void setTitles(String titleText, String subtitleText, 
			String leftButtonText, String rightButtonText, String bottomText) {
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.leftButtonText = leftButtonText;
		this.rightButtonText = rightButtonText;
		this.bottomText = bottomText;
	}
	
	/**
	 * Starts adding the given files to an existing archive: it sets zipMode, clears the other mode
	 * flags and shows the save-path browser.
	 */
	public final void showZipSelection(ArrayList selectedFiles) {
    	// The condition reduces to a non-null, non-empty list.
    	if (context != null && (selectedFiles != null && 
    			(selectedFiles == null || (selectedFiles != null && selectedFiles.size() > 0)))) {
    		overlayView.setVisibility(SMITViewManager.VISIBLE);
    		zipFlag = false;
    		zipMode = true;
    		unzipFlag = false;
    		unzipAllFlag = false;
    		// The caller's list is stored as is, not copied.
    		pendingFiles = selectedFiles;
    		
    		if (savePathDialog == null)
    			showSavePathDialog();
    		
    		savePathDialog.setVisible(true);
    		
    		if (viewStack == null)
    			viewStack = new ArrayList();
    		
    		// The browser is pushed on every call, so the stack holds one entry per call.
    		viewStack.add(savePathDialog.getRootView());
    	}
    }
    
    /**
     * Makes the overlay visible whenever a context exists, even if the list is empty or no option
     * is chosen. A password request shows a password dialog first; otherwise the zip and unzip
     * flags are stored and the save-path browser is shown. zipMode and unzipAllFlag keep their
     * earlier values.
     */
    public final void showOptions(ArrayList selectedFiles, boolean zipSelected, 
    		boolean inputPassword, boolean decompressZipSelected) {
        if (context != null) {
        	overlayView.setVisibility(SMITViewManager.VISIBLE);
        	
        	if (selectedFiles != null && (selectedFiles != null && selectedFiles.size() > 0) && 
        			(zipSelected || inputPassword || decompressZipSelected)) {
        		pendingFiles = selectedFiles;
        		
        		// The password dialog's listeners take over from here; the browser is not shown in
        		// this branch.
        		if (inputPassword) {
        			final EditText passwordField = new EditText(context);
        			AlertDialog.Builder passwordDialogBuilder = new AlertDialog.Builder(context, 
        					android.R.style.Theme_Holo_Panel);
        			passwordDialogBuilder.setTitle(context.getResources().getString(R.string.file_password_input));
        			passwordDialogBuilder.setView(passwordField);
        			passwordField.setOnTouchListener(new SearchFieldTouchListener(this, passwordField));
        			passwordDialogBuilder.setPositiveButton(context.getResources().getString(R.string.confirm),
    						new NewNameConfirmListener(this, passwordField));
        			passwordDialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel),
    						new NewNameCancelListener(this));
        			passwordDialogBuilder.setOnCancelListener(new NewNameDismissListener(this));
        			passwordDialogBuilder.show();
        		} else {
        			zipFlag = zipSelected;
        			unzipFlag = decompressZipSelected;
        			
        			if (savePathDialog == null)
        				showSavePathDialog();
        			
        			savePathDialog.setVisible(true);
        			
        			if (viewStack == null)
            			viewStack = new ArrayList();
        			
        			viewStack.add(savePathDialog.getRootView());
        		}
        	}
        }
    }
    
    /**
     * Returns true when the key was consumed. Back pops one view while the overlay is visible.
     * Menu is swallowed while the overlay is visible. Every other key is left to the caller.
     */
    public final boolean handleKey(int keyCode) {
    	boolean processedFlag = true;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (overlayView != null && overlayView.getVisibility() == SMITViewManager.VISIBLE) {
    			goBack();
    		} else
    			processedFlag = false;
    	} else if (keyCode == KeyEvent.KEYCODE_MENU) {
    		// The menu key is consumed while the overlay is shown.
    		if (overlayView != null && overlayView.getVisibility() == SMITViewManager.VISIBLE) {
    			
    		} else
    			processedFlag = false;
    	} else
    		processedFlag = false;
    	
    	return processedFlag;
    }
	
	/**
	 * Builds contentView with a header, a path bar, the entry list and a footer, and adds it to
	 * the overlay. Sizes are in device pixels scaled by displayMetrics.density, while the 480-wide
	 * rects stay unscaled. The bitmaps and texts stored by setIcons and setTitles are handed over
	 * here.
	 */
	public final void buildViews() {
		if (context != null) {
			contentView = new SMITViewManager(context);
			contentView.setTransparentBackground(showBorder);
			
			if (contentView != null)
				contentView.setBackgroundBitmap(backgroundIcon, false);
			
			clipRect = new Rect(0, 0, 0, 0);
			contentView.setLayoutListener(new LayoutChangeListener(this));
			
			overlayView.addItem(contentView);
			
			if (context != null) {
				headerBar = new TitleBar(context);
				Rect[] buttonRects = new Rect[3];
				// The header's area is 25 dp high, inside a header that is laid out 35 dp high.
				buttonRects[0] = new Rect(0, 0, 480, (int) (25 * displayMetrics.density));
				buttonRects[1] = null;
				buttonRects[2] = null;
				Paint barBackgroundPaint = new Paint();
				barBackgroundPaint.setColor(Color.DKGRAY);
				headerBar.setBackgroundPaint(barBackgroundPaint);
				headerBar.setButtonRects(buttonRects[0], buttonRects[1], buttonRects[2], null);
				headerBar.setBackgroundBitmap(headerBackground);
				headerBar.setTitleAlignment(true, 0, 0);
				headerBar.setTitle(context.getResources().getString(R.string.menu_item_zip_file_browse));
				
				Paint sizeFactor = new Paint();
				sizeFactor.setColor(Color.WHITE);
				sizeFactor.setAlpha(128);
				// The title text grows with density. For example, density 2.0 makes it three times
				// the default Paint size.
				sizeFactor.setTextSize(sizeFactor.getTextSize() * 
						(displayMetrics.density + 1.0F));
				sizeFactor.setTypeface(Typeface.DEFAULT);
				headerBar.setPaints(null, sizeFactor);
				
				LayoutParams headerParams = new LayoutParams(0, 0, 0, 0, 
						480, (int) (35 * displayMetrics.density));
				contentView.addChild(headerBar, headerParams, Alignment.ALIGNTOP, true);
			}
			
			if (context != null) {
				pathBar = new TitleBar(context);
				Rect[] buttonRects = new Rect[3];
				buttonRects[0] = new Rect(0, (int) (2 * displayMetrics.density), 480, 
						(int) (35 * displayMetrics.density));
				buttonRects[1] = new Rect((int) (5 * displayMetrics.density), 
						(int) (2 * displayMetrics.density), (int) (60 * displayMetrics.density), 
						(int) (33 * displayMetrics.density));
				buttonRects[2] = null;
				Rect[] textRects = new Rect[1];
				textRects[0] = new Rect((int) (5 * displayMetrics.density), 
						(int) (2 * displayMetrics.density), (int) (60 * displayMetrics.density), 
						(int) (33 * displayMetrics.density));
				pathBar.setButtonRects(buttonRects[0], buttonRects[1], buttonRects[2], textRects[0]);
				pathBar.setRightMargin((int) (5 * displayMetrics.density));
				pathBar.setBackgroundBitmap(barBackground);
				pathBar.setButtonIcons(buttonIcon, null, buttonIcon, buttonPressedIcon, null, buttonPressedIcon);
				pathBar.setLeftText(titleText);
				pathBar.setTitleAlignment(false, (int) (70 * displayMetrics.density), (int) (65 * displayMetrics.density));
				pathBar.setRightText(subtitleText);
				
				// The path bar sits 35 dp from the top, right below the 35 dp header.
				LayoutParams pathParams = new LayoutParams(0, (int) (35 * displayMetrics.density), 0, 0, 
						480, (int) (35 * displayMetrics.density));
				contentView.addChild(pathBar, pathParams, Alignment.ALIGNTOP, true);
				pathBar.setOnLeftClickListener(new UpNavigationListener(this));
				pathBar.setOnRightClickListener(new RefreshListener(this));
			}
			
			// Build file list.
			if (context != null) {
				fileList = new SAListView(contentView.getContext());
				fileList.setBackgroundImage(listBackground);
    			fileList.setSeparatorImage(separatorImage, selectedSeparatorImage);
	    		Rect[] listRects = new Rect[6];
				listRects[0] = new Rect(0, 0, 
						380, (int) (60 * displayMetrics.density));
				listRects[1] = new Rect((int) (10 * displayMetrics.density), (int) (10 * displayMetrics.density), 
						(int) (50 * displayMetrics.density), (int) (50 * displayMetrics.density));
				listRects[2] = new Rect((int) (55 * displayMetrics.density), (int) (2 * displayMetrics.density), 
						(int) (240 * displayMetrics.density), (int) (17 * displayMetrics.density));
				listRects[3] = null;
				listRects[4] = new Rect((int) (55 * displayMetrics.density), (int) (36 * displayMetrics.density), 
						(int) (180 * displayMetrics.density), (int) (55 * displayMetrics.density));
				listRects[5] = new Rect((int) (180 * displayMetrics.density), (int) (36 * displayMetrics.density), 
						(int) (240 * displayMetrics.density), (int) (55 * displayMetrics.density));
				fileList.setRowRects(listRects[0], listRects[1], listRects[2], listRects[3], listRects[4], listRects[5]);
	    		fileList.setScrollArea((int) (40 * displayMetrics.density), (int) (50 * displayMetrics.density));
	    		fileList.setThumbImages(thumbImage, pressedThumbImage);
	    		fileList.enableScrollbar();
	    		fileList.setRightMargins();
	    		fileList.setSeparatorHeight();
	    		fileList.setTextEditable(true, false, false);
	    		
	    		Paint fileFocusPaint = new Paint();
	    		fileFocusPaint.setColor(Color.LTGRAY);
	    		fileFocusPaint.setTypeface(Typeface.DEFAULT_BOLD);
	    		fileFocusPaint.setTextSize(fileFocusPaint.getTextSize() * displayMetrics.density);
	    		Paint fileUnfocusPaint = new Paint();
	    		fileUnfocusPaint.setColor(Color.GRAY);
	    		fileUnfocusPaint.setTypeface(Typeface.SERIF);
	    		fileUnfocusPaint.setTextSize(fileUnfocusPaint.getTextSize() * displayMetrics.density);
	    		Paint folderFocusPaint = new Paint();
	    		folderFocusPaint.setColor(Color.BLACK);
	    		folderFocusPaint.setTypeface(Typeface.DEFAULT_BOLD);
	    		folderFocusPaint.setTextSize(folderFocusPaint.getTextSize() * displayMetrics.density);
	    		Paint folderUnfocusPaint = new Paint();
	    		folderUnfocusPaint.setColor(Color.BLACK);
	    		folderUnfocusPaint.setTypeface(Typeface.SERIF);
	    		folderUnfocusPaint.setTextSize(folderUnfocusPaint.getTextSize() * displayMetrics.density);
	    		fileList.setTextPaints(fileFocusPaint, fileUnfocusPaint, fileUnfocusPaint, folderFocusPaint, folderUnfocusPaint, folderUnfocusPaint);
	    		// The list's params use 70 dp, the height of the two 35 dp top bars, and 35 dp,
	    		// the height of the footer.
	    		LayoutParams listParams = new LayoutParams(0, (int) (70 * displayMetrics.density), 0, (int) (35 * displayMetrics.density), 
	    				480, 800);
		    	contentView.addChild(fileList, listParams, Alignment.ALIGNMATCHPARENT, true);
			}
			
			// A tap on a list item goes to FolderClickListener.
			fileList.setItemClickListener(new FolderClickListener(this));
	    	
	    	// Build footer.
			if (context != null) {
				footerBar = new TitleBar(context);
				Rect[] buttonRects = new Rect[3];
				buttonRects[0] = new Rect((int) (5 * displayMetrics.density), (int) (2 * displayMetrics.density), 
						(int) (80 * displayMetrics.density), (int) (33 * displayMetrics.density));
				buttonRects[1] = new Rect((int) (5 * displayMetrics.density), (int) (2 * displayMetrics.density), 
						(int) (80 * displayMetrics.density), (int) (33 * displayMetrics.density));
				buttonRects[2] = new Rect((int) (5 * displayMetrics.density), (int) (2 * displayMetrics.density), 
						(int) (80 * displayMetrics.density), (int) (33 * displayMetrics.density));
				footerBar.setButtonRects(null, buttonRects[0], buttonRects[1], buttonRects[2]);
				footerBar.setRightMargin((int) (5 * displayMetrics.density));
				footerBar.setBackgroundBitmap(barBackground);
				footerBar.setTitleAlignment(false, (int) (65 * displayMetrics.density), (int) (65 * displayMetrics.density));
				footerBar.setButtonIcons(buttonIcon, buttonIcon, buttonIcon, buttonPressedIcon, buttonPressedIcon, buttonPressedIcon);
				footerBar.setLeftText(leftButtonText);
				footerBar.setCenterText(rightButtonText);
				footerBar.centerButtonCentered();
				footerBar.setRightText(bottomText);
				
				LayoutParams footerParams = new LayoutParams(0, 0, 0, 0, 
						480, (int) (35 * displayMetrics.density));
				contentView.addChild(footerBar, footerParams, Alignment.ALIGNBOTTOM, true);
				// The footer's three buttons are wired to SelectItemsListener, SelectAllListener
				// and DeleteSelectedListener, in left, centre, right order.
				footerBar.setOnLeftClickListener(new SelectItemsListener(this));
				footerBar.setOnCenterClickListener(new SelectAllListener(this));
				footerBar.setOnRightClickListener(new DeleteSelectedListener(this));
			}
		}
	}
	
	/**
	 * Shows contentView and lists the top level of the given archive: files with their
	 * uncompressed size, and folders. archivePath is stored for extractSelected. A missing file
	 * shows a toast and returns; zip4j errors are swallowed, leaving the list as it was.
	 */
	public final void showArchive(String archiveFilePath) {
    	if (context != null) {
    		overlayView.setVisibility(SMITViewManager.VISIBLE);
    		
    		if (contentView == null)
    			buildViews();
    		else {
    			if (contentView.getVisibility() == SMITViewManager.INVISIBLE)
    				contentView.setVisibility(SMITViewManager.VISIBLE);
    		}
    		
    		if (viewStack == null)
    			viewStack = new ArrayList();
    		
    		// The view is pushed before the file check, so a missing archive still leaves
    		// contentView on the stack for goBack to pop.
    		viewStack.add(contentView);
    		
    		// In zipMode only the confirm button is shown; in listing mode the left and centre
    		// buttons are shown as well, with a delete text on the right.
    		if (zipMode) {
    			footerBar.setLeftVisible(false);
    			footerBar.setCenterVisible(false);
    			footerBar.setRightText(context.getResources().getString(R.string.confirm));
    		} else {
    			footerBar.setLeftVisible(true);
    			footerBar.setCenterVisible(true);
    			footerBar.setRightText(context.getResources().getString(R.string.delete_focus_item));
    		}
    		
    		// A null archiveFilePath makes this File constructor throw NullPointerException.
    		File archiveFile = new File(archiveFilePath);
    		
    		if (!archiveFile.exists()) {
    			Toast.makeText(context, 
    					context.getResources().getString(R.string.file_not_exist), 
    					Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		this.archivePath = archiveFile.getPath();
    		headerBar.setTitle(archiveFile.getName());
    		
    		try {
    			ZipFile zipFile = new ZipFile(archiveFile);
    			
	    		// The old items are cleared only for a valid zip, so an invalid file leaves the
	    		// previous listing shown.
	    		if (zipFile.isValidZipFile()) {
	    			List entryList = zipFile.getFileHeaders();
	    			// An empty path bar title marks the archive's root level.
	    			fileList.clearItems();
	    			
	    			String entryName;
	    			int slashIndex;
	    			
	    			pathBar.setTitle("");
	    			
	    			for (int i = 0; entryList != null && i < entryList.size(); i++) {
						FileHeader header = (FileHeader) entryList.get(i);
						entryName = header.getFileName();
						
						// Name examples: "a.txt" has no slash and is listed; "dir/" becomes "dir";
						// "dir/a.txt" is skipped as nested; "/x" has its slash at index 0 and
						// becomes "".
						if (entryName != null && (entryName != null && entryName.length() >= 0)) {
							slashIndex = entryName.lastIndexOf("/");
							
							if (slashIndex < 0) {							
							} else {
								// Only top-level entries are listed; folders drop their trailing slash.
								if (slashIndex > 0) {
									if (slashIndex == entryName.length() - 1)
										entryName = entryName.substring(0, slashIndex);
									else
										continue;
								} else
									entryName = "";
							}
							
							// This drops trimmed folder names that still contain an inner slash.
							// For example, "a/b/" trims to "a/b" and is not listed.
							if (entryName == null || (entryName != null && entryName.indexOf("/") <= 0)) {
								if (header.isDirectory())
									fileList.addItem(folderIcon, entryName, "", null, null);
								else {
									// Files show their uncompressed size through formatSize, for
									// example "1.512M".
									String entrySize = formatSize(header.getUncompressedSize());
									fileList.addItem(fileIcon, entryName, "", entrySize, null);
								}
							}
						}
					}
	    		}
    		} catch (Exception e) {
    		}
    	}
    }
}

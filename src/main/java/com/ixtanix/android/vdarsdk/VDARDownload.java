/*
 * Abstract base for a runnable, observable HTTP download. Every static factory builds a
 * VDARDownloadApache, and the shorter overloads pass no post data, no compression or no output
 * file. Subclasses fill in the progress, status and server-code fields, and they supply the
 * content and cancellation. fillHeaders merges the headers given by the native SDK controller into
 * the request headers.
 */
package com.ixtanix.android.vdarsdk;

import com.ixtanix.android.vdarsdk.jni.SDKController;
import com.ixtanix.android.vdarsdk.jni.StringStringMap;
import com.ixtanix.android.vdarsdk.jni.StringStringMapIterator;
import com.ixtanix.android.vdarsdk.jni.StringStringMapIteratorElement;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

abstract class VDARDownload extends Observable implements Runnable{
 	protected static final int MAX_BUFFER_SIZE = 8096;
 	
 	/**
 	 * Indexed by status value, so COMPLETE (2) reads "Complete"; index 1 has no constant here.
 	 */
 	public static final String STATUSES[] = { "Downloading", "Paused", "Complete", "Cancelled", "Error"};
 	public static final int DOWNLOADING = 0;
 	public static final int COMPLETE = 2;
 	public static final int CANCELLED = 3;
 	public static final int ERROR = 4;
 	
 	protected URL url;
 	protected int size;
 	/**
 	 * Atomic, with the status below volatile, so that getters called from another thread see
 	 * updates made by the running download.
 	 */
 	protected AtomicInteger downloaded;
 	protected volatile int status;
 	protected int serverCode;
 	protected String errorMessage=null;
 	protected HashMap<String, String> headers=null;
 	
 	static VDARDownload createDownloader(URL url, Map<String, String> postData, boolean compressPostData, File outputFile, Observer obs){
 		return new VDARDownloadApache(url, postData, compressPostData, outputFile, obs);
 	}
 	
 	static VDARDownload createDownloader(URL url, InputStream postData, int dataLength, String httpMethod,HashMap<String, String> headers, Observer obs){
 		return new VDARDownloadApache(url, postData, dataLength, httpMethod, headers, obs);
 	}
 	
 	static VDARDownload createDownloader(URL url, Map<String, String> postData, boolean compressPostData, Observer obs){
 		return createDownloader(url, postData, compressPostData, null, obs);
 	}
 	
 	static VDARDownload createDownloader(URL url, Observer obs){
 		return createDownloader(url, null, false, null, obs);
 	}
 	
 	VDARDownload(URL url, Map<String,String> postData, boolean compressPostData, File outputFile, Observer obs){}
 	VDARDownload(URL url, InputStream postData, Observer obs){}
 	
	/**
	 * Does nothing when the SDK controller has no instance. Otherwise it creates the map lazily
	 * and copies every native header into it, with a native value replacing any existing entry
	 * that has the same key.
	 */
	protected void fillHeaders() {
		if (VDARSDKController.getInstance() == null)
			return;
		
		if (headers == null) {
			headers = new HashMap<String, String>(5);
		}
		
		StringStringMap map = new StringStringMap();
		SDKController.getHeadersForRessourceLoader(map);
		StringStringMapIterator it = map.iterator();
		StringStringMapIteratorElement entry;
		
		while (it.hasNext()) {
			entry = it.next();
			headers.put(entry.getKey(), entry.getValue());
		}
	}
 	
 	VDARDownload(URL url, Map<String,String> postData, boolean compressPostData, Observer obs){
 		this(url, postData, compressPostData, null, obs);
 	}
 	
 	VDARDownload(URL url, Observer obs){
 		this(url, null, false, null, obs);
 	}

 	String getUrl() {
 		return url.toString();
 	}
 	
 	int getSize() {
 		return size;
 	}
 	
 	String getErrorMessage() {
 		return errorMessage;
 	}

 	/**
 	 * Gives a percentage of size: 512 of 2048 bytes gives 25.0. A size of 0 gives NaN or Infinity
 	 * from float division.
 	 */
 	float getProgress() {
 		return ((float) downloaded.intValue() / size) * 100;
 	}
 	
 	int getStatus() {
 		return status;
 	}
 	
 	int getServerStatusCode() {
 		return serverCode;
 	}
 	
 	abstract String getContentAsString();
 	abstract byte[] getContent();
 	abstract void cancel();
}

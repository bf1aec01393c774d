package com.ixtanix.android.vdarsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixtanix.android.vdarsdk.jni.Context;
import com.ixtanix.android.vdarsdk.jni.StringVectorIterator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * This class represent a context. A context is a group of models that can be recognized. You can obtain
 * the contexts available using {@link VDARRemoteController}.
 * 
 *
 */
public final class VDARContext extends Observable {
	
	private String remoteID=null;
	private String name=null;
	private String contextPath=null;
	private String description=null;
	private Date lastModified=null;
	private ArrayList<String> contextFiles=new ArrayList<String>();
	private static final String TAG="VDARContext";
	
	String getContextPath() {
		return contextPath;
	}
	
	/**
	 * COMPLETED is 0, so a fresh info reports completed until status is set. Progress starts at 1.
	 */
	public final class ContextObserverUpdateInfo{
		public static final int IN_PROGRESS=1;
		public static final int COMPLETED=0;
		
		private int status;
		private float progress=1f;
		private String error=null;
		private String filename=null;
		
		/**
		 * Used to know if the download is still running or not.
		 * @return
		 * 			{@link #IN_PROGRESS} or {@link #COMPLETED}
		 */
		public int getStatus() {
			return status;
		}

		/**
		 * The progress as reported by the last update.
		 * @return
		 * 			the progress
		 */
		public float getProgress() {
			return progress;
		}
		
		/**
		 * If the download succeeded, returns the (full) local filename of the file.
		 * @return
		 * 			the local filename of the downloaded file or null if the download failed
		 */
		public String getDownloadedFilePath(){
			return filename;
		}
		
		/**
		 * The error if applicable. Null if the download succeeded.
		 * @return
		 * 			the error or null
		 */
		public String getError(){
			return error;
		}

		public boolean isCompleted(){
			return status==COMPLETED;
		}
	}
	
	public String getDescription() {
		return description;
	}
	
	public Date getLastModifiedDate() {
		return lastModified;
	}

	
	@Override
	public boolean equals(Object o) {
		if (o==null || !(o instanceof VDARContext)){
			return false;
		}
		
		VDARContext other=(VDARContext) o;
		// Equality is by remote ID only. A context with a null ID matches no context.
		return (remoteID!=null && remoteID.equals(other.remoteID));
	}

	@Override
	public int hashCode() {
		return (remoteID!=null ? remoteID.hashCode() : 0);
	}

	public String getName() {
		return name;
	}

	/** 
	 * Return the context thumbnail. If it is not in cache, it is fetched from the remote server
	 * and this method blocks until the result is available.
	 * @return
	 * 			the thumbnail or null
	 */
	public Bitmap getContextImageThumbnail(){
		// Creates the cache directory so that the cached file path can be written by the
		// asynchronous fetch.
		new File(contextPath+"/cache").mkdirs();
		File imgThum=new File(contextPath+"/cache/image_thumbnail.jpg");
		final Bitmap[] thumbnail=new Bitmap[1];
		thumbnail[0]=null;
		
		if (imgThum.exists()){
			return BitmapFactory.decodeFile(imgThum.getAbsolutePath());
		}
		
		final Object lockObject=new Object();
		// Set once the observer has run, as it may be called before this thread starts waiting
		final boolean[] done=new boolean[1];
		getContextImageThumbnailAsynchronously(new ThumbnailWaiter() {
			
			public void update(Observable observable, Object data) {
				thumbnail[0]=(Bitmap) data; 
				synchronized (lockObject) {
					done[0]=true;
					lockObject.notifyAll();
				}
			}
		});
		
		synchronized (lockObject) {
			// The flag guards against a notify that happened before this thread began waiting.
			while (!done[0]) {
				try {
					lockObject.wait();
				} catch (InterruptedException e) {
					// An interrupt stops the wait, and whatever thumbnail holds is returned, possibly
					// null.
					break;
				}
			}
		}
		
		return thumbnail[0];
	}
	

	/**
	 * 
	 * @return
	 * 			true if the context thumbnail has been downloaded and can be obtained using
	 * 			{@link #getContextImageThumbnail()}.
	 */
	public boolean isContextImageThumbnailDownloaded(){
		File imgThum=new File(contextPath+"/cache/image_thumbnail.jpg");
		return (imgThum.exists());
	}
	
	/**
	 * Return the context thumbnail asynchronously.
	 * @param obs
	 * 			an observer for the image thumbnail. It takes a Bitmap as a parameter.
	 */
	public void getContextImageThumbnailAsynchronously(final Observer obs){
		new File(contextPath+"/cache").mkdirs();
		final File imgThum=new File(contextPath+"/cache/image_thumbnail.jpg");
		
		if (imgThum.exists()){
			obs.update(this,BitmapFactory.decodeFile(imgThum.getAbsolutePath()));
		}else if (remoteID!=null){
			VDARRemoteController.getInstance().fetchRemoteModelImageAsynchronously(remoteID, VDARRemoteController.VDARModelImageType.VDAR_IMAGE_THUMBNAIL, new Observer() {
				
				public void update(Observable observable, Object data) {
					final VDARRemoteController.ObserverUpdateInfo info=(VDARRemoteController.ObserverUpdateInfo) data;
					// Progress updates are ignored; only the completed result is handled.
					if (info.isCompleted()){
						byte[] b=(byte[]) info.getResult();
						if (b==null){
							VDARSDKController.log(Log.ERROR,TAG, "Unable to fetch thumbnail for context "+remoteID+": "+info.getError());
							runForObserver(obs, new Runnable() {
								
								public void run() {
									obs.update(VDARContext.this, null);
								}
							});
							return;
						}
						FileOutputStream output=null;
						
						// Write failures are ignored. The bitmap is still decoded from the
						// downloaded bytes, so the caller gets the image even when caching failed.
						try {
							output=new FileOutputStream(imgThum);
							output.write(b);
						} catch (FileNotFoundException e) {
						} catch (IOException e) {
							// A partly written file would be taken for the cached thumbnail
							imgThum.delete();
						}finally {
							if (output!=null){
								try {
									output.close();
								} catch (IOException e) {
								}
							}
						}
						
						final Bitmap bmp=BitmapFactory.decodeByteArray(b, 0, b.length);
						runForObserver(obs, new Runnable() {
							
							public void run() {
								obs.update(VDARContext.this, bmp);
							}
						});
					}
				}
			});
		}else{
			obs.update(this, null);
		}
	}

	/** The observer of the blocking thumbnail getter, which may be waiting on the UI thread. */
	private static abstract class ThumbnailWaiter implements Observer {
	}

	/** Runs the runnable that reports to obs on the UI thread, or at once for a {@link ThumbnailWaiter}. */
	private static void runForObserver(Observer obs, Runnable r) {
		if (obs instanceof ThumbnailWaiter) {
			r.run();
		} else {
			VDARSDKController.runOnUiThread(r);
		}
	}

	/**
	 * The unique context identifier.
	 * @return
	 * 			the unique context identifier.
	 */
	public String getRemoteID() {
		return remoteID;
	}
	
	VDARContext(Context impl) {
		this.remoteID=impl.getRemoteId();
		// The native value is in seconds; for example, 60 becomes 60000 ms.
		this.lastModified=new Date(impl.getLastUpdated()*1000L);
		// An empty ID is turned into null, so equals and the thumbnail fetch treat it as absent.
		if (remoteID!=null && remoteID.length()==0){
			remoteID=null;
		}
		this.name=impl.getName();
		this.contextPath=impl.getContextPath();
		this.description=impl.getDesc();
		StringVectorIterator itr=impl.getContextFiles().iterator();
		while(itr.hasNext()){
			contextFiles.add(itr.next().toString());
		}
	}
	
	@Override
	public String toString() {
		return super.toString()+"[ID:"+getRemoteID()+"]";
	}

	/**
	 * Return the filenames of all files available in the context on the server. 
	 * Use {@link #getContextFile(String, Observer)} to download one of the file
	 * @return
	 * 			the list of files available in the context.
	 */
	public ArrayList<String> getContextFiles() {
		// Returns the field itself, so changes to it alter which names getContextFile accepts.
		return contextFiles;
	}

	/** Fetch the given model file from the remote server, or report it directly if it is already cached.
	 * 
	 * @param filename
	 * 		the filename to download. See {@link #getContextFiles()} for a list of available files available
	 *		on the server.
	 * @param obs
	 * 		The observer that should be called to report updates. See {@link ContextObserverUpdateInfo}.
	 * @return
	 * 		true if the file is available or being downloaded. Returns false if you are trying to download a file that is not included in this context.
	 */
	public boolean getContextFile(final String filename,final Observer obs){
		// Only names listed in this context are accepted.
		if (!contextFiles.contains(filename)){
			return false;
		}
		
		new File(contextPath+"/cache/modelfiles").mkdirs();
		final File modelFile=new File(contextPath+"/cache/modelfiles/"+filename);
		final ContextObserverUpdateInfo obsInfo=new ContextObserverUpdateInfo();
		
		// A cached file is reported synchronously, as completed, on the calling thread.
		if (modelFile.exists()){
			if (obs!=null){
				obsInfo.status=ContextObserverUpdateInfo.COMPLETED;
				obsInfo.filename=modelFile.getAbsolutePath();
				obsInfo.progress=1;
				obs.update(this,obsInfo);
			}
			return true;
		}
		
		// The obsInfo object reports the completion of this download.
		obsInfo.status=ContextObserverUpdateInfo.IN_PROGRESS;
		VDARRemoteController.getInstance().fetchModelFileAsynchronously(remoteID, filename, modelFile, new Observer() {
			
			@Override
			public void update(Observable observable, Object data) {
				final VDARRemoteController.ObserverUpdateInfo info=(VDARRemoteController.ObserverUpdateInfo) data;
				// With a null observer the download still runs; only the reporting is skipped.
				if (info.isCompleted() && obs!=null){
					if (info.getError()!=null){
						obsInfo.error=info.getError();
						obsInfo.filename=null;	
					}else{
						obsInfo.error=null;
						obsInfo.filename=modelFile.getAbsolutePath();
					}
					obsInfo.status=ContextObserverUpdateInfo.COMPLETED;
					VDARSDKController.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							obs.update(VDARContext.this, obsInfo);
						}
					});
				}else if (!info.isCompleted() && obs!=null){ 
					// Each progress update reports its own info, with the progress of the moment it arrives.
					final ContextObserverUpdateInfo progressInfo=new ContextObserverUpdateInfo();
					progressInfo.status=ContextObserverUpdateInfo.IN_PROGRESS;
					progressInfo.progress=info.getProgress();
					VDARSDKController.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							obs.update(VDARContext.this, progressInfo);
						}
					});
				}
			}
		});
		return true;
	}
}

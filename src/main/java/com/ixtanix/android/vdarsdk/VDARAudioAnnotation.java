package com.ixtanix.android.vdarsdk;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.ixtanix.android.vdarsdk.jni.VDARAudioAnnotationInternal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This is the class that handles the playing of audio annotations.
 *
 */
public class VDARAudioAnnotation implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener  {
	
	private URL urlObj=null;
	private String filePath=null;
	private static final String TAG="VDARAudioAnnotation";
	private MediaPlayer mediaPlayer=null;
	private FileInputStream fileInputStream=null;
	boolean restartOnPlay=false;
	int playedPosition=-1;
	
	/**
	 * Create a VDARAudioAnnotation.
	 * @param jniAnnotation
	 * 			The native annotation to notify.
	 * @param url
	 * 			The URL to the audio file, or a path relative to parentPath.
	 * @param parentPath
	 * 			The path on disk.
	 * @param restartOnPlay
	 * 			Should this annotation restart at 0 seconds every time it's played.
	 * @param fadeOutTime
	 * 			Fade out time in seconds.
	 */
	public VDARAudioAnnotation(VDARAudioAnnotationInternal jniAnnotation, String url,String parentPath,boolean restartOnPlay, float fadeOutTime){
		
		this.restartOnPlay=restartOnPlay;
		this.jniAnnotation=jniAnnotation;
		
		if (url.matches("\\w+://.+")){
			try {
				urlObj=new URL(url);
			} catch (MalformedURLException e) {
				VDARSDKController.log(Log.ERROR,TAG,"Unable to create the URL for audio annotation: ");
				VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
			}
		}else{
			if (new File(parentPath+"/"+url).exists()){
				filePath=parentPath+"/"+url; 
			}else{
				VDARSDKController.log(Log.ERROR,TAG,"Unable to load file for audio annotation: "+parentPath+"/"+url);
			}
		}
	}
	
	/**
	 * Called when native object has been cleared. We should make sure that nothing happens after that from java.
	 */
	public void clearJNIInstance(){
		// The player is stopped and released before the native object is dropped. Callbacks
		// already queued on the rendering thread then see null and do nothing.
		synchronized(this){
			stop();
			jniAnnotation=null;
		}
	}

	/** Called to play the audio track or to resume it if it was paused. 
	 */
	public boolean play(){
		
		// Returns true even when init() has not created a player yet.
		if (mediaPlayer!=null){
			mediaPlayer.start();
		}
		
		return true;
	}
	
	/** The native annotation notified of player events; null once the native object has been cleared.
	 */
	VDARAudioAnnotationInternal jniAnnotation=null;
	
	/**
	 * Called to prepare the audio object to be played. Does not play it (if this is what you want see {@link #play()}).
	 */
	public boolean init(){
		
		// The constructor could resolve neither a URL nor an existing file.
		if (urlObj==null && filePath==null){
			return false;
		}
		// A call while a player already exists does nothing and returns true.
		if (mediaPlayer==null){
			mediaPlayer=new MediaPlayer();

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			try {
				if (filePath!=null){
					// The stream stays open in fileInputStream while the player reads from its
					// descriptor; stop() closes it.
					fileInputStream=new FileInputStream(filePath);
					mediaPlayer.setDataSource(fileInputStream.getFD());
				}
				else{
					mediaPlayer.setDataSource(urlObj.toString());
				}
			} catch (IllegalArgumentException e) {
				VDARSDKController.log(Log.ERROR,TAG,"Unable to access audio file for audio annotation:"); 
				VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
				mediaPlayer.release();
				mediaPlayer=null;
				return false;
			} catch (IllegalStateException e) {
				VDARSDKController.log(Log.ERROR,TAG,"Unable to access audio file for audio annotation:"); 
				VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
				mediaPlayer.release();
				mediaPlayer=null;
				return false;
			} catch (IOException e) {
				VDARSDKController.log(Log.ERROR,TAG,"Unable to access audio file for audio annotation:"); 
				VDARSDKController.log(Log.ERROR,TAG,Log.getStackTraceString(e));
				mediaPlayer.release();
				mediaPlayer=null;
				return false;
			}
			
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			// Preparation finishes later in onPrepared, which restores the saved position and
			// notifies the native annotation.
			mediaPlayer.prepareAsync();
	        return true;
		}
		
		return true;
	}

	/**
	 * Called to pause the playing of the audio annotation. Use {@link #play()} to resume playing.
	 * 
	 * @return false if the player is not initialized.
	 */
	public boolean pause(){
		if (mediaPlayer==null){
			return false;
		}
		
		mediaPlayer.pause();
		return true;
	}

	/**
	 * Called to stop the audio annotation and release the player. Unless restartOnPlay is set,
	 * the current position is remembered for the next time the player is prepared.
	 * 
	 * @return true
	 */
	public boolean stop(){
		// The position is kept only if the player is playing at stop time. A paused player resets
		// it to -1, so the next prepare starts from the beginning.
		if (!restartOnPlay && mediaPlayer!=null){
			if (mediaPlayer.isPlaying()){
				playedPosition=mediaPlayer.getCurrentPosition();
			}
			else{
				playedPosition=-1;
			}
		}
		
		if (mediaPlayer!=null){
			// The player is released and nulled, so the next init() builds a fresh one.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}

		if(fileInputStream!=null){
			try{
				fileInputStream.close();
				fileInputStream=null;
			}catch (Exception e) {}
		}
		
		return true;
	}
	
	public void onCompletion(MediaPlayer mp) {
		// Player callbacks are moved to the rendering thread. jniAnnotation is checked there
		// because clearJNIInstance may have cleared it in the meantime.
		VDARSDKController.getInstance().runInRenderingThread(
				new Runnable() {
					public void run() {
						if (jniAnnotation!=null){
							jniAnnotation.stop();
						}
					}
				});
	}

	
	/**
	 * Set once the player is prepared; the native annotation is then notified so that it
	 * knows the annotation is playable even when paused at 0 seconds.
	 */
	boolean prepared=false;
	public void onPrepared(MediaPlayer mp) {
		// Only a positive position is restored; -1 or 0 starts from the beginning.
		if (!restartOnPlay && playedPosition>0){
			mp.seekTo(playedPosition);
		}
		
		prepared=true;
		
		VDARSDKController.getInstance().runInRenderingThread(
				new Runnable() {
					public void run() {
						if (jniAnnotation!=null){
							jniAnnotation.prepared();
						}
					}
				});
	}
}

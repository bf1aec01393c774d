/*
 * Plays a video from a URL or a file through Android's MediaPlayer into an OpenGL texture that the
 * native annotation draws. The constructor resolves the source; init builds a fresh player,
 * generates a GL texture, wraps it in a SurfaceTexture and a Surface by reflection, attaches the
 * Surface and starts asynchronous preparation. onPrepared seeks to any saved resume point,
 * notifies the native side on the rendering thread and sets the prepared flag, which play and
 * render require. stop pauses and records the position unless restartOnPlay is set, and
 * clearJNIInstance releases the player, file stream, surface and texture.
 */
package com.ixtanix.android.vdarsdk;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.ixtanix.android.vdarsdk.jni.VDARVideoAnnotationInternal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This annotation allows playing video on target image of the recognized image.
 * The implementation of this interface is based on Android MediaPlayer class
 * which allows playing the video files. 
 
 */
public class VDARVideoAnnotation implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * URL Object referrred by this annotation
	 */
	private URL	urlObj	= null;
	/**
	 * Set only when the url has no scheme and the resolved file exists; if neither this nor urlObj
	 * gets set, init returns false.
	 */
	private String 		filePath = null;
	/**
	 * Log tag
	 */
	private static final String	TAG					= "VDARVideoAnnotation";
	/**
	 * Android media player
	 */
	private MediaPlayer			mediaPlayer			= null;
	/**
	 * Defines if the video is playing at a specific moment.
	 */
	private boolean				playing				= false;

	/**
	 * When true, play seeks to 0 every time and stop and clearJNIInstance keep no resume point.
	 */
	private boolean						restartOnPlay		= false;
	/**
	 * Resume point in milliseconds from getCurrentPosition; -1 means none, and onPrepared seeks
	 * only when it is above 0.
	 */
	private int							playedPosition		= -1;
	/**
	 * A SurfaceTexture held as Object; its constructor, release, updateTexImage and
	 * getTransformMatrix are all reached by reflection.
	 */
	private Object 				texture				= null;
	private FileInputStream             fileInputStream            = null;
	/**
	 * Looked up lazily on the first render after preparation and then reused.
	 */
	private Method texture_updateTexImage = null;
	private Method texture_getTransformMatrix = null;
	
	/**
	 * Receives the 4x4 texture transform (16 floats) from getTransformMatrix; it is then uploaded
	 * as a shader uniform.
	 */
	private float[] floatBuffer = new float[16];
	private Surface surface = null;
	/**
	 * Becomes true if the video can be played
	 */
	private AtomicBoolean			prepared			= new AtomicBoolean(false);

	/**
	 * JNI interface of this video
	 */
	private VDARVideoAnnotationInternal	jniAnnotation		= null;
	/**
	 * GL texture name backing the SurfaceTexture; 0 means none exists, which is also what a failed
	 * glGenTextures leaves.
	 */
	private int textureID = 0;

	/**
	 * Constructor
	 * 
	 * @param jniAnnotation
	 *            the JNI interface of this video annotation
	 * @param url
	 *            the URL of the video, or a file path relative to parentPath
	 * @param parentPath
	 *            the directory used to resolve a relative file path
	 */
	public VDARVideoAnnotation(VDARVideoAnnotationInternal jniAnnotation,
			String url,String parentPath, boolean restartOnPlay) {
		this.jniAnnotation = jniAnnotation;
		this.restartOnPlay = restartOnPlay;

		if (url.matches("\\w+://.+")) {
			try {
				urlObj = new URL(url);
			}
			catch(MalformedURLException e) {
				VDARSDKController.log(Log.ERROR, TAG, "Unable to create the URL for video annotation: ");
		        VDARSDKController.log(Log.ERROR, TAG,  Log.getStackTraceString(e));
			}
		}
		else if (new File(parentPath + '/' + url).exists())
			filePath = parentPath + '/' +url;
		else
			VDARSDKController.log(Log.ERROR, TAG, "Unable to load file for video annotation: " + parentPath + '/' +url);
	}

	/**
	 * Detects video support by probing for MediaPlayer.setSurface(Surface); getDeclaredMethod only
	 * sees methods declared on MediaPlayer itself.
	 */
	public static boolean hasVideoSupport() {
		Class clMedia = MediaPlayer.class;
		Class[] params = new Class[1];
		params[0] = Surface.class;

		try {
			clMedia.getDeclaredMethod("setSurface", params);
			return true;
		}
		catch (NoSuchMethodException e) {
			return false;
		}
	}

	/**
	 * Issues GL calls, so it has to run where the GL context is current; it does nothing until
	 * onPrepared has set the prepared flag.
	 */
	public void render(double time, int matrixUniform) {
		if (!hasVideoSupport() || !prepared.get()) {
			return;
		}

		if (texture_updateTexImage == null) {
			try {
				texture_updateTexImage = texture.getClass().getMethod("updateTexImage");
			}
			catch(Exception e) {
				VDARSDKController.log(Log.ERROR, TAG, "Unable to find method in SurfaceTexture:");
		        VDARSDKController.log(Log.ERROR, TAG,  Log.getStackTraceString(e));
			}
		}

		try {
			// Latches the newest decoded frame into the texture; the matrix read below describes
			// this latched frame, so the order matters.
			texture_updateTexImage.invoke(texture);
		}
		catch (Exception e) {
			VDARSDKController.log(Log.ERROR, TAG, "Unable to call method in SurfaceTexture:");
	        VDARSDKController.log(Log.ERROR, TAG,  Log.getStackTraceString(e));
		}

		if (texture_getTransformMatrix == null) {
			Class[] params = new Class[1];
			params[0] = floatBuffer.getClass();

			try {
				texture_getTransformMatrix = texture.getClass().getMethod("getTransformMatrix", params);
			}
			catch(Exception e) {
				VDARSDKController.log(Log.ERROR, TAG, "Unable to find method in SurfaceTexture:");
		        VDARSDKController.log(Log.ERROR, TAG,  Log.getStackTraceString(e));
			}
		}

		try {
			texture_getTransformMatrix.invoke(texture, floatBuffer);
		}
		catch(Exception e) {
			VDARSDKController.log(Log.ERROR, TAG, "Unable to call method in SurfaceTexture:");
	        VDARSDKController.log(Log.ERROR, TAG,  Log.getStackTraceString(e));
		}

		// Uploads one untransposed matrix to the uniform location passed in by the caller.
		GLES20.glUniformMatrix4fv(matrixUniform, 1, false, floatBuffer, 0);
	}

	private void releaseSurfaceTexture (Object surfaceTexture) {
		if (!hasVideoSupport()) {
			return;
		}

		try {
			Method m;
			m =  surfaceTexture.getClass().getDeclaredMethod("release");
			m.invoke(surfaceTexture);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Returns null when the class or its int constructor is missing or construction throws.
	 */
	private Object createNewSurfaceTexture (int textureID) {
		if (!hasVideoSupport()) {
			return null;
		}

            Class[] params = new Class[1];
            params[0] = Integer.TYPE;

            Object surfaceTexture = null;
            try {
		    Class surfaceTextureClass = this.getClass().getClassLoader().loadClass("android.graphics.SurfaceTexture");
                    Constructor c = surfaceTextureClass.getDeclaredConstructor(params);
                    surfaceTexture = c.newInstance(textureID);
            }
            catch(Exception e) {
            }
            return surfaceTexture;
	}

	public boolean play() {
		// Refused before preparation completes, while already playing, or once the player has been
		// released.
		if (prepared.get() == false || playing || mediaPlayer == null)
			return false;

		synchronized (this) {
			playing = true;
		}
		if (restartOnPlay)
			mediaPlayer.seekTo(0);
		// Start the MediaPlayer
		mediaPlayer.start();
		return true;
	}

	public double getCurrentPlayingTime() {
		if (mediaPlayer == null) {
			return 0.0;
		}
		
		// Converts milliseconds to seconds, for example 2500 ms gives 2.5.
		return mediaPlayer.getCurrentPosition() / 1000.0;
	}

	/**
	 * Initializes the video player
	 * 
	 * @return true if the initialization succeeds
	 */
	public boolean init() {
	
		if (urlObj == null && filePath==null)
		{
			return false;
		}
		
		// A running player is not rebuilt underneath playback.
		if (playing){
			return false;
		}
		
		// Create the player
		prepared.set(false);
		
		// Each init replaces the previous player, so the prepared flag was cleared first.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}

		mediaPlayer = new MediaPlayer();

		if (hasVideoSupport()) {
			// Releases the Surface, texture name and SurfaceTexture left by a previous init before
			// new ones are generated.
			if (textureID != 0 || texture != null || surface != null) {
				if (hasVideoSupport()) {
					if (surface != null) {
						try {
							Method m;
							m = surface.getClass().getDeclaredMethod("release");
							m.invoke(surface);
						}
						catch (Exception e) {
						}
					}

					if (textureID != 0) {
						int[] t = new int[1];
						t[0] = textureID;
						GLES20.glDeleteTextures(1, t, 0);
					}
				}

				surface = null;

				releaseSurfaceTexture(texture);
				texture = null;
				textureID = 0;
			}

			int[] t = new int[1];
			GLES20.glGenTextures(1, t, 0);
			textureID = t[0];

			if (textureID != 0) {
				texture = createNewSurfaceTexture(textureID);

				Class[] params = new Class[1];
				params[0] =  texture.getClass();
				try
				{
					Constructor<Surface> c = Surface.class.getDeclaredConstructor(params);
					surface = c.newInstance(texture);
				}
				catch(Exception e) {
				}

				// On failure only a log entry is written and the player keeps going without a
				// surface.
				if (surface == null || !surface.isValid()) {
			        VDARSDKController.log(Log.ERROR, TAG,  "Wrong OpenGL video rendering surface. Video annotation won't play with image.");
				}
				else {
					params = new Class[1];
					params[0] = Surface.class;

					try {
						Method m = mediaPlayer.getClass().getDeclaredMethod("setSurface", params);
						m.invoke(mediaPlayer, surface);
					}
					catch (Exception e) {
					}
				}
			} else {
		        VDARSDKController.log(Log.ERROR, TAG,  "No more memory for creating in-memory video texture. Video annotation won't play with image");
			}
		}

		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
			// A local file takes precedence over a URL and is handed to the player as a file
			// descriptor.
			if (filePath != null) {
				// The stream stays open until clearJNIInstance or the next init, because the player
				// reads through its descriptor.
				if (fileInputStream != null)
					fileInputStream.close();
				fileInputStream = new FileInputStream(filePath);
				mediaPlayer.setDataSource(fileInputStream.getFD());
			}
			else
				mediaPlayer.setDataSource(urlObj.toString());
			
		} catch (IllegalArgumentException e) {
			VDARSDKController.log(Log.ERROR, TAG, "Unable to access video file for video annotation:");
	        VDARSDKController.log(Log.ERROR, TAG,  Log.getStackTraceString(e));
	        return false;
		} catch (IllegalStateException e) {
			VDARSDKController.log(Log.ERROR, TAG, "Unable to access video file for video annotation:");
	        VDARSDKController.log(Log.ERROR, TAG,  Log.getStackTraceString(e));
	        return false;
		} catch (IOException e) {
			VDARSDKController.log(Log.ERROR, TAG, "Unable to access video file for video annotation:");
	        VDARSDKController.log(Log.ERROR, TAG,  Log.getStackTraceString(e));
	        return false;
		}
		

		// prepareAsync returns at once; readiness arrives later through onPrepared, which is why
		// play checks the prepared flag.
		mediaPlayer.setOnPreparedListener(this);

		mediaPlayer.setOnCompletionListener(this);

		// Prepare the MediaPlayer
		mediaPlayer.prepareAsync();
		return true;
	}

	/**
	 * This method is called when the field of view of this annotation leaves
	 * the field of view or when this annotation is no longer needed. It tries
	 * to stop the annotation if it is still currently playing and remove the
	 * references to the native code of this object.
	 */
	public void clearJNIInstance() {
		synchronized (this) {
			// Cleared first so that any callback already posted to the rendering thread finds no
			// native object and does nothing.
			jniAnnotation = null;
			if (playing)
			{
				// stop records the resume point and pauses before the player is torn down below.
				stop();
			}
			// Otherwise saves the resume point for the next init and onPrepared, as stop does. It
			// requires a player created by init.
			else if (!restartOnPlay) {
				if (mediaPlayer.isPlaying())
					playedPosition = mediaPlayer.getCurrentPosition();
				else
					playedPosition = -1;
			}
			
			// Stop the player
			prepared.set(false);
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;

			if( fileInputStream!=null)
			{
				try {
					fileInputStream.close();
					fileInputStream = null;
				} catch (Exception e) {
					
				}
			}

			if (hasVideoSupport()) {
				if (surface != null) {
					try {
						Method m;
						m = surface.getClass().getDeclaredMethod("release");
						m.invoke(surface);
					}
					catch (Exception e) {
					}
				}

				if (textureID != 0) {
					int[] t = new int[1];
					t[0] = textureID;
					GLES20.glDeleteTextures(1, t, 0);
				}

				if (texture != null) {
					releaseSurfaceTexture(texture);
				}
			}

			surface = null;
			texture = null;
			textureID = 0;
			synchronized (this) {
				playing = false;
			}
		}
	}

	public boolean stop() {
		if (!playing)
			return false;

		// If the player has already finished, the resume point is reset to -1 so that the next
		// preparation starts from the beginning.
		if (!restartOnPlay) {
			if (mediaPlayer.isPlaying())
				playedPosition = mediaPlayer.getCurrentPosition();
			else
				playedPosition = -1;
		}

		mediaPlayer.pause();
		synchronized (this) {
			playing = false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media
	 * .MediaPlayer)
	 */
	public void onCompletion(MediaPlayer mp) {
		// Completion is reported to the native annotation on the rendering thread and not on the
		// MediaPlayer callback thread.
		VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
			public void run() {
				if (jniAnnotation != null)
					jniAnnotation.stop();
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media
	 * .MediaPlayer)
	 */
	public void onPrepared(MediaPlayer mp) {

		// Seeks before readiness is announced, so the first play continues from where stop or
		// clearJNIInstance left off.
		if (!restartOnPlay && playedPosition > 0)
			mp.seekTo(playedPosition);

		VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
			public void run() {
				if (jniAnnotation != null)
					jniAnnotation.prepared();
			}
		});
		// Set after the native notification has been posted; play and render check this flag.
		prepared.set(true);

	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not call onCompletion for it.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		VDARSDKController.log(Log.ERROR, TAG, "Error while playing the file " + urlObj + ": " + what + " " + extra);
		return true;
	}
}

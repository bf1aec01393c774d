/*
 * Drives the legacy android.hardware.Camera for the SDK. It opens the device on a background
 * thread, preferring a back-facing camera and retrying, then configures NV21 preview near 640x480
 * and feeds frames to the registered receiver. onPreviewFrame parks one callback buffer in
 * nextBuffer and wakes a worker thread. The worker copies that buffer into internalFrame, passes
 * it to the receiver and returns the array to the camera. Surface callbacks and two stream flags
 * decide when setup and preview run, and the object's monitor guards camera, nextBuffer, receiver
 * and the connection queue.
 */
package com.ixtanix.android.vdarsdk;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixtanix.android.vdarsdk.jni.VDARCamera;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Deprecation warnings are suppressed because the class is built entirely on the deprecated
 * android.hardware.Camera API.
 */
@SuppressWarnings("deprecation")
class Android2Camera implements HardwareCamera, Camera.PreviewCallback, SurfaceHolder.Callback, Camera.AutoFocusCallback, Camera.ErrorCallback {

	/**
	 * Tag for logs.
	 */
	protected static final String TAG = "Android2Camera";
	
	// Preferred camera size.
	/**
	 * Preferred image width.
	 */
	protected static final int BEST_WIDTH = 640;
	/**
	 * Preferred image height.
	 */
	protected static final int BEST_HEIGHT = 480;
	
	/**
	 * SurfaceView where we need to display the camera preview.
	 */
	protected SurfaceView surface;
	
	/**
	 * Image receiver.
	 */
	protected VDARImageReceiver receiver = null;
	
	/**
	 * Frame size of the camera.
	 */
	protected Camera.Size frameSize = null;
	
	/**
	 * Status of the image stream for each type of stream.
	 */
	protected boolean imageStreamStatus[];
	/**
	 * Current frame.
	 */
	protected VDARFrame internalFrame;
	
	

    /**
     * Frame rate of this device camera.
     */
    protected int frameRate = 30;
    
    /**
     * Open device, or null before the connection thread finishes and after teardown; it is written
     * under the object's monitor, and most methods check it for null before use.
     */
    protected Camera camera = null;
	
    /**
     * Last frame time, in seconds.
     */
    protected double lastFrameTime = System.currentTimeMillis() / 1000.0f;
    /**
     * Drives the repeated one-shot autofocus: startAutofocus creates it, stopAutofocus cancels and
     * nulls it, and onAutoFocus only schedules the next focus while it is non-null.
     */
    protected Timer autofocusTimer = null;
    /**
     * True when continuous video focus was applied, so no timer-driven autofocus is needed;
     * autofocus() clears it when it switches back to FOCUS_MODE_AUTO.
     */
    protected boolean autoFocusSetup = false;
    
    

    /**
     * Dumps this camera configuration as a string.
     * @return the camera configuration.
     */
    public String generateCameraReport() {
    	// Each section below has its own try, so a null list or a failing query writes the
    	// exception text into that section and the report goes on to the next one.
    	if (camera == null) {
    		return "Not connected to camera.";
    	}
    	
    	Camera.Parameters param = camera.getParameters();
    	String ret = "";
    	ret += "Antibanding: ";
    	try {
	    	for (String s : param.getSupportedAntibanding()) {
	    		ret += s + ",";
	    	}
    	} catch (Exception e) {
    		ret += e.toString();
    	}
    	ret += "\n";
    	
    	ret += "Color effects: ";
    	try {
	    	for (String s : param.getSupportedColorEffects()) {
	    		ret += s + ",";
	    	}
    	} catch (Exception e) {
    		ret += e.toString();
    	}
    	ret += "\n";
    	
    	ret += "Flash modes: ";
    	try {
	    	for (String s : param.getSupportedFlashModes()) {
	    		ret += s + ",";
	    	}
    	} catch (Exception e) {
    		ret += e.toString();
    	}
    	ret += "\n";
    	
    	ret += "Focus modes: ";
    	try {
	    	for (String s : param.getSupportedFocusModes()) {
	    		ret += s + ",";
	    	}
    	} catch (Exception e) {
    		ret += e.toString();
    	}
    	ret += "\n";
    	
    	ret += "Picture formats: ";
    	try {
	    	for (int format : param.getSupportedPictureFormats()) {
	    		// Formats not listed in the switch keep the Unknown[n] label with their integer
	    		// code.
	    		String s = "Unknown[" + format + "]";
	    		switch (format) {
	    		case ImageFormat.JPEG: s = "JPEG"; break;
	    		case ImageFormat.NV16: s = "NV16"; break;
	    		case ImageFormat.NV21: s = "NV21"; break;
	    		case ImageFormat.RGB_565: s = "RGB_565"; break;
	    		case ImageFormat.YUY2: s = "YUY2"; break;
	    		case ImageFormat.YV12: s = "YV12"; break;
	    		}
	    		ret += s + ",";
	    	}
    	} catch (Exception e) {
    		ret += e.toString();
    	}
    	ret += "\n";
    	
    	ret += "Picture sizes: ";
    	try {
	    	for (Camera.Size s : param.getSupportedPictureSizes()) {
	    		ret += s.width + "x" + s.height + ",";
	    	}
    	} catch (Exception e) {
    		ret += e.toString();
    	}
    	ret += "\n";
    	
    	ret += "Preview formats: ";
    	try {
	    	for (int format : param.getSupportedPreviewFormats()) {
	    		String s = "Unknown[" + format + "]";
	    		switch (format) {
	    		case ImageFormat.JPEG: s = "JPEG"; break;
	    		case ImageFormat.NV16: s = "NV16"; break;
	    		case ImageFormat.NV21: s = "NV21"; break;
	    		case ImageFormat.RGB_565: s = "RGB_565"; break;
	    		case ImageFormat.YUY2: s = "YUY2"; break;
	    		case ImageFormat.YV12: s = "YV12"; break;
	    		}
	    		ret += s + ",";
	    	}
    	} catch (Exception e) {
    		ret += e.toString();
    	}
    	ret += "\n";
    	
    	ret += "Preview sizes: ";
    	try {
	    	for (Camera.Size size : param.getSupportedPreviewSizes()) {
	    		ret += size.width + "x" + size.height + ",";
	    	}
    	} catch (Exception e) {
    		ret += e.toString();
    	}
    	ret += "\n";
    	
    	ret += "Preview framerate: ";
    	try {
	    	// The supported rates come back as a List of Integer and are unboxed for printing.
	    	for (int i : param.getSupportedPreviewFrameRates()) {
	    		ret += i + ",";
	    	}
    	} catch (Exception e) {
    		ret += e.toString();
    	}
    	ret += "\n";
    	
    	ret += "Scene modes: ";
    	try {
	    	for (String s : param.getSupportedSceneModes()) {
	    		ret += s + ",";
	    	}
    	} catch (Exception e) {
    		ret += e.toString();
    	}
    	ret += "\n";
    	
    	ret += "White balance: ";
    	try {
	    	for (String s : param.getSupportedWhiteBalance()) {
	    		ret += s + ",";
	    	}
    	} catch (Exception e) {
    		ret += e.toString();
    	}
    	ret += "\n";
		
		return ret;
    }
    
    
    /**
     * Uses the multi-camera API added in Gingerbread; connectCamera only calls this after checking
     * SDK_INT.
     */
    @SuppressLint("NewApi")
	private Camera connectCameraGingerbread() {
    	 // Scans ids in order, remembering the first id and stopping at the first back-facing one.
    	 // With a front camera at 0 and a back camera at 1 it opens 1, with only a front camera at
    	 // 0 it opens 0, and with no cameras it falls back to Camera.open().
    	 int cameraBackFound = -1;
         int firstCamera = -1;
         for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
         	Camera.CameraInfo c = new Camera.CameraInfo();
         	Camera.getCameraInfo(i, c);
         	if (firstCamera < 0) {
         		firstCamera = i;
         	}
         	if (c.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
         		cameraBackFound = i;
         		break;
         	}
         }
         
         if (cameraBackFound >= 0) {
         	return Camera.open(cameraBackFound);
         } else if (firstCamera >= 0) {
         	return Camera.open(firstCamera);
         } else {
         	// Default.
         	return Camera.open();
         }
    }
	
	/**
	 * True while a connect thread is running, so repeated connectCamera calls do not start a
	 * second one; it is cleared before a retry is scheduled and after the final attempt.
	 */
	private boolean isConnectingToCamera = false;
	/**
	 * Callbacks queued by surfaceCreated while no camera is open; they are drained on the UI
	 * thread once connecting ends, either with a camera or with retries given up.
	 */
	private ArrayList<Runnable> runAfterCameraConnect = new ArrayList<Runnable>();
	// True while the queued callbacks run, so a surfaceCreated re-entry without a camera reports
	// the failure instead of queuing itself and connecting again.
	private boolean runningAfterCameraConnect = false;
	
	/**
	 * Failed attempts so far. A retry is scheduled while it is at most 10, so counting from 0
	 * there are at most twelve attempts, one second apart; teardownCamera sets it to 20 to block
	 * retries, and the surface callbacks reset it to 0.
	 */
	private int retryTimes = 0;
	
	/**
	 * Pre-Gingerbread path: on those releases only the no-argument Camera.open() exists.
	 */
	private Camera connectCameraOldDevice() {
		return Camera.open();
	}
	
	/**
	 * Returns at once if a camera is open or a connection is in progress; otherwise it marks the
	 * connection as running and opens the device on a new thread, so the caller does not wait for
	 * the open.
	 */
	private void connectCamera() {
		synchronized (Android2Camera.this) {
			if (camera != null) {
				return;
			}
			if (isConnectingToCamera) {
				return;
			}
			isConnectingToCamera = true;
		
			VDARSDKController.log(Log.INFO, TAG, "Starting thread to connect camera.");
        
			new Thread(new Runnable() {

				@Override
				public void run() {

			         Camera cam = null;
			         VDARSDKController.log(Log.INFO, TAG, "Connecting camera...");

			         Exception ex = null;
			         try {
				         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				             cam = connectCameraGingerbread();
				         } else {
				            cam = connectCameraOldDevice();
				         }
			         } catch (Exception e) {
			        	 ex = e;
			         }
			         VDARSDKController.log(Log.INFO, TAG, "Camera connection done. Result: " + (cam != null) + ". Exception:" + (ex != null ? Log.getStackTraceString(ex) : "None"));
			         
			         // Retries only when nothing was opened, the controller and activity still
			         // exist and the retry bound is not passed; the flag is cleared first so the
			         // retried connectCamera is not rejected as already connecting.
			         if (cam == null && VDARSDKController.getInstance() != null && VDARSDKController.getAndroidActivity() != null && retryTimes <= 10) {
			        	// Retry later.
			        	isConnectingToCamera = false;
			        	
			        	// Schedule a task after 1 second.
			     		if (VDARSDKController.getInstance() != null && VDARSDKController.getAndroidActivity() != null) {
			                // One-shot Timer: after 1000 ms it bumps retryTimes, connects again
			                // and cancels itself so its thread ends.
			                final Timer t = new Timer();
			                t.schedule(new TimerTask() {
								@Override
								public void run() {
									retryTimes++;
									connectCamera();
									t.cancel();
								}
			                }, 1000);
			     		}
			         } else {
					     // Reached on success or when retrying is given up, so camera may stay
					     // null here; the queued callbacks still run, letting surfaceCreated
					     // report the failure.
					     synchronized (Android2Camera.this) {
					         camera = cam;
				
					         Runnable r = new Runnable() {
								@Override
								public void run() {
									synchronized (Android2Camera.this) {
										runningAfterCameraConnect = true;
						         		for (Runnable r : runAfterCameraConnect) {
						         			r.run();
						         		}
						         		// Cleared only after every callback has run; each callback
						         		// re-enters surfaceCreated, which with the flag set does
						         		// not add to this list while it is being iterated.
						         		runAfterCameraConnect.clear();
										runningAfterCameraConnect = false;
									}
								}
					         };
					         // The queued callbacks do surface and camera setup, so they go to the
					         // UI thread when an activity exists and otherwise run on this connect
					         // thread.
					         if (VDARSDKController.getInstance() != null && VDARSDKController.getAndroidActivity() != null)  {
					        	VDARSDKController.runOnUiThread(r);
					         } else {
					        	 r.run();
					         }
					         isConnectingToCamera = false;
					     }
			         }
			     }
		       }).start();
		}
	}
    
    /**
     * Gets an optimal preview size for the surface size provided.
     * @param sizes available preview sizes.
     * @param w desired width.
     * @param h desired height.
     * @return the optimal preview available from the list.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		// Among sizes whose width/height ratio is within 0.05 of w/h, picks the one whose height
		// is closest to h. For 640x480 (ratio 1.333) with 800x480, 720x480 and 640x480 listed,
		// 800x480 (1.667) and 720x480 (1.5) fail the ratio test and 640x480 wins with difference
		// 0.
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) w / h;
		// A null list yields null, which setupCamera treats as no usable preview.
		if (sizes == null)
		return null;
		
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		
		int targetHeight = h;
		
		// Try to find an size match aspect ratio and size.
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
			continue;
			// Strict less-than keeps the first of equally close heights in list order.
			if (Math.abs(size.height - targetHeight) < minDiff) {
			optimalSize = size;
			minDiff = Math.abs(size.height - targetHeight);
			}
		}
		
		// Cannot find the one match the aspect ratio, ignore the requirement.
		if (optimalSize == null) {
			// Fallback that ignores aspect ratio. From 1280x720 and 176x144 with target 480, both
			// fail the 1.333 ratio test, and 1280x720 wins with a height difference of 240 against
			// 336. An empty list still returns null.
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
    }
    
    /**
     * Tries continuous video focus when the constant exists and the camera lists it;
     * autoFocusSetup ends true only if that setParameters call succeeded, and otherwise plain
     * FOCUS_MODE_AUTO is applied with any failure ignored.
     */
    private void setAutofocus(Camera.Parameters param) {
    	autoFocusSetup = false;
        if (!autoFocusSetup) {
	        // Try to use FOCUS_MODE_CONTINUOUS_VIDEO, looked up using reflection.
			Object continuousVideoMode = null;
			try {
				// Looked up by reflection because the constant does not exist on older API levels.
				// A missing field leaves continuousVideoMode null and falls back to FOCUS_MODE_AUTO.
				Field f = Camera.Parameters.class.getDeclaredField("FOCUS_MODE_CONTINUOUS_VIDEO");
				continuousVideoMode = f.get(null);
			} catch (Exception e) {
			}
			
			// The instanceof check guards both the String cast and the lookup in the supported
			// focus mode list.
			if (continuousVideoMode != null
				&& (continuousVideoMode instanceof String)
				&& (param.getSupportedFocusModes().contains(continuousVideoMode))) {
				param.setFocusMode((String)continuousVideoMode);
				try {
					camera.setParameters(param);
	         	   autoFocusSetup = true;
           } catch (Exception e1) {
        	   // The setting failed. We should not set it again.
           }
			}
		}
		if (!autoFocusSetup) {
			param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
	        try {
	           camera.setParameters(param);
	        } catch (Exception e1) {
	           // Ignore the failure.
	        }
		}
    }
    
    /**
     * Configures the camera.
     */
    protected boolean setupCamera() {
    	// Returns false when no camera is open, NV21 is missing, no preview size is found or the
    	// display cannot be attached. Otherwise it applies focus, format, size and rate, builds
    	// the frame and callback buffers, and registers this object for buffered preview
    	// callbacks.
    	if (camera == null) return false;
        Camera.Parameters param = camera.getParameters();

        // Setup the autofocus.
        setAutofocus(param);
        
        // Setting the preview format. Only NV21 is supported.
        param = camera.getParameters(); // Reload the parameters and find if the desired format is available.
        if (!param.getSupportedPreviewFormats().contains(ImageFormat.NV21)) {
        	VDARSDKController.log(Log.ERROR, TAG, "The camera do not support NV21 format. This camera is not usable with VDARSDK.");
        	return false;
        }
        
        // setRecordingHint is looked up by reflection because older API levels lack it; a missing
        // method lands in the empty catch and the hint is simply not set.
        try {
	        // Disable the recording hint if the method is available.
	        Method m = param.getClass().getMethod("setRecordingHint", boolean.class);
	        if (m != null) {
				m.invoke(param, false);
			}
        } catch (Exception e) {
        	
        }
        
        // Desired format.
        param.setPreviewFormat(ImageFormat.NV21);
        // Try to set the format.
        try {
        	// A rejected format is only logged; the buffer size below is computed from the format
        	// the camera then reports.
        	camera.setParameters(param);
        } catch (Exception e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to set image format of camera:");
            VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
        }
        
        // Do not forget to reload the parameters.
        param = camera.getParameters();
        
        // Finding the matching preview parameters!
        VDARSDKController.log(Log.VERBOSE, TAG, "The camera has a default preview size of " + param.getPreviewSize().width + "x" + param.getPreviewSize().height);
        List<Camera.Size> listSize = param.getSupportedPreviewSizes();
        // Targets 640x480; getOptimalPreviewSize picks the closest supported size.
        Camera.Size bestSize = getOptimalPreviewSize(listSize, BEST_WIDTH, BEST_HEIGHT);
        
        if (bestSize == null) {
        	VDARSDKController.log(Log.ERROR, TAG, "The camera do not support any preview.");
        	return false;
        }
        
        VDARSDKController.log(Log.VERBOSE, TAG, "Configuring the device camera with a frame size of " + bestSize.width + "x" + bestSize.height);
        
        // Apply the preview size to the view.
        if (surface != null) {
        	// The surface is fixed to the chosen preview size so the display matches the frame
        	// dimensions.
        	surface.getHolder().setFixedSize(bestSize.width, bestSize.height);
        }
        param.setPreviewSize(bestSize.width, bestSize.height);
        frameSize = bestSize;
        
        // Try to set the size.
        try {
        	camera.setParameters(param);
        } catch (Exception e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to set preview size. Keeping the default one.");
            // If the camera rejects the size, its current preview size is used for frameSize and
            // the frame instead.
            bestSize = camera.getParameters().getPreviewSize();
            frameSize = bestSize;
        }
        
        // Re-applies the stored frame rate, 30 by default, to the newly configured camera.
        setFrameRate(frameRate);
        
        // Configure the SDK sender.
        param = camera.getParameters();
        // Bytes per frame = width × height × bits per pixel / 8; for NV21 at 640x480 that is 640 ×
        // 480 × 12 / 8 = 460800 bytes.
        int bufferSize = (int)Math.ceil(param.getPreviewSize().width * param.getPreviewSize().height
                *  ImageFormat.getBitsPerPixel(param.getPreviewFormat()) / 8);
        // Without a surface the frame uses the direct format; with one it is marked NV12 with the
        // last flag set.
        if (surface == null) {
            internalFrame = new VDARFrame(bestSize.width, bestSize.height, bufferSize, VDARFrame.VDARFrameFormat.DirectFormat, false);
        } else {
            internalFrame = new VDARFrame(bestSize.width, bestSize.height, bufferSize, VDARFrame.VDARFrameFormat.NV12Format, true);
        }
        
        // Set the camera to use the surfaceview.
        if (surface != null) {
	        try {
	            camera.setPreviewDisplay(surface.getHolder());
	        } catch (IOException e) {
	           VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
	           return false;
	        }
        }

        // Forward errors.
        camera.setErrorCallback(this);
        
        // Each pool slot gets a fresh array of the current frame size and is queued with the
        // camera to receive preview data.
        for (int i = 0; i < buffers.length; i++) {
        	buffers[i] = new byte[bufferSize];
            camera.addCallbackBuffer(buffers[i]);
		}
        
        // The arguments are passed as height, then width.
        VDARCamera.get().setCameraDeviceFrameSize(bestSize.height, bestSize.width);
        
        // Buffered callbacks only fill arrays added with addCallbackBuffer; each array handed out
        // goes back to the camera via onPreviewFrame or the worker thread.
        camera.setPreviewCallbackWithBuffer(this);
        
        VDARSDKController.log(Log.INFO, TAG, "setupCamera() done.");
        
        return true;
    }
    
    @Override
    public void setFrameRate(float rate) {
    	frameRate = (int)rate;
    	
        // Configure the fps of the camera.
        Camera.Parameters p = camera.getParameters();
        List<Integer> rates = p.getSupportedPreviewFrameRates();
        int min = Integer.MAX_VALUE;
        Integer best = null;
        for (Integer i : rates) {
        	int d = Math.abs(i - frameRate);
        	if (d < min) {
        		min = d;
        		best = i;
        	}
        }
        // best stays null only for an empty rate list; the method then logs and leaves the rate
        // unchanged.
        if (best == null) {
        	VDARSDKController.log(Log.ERROR, TAG, "The camera do not support any preview.");
        	return;
        }
        VDARSDKController.log(Log.VERBOSE, TAG, "Setting camera frame rate to " + best);
        p.setPreviewFrameRate(best);
        try {
        	camera.setParameters(p);
        } catch (Exception e) {
        	VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
        }
    }
    
    /**
     * Clears the preview callback before release so no frame is delivered for a released camera,
     * and puts retryTimes past the bound of 10 so a pending retry does not reopen it. The result
     * is true whether or not release threw an Exception.
     */
    boolean teardownCamera() {
    	// Do not try to reconnect the camera since we are destroying it.
    	retryTimes = 20;
    	
        if (camera != null) {
        	try {
                
				camera.setPreviewCallbackWithBuffer(null);
				
				VDARSDKController.log(Log.INFO, TAG, "Releasing lock on camera.");
				camera.release();
				// Nulled under the monitor so the worker thread and the connection logic see the
				// release consistently.
				synchronized (Android2Camera.this) {
	                camera = null;
		        }
				VDARSDKController.log(Log.INFO, TAG, "Camera released.");
			} catch (Exception e) {
				VDARSDKController.log(Log.ERROR, TAG, "Error while tearing down camera: " + Log.getStackTraceString(e));
			}
        }
        return true;
    }
    
    
    /**
     * Starts the periodic autofocus unless continuous focus is enabled.
     */
    public void startAutofocus() {
    	// Does nothing without a camera or when continuous focus is active; otherwise it replaces
    	// any previous timer and triggers one focus, whose onAutoFocus callback schedules the
    	// next.
    	if (camera == null) {
    		return;
    	}
    	if (autoFocusSetup) {
    		// No need to autofocus in this case.
    		return;
    	}
    	
    	if (autofocusTimer != null) {
    		autofocusTimer.cancel();
    	}
        autofocusTimer = new Timer();
        // Do not forget to schedule the first autofocus!
        try { 
        	camera.autoFocus(this);
        } catch (Exception e) {
        	// Not supported
        }
    }
    
    /**
     * May return null before connection or after teardown.
     */
    public Camera getAndroidCamera() {
    	return camera;
    }
    
    /**
     * Executes a single autofocus on the camera.
     */
    public void autofocus() {
    	// One-off focus: if continuous video focus is active, it first switches to FOCUS_MODE_AUTO
    	// and clears autoFocusSetup, so later startAutofocus calls use the timer cycle. The no-op
    	// callback here does not start that cycle.
    	if (camera == null) {
    		return;
    	}
    	try {
	    	if (autoFocusSetup) {
	    		// Revert to auto mode (instead of continuous video)
	    		Camera.Parameters param = camera.getParameters();
	    		param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		        try {
		           camera.setParameters(param);
		           autoFocusSetup = false;
		        } catch (Exception e1) {
		           // Ignore the failure.
		        }
	    	}
	        camera.autoFocus(new Camera.AutoFocusCallback() {					
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// Do nothing...
				}
			});
    	} catch (Exception e) {
    		// No focus support
    	}
    }
    
    /**
     * Stops the autofocus on this device.
     */
    public void stopAutofocus() {
    	// Cancelling the timer drops any scheduled refocus, and nulling it makes onAutoFocus stop
    	// rescheduling.
    	if (autofocusTimer == null) {
    		return;
    	}
    	
    	// Nothing to stop when continuous video focus is enabled.
    	if (autoFocusSetup) {
    		return;
    	}
    	
        autofocusTimer.cancel();
        autofocusTimer = null;

    }
    
    /**
     * Create a camera context (the device has just been launched).
     */
    public Android2Camera(SurfaceView surface) throws IOException {    	
    	// Registers itself as the image sender before the null-surface check, then starts
    	// connecting the camera in the background and starts the frame worker; a null surface
    	// throws RuntimeException and neither of those two is started.
    	this.surface = surface;

    	VDARSDKController.getInstance().setImageSender(this);
        // One flag per stream type, indexed by the type's ordinal, so the size must cover every
        // ImageStreamType value.
        imageStreamStatus = new boolean[2];
        Arrays.fill(imageStreamStatus, false);
        
        if (surface == null) {
        	throw new RuntimeException("This device does not support direct rendering. A valide SurfaceView should be provided.");
        }
		
		if (this.surface != null) {
			// The holder's create, change and destroy callbacks on this object drive camera setup
			// and teardown.
			this.surface.getHolder().addCallback(this);
		}
		
		connectCamera();
			
		stopWorkerThread = false;
		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass waits until onPreviewFrame or destroyDeviceCamera calls notifyAll.
				// Still holding the monitor, it copies the parked buffer into the frame or
				// attaches it when the frame has no buffer, hands the frame to the receiver and
				// frees nextBuffer. onPreviewFrame blocks until the receiver returns.
				while(!stopWorkerThread) {
					synchronized (Android2Camera.this) {
						try {
							Android2Camera.this.wait();
							if (!stopWorkerThread && receiver != null && internalFrame != null && nextBuffer != null) {
								if (internalFrame.getFrameBuffer() != null) {
									internalFrame.getFrameBuffer().position(0);
									// Math.min keeps the copy within the frame buffer's capacity
									// when the preview array is larger.
									internalFrame.getFrameBuffer().put(nextBuffer, 0, Math.min(nextBuffer.length, internalFrame.getFrameBuffer().capacity()));
								} else {
									internalFrame.setStandardBuffer(nextBuffer);
								}
								receiver.processNewImageFrame(internalFrame, lastFrameTime);
							}
							// The array goes back to the camera even without a receiver, so the
							// two-buffer pool is not drained.
							if (camera != null) {
								camera.addCallbackBuffer(nextBuffer);
							}
							nextBuffer = null;
						} catch (InterruptedException e) {
						}
					}
				}
			}
			
		});
		workerThread.setName("DeviceCameraWorker");
		workerThread.start();
    }
   
    /**
     * Buffer of the native format.
     */
    byte[] nextBuffer = null;
    
    /**
     * Number of elements in the camera buffers.
     */
    private static final int NB_CAMERA_BUFFERS = 2;
    
    /**
     * Buffers of the camera.
     */
    byte[][] buffers = new byte[NB_CAMERA_BUFFERS][];
    
    /**
     * Image distributor thread.
     */
    Thread workerThread = null;
    
    /**
     * Set to true to stop the image output thread.
     */
    private boolean stopWorkerThread = false;
    
    /**
     * Destroys the camera.
     */
    @Override
    public void destroyDeviceCamera() {
    	// Stops both streams and releases the camera before ending the worker; the final notifyAll
    	// wakes a worker that is waiting on the monitor.
    	VDARSDKController.log(Log.INFO, TAG, "Destroying camera...");
    		
    	// Stops the potential streams.
    	stopImageStream(VDARImageSender.ImageStreamType.RENDERING);
    	stopImageStream(VDARImageSender.ImageStreamType.RECOGNITION);
    	
    	teardownCamera();
    	
    	// Set before interrupt and notifyAll so the woken worker skips delivery and leaves its
    	// loop.
    	stopWorkerThread = true;
    	
    	if (workerThread != null) { 
    		workerThread.interrupt();
    		workerThread = null;
    	}
    	
    	VDARSDKController.log(Log.INFO, TAG, "Camera released and destroyed, stopping thread...");

    	synchronized (Android2Camera.this) {
    		Android2Camera.this.notifyAll();
    	}
    }

	@Override
	public boolean isCameraRunning() {
		// Preview should run while at least one stream flag is set.
		for (boolean t : imageStreamStatus) {
			if (t) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void startImageStream(VDARImageSender.ImageStreamType type) {
		// If another stream already runs the camera, only this type's flag is set; the first
		// stream to start configures the camera and starts preview and autofocus.
		if (isCameraRunning()) {
    		imageStreamStatus[type.ordinal()] = true;
			return;
		}
    	
		imageStreamStatus[type.ordinal()] = true;
		
		VDARSDKController.log(Log.INFO, TAG, "Starting camera");
			
		// Checks if camera has been assigned.
		if (camera == null) {
			// Camera will be opened in surfaceCreated.
			return;
		}
	
		// On failure this type's flag is cleared again, a device report is sent and a fatal error
		// is raised.
		try {
			setupCamera();
			camera.startPreview();
			startAutofocus();
		} catch (Exception e) {
			VDARSDKController.log(Log.ERROR, TAG, "Unable to start the camera: " + Log.getStackTraceString(e));
			imageStreamStatus[type.ordinal()] = false;
			try {
				VDARRemoteController.getInstance().sendDeviceReport(VDARSDKController.getInstance().generateDeviceReport(this, "Unable to start the camera"), null);
			} catch (Exception e2) {
				VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e2));
			}
			
			VDARSDKController.getInstance().generateFatalError("Unable to connect to the camera. The augmented reality feature won't work.");
		}
	}

	@Override
	public void stopImageStream(VDARImageSender.ImageStreamType type) {
		// Preview stops only when the last active stream is cleared: with both on, stopping
		// RENDERING leaves RECOGNITION running and the camera untouched.
		if (!isCameraRunning()) {
			return;
		}
		imageStreamStatus[type.ordinal()] = false;
		if (!isCameraRunning()) {
			VDARSDKController.log(Log.INFO, TAG, "Stopping image stream");
			try {
				stopAutofocus();
				if (camera != null) camera.stopPreview();
			} catch (Exception e) {
				VDARSDKController.log(Log.INFO, TAG, "Crash while stopping image stream: " + Log.getStackTraceString(e));
			}
		}
		VDARSDKController.log(Log.INFO, TAG, "Camera stopped.");
	}

	/**
	 * No-op, since preview is shown through the SurfaceView holder rather than a SurfaceTexture.
	 */
	public void cameraTextureDestroyed(SurfaceTexture surfaceTexture) {}
	public void cameraTextureAvailable(SurfaceTexture surfaceTexture) {}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Resets the retry count, then reconfigures for the new surface and restarts preview only
		// when a stream is active and a camera is open; otherwise setup is left to surfaceCreated
		// or startImageStream.
		retryTimes = 0;
		VDARSDKController.log(Log.INFO, TAG, "SurfaceChanged called... Running=" + isCameraRunning() + ", camera=" + (camera != null ? "not null":"null"));
        if (!isCameraRunning() || camera == null)  {
             return ;
        }

        try { 
     	   VDARSDKController.log(Log.INFO, TAG, "SurfaceChanged, setuping camera...");
           setupCamera();
           
           VDARSDKController.log(Log.INFO, TAG, "SurfaceChanged, setting holder...");
   	       // A failed holder attach is only logged and preview is still started.
   	       try {
   	            camera.setPreviewDisplay(holder);
   	        } catch (IOException e) {
   	           VDARSDKController.log(Log.INFO, TAG, "SurfaceChanged, setting holder failed: " + Log.getStackTraceString(e));
   	           
   	       }
   	       VDARSDKController.log(Log.INFO, TAG, "SurfaceChanged, starting again preview...");
   	       
           camera.startPreview();
           
           startAutofocus();
        } catch (RuntimeException e) {            
        	   VDARSDKController.log(Log.ERROR, TAG, "Unable to start the camera:");
               VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));

	           try {
					VDARRemoteController.getInstance().sendDeviceReport(VDARSDKController.getInstance().generateDeviceReport(this, "Unable to start camera preview: " + Log.getStackTraceString(e)), null);
				} catch (Exception e2) {
					VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e2));
				}

               VDARSDKController.getInstance().generateFatalError("Unable to connect to the camera. The augmented reality feature won't work.");
        }
    }

	
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {	
		Exception ex = null;
		retryTimes = 0;
        // If the camera is not connected yet, this call queues itself and returns. It runs again
        // once the connection thread finishes, and starts that thread if none is running. Run
        // again without a camera, it reports the failure below.
        if (camera == null && !runningAfterCameraConnect) {
	    	synchronized (Android2Camera.this) {
		    	// Both branches queue a re-run of this method; only the second starts the
		    	// connection, because a connection already in progress will drain the queue
		    	// itself.
		    	if (isConnectingToCamera) {
		    		VDARSDKController.log(Log.INFO, TAG, "SurfaceCreated, waiting for camera to connect...");
			         runAfterCameraConnect.add(new Runnable() {
						@Override
						public void run() {
					    	VDARSDKController.log(Log.INFO, TAG, "SurfaceCreated, camera connected callback called, recall the method.");
							surfaceCreated(holder);
						}
			        	 
			         });
			         return;
		    	} else {
		    		VDARSDKController.log(Log.INFO, TAG, "SurfaceCreated, starting connection to camera and waiting for camera to connect...");
			         runAfterCameraConnect.add(new Runnable() {
						@Override
						public void run() {
							surfaceCreated(holder);
						}
			        	 
			         });
			         
			         connectCamera();
			         return;
		    	}
	    	}
        }
    	
        // With no camera this point is reached only during the queued re-run after connecting gave
        // up, so the failure is reported and a fatal error raised.
        if (camera == null) {
     		VDARSDKController.log(Log.ERROR, TAG, "Unable to connect to the camera. AR won't work.");
        	
            try {
				VDARRemoteController.getInstance().sendDeviceReport(VDARSDKController.getInstance().generateDeviceReport(this, "Unable to connect the camera: " + (ex != null ? Log.getStackTraceString(ex) : "N/A")), null);
			} catch (Exception e) {
				VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
			}
        	 
         	VDARSDKController.getInstance().generateFatalError("Unable to connect to the camera. The augmented reality feature won't work. Rebooting your device can fix this problem.");
        	return;
        }
        
        VDARSDKController.log(Log.INFO, TAG, "SurfaceCreated, camera connected, setuping it...");
		// Setup runs even with no active stream, so the surface and buffers are ready before the
		// first startImageStream.
		setupCamera();
        
        VDARSDKController.log(Log.INFO, TAG, "SurfaceCreated, camera connected, setting holder...");
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
        	VDARSDKController.log(Log.INFO, TAG, "SurfaceCreated, setting holder failed: " + Log.getStackTraceString(e));
        }
        
        if (isCameraRunning()) {
        	VDARSDKController.log(Log.INFO, TAG, "SurfaceCreated, Starting preview...");
        	// Preview starts on its own thread; its exceptions are reported from there and raise a
        	// fatal error.
        	new Thread(new Runnable() {				
				@Override
				public void run() {
					try {
						camera.startPreview();
						startAutofocus();
					} catch (RuntimeException e) {
						VDARSDKController.log(Log.ERROR, TAG, "Unable to start the camera:");
		                VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));

			            try {
							VDARRemoteController.getInstance().sendDeviceReport(VDARSDKController.getInstance().generateDeviceReport(Android2Camera.this, "Unable to start camera preview: " + Log.getStackTraceString(e)), null);
						} catch (Exception e2) {
							VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e2));
						}

		                VDARSDKController.getInstance().generateFatalError("Unable to connect to the camera. The augmented reality feature won't work.");
						
					}
				}
			}).start();
        }
   }
    

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    	// Parks the first frame in nextBuffer with its time in seconds; a frame arriving while one
    	// is still parked goes straight back to the camera and is dropped, so at most one frame
    	// waits for the worker.
    	synchronized (Android2Camera.this) {
    		if (nextBuffer == null) {
    	    	lastFrameTime = System.currentTimeMillis() / 1000.0;
    			nextBuffer = data;
    		} else {
    			camera.addCallbackBuffer(data);
    		}
    		Android2Camera.this.notifyAll();
    	}
    }
    
    /**
     * Stops the streams and releases the camera when the surface is destroyed.
     */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		VDARSDKController.log(Log.INFO, TAG, "SurfaceDestroyed for camera, stopping camera and releasing it...");
		stopImageStream(VDARImageSender.ImageStreamType.RENDERING);
		stopImageStream(VDARImageSender.ImageStreamType.RECOGNITION);
		// Both streams are stopped first, so stopPreview runs while the camera is still open.
		teardownCamera();
	}
	
	/**
	 * Callback triggered after the focus.
	 * Schedules the next autofocus 3 seconds later.
	 */
	public void onAutoFocus(boolean success, Camera camera) {
        // The null-timer check ends the cycle after stopAutofocus; each finished focus schedules
        // one more, roughly every 3000 ms plus the focus time.
        if (autofocusTimer == null || this.camera == null) {
        	return;
        }
        autofocusTimer.schedule(new TimerTask() {

            @Override
            public void run() {
            	try {
            		// Passing this object again as callback keeps the cycle going; a failure ends
            		// it silently.
            		Android2Camera.this.camera.autoFocus(Android2Camera.this);
	        	} catch (Exception e) {
	        		// No focus support.
	        	}
            }
        }, 3000);
	}
	
	/**
	 * Sets a ixtanix receiver to dispatch the images.
	 */
	@Override
	public void setSDKController(VDARImageReceiver rcv) {
		// Set under the monitor because the worker thread reads receiver while holding it.
		synchronized (Android2Camera.this) {
			receiver = rcv;
		}
	}

	@Override
	public void onError(int error, Camera camera) {
		// Recovers by stopping both streams, releasing the camera and setting both flags again.
		// The retryTimes reset here is overwritten by teardownCamera, and surfaceCreated resets it
		// again so reconnecting can retry.
		VDARSDKController.log(Log.ERROR, TAG, "An error occured while using the camera: " + error);
		retryTimes = 0;
		stopImageStream(VDARImageSender.ImageStreamType.RENDERING);
		stopImageStream(VDARImageSender.ImageStreamType.RECOGNITION);
		teardownCamera();
		startImageStream(VDARImageSender.ImageStreamType.RENDERING);
		startImageStream(VDARImageSender.ImageStreamType.RECOGNITION);
		// Without a camera the streams only keep their flags: connect again, as a new surface does.
		surfaceCreated(surface.getHolder());
	}


	/**
	 * Zoom requests are accepted and ignored.
	 */
	@Override
	public void setZoomFactor(float factor) {
	}
}

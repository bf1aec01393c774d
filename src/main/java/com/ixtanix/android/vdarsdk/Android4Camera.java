/*
 * Drives one Android device camera through the legacy android.hardware.Camera API and feeds its
 * NV21 preview frames to the receiver set by the SDK controller. When a texture arrives,
 * cameraTextureAvailable opens the camera on a dedicated handler thread, configures format, focus,
 * size, frame rate and callback buffers in setupCamera, and starts preview if a stream is
 * requested. Two stream flags, rendering and recognition, are shared state: preview runs while
 * either is set and stops when both are cleared. Two timers keep the camera alive: a watchdog
 * reopens it when no frame has arrived for five seconds, and a reconnection timer retries opening
 * every three seconds. When the texture goes away, cameraTextureDestroyed stops the streams and
 * releases the camera, the texture and the handler thread.
 */
package com.ixtanix.android.vdarsdk;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ixtanix.android.vdarsdk.RootTools.RootTools;
import com.ixtanix.android.vdarsdk.jni.VDARCamera;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of the HardwareCamera for Android.
 *
 */
@SuppressLint("NewApi")
class Android4Camera implements HardwareCamera, Camera.PreviewCallback, Camera.AutoFocusCallback, Camera.ErrorCallback
{
    // The instance of the SDK controller to feed with the camera data
    protected VDARImageReceiver receiver = null;
    // State of the image streams. The first is the rendering pipe and the second is the recognition pipe.
    protected boolean[] imageStreamStatus;
    /**
     * The current application's frame rate.
     */
    protected float frameRate = 30;

    /**
     * The device camera.
     */
    protected Camera camera = null;

    /**
     * The log tag.
     */
    protected static final String TAG = "Android4Camera";

    /**
     * Preferred camera preview width.
     */
    protected static final int BEST_WIDTH = 640;

    /**
     * Preferred camera preview height.
     */
    protected static final int BEST_HEIGHT = 480;

    /**
     * Zoom factor for the camera (1 to maxZoom, as reported by Android)
     */
    protected float zoomFactor = 1.0f;

    /**
     * The texture to update with the camera data.
     */
    protected SurfaceTexture surfaceTexture;

    /**
     * The current camera frame size.
     */
    protected Camera.Size frameSize = null;

    /**
     * The internal Android frame object used to fill the pixel buffer.
     */
    protected VDARFrame internalFrame;

    /**
     * The timestamp (in seconds) of the last frame received.
     */
    protected double lastFrameTime = System.currentTimeMillis() / 1000d;

    /**
     * The number of buffers to use for the frame input/retrieval process.
     */
    private static final int NB_CAMERA_BUFFERS = 1;

    /**
     * The task used to reconnect camera if the connection failed.
     */
    private Timer reconnectionTimer = null;

    /**
     * Holds NB_CAMERA_BUFFERS preview buffers. setupCamera allocates them at the computed frame
     * byte size and queues them to the camera, and teardownCamera drops them. With a single buffer
     * the camera has only one frame to fill, so onPreviewFrame must hand it back before another
     * frame can be delivered.
     */
    byte buffers[][] = new byte[NB_CAMERA_BUFFERS][];

    /**
     * The desired framerate
     */
    private float desiredFramerate = 30;
    /**
     * Timer used to restart the camera if it hangs
     */
    private Timer cameraRestartTimer = null;
    /**
     * Thread on which the camera is opened.
     */
    private CameraHandlerThread mThread = null;

    /**
     * Looper thread that opens the camera, so the Camera callbacks for preview frames and errors
     * are delivered on its loop rather than on the caller's thread. Its instance monitor is also
     * used for the open handshake and for the throttling wait in onPreviewFrame.
     */
    private class CameraHandlerThread extends HandlerThread
    {
        Handler mHandler = null;

        CameraHandlerThread()
        {
            super("CameraHandlerThread");
            // The thread must be started before getLooper, which waits until the looper is
            // prepared; only then can the handler be bound to it.
            start();
            mHandler = new Handler(getLooper());
        }

        /**
         * Synchronized on this thread object, so it can only run once the caller blocked in
         * openCamera has released the same monitor through wait.
         */
        private synchronized void notifyCameraOpened()
        {
            notify();
        }

        /**
         * Precondition: the caller must hold this thread's monitor, as connectCamera does with
         * synchronized(mThread); otherwise wait throws IllegalMonitorStateException. Because the
         * monitor is held from post until wait, the posted task cannot notify before the caller is
         * waiting, so the wakeup is not lost. A negative id opens the default camera.
         */
        void openCamera(final int cameraID)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        synchronized (this)
                        {
                            // Cleared first, so a failed open leaves camera null, and callers test
                            // for null to detect the failure.
                            camera = null;

                            if(cameraID >= 0)
                            {
                                camera = Camera.open(cameraID);
                            }
                            else
                            {
                                camera = Camera.open();
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        VDARSDKController.log(Log.ERROR, TAG, "Unable to connect to camera:");
                        VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
                    }

                    // The notify sits outside the try, so the caller blocked in openCamera is
                    // woken even when the open threw; otherwise connectCamera would never return.
                    notifyCameraOpened();
                }
            });

            // Returns once the posted task has notified. An interrupt of the waiting thread ends
            // the wait silently, and camera may then still be null.
            try { wait(); } catch(InterruptedException e) {}
        }
    }

    /**
     * Builds a multi-line text report of the camera's capabilities, one "Label: a,b,c," line per
     * query, each ending with a trailing comma. Each query has its own try, so a null list (the
     * for-each then throws) or a failing query appends the exception text and the report
     * continues. Without a connected camera it returns a fixed message.
     */
    @Override
    public String generateCameraReport()
    {
        if(camera == null)
            return "Not connected to camera.";
        Camera.Parameters param = camera.getParameters();
        String ret = "";
        ret += "Antibanding: ";
        try
        {
            for(String s : param.getSupportedAntibanding())
                ret += s + ",";
        }
        catch(Exception e)
        {
            ret += e.toString();
        }
        ret += "\n";
        ret += "Color effects: ";
        try
        {
            for(String s : param.getSupportedColorEffects())
                ret += s + ",";
        }
        catch(Exception e)
        {
            ret += e.toString();
        }
        ret += "\n";
        ret += "Flash modes: ";
        try
        {
            for(String s : param.getSupportedFlashModes())
                ret += s + ",";
        }
        catch(Exception e)
        {
            ret += e.toString();
        }
        ret += "\n";
        ret += "Focus modes: ";
        try
        {
            for(String s : param.getSupportedFocusModes())
                ret += s + ",";
        }
        catch(Exception e)
        {
            ret += e.toString();
        }

        ret += "\n";
        ret += "Picture formats: ";
        try
        {
            for(int format : param.getSupportedPictureFormats())
            {
                String formatName;
                // Maps the known ImageFormat constants to readable names; any other value is shown
                // with its number, for example "Unknown[" + format + "]".
                switch(format)
                {
                    case ImageFormat.JPEG:
                        formatName = "JPEG";
                        break;
                    case ImageFormat.NV16:
                        formatName = "NV16";
                        break;
                    case ImageFormat.NV21:
                        formatName = "NV21";
                        break;
                    case ImageFormat.RGB_565:
                        formatName = "RGB_565";
                        break;
                    case ImageFormat.YUY2:
                        formatName = "YUY2";
                        break;
                    case ImageFormat.YV12:
                        formatName = "YV12";
                        break;
                    default:
                        formatName = "Unknown[" + format + "]";
                        break;
                }
                ret += formatName + ",";
            }
        }
        catch(Exception e)
        {
            ret += e.toString();
        }
        ret += "\n";
        ret += "Picture sizes: ";
        try
        {
            for(Camera.Size s : param.getSupportedPictureSizes())
                ret += s.width + "x" + s.height + ",";
        }
        catch(Exception e)
        {
            ret += e.toString();
        }
        ret += "\n";
        ret += "Preview formats: ";
        try
        {
            for(int format : param.getSupportedPreviewFormats())
            {
                String formatName;
                switch(format)
                {
                    case ImageFormat.JPEG:
                        formatName = "JPEG";
                        break;
                    case ImageFormat.NV16:
                        formatName = "NV16";
                        break;
                    case ImageFormat.NV21:
                        formatName = "NV21";
                        break;
                    case ImageFormat.RGB_565:
                        formatName = "RGB_565";
                        break;
                    case ImageFormat.YUY2:
                        formatName = "YUY2";
                        break;
                    case ImageFormat.YV12:
                        formatName = "YV12";
                        break;
                    default:
                        formatName = "Unknown[" + format + "]";
                        break;
                }
                ret += formatName + ",";
            }
        }
        catch(Exception e)
        {
            ret += e.toString();
        }
        ret += "\n";
        ret += "Preview sizes: ";
        try
        {
            for(Camera.Size s : param.getSupportedPreviewSizes())
                ret += s.width + "x" + s.height + ",";
        }
        catch(Exception e)
        {
            ret += e.toString();
        }
        ret += "\n";
        ret += "Preview framerate: ";
        try
        {
            // Ranges are given in thousandths of a frame per second, so {15000, 30000} prints as
            // "15.0-30.0,".
            for(int[] s : param.getSupportedPreviewFpsRange())
                ret += s[0] / 1000.0d + "-" + s[1] / 1000.0d + ",";

        }
        catch(Exception e)
        {
            ret += e.toString();
        }
        ret += "\n";
        ret += "Scene modes: ";
        try
        {
            for(String s : param.getSupportedSceneModes())
                ret += s + ",";
        }
        catch(Exception e)
        {
            ret += e.toString();
        }
        ret += "\n";
        ret += "White balance: ";
        try
        {
            for(String s : param.getSupportedWhiteBalance())
                ret += s + ",";
        }
        catch(Exception e)
        {
            ret += e.toString();
        }
        ret += "\n";

        return ret;
    }

    /**
     * Try to connect to the camera.
     */
    private void connectCamera()
    {
        // Picks the first back-facing camera index and stops scanning there. firstCamera is set on
        // the first pass, so it is 0 whenever at least one camera exists. With no cameras
        // reported, both stay -1 and the default Camera.open() is tried.
        int cameraBackFound = -1;
        int firstCamera = -1;
        for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++)
        {
            Camera.CameraInfo c = new Camera.CameraInfo();
            Camera.getCameraInfo(i, c);

            // Remember the first camera, in case we don't find any back
            // facing camera.
            if(firstCamera < 0)
            {
                firstCamera = i;
            }

            if(c.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                cameraBackFound = i;
                break;
            }
        }

        try
        {
            // Locks the outer instance so connectCamera calls from the UI and timer threads do not
            // overlap. The handler thread is created lazily here; teardownCamera sets mThread to
            // null, so a fresh thread is built after every teardown.
            synchronized (this)
            {
                if (mThread == null)
                    mThread = new CameraHandlerThread();

                camera = null;

                if(cameraBackFound >= 0)
                {
                    // The mThread monitor must be held across openCamera, because openCamera waits
                    // on it.
                    synchronized (mThread)
                    {
                        mThread.openCamera(cameraBackFound);
                    }
                } else if(firstCamera >= 0)
                {
                    synchronized (mThread)
                    {
                        mThread.openCamera(firstCamera);
                    }
                } else
                {
                    synchronized (mThread)
                    {
                        mThread.openCamera(-1);
                    }
                }
            }
        }
        catch(Exception e)
        {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to connect to camera:");
            VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Get the size matching the ratio w/h whose height is as close as possible to h.
     *
     * @param sizes A list of possible sizes
     * @param w     The target width
     * @param h     The target height
     * @return The matching size, or the size with the closest height if none matches the ratio
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h)
    {
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) w / h;
        // A null list gives null. An empty list also gives null, because neither loop assigns
        // anything, and setupCamera then reports that no preview is supported.
        if(sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        for(Camera.Size size : sizes)
        {

            double ratio = (double) size.width / size.height;
            if(Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // The strict comparison keeps the first size seen among sizes at the same height
            // distance.
            if(Math.abs(size.height - targetHeight) < minDiff)
            {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Second pass used only when no size is within the ratio tolerance; it ignores the ratio
        // and takes the size whose height is closest.
        if(optimalSize == null)
        {
            minDiff = Double.MAX_VALUE;
            for(Camera.Size size : sizes)
            {
                if(Math.abs(size.height - targetHeight) < minDiff)
                {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Setup the camera for the right format.
     *
     * @return true if the camera has been configured
     */
    protected boolean setupCamera()
    {
        if(camera == null)
            return false;

        Camera.Parameters param = camera.getParameters();

        // Check format
        if(!param.getSupportedPreviewFormats().contains(ImageFormat.NV21))
        {
            VDARSDKController
                    .log(Log.ERROR,
                            TAG,
                            "The camera do not support NV21 format. This camera is not usable with VDARSDK.");

            // Can't do anything.
            return false;
        }
        param.setPreviewFormat(ImageFormat.NV21);
        try
        {
            camera.setParameters(param);
        }
        catch(Exception e)
        {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to set image format of camera:");
            VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
        }

        // Check focus mode
        param = camera.getParameters();
        List<String> focusModes = param.getSupportedFocusModes();
        // Focus preference order: continuous video, then continuous picture, then auto. If none is
        // supported, the current mode is kept.
        if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        try
        {
            camera.setParameters(param);
        }
        catch(Exception e)
        {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to set focus mode for camera:");
            VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
        }

        // Check size
        param = camera.getParameters();
        VDARSDKController
                .log(Log.VERBOSE,
                        TAG,
                        "The camera has a default preview size of "
                                + param.getPreviewSize().width
                                + "x"
                                + param.getPreviewSize().height);

        List<Camera.Size> listSize = param.getSupportedPreviewSizes();
        Camera.Size bestSize = null;

        // A zoom factor of 1 means no zoom. Otherwise optical zoom is used when the camera
        // supports it, and a larger frame is requested when it does not.
        if(zoomFactor != 1)
        {
            // The user want the zoom.
            if(param.isZoomSupported())
            {
                // Optical zoom.
                param.setZoom((int)zoomFactor);
                bestSize = getOptimalPreviewSize(listSize, BEST_WIDTH, BEST_HEIGHT);
                VDARSDKController.log(Log.VERBOSE, TAG,
                        "Setting zoom to " + zoomFactor + ". Max zoom: " + param.getMaxZoom());
            }
            else
            {
                // Digital zoom. Use a larger frame. We will zoom during the processing.
                bestSize = getOptimalPreviewSize(listSize, (int)((zoomFactor
                        + 1)
                        * BEST_WIDTH),
                        (int)((zoomFactor + 1)
                                * BEST_HEIGHT));
            }
        }
        else
        {
            // Getting best size
            bestSize = getOptimalPreviewSize(listSize, BEST_WIDTH, BEST_HEIGHT);
        }

        if(bestSize == null)
        {
            VDARSDKController.log(Log.ERROR, TAG, "The camera do not support any preview.");
            return false;
        }

        VDARSDKController.log(Log.VERBOSE,
                TAG,
                "Configuring the device camera with a frame size of " + bestSize.width
                        + "x" + bestSize.height);
        param.setPreviewSize(bestSize.width, bestSize.height);

        // Set the frame size to the current best size in case
        // the call to setParameters to update the frame size failed.
        frameSize = bestSize;
        try
        {
            camera.setParameters(param);
        }
        catch(Exception e)
        {
            VDARSDKController
                    .log(Log.ERROR, TAG, "Unable to set preview size. Keeping the default one.");
            // Uses the size the camera actually kept, so the internal frame and the size passed to
            // the native side match the frames that are delivered.
            frameSize = bestSize = camera.getParameters().getPreviewSize();
        }

        // Setting framerate
        setFrameRate(desiredFramerate);

        // Getting data buffer.
        param = camera.getParameters();
        // The byte count comes from the current preview size and the bits per pixel of the format.
        // Example: NV21 uses 12 bits per pixel, so 640*480*12/8 = 460800 bytes.
        int bufferSize = (int)Math.ceil(param.getPreviewSize().width
                * param.getPreviewSize().height
                * ImageFormat.getBitsPerPixel(param.getPreviewFormat()) / 8);

        // Setting internal frame.
        internalFrame = new VDARFrame(
                bestSize.width,
                bestSize.height,
                bufferSize,
                VDARFrame.VDARFrameFormat.DirectFormat,
                false);

        // Setting texture
        if(surfaceTexture != null)
        {
            // The texture is attached only when one is set. An IOException returns false before
            // the error and preview callbacks are registered.
            try
            {
                VDARSDKController.log(Log.VERBOSE, TAG, "Setting camera texture to "
                        + surfaceTexture);
                camera.setPreviewTexture(surfaceTexture);
            }
            catch(IOException e)
            {
                VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
                return false;
            }
        }

        // Monitor errors and frames.
        camera.setErrorCallback(this);

        // The previous registration is cleared before registering again, because setupCamera runs
        // again on each start and restart.
        camera.setPreviewCallbackWithBuffer(null);
        camera.setPreviewCallbackWithBuffer(this);

        // Buffers are allocated again on each setup so they match the current bufferSize.
        for(int i = 0; i < buffers.length; i++)
        {
            buffers[i] = new byte[bufferSize];
            camera.addCallbackBuffer(buffers[i]);
        }

        // Tell the native side the camera frame size.
        VDARCamera.get().setCameraDeviceFrameSize(bestSize.height, bestSize.width);

        VDARSDKController.log(Log.INFO, TAG, "setupCamera() done.");

        return true;
    }

    /**
     * Unlock the device camera.
     */
    boolean teardownCamera()
    {
        if(reconnectionTimer != null)
        {
            reconnectionTimer.cancel();
            reconnectionTimer.purge();
            reconnectionTimer = null;
        }
        if(camera != null)
        {
            try
            {
                // The texture and frame callback are detached before release, so nothing is routed
                // to them while the camera closes.
                camera.setPreviewTexture(null);
                camera.setPreviewCallbackWithBuffer(null);
                VDARSDKController.log(Log.INFO, TAG, "Releasing lock on camera.");
                camera.release();
                camera = null;

                // Buffers are dropped so the next setupCamera allocates fresh ones.
                for(int i = 0; i < buffers.length; i++)
                    buffers[i] = null;
                VDARSDKController.log(Log.INFO, TAG, "Camera released.");
            }
            catch(Exception e)
            {
                VDARSDKController.log(Log.ERROR, TAG,
                        "Error while tearing down camera: " + Log.getStackTraceString(e));
                // The camera is released all the same, so it can be opened again.
                camera.release();
                camera = null;
            }
        }

        // quitSafely, available from API 18, lets messages already due finish first; quit discards
        // pending ones. mThread is then set to null so connectCamera starts a new thread.
        if (mThread != null)
        {
            mThread.interrupt();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                mThread.quitSafely();
            }
            else
            {
                mThread.quit();
            }
            mThread = null;
        }
        return true;
    }

    @Override
    public Camera getAndroidCamera()
    {
        return camera;
    }

    @Override
    public void autofocus()
    {
        // Nothing to do: the focus mode is set in setupCamera().
    }

    @Override
    public void stopAutofocus()
    {
        // Nothing to do: the focus mode is set in setupCamera().
    }

    /**
     * Registers this instance as the controller singleton's image sender and starts with both
     * stream flags off. The camera is not opened here; that waits for cameraTextureAvailable.
     */
    public Android4Camera() throws IOException
    {
        VDARSDKController.getInstance().setImageSender(this);

        imageStreamStatus = new boolean[2];
        Arrays.fill(imageStreamStatus, Boolean.FALSE);
    }

    @Override
    public void destroyDeviceCamera()
    {
        // Nothing to do for Android.
    }

    /**
     * Reports whether any stream has been requested, not whether preview is actually running;
     * flags stay set even while the camera is disconnected.
     */
    @Override
    public boolean isCameraRunning()
    {
        for (boolean status: imageStreamStatus)
        {
            if (status)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Indexes the flag by the enum ordinal, so it assumes the stream type has at most two values.
     * If another stream is already on, only this flag is set. Otherwise the camera is set up again
     * and preview starts.
     */
    public void startImageStream(final VDARImageSender.ImageStreamType type)
    {
        if(isCameraRunning())
        {
            // Already running. We don't need to do anything.
            imageStreamStatus[type.ordinal()] = true;
            return;
        }

        VDARSDKController.log(Log.INFO, TAG, "Starting camera");

        // The flag is set before starting, so when the camera is not connected yet,
        // connectCameraToTexture starts preview later because it sees the flag.
        imageStreamStatus[type.ordinal()] = true;
        try
        {
            if(camera != null)
            {
                // Setup the camera again before starting the preview.
                setupCamera();
                camera.startPreview();
                addCameraRestartTimer();
            }
        }
        catch(Exception e)
        {
            VDARSDKController.log(Log.ERROR, TAG, "Error while starting preview:");
            VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
            // On failure only this stream's flag is cleared; the exception is logged, not thrown.
            imageStreamStatus[type.ordinal()] = false;
            return;
        }
    }

    /**
     * Preview stops only when the last requested stream is cleared. Example: with both streams on,
     * stopping RENDERING leaves preview running for RECOGNITION.
     */
    public void stopImageStream(VDARImageSender.ImageStreamType type)
    {
        // Nothing is requested, so there is nothing to stop; the flag is left as it is.
        if(!isCameraRunning())
            return;

        imageStreamStatus[type.ordinal()] = false;

        if(!isCameraRunning())
        {
            VDARSDKController.log(Log.INFO, TAG, "Stopping image stream");
            try
            {
                if (cameraRestartTimer != null)
                {
                    cameraRestartTimer.cancel();
                    cameraRestartTimer.purge();
                    cameraRestartTimer = null;
                }

                if (camera != null)
                {
                    camera.stopPreview();
                    camera.setPreviewTexture(null);
                    camera.setPreviewCallbackWithBuffer(null);
                }
            }
            catch (Exception e)
            {
                VDARSDKController.log(Log.INFO, TAG, "Crash while stopping image stream: "
                        + Log.getStackTraceString(e));
            }
            VDARSDKController.log(Log.INFO, TAG, "Camera stopped.");
        }
    }

    /**
     * Add a timer that will restart the camera if no frames has been received from the camera since
     * 5 seconds
     */
    private void addCameraRestartTimer()
    {
        if(cameraRestartTimer == null)
        {
            cameraRestartTimer = new Timer("RestartCamera");
            cameraRestartTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    if(System.currentTimeMillis() - lastFrameTime * 1000 > 5000)
                    {
                        teardownCamera();
                        connectCamera();
                        // Setup runs only if reopening succeeded. Otherwise lastFrameTime stays
                        // old, so the next tick tries again.
                        if (camera != null)
                        {
                            connectCameraToTexture(true);
                        }
                    }
                }
            }, 5000, 5000);
        }
    }

    /**
     * Stores the rate, then picks the supported fps range whose midpoint is closest to it.
     * Example: for 15 fps, {15000,30000} has midpoint 22.5 (distance 7.5) and {30000,30000} has
     * midpoint 30 (distance 15), so the first is chosen.
     */
    @Override
    public void setFrameRate(float rate)
    {
        frameRate = rate;
        desiredFramerate = rate;

        // Camera isn't connected yet. No need to set the frame rate.
        if(camera == null)
            return;

        Camera.Parameters p = camera.getParameters();

        List<int[]> rates = p.getSupportedPreviewFpsRange();
        float min = Float.MAX_VALUE;
        int best[] = null;
        for(int[] range : rates)
        {
            float average = (range[1] + range[0]) / 2f / 1000f;
            float d = Math.abs(average - rate);
            if(d < min)
            {
                min = d;
                best = range;
            }
        }

        if(best == null)
        {
            VDARSDKController.log(Log.ERROR, TAG, "The camera do not support any preview.");
            return;
        }

        VDARSDKController.log(Log.VERBOSE,
                TAG,
                "Setting camera frame rate to " + best[0] / 1000f + "-" + best[1] / 1000f);
        p.setPreviewFpsRange(best[0], best[1]);
        // frameRate becomes the upper bound of the chosen range. When that differs from
        // desiredFramerate, onPreviewFrame throttles: in the 15 fps example frameRate becomes 30.
        frameRate = best[1] / 1000f;

        try
        {
            camera.setParameters(p);
        }
        catch(Exception e)
        {
            VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
        }

    }

    /**
     * Runs on the handler thread's loop for each filled buffer. It records the arrival time for
     * the watchdog, passes the frame to the receiver with that time in seconds, optionally waits
     * to throttle, and finally gives the buffer back to the camera.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        // Store the time of the last frame received. This is used to check if the camera has
        // hang
        lastFrameTime = System.currentTimeMillis() / 1000d;

        // Push the frame into the recognition engine
        if(receiver != null && internalFrame != null)
        {
            // The same VDARFrame is pointed at this buffer, which the camera refills once it is
            // handed back below.
            internalFrame.setStandardBuffer(data);
            receiver.processNewImageFrame(internalFrame, lastFrameTime);
        }

        // Example: at 15 fps desired, procTime is 1000/15 = 66 ms. lastFrameTime was set at the
        // start of this call, so if processing took 20 ms the wait is 46 ms, and each frame takes
        // about 66 ms in total.
        if(frameRate != desiredFramerate)
        {
            long t = System.currentTimeMillis();
            // Wait to throttle the frames to the desired frame rate.
            int procTime = (int)(1000f / desiredFramerate);
            if(t - (long)(lastFrameTime * 1000) < procTime)
            {
                long waitTime = procTime - (t - (long)(lastFrameTime * 1000));
                // A timed wait on the handler thread's monitor that pauses this thread. It returns
                // after waitTime, or earlier on a notify or interrupt, which is ignored.
                synchronized (mThread)
                {
                    try
                    {
                        mThread.wait(waitTime);
                    }
                    catch(InterruptedException e)
                    {
                    }
                }
            }
        }

        // Handing the buffer back must come last. With a single buffer, no further frame can be
        // delivered until this call, which is how the wait above limits the rate.
        camera.addCallbackBuffer(data);
    }

    /**
     * Try to reconnect camera and start all preview and image renderer etc..
     * Useful when you had already connected to camera successfully and you
     * don't want or you can't disconnect camera.
     *
     * @param reset reset means to clear all other resources of you camera driver and reinitialise them again.
     */
    private void connectCameraToTexture(boolean reset)
    {
        try
        {

            if(reset)
            {
                setupCamera();
            }
            else
            {

                try
                {
                    VDARSDKController.log(Log.VERBOSE, TAG, "Setting camera texture to "
                            + surfaceTexture);
                    camera.setPreviewTexture(surfaceTexture);
                }
                catch(IOException e)
                {
                    VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
                }
            }

            try
            {
                if(isCameraRunning())
                {
                    camera.startPreview();
                    addCameraRestartTimer();
                }
            }
            catch(Exception e)
            {
                VDARSDKController.log(Log.ERROR, TAG, "Error while starting preview:");
                VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
            }
        }
        catch(Exception e)
        {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to start the camera: "
                    + Log.getStackTraceString(e));
            // Stopping both types clears both flags, so a later startImageStream runs the full
            // setup again.
            stopImageStream(VDARImageSender.ImageStreamType.RENDERING);
            stopImageStream(VDARImageSender.ImageStreamType.RECOGNITION);
            return;
        }


    }

    /**
     * Try to reconnect camera. If fails restart the media server and then retry again the
     * reconnection frequently until it success.
     */
    private void tryReconnection()
    {
        if(reconnectionTimer == null)
            reconnectionTimer = new Timer("RetryCameraConnection");
        // Skipped when a camera is already open or no texture is set, which ends the retry chain.
        if(camera == null && surfaceTexture != null)
        {
            connectCamera();
            if(camera != null)
                connectCameraToTexture(true);
            else
                // Kill the media server to restart it again and schedule this method to run
                // again.
            {
                reconnectionTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Killing the media server is only tried with root access. Either way the
                        // task then retries the connection.
                        if(RootTools.isRootAvailable())
                        {
                            if(RootTools.killProcess("/system/bin/mediaserver"))
                                VDARSDKController.log(Log.INFO, TAG, "Killed media server");
                            else
                                VDARSDKController.log(Log.ERROR, TAG, "Failed to kill media server");
                        }
                        else
                        {
                            VDARSDKController.log(Log.ERROR, TAG,
                                    "Failed to kill media server. Root access not available.");
                        }
                        // The retry runs on the timer's thread, so the next connectCamera and any
                        // scheduling happen there.
                        tryReconnection();
                    }
                }, 3000);
            }
        }
    }

    /**
     * Tears down any camera and texture still present, stores the new texture, then either sets up
     * the camera at once or, if opening failed, schedules a first retry after 3 s.
     */
    public void cameraTextureAvailable(SurfaceTexture surface)
    {
        VDARSDKController.log(Log.VERBOSE, TAG, "cameraTextureAvailable, camera=" + camera
                + ", texture=" + surface);
        // Set the texture for rendering. The camera is stopped before replacing the texture.
        if(camera != null)
        {
            VDARSDKController.log(Log.ERROR, TAG, "Surface texture coming but camera still connected!");
            // We need to tear down camera
            if(cameraRestartTimer != null)
            {
                cameraRestartTimer.cancel();
                cameraRestartTimer.purge();
                cameraRestartTimer = null;
            }
            // Preview is stopped before teardown because the old texture is about to be replaced.
            camera.stopPreview();
            teardownCamera();
        }


        // Just to be sure it is not set anymore. It should be null.
        if(surfaceTexture != null)
        {
            VDARSDKController.log(Log.ERROR, TAG, "Surface texture still set but a new one is coming!");
            // A leftover texture is released before the new one is stored, so only one is held at
            // a time.
            surfaceTexture.release();
            surfaceTexture = null;
        }


        // Connect to the camera if not connected yet.
        if(camera == null)
        {
            connectCamera();
        }

        // The texture is stored before setup, because setupCamera attaches whatever surfaceTexture
        // holds.
        surfaceTexture = surface;

        if(camera == null)
        {
            // The reconnection timer is shared with tryReconnection and created here if missing.
            if(reconnectionTimer == null)
                reconnectionTimer = new Timer("RetryCameraConnection");

            TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    tryReconnection();
                }
            };
            reconnectionTimer.schedule(task, 3000);
        }
        else
        {
            connectCameraToTexture(true);
        }
    }

    /**
     * Undoes cameraTextureAvailable: stops the watchdog and preview, clears both stream flags,
     * releases the camera and handler thread, then releases the texture.
     */
    public void cameraTextureDestroyed(SurfaceTexture surface)
    {
        VDARSDKController.log(Log.VERBOSE, TAG, "cameraTextureDestroyed");

        // Make sure that we are not removing the camera texture for another surface. This could happen! The
        // new surface might be setup before this one is released by the OS.
        if(surfaceTexture != null && surfaceTexture != surface)
        {
            Log.w(TAG,
                    "Surface texture gone but it is not the one currently set. Ignoring this call.");
            return;
        }

        // Let's tear down stuff.
        if(camera == null)
        {
            Log.w(TAG, "Surface texture gone but camera not connected!");
        }

        if(surfaceTexture == null)
        {
            Log.w(TAG, "Surface texture gone but wasn't set in camera!");
        }

        if(camera != null)
        {
            // We need to tear down camera
            if(cameraRestartTimer != null)
            {
                cameraRestartTimer.cancel();
                cameraRestartTimer.purge();
                cameraRestartTimer = null;
            }
            camera.stopPreview();

            try
            {
                camera.setPreviewTexture(null);
            }
            catch(IOException e)
            {
                VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
            }
            // Clearing both flags stops the image streams, so preview restarts only when a stream
            // is requested again.
            stopImageStream(VDARImageSender.ImageStreamType.RENDERING);
            stopImageStream(VDARImageSender.ImageStreamType.RECOGNITION);
        }


        // Runs even without a camera, so the reconnection timer and handler thread are still
        // stopped.
        teardownCamera();

        if(surfaceTexture != null)
            surfaceTexture.release();
        surfaceTexture = null;
    }

    /**
     * Empty: the shown code never calls the camera's autoFocus, and focus comes from the
     * continuous or auto mode chosen in setupCamera.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {

    }

    /**
     * Locked on this instance; onPreviewFrame reads receiver for each frame.
     */
    @Override
    public void setSDKController(VDARImageReceiver rcv)
    {
        synchronized (this)
        {
            receiver = rcv;
        }
    }

    /**
     * Only logs the code; no recovery happens here. If frames stop, the watchdog's timeout check
     * reopens the camera.
     */
    @Override
    public void onError(int error, Camera camera)
    {
        VDARSDKController.log(Log.ERROR, TAG, "An error occured while using the camera: " + error);
    }

    /**
     * Only stored. It takes effect at the next setupCamera, and 1 means no zoom.
     */
    @Override
    public void setZoomFactor(float factor)
    {
        zoomFactor = factor;
    }
}

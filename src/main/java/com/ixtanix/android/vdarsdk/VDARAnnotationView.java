/*
 * Hosts a GLES 2 GLSurfaceView whose renderer is a VDAROpenGLFrameRenderer. Attaching to a window
 * registers the view and the renderer with the SDK controller; detaching unregisters both and
 * drops the camera texture. onPause does the same drop, and the next onSurfaceCreated makes a new
 * texture. Touches become engine events that carry the previous point. renderToImage and the frame
 * grab methods all go through the renderer on its rendering thread.
 */
package com.ixtanix.android.vdarsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixtanix.android.vdarsdk.jni.Event;
import com.ixtanix.android.vdarsdk.jni.EventType;
import com.ixtanix.android.vdarsdk.jni.RenderingEngine;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The AR view. Put it in your activity's layout once the SDK is started, and forward your
 * activity's onResume and onPause to it. It renders the camera and the augmented content, and
 * gives its OpenGL texture to the image sender set on the SDK, which opens the camera.
 * <p>
 * The SDK uses the view while it is attached to a window. Fullscreen annotations are added to it as
 * children.
 */
public class VDARAnnotationView extends FrameLayout {
    private static final String TAG = "VDARAnnotationView";

    /**
     * Created in init and added as the full-size child.
     */
    private GLSurfaceView glView;
    /**
     * The renderer of the view's GL surface; its callbacks run on the rendering thread.
     */
    VDAROpenGLFrameRenderer renderer;

    /**
     * The previous touch point, sent with each touch event.
     */
    private float lastTouchX = 0, lastTouchY = 0;

    public VDARAnnotationView(Context context) {
        super(context);
        init(context);
    }

    public VDARAnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        renderer = new VDAROpenGLFrameRenderer(this);
        glView = new GLSurfaceView(context);
        // The client version must be set before setRenderer, which starts the rendering thread.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        addView(glView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getInstance is used from here on, so the SDK must have been started before the view is
        // attached.
        VDARSDKController.getInstance().registerAnnotationView(this);
        VDARSDKController.getInstance().setFrameReceiver(renderer);
    }

    @Override
    protected void onDetachedFromWindow() {
        VDARSDKController.getInstance().unsetFrameReceiver(renderer);
        VDARSDKController.getInstance().unregisterAnnotationView(this);
        // The children are detached first: the rendering thread and its OpenGL context are gone.
        renderer.surfaceDestroyed();
        super.onDetachedFromWindow();
    }

    /**
     * Must be called by your activity when it resumes.
     */
    public void onResume() {
        glView.onResume();
    }

    /**
     * Must be called by your activity when it pauses. The OpenGL context and the camera texture
     * are released.
     */
    public void onPause() {
        glView.onPause();
        // glView.onPause loses the OpenGL context, so the camera texture is handed back to the
        // image sender right away.
        renderer.surfaceDestroyed();
    }

    /**
     * Runs a runnable in the rendering thread of the view.
     *
     * @param r the runnable.
     */
    public void queueEvent(Runnable r) {
        glView.queueEvent(r);
    }

    /**
     * @return the screen density in pixels per inch.
     */
    public int getPPI() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Averages the two axes: xdpi 400 and ydpi 402 give 401.
        return (int) ((dm.xdpi + dm.ydpi) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        EventType type;
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            type = EventType.TOUCH_BEGAN;
            lastTouchX = e.getX();
            lastTouchY = e.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            type = EventType.TOUCH_MOVED;
            break;
        case MotionEvent.ACTION_UP:
            type = EventType.TOUCH_ENDED;
            break;
        case MotionEvent.ACTION_CANCEL:
            type = EventType.TOUCH_CANCELLED;
            break;
        default:
            // Other actions, such as a second pointer going down, are consumed without an event
            // and without moving the previous point.
            return true;
        }
        // Events are posted only once the SDK is loaded, but the previous point is still updated,
        // so the next event has it. On ACTION_DOWN the previous point equals the current one.
        if (VDARSDKController.getInstance().isLoaded()) {
            RenderingEngine.getInstance().postEvent(
                    new Event(type, e.getX(), e.getY(), lastTouchX, lastTouchY, getWidth(), getHeight()));
        }
        lastTouchX = e.getX();
        lastTouchY = e.getY();
        return true;
    }

    /**
     * Renders the view and writes it to an image file, PNG if its name ends with ".png", JPEG
     * otherwise. Called from another thread, it waits for the rendering thread.
     *
     * @param outputFile the file path.
     * @return <code>true</code> if the file was written.
     */
    public boolean renderToImage(String outputFile) {
        Bitmap b;
        // On the rendering thread it renders directly: a queued task could only run after this
        // method returned, so waiting for it would never end.
        if (Thread.currentThread() == renderer.getRenderingThread()) {
            b = renderer.renderToBitmap();
        } else {
            FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    return renderer.renderToBitmap();
                }
            });
            queueEvent(task);
            try {
                // Blocks the calling thread until the rendering thread has run the task.
                b = task.get();
            } catch (Exception e) {
                VDARSDKController.log(Log.ERROR, TAG, "Unable to render the view: " + Log.getStackTraceString(e));
                return false;
            }
        }
        if (b == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            // The name is lower-cased with Locale.US, so "Shot.PNG" is written as PNG; quality 90
            // matters only for JPEG.
            b.compress(outputFile.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to write " + outputFile + ": " + Log.getStackTraceString(e));
            return false;
        } finally {
            // The bitmap is recycled whether or not writing succeeded.
            b.recycle();
        }
        return true;
    }

    /**
     * Gives the callback a texture of the next camera frame. Must be called on the rendering
     * thread; the callback is called on it.
     */
    void grabStillCameraFrame(FrameGrabberCallback callback) {
        renderer.grabStillCameraFrame(callback);
    }

    /**
     * Gives the callback the live camera texture. Must be called on the rendering thread; the
     * callback is called on it.
     */
    void grabStreamingCameraFrame(FrameGrabberCallback callback) {
        renderer.grabStreamingCameraFrame(callback);
    }
}

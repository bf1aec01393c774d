/*
 * On the rendering thread, onSurfaceCreated records the thread and discards engine data from any
 * earlier context. It creates an external OES texture, wraps it in a SurfaceTexture and gives it
 * to the image sender. onDrawFrame latches the newest camera image and renders the engine's scene.
 * surfaceDestroyed, called from the view's lifecycle methods, hands the texture back to the
 * sender. cameraTexture is read and swapped under the renderer's lock. Still frame requests are
 * queued and served in didCaptureAndProcessedFrame: the frame is written to a JPEG file, and an
 * ImageFileTexture is handed back on the rendering thread.
 */
package com.ixtanix.android.vdarsdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.ixtanix.android.vdarsdk.jni.ImageFileTexture;
import com.ixtanix.android.vdarsdk.jni.ImageTexture;
import com.ixtanix.android.vdarsdk.jni.RenderingEngine;
import com.ixtanix.android.vdarsdk.jni.StreamingCameraImageTexture;
import com.ixtanix.android.vdarsdk.jni.VDARCamera;
import com.ixtanix.android.vdarsdk.jni.VDARMatrix3x3;
import com.ixtanix.android.vdarsdk.jni.VDARSDKEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of the AR view. Its surface and frame callbacks run on the view's rendering thread:
 * it makes the camera texture and hands it to the SDK's image sender, and draws the engine's scene
 * each frame. It is also the SDK's frame receiver: each processed camera frame arrives here with
 * the current homography.
 */
class VDAROpenGLFrameRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "VDAROpenGLFrameRenderer";

    private final VDARAnnotationView view;

    /**
     * The texture the camera draws its preview in, and its OpenGL name. Both belong to the current
     * OpenGL context.
     */
    private SurfaceTexture cameraTexture = null;
    /**
     * 0 means no texture; surfaceDestroyed resets it.
     */
    private int cameraTextureID = 0;

    /**
     * Set by onSurfaceChanged; renderToBitmap returns null while either is 0.
     */
    private int width = 0, height = 0;

    /**
     * The thread the surface callbacks run on.
     */
    private volatile Thread renderingThread = null;

    /**
     * Still frame requests waiting for the next processed camera frame.
     */
    private final ArrayList<FrameGrabberCallback> stillFrameGrabbers = new ArrayList<FrameGrabberCallback>();

    VDAROpenGLFrameRenderer(VDARAnnotationView view) {
        this.view = view;
    }

    Thread getRenderingThread() {
        return renderingThread;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Stored in a volatile field, so renderToImage on another thread can tell whether it is
        // already on this one.
        renderingThread = Thread.currentThread();
        VDARSDKEngine.setRenderingThread();

        // A new OpenGL context: whatever the engine loaded in an earlier one is gone.
        if (VDARSDKController.getInstance().isLoaded()) {
            RenderingEngine.getInstance().unloadRenderingData();
        }

        int[] t = new int[1];
        GLES20.glGenTextures(1, t, 0);
        cameraTextureID = t[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTextureID);
        // The filter and wrap parameters apply to the external texture bound just above.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        SurfaceTexture texture = new SurfaceTexture(cameraTextureID);
        // Published under the lock because surfaceDestroyed and grabStreamingCameraFrame read and
        // swap it; the sender is called after the lock is released.
        synchronized (this) {
            cameraTexture = texture;
        }

        // The camera opens once it has a texture to draw in.
        VDARImageSender sender = VDARSDKController.getInstance().getImageSender();
        if (sender != null) {
            sender.cameraTextureAvailable(texture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        width = w;
        height = h;
        GLES20.glViewport(0, 0, w, h);
        // The engine camera gets the surface size, e.g. 640x480 in the example test.
        VDARCamera.get().setScreenSize(w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        SurfaceTexture texture;
        synchronized (this) {
            texture = cameraTexture;
        }
        if (texture != null) {
            try {
                // Latches the newest camera image into the external texture; a failure is logged
                // and the scene is still drawn.
                texture.updateTexImage();
            } catch (Exception e) {
                VDARSDKController.log(Log.ERROR, TAG, "Unable to update camera texture.");
                VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
            }
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (VDARSDKController.getInstance().isLoaded()) {
            // The engine is given the wall-clock time in seconds, as a double.
            RenderingEngine.getInstance().render(System.currentTimeMillis() / 1000d);
        }
    }

    /**
     * Called by the view once its OpenGL context is gone (paused or detached): the camera texture
     * goes with it.
     */
    void surfaceDestroyed() {
        SurfaceTexture texture;
        synchronized (this) {
            texture = cameraTexture;
            cameraTexture = null;
        }
        cameraTextureID = 0;
        if (texture == null) {
            return;
        }
        // The image sender releases the texture it was given.
        VDARImageSender sender = VDARSDKController.getInstance().getImageSender();
        if (sender != null) {
            sender.cameraTextureDestroyed(texture);
        } else {
            // With no sender to hand it to, the texture is released here.
            texture.release();
        }
    }

    /**
     * Draws the current frame and reads it back. Runs on the rendering thread.
     *
     * @return the image, or <code>null</code> if the surface has no size yet.
     */
    Bitmap renderToBitmap() {
        if (width <= 0 || height <= 0) {
            return null;
        }
        onDrawFrame(null);

        // Four bytes per pixel: a 640x480 surface needs 1,228,800 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.copyPixelsFromBuffer(pixels);

        // OpenGL rows start at the bottom.
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        // The negative vertical scale reverses the row order into a new bitmap, and the unflipped
        // one is recycled.
        Bitmap flipped = Bitmap.createBitmap(b, 0, 0, width, height, flip, false);
        b.recycle();
        return flipped;
    }

    /**
     * Gives the live camera texture to the callback. Runs on the rendering thread.
     */
    void grabStreamingCameraFrame(FrameGrabberCallback callback) {
        SurfaceTexture texture;
        synchronized (this) {
            texture = cameraTexture;
        }
        if (texture == null) {
            // With no camera texture the callback gets null right away.
            callback.frameGrabbed(null);
            return;
        }
        // The engine's streaming texture is made with the camera texture bound, and takes the
        // transform of the camera's last image: the 2D part of the column-major 4x4 matrix.
        float[] m = new float[16];
        texture.getTransformMatrix(m);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTextureID);
        StreamingCameraImageTexture t = new StreamingCameraImageTexture();
        VDARMatrix3x3 transform = new VDARMatrix3x3();
        // A column-major element (row r, column c) sits at m[c*4+r]. The rows taken are x, y and
        // w, each over columns 0, 1 and 3, which drops the z row and column.
        transform.setFromRowMajorArray(new float[] { m[0], m[4], m[12], m[1], m[5], m[13], m[3], m[7], m[15] });
        t.setTextureTransform(transform);
        transform.delete();
        callback.frameGrabbed(t);
    }

    /**
     * The callback gets a texture of the next processed camera frame, on the rendering thread.
     */
    void grabStillCameraFrame(FrameGrabberCallback callback) {
        synchronized (stillFrameGrabbers) {
            // The list is shared with didCaptureAndProcessedFrame, so both lock it.
            stillFrameGrabbers.add(callback);
        }
    }

    /**
     * Called by the SDK for each camera frame, processed or skipped, with the homography the pose
     * aggregator holds at that moment. The frame is only valid during this call.
     */
    void didCaptureAndProcessedFrame(VDARFrame frame, VDARMatrix3x3 homography) {
        final ArrayList<FrameGrabberCallback> grabbers;
        synchronized (stillFrameGrabbers) {
            if (stillFrameGrabbers.isEmpty()) {
                return;
            }
            // The requests are copied and cleared under the lock, so each callback is served once;
            // requests added after this wait for the next frame.
            grabbers = new ArrayList<FrameGrabberCallback>(stillFrameGrabbers);
            stillFrameGrabbers.clear();
        }

        // The camera buffer is reused for the next frame, so the still frame is written to a
        // file the engine loads its texture from.
        final String path = writeFrame(frame);
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                ImageTexture t = (path != null ? new ImageFileTexture(path, false) : null);
                for (FrameGrabberCallback c : grabbers) {
                    c.frameGrabbed(t);
                }
            }
        });
    }

    /**
     * Writes an NV21 camera frame as a JPEG file in the cache folder.
     *
     * @return the file path, or <code>null</code> on error.
     */
    private String writeFrame(VDARFrame frame) {
        byte[] data = frame.getStandardBuffer();
        if (data == null && frame.getFrameBuffer() != null) {
            // duplicate leaves the frame buffer's own position untouched while the whole buffer is
            // copied.
            ByteBuffer buffer = frame.getFrameBuffer().duplicate();
            buffer.rewind();
            data = new byte[buffer.remaining()];
            buffer.get(data);
        }
        int w = frame.getWidth(), h = frame.getHeight();
        // A frame needs at least w*h*3/2 bytes, e.g. 460800 for 640x480; a shorter buffer gives
        // null.
        if (data == null || data.length < w * h * 3 / 2) {
            return null;
        }

        // NV21: the luminance plane, then one interleaved V,U pair per 2x2 pixels (BT.601 video
        // range, in fixed point with 10 fractional bits).
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Row y uses chroma row y/2, which starts after the w*h luminance bytes; each chroma
            // row is w bytes long.
            int uv = w * h + (y >> 1) * w;
            int u = 0, v = 0;
            for (int x = 0; x < w; x++) {
                // Example: Y=235 gives (235-16)*1192 = 261048.
                int l = Math.max((data[y * w + x] & 0xff) - 16, 0) * 1192;
                // A new V,U pair is read on each even x; the odd pixel reuses it.
                if ((x & 1) == 0) {
                    v = (data[uv++] & 0xff) - 128;
                    u = (data[uv++] & 0xff) - 128;
                }
                int r = Math.min(Math.max(l + 1634 * v, 0), 262143);
                int g = Math.min(Math.max(l - 833 * v - 400 * u, 0), 262143);
                int b = Math.min(Math.max(l + 2066 * u, 0), 262143);
                // Values are clamped to 18 bits (8 integer bits and 10 fractional), and the shifts
                // move bits 10 to 17 into each channel. With Y=235 and U=V=128, every channel is
                // 261048>>10 = 254, giving 0xfffefefe.
                argb[y * w + x] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);

        // The nanoTime suffix gives each still frame its own file name in the cache folder.
        File f = new File(view.getContext().getCacheDir(), "vdar_still_frame_" + System.nanoTime() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to write the camera frame: " + Log.getStackTraceString(e));
            return null;
        } finally {
            // The bitmap is recycled whether or not the file was written.
            bitmap.recycle();
        }
        return f.getAbsolutePath();
    }
}

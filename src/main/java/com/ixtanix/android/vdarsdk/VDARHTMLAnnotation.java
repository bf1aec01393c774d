/*
 * Shows a web page as a 3D annotation, either drawn into an OpenGL texture or added as a
 * fullscreen child of the current annotation view. In texture mode, load() creates a GL texture, a
 * SurfaceTexture and a Surface, then builds the WebView on the UI thread. The WebView's
 * invalidation hooks, plus an 80 ms timer, repaint the page into that Surface through forceRedraw,
 * and render() latches the newest frame and uploads its transform matrix to the shader. show() and
 * hide() attach or detach the fullscreen view, or start and stop the timer, while unload() and
 * clearJNIInstance() release everything. The object's monitor guards webView, surface and texture,
 * which the UI and rendering threads share. load() reads isFullscreen to decide what to create, so
 * that flag has to be set before load().
 */
package com.ixtanix.android.vdarsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixtanix.android.vdarsdk.jni.Point;
import com.ixtanix.android.vdarsdk.jni.SceneNode;
import com.ixtanix.android.vdarsdk.jni.VDARHTMLAnnotationInternal;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class represents a 3D annotation of an augmented image that shows a web page. The page is either rendered into an OpenGL texture or
 * shown fullscreen on top of the annotation view.
 */
@SuppressLint("NewApi")
public class VDARHTMLAnnotation {
    /**
     * Resolved once by the constructor; it stays null when the URL cannot be built or the local
     * file is missing, and load() then returns false.
     */
    private URL urlObj = null;

    private static final String TAG = "VDARHTMLAnnotation";

    /**
     * Created on the UI thread by load() and destroyed by unload(); it is null in between, and
     * every user rechecks it.
     */
    private InternalWebView webView = null;

    /**
     * Read by onScrollChanged, and by load() for the scroll bars, so the scroll-bar part only
     * takes effect at the next load().
     */
    private boolean disableScrolling = false;

    /**
     * When true, the invalidation hooks, forceRedraw and render all return early, because the page
     * is shown as a real view instead of a texture.
     */
    private boolean isFullscreen = false;

    /**
     * Consumes the frames posted to surface and feeds them into the GL texture textureID.
     */
    private SurfaceTexture texture = null;

    private Surface surface = null;

    /**
     * Holds the 4x4 texture transform; it is kept between frames, so render still uploads the last
     * good matrix when updateTexImage throws.
     */
    private float[] floatBuffer = new float[16];

    private VDARHTMLAnnotationInternal jniAnnotation = null;

    /**
     * The GL texture name; 0 means no texture is allocated.
     */
    private int textureID = 0;

    /**
     * Mirrors every repaint request of the WebView into the texture Surface by posting forceRedraw
     * to the current annotation view; with no annotation view, nothing reaches the texture.
     */
    private class InternalWebView extends VDARWebView {
        public InternalWebView(Context context) {
            super(context, VDARHTMLAnnotation.this);

            // A full redraw when the page finishes makes the loaded page reach the texture even if
            // no further invalidation follows.
            setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    forceRedraw(null);
                }
            });

            this.getSettings().setLoadWithOverviewMode(true);
            this.getSettings().setUseWideViewPort(true);

            float d = getResources().getDisplayMetrics().density;
            // The scale is the inverse of the screen density in percent: density 2.0 gives 50, and
            // density 1.5 gives 66 after truncation.
            int zoom = (int) (100 * (1 / d));

            setInitialScale(zoom);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Renders the view in software, matching the software Canvas that forceRedraw
                // obtains from Surface.lockCanvas.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        public String callJS(String js) {
            // Delegates to executeJS and always returns an empty string.
            VDARHTMLAnnotation.this.webView.executeJS(js);
            return "";
        }

        @Override
        public void invalidate() {
            super.invalidate();

            // In fullscreen mode the normal invalidation of super is enough; only texture mode
            // needs the extra redraw.
            if (isFullscreen) {
                return;
            }

            if (VDARSDKController.getInstance().getCurrentAnnotationView() != null) {
                VDARSDKController.getInstance().getCurrentAnnotationView().post(new Runnable() {
                    @Override
                    public void run() {
                        forceRedraw(null);
                    }
                });
            }
        }

        @Override
        public void postInvalidateDelayed(long delayMilliseconds, final int left, final int top, final int right, final int bottom) {
            // The texture redraw uses the same delay and is limited to the same dirty rectangle.
            super.postInvalidateDelayed(delayMilliseconds, left, top, right, bottom);

            if (isFullscreen) {
                return;
            }

            if (VDARSDKController.getInstance().getCurrentAnnotationView() != null) {
                VDARSDKController.getInstance().getCurrentAnnotationView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        forceRedraw(new Rect(left, top, right, bottom));
                    }
                }, delayMilliseconds);
            }
        }

        @Override
        public void invalidate(final int l, final int t, final int r, final int b) {
            // Only the invalidated rectangle is redrawn into the texture.
            super.invalidate(l, t, r, b);

            if (isFullscreen) {
                return;
            }

            if (VDARSDKController.getInstance().getCurrentAnnotationView() != null) {
                VDARSDKController.getInstance().getCurrentAnnotationView().post(new Runnable() {
                    @Override
                    public void run() {
                        forceRedraw(new Rect(l, t, r, b));
                    }
                });
            }
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The scroll handling of super is skipped only in texture mode when scrolling is
            // disabled.
            if (isFullscreen || !disableScrolling) {
                super.onScrollChanged(l, t, oldl, oldt);
            }
        }
    }

    /**
     * @hide
     */
    public VDARHTMLAnnotation(VDARHTMLAnnotationInternal jniAnnotation, String url, String parentPath) {
        this.jniAnnotation = jniAnnotation;

        if (url.matches("\\w+://.+")) {
            try {
                urlObj = new URL(url);
            } catch (MalformedURLException e) {
                VDARSDKController.log(Log.ERROR, TAG, "Unable to create the URL for video annotation: ");
                VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
            }
        } else if (new File(parentPath + "/" + url).exists()) {
            try {
                urlObj = new URL("file://" + parentPath + "/" + url);
            } catch (MalformedURLException e) {
                VDARSDKController.log(Log.ERROR, TAG, "Unable to create the URL for video annotation: ");
                VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
            }
        } else {
            // urlObj stays null here, so load() will refuse to run.
            VDARSDKController.log(Log.ERROR, TAG, "Unable to load file for video annotation: " + parentPath + "/" + url);
        }
    }

    /**
     * @hide
     */
    public void render(double t, int matrixUniformLocation) {
        // Holding the lock keeps load() or unload() from releasing the texture while
        // updateTexImage is using it.
        synchronized (this) {
            if (webView == null) {
                return;
            }
            if (isFullscreen) {
                return;
            }
            try {
                // Latches the newest frame posted by forceRedraw into textureID; this needs the GL
                // context that owns the texture to be current.
                texture.updateTexImage();
                texture.getTransformMatrix(floatBuffer);
            } catch (Exception e) {
                VDARSDKController.log(Log.ERROR, TAG, "Unable to update texture image.");
                VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
            }
        }
        // Runs outside the lock and also after a caught failure; matrixUniformLocation belongs to
        // the caller's current shader program.
        GLES20.glUniformMatrix4fv(matrixUniformLocation, 1, false, floatBuffer, 0);
    }

    private void forceRedraw(Rect r) {
        // Runs under the lock because surface and webView are replaced and released from other
        // threads.
        synchronized (this) {
            if (surface == null) {
                return;
            }
            if (webView == null) {
                return;
            }
            if (isFullscreen) {
                return;
            }
            try {

                Surface cSurface = this.surface;
                // lockCanvas may widen r to the region it actually locked, and the clip then uses
                // that region; a null r locks the whole surface.
                Canvas c = cSurface.lockCanvas(r);
                if (r != null) {
                    c.clipRect(r);
                }
                // Clearing to transparent first keeps old pixels from showing through the
                // transparent parts of the page.
                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                webView.draw(c);

                // Queues the frame for the SurfaceTexture; the next render() picks it up.
                cSurface.unlockCanvasAndPost(c);

            } catch (IllegalArgumentException e) {
                VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
            } catch (Surface.OutOfResourcesException e) {
                VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
            }
        }
    }

    public String callJS(final String js) {
        // Returns "" when a WebView exists at call time and null otherwise; the script runs later
        // on the UI thread, which rechecks webView because unload() may have cleared it by then.
        if (webView != null) {
            VDARSDKController.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.callJS(js);
                    }
                }
            });
            return "";
        }
        return null;
    }

    public void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
    }

    /**
     * @hide
     */
    public boolean show() {
        // All view work runs on the UI thread, and the method returns true whatever happens there.
        VDARSDKController.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (VDARHTMLAnnotation.this) {
                    if (isFullscreen && webView != null && jniAnnotation != null) {

                        VDARAnnotationView annotView = VDARSDKController.getInstance().getCurrentAnnotationView();
                        if (annotView != null) {
                            // Without this check, a second show() would add the same view twice.
                            if (webView.getParent() == null) {

                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) jniAnnotation.getWidth(), (int) jniAnnotation
                                        .getHeight());

                                // The position is taken as the annotation's centre relative to its
                                // parent's centre: at (100,50), with a 200x100 annotation in a
                                // 400x300 parent, the margins become 200 and 150.
                                Point p = jniAnnotation.getPosition();
                                float x = p.getX();
                                float y = p.getY();

                                SceneNode parentNode = jniAnnotation.getParentNode();

                                if (parentNode != null) {

                                    x -= jniAnnotation.getWidth() / 2.0f;
                                    x += parentNode.getWidth() / 2.0f;
                                    y -= jniAnnotation.getHeight() / 2.0f;
                                    y += parentNode.getHeight() / 2.0f;
                                }

                                lp.leftMargin = (int) x;
                                lp.topMargin = (int) y;
                                lp.gravity = Gravity.NO_GRAVITY;

                                webView.setLayoutParams(lp);

                                annotView.addView(webView);

                            }
                        }
                    } else if (webView != null && jniAnnotation != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // In texture mode, from KitKat on, the page is also repainted
                        // periodically.
                        runRenderingThread();
                    }
                }
            }
        });

        return true;
    }

    /**
     * @hide
     */
    public boolean hide() {

        // The timer is cancelled on the calling thread; the last texture frame stays in the
        // texture.
        if (renderingTimer != null) {
            renderingTimer.cancel();
            renderingTimer = null;
        }

        VDARSDKController.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFullscreen && webView != null) {
                    VDARAnnotationView annotView = VDARSDKController.getInstance().getCurrentAnnotationView();
                    if (annotView != null) {
                        if (webView.getParent() != null) {
                            annotView.removeView(webView);
                        }
                    }
                }
            }
        });

        return true;
    }

    /**
     * @hide
     */
    public boolean load() {
        // Returns false only for a missing URL or native annotation; later failures are logged and
        // still return true.
        if (urlObj == null || jniAnnotation == null) {
            return false;
        }

        // Releases the resources of an earlier load() so that repeated loads do not leak GL
        // textures.
        if (textureID != 0 || texture != null || surface != null) {
            if (surface != null) {
                surface.release();
            }
            if (textureID != 0) {
                GLES20.glDeleteTextures(1, new int[] { textureID }, 0);
            }
            if (texture != null) {
                texture.release();
            }

            texture = null;
            textureID = 0;
            surface = null;
        }

        if (!isFullscreen) {
            int[] t = new int[1];
            GLES20.glGenTextures(1, t, 0);
            textureID = t[0];
        }

        // glGenTextures leaves 0 in the array when no name could be made.
        if (textureID == 0 && !isFullscreen) {
            VDARSDKController.log(Log.ERROR, TAG, "No more memory for creating in-memory video texture. HTML annotation won't be displayed correctly.");
            return true;
        }

        if (!isFullscreen) {
            texture = new SurfaceTexture(textureID);
            // The buffer size matches the WebView's measured size, so page pixels map one-to-one
            // onto the texture.
            texture.setDefaultBufferSize((int) jniAnnotation.getWidth(), (int) jniAnnotation.getHeight());

            // Assigned under the lock because forceRedraw reads surface on the UI thread.
            synchronized (this) {
                surface = new Surface(texture);
            }
        }

        if (!isFullscreen && (surface == null || surface.isValid() == false)) {
            VDARSDKController.log(Log.ERROR, TAG, "Wrong OpenGL HTML rendering surface. HTML annotation won't be displayed correctly.");
            return true;
        }

        synchronized (this) {
            // With webView null, render() and forceRedraw skip drawing until the new view exists.
            webView = null;
        }

        VDARSDKController.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                synchronized (VDARHTMLAnnotation.this) {

                    // clearJNIInstance() may have run before this task was executed.
                    if (jniAnnotation == null) {
                        return;
                    }

                    webView = new InternalWebView(VDARSDKController.getAndroidActivity());
                    if (!isFullscreen) {
                        // The view is never attached in texture mode, so it is measured and laid
                        // out by hand to exactly the annotation size.
                        int w = View.MeasureSpec.makeMeasureSpec((int) (jniAnnotation.getWidth()), View.MeasureSpec.EXACTLY);
                        int h = View.MeasureSpec.makeMeasureSpec((int) (jniAnnotation.getHeight()), View.MeasureSpec.EXACTLY);
                        webView.measure(w, h);
                        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
                    }

                    webView.loadUrl(urlObj.toString());
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.setHorizontalScrollBarEnabled(!disableScrolling);
                    webView.setVerticalScrollBarEnabled(!disableScrolling);

                    float d = webView.getResources().getDisplayMetrics().density;
                    int zoom = (int) (100 * (1 / d));

                    webView.setInitialScale(zoom);

                    // Texture mode paints a first frame; fullscreen mode calls show() again,
                    // because an earlier show() found no WebView to attach.
                    if (!isFullscreen) {
                        forceRedraw(null);
                    } else if (jniAnnotation != null && !jniAnnotation.isHidden()) {
                        show();
                    }

                }
            }
        });

        return true;
    }

    // Redraw period of the texture rendering, in milliseconds
    private final static int HTML_RENDERING_PERIOD = 80;

    /**
     * Created by runRenderingThread and cancelled by hide() or by the next runRenderingThread
     * call.
     */
    private Timer renderingTimer = null;

    /**
     * Any earlier timer is cancelled so that only one schedule ticks; every 80 ms, after an
     * initial 80 ms delay, the timer thread posts a full-size redraw to the UI thread.
     */
    void runRenderingThread() {
        if (renderingTimer == null) {
            renderingTimer = new Timer("HTMLAnnotRendering");
        } else {
            renderingTimer.cancel();
            renderingTimer = new Timer("HTMLAnnotRendering");
        }
        renderingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                VDARSDKController.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (webView == null) {
                            return;
                        }

                        forceRedraw(new Rect(0,0,webView.getWidth(),webView.getHeight()));
                    }
                });
            }
        }, HTML_RENDERING_PERIOD, HTML_RENDERING_PERIOD);
    }

    void evalAnnotationJS(final String js) {
        // Hands the script to the native annotation on the rendering thread; the second null check
        // covers a clearJNIInstance() that ran in between.
        if (jniAnnotation != null) {
            VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
                @Override
                public void run() {
                    if (jniAnnotation != null) {
                        jniAnnotation.evalAnnotationJS(js);
                    }
                }
            });
        }
    }

    void openInternalURL(String url) {
        if (jniAnnotation != null) {
            // Opens the URL relative to the native annotation's model path; nothing happens once
            // the native object is cleared.
            PlatformHelper.openURL(url, true, false, true, jniAnnotation.getModelPath());
        }
    }

    /**
     * @hide
     */
    public void clearJNIInstance() {
        // Deletes the native object and unloads under the lock; afterwards load() returns false
        // and posted tasks return early.
        synchronized (this) {
            if (jniAnnotation != null) {
                jniAnnotation.delete();
                jniAnnotation = null;
            }

            unload();
        }
    }

    /**
     * Builds a synthetic touch in the WebView's own coordinates and dispatches it on the UI
     * thread.
     */
    private void triggerTouchOnWebView(final float x, final float y, final int actionType) {

        final long downTime = SystemClock.uptimeMillis();
        // The event time is set 100 ms after the down time.
        final long eventTime = SystemClock.uptimeMillis() + 100;

        VDARSDKController.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int metaState = 0;
                MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, actionType, x, y, metaState);

                if (webView != null) {
                    webView.dispatchTouchEvent(motionEvent);
                }
                
                // The event goes back to the pool even when no WebView was left to receive it.
                motionEvent.recycle();
            }
        });
    }

    /**
     * @hide
     */
    public void touchMoved(final float x, final float y) {
        // Touches are dropped while no WebView exists.
        if (webView != null) {
            triggerTouchOnWebView(x, y, MotionEvent.ACTION_MOVE);
        }
    }

    /**
     * @hide
     */
    public void touchedUp(final float x, final float y) {
        if (webView != null) {
            triggerTouchOnWebView(x, y, MotionEvent.ACTION_UP);
        }
    }

    /**
     * @hide
     */
    public void setDisableScrolling(boolean val) {
        disableScrolling = val;
    }

    /**
     * @hide
     */
    public void touchedDown(final float x, final float y) {
        if (webView != null) {
            triggerTouchOnWebView(x, y, MotionEvent.ACTION_DOWN);
        }
    }

    /**
     * @hide
     */
    public boolean unload() {
        // The WebView is destroyed later on the UI thread, but the GL objects are freed at once on
        // the calling thread, which needs a current GL context; the method always returns true.
        synchronized (this) {
            if (webView != null) {
                VDARSDKController.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (VDARHTMLAnnotation.this) {
                            if (webView != null) {
                                webView.stopLoading();
                                webView.removeAllViews();
                                webView.destroy();
                                webView = null;
                            }
                        }
                    }
                });
            }
            if (textureID != 0) {
                GLES20.glDeleteTextures(1, new int[] { textureID }, 0);
            }
            if (surface != null) {
                surface.release();
            }
            if (texture != null) {
                texture.release();
            }

            texture = null;
            surface = null;
            textureID = 0;
        }
        return true;
    }
}

package com.ixtanix.android.vdarsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.ixtanix.android.vdarsdk.jni.AndroidCpuFamily;
import com.ixtanix.android.vdarsdk.jni.CPUFeatures;
import com.ixtanix.android.vdarsdk.jni.ContextController;
import com.ixtanix.android.vdarsdk.jni.Event;
import com.ixtanix.android.vdarsdk.jni.EventType;
import com.ixtanix.android.vdarsdk.jni.JournalCallbackJava;
import com.ixtanix.android.vdarsdk.jni.RenderingCallbackJava;
import com.ixtanix.android.vdarsdk.jni.RenderingEngine;
import com.ixtanix.android.vdarsdk.jni.RenderingState;
import com.ixtanix.android.vdarsdk.jni.SDKController;
import com.ixtanix.android.vdarsdk.jni.StringVector;
import com.ixtanix.android.vdarsdk.jni.SystemEvent;
import com.ixtanix.android.vdarsdk.jni.VDARCamera;
import com.ixtanix.android.vdarsdk.jni.VDARCodeImpl;
import com.ixtanix.android.vdarsdk.jni.VDARCodeImplVector;
import com.ixtanix.android.vdarsdk.jni.VDARDeviceOrientation;
import com.ixtanix.android.vdarsdk.jni.VDARImage;
import com.ixtanix.android.vdarsdk.jni.VDARMatrix3x3;
import com.ixtanix.android.vdarsdk.jni.VDARPoseFilter;
import com.ixtanix.android.vdarsdk.jni.VDARSDKEngine;
import com.ixtanix.android.vdarsdk.jni.VisionSensorController;
import org.json.simple.JSONValue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * VDARSDKController serves as the main interface between your Android
 * application and the VDAR SDK.
 * 
 * Key points:
 * <ul>
 * <li>Do not create an instance of the VDARSDKController directly, use
 * {@link #startSDK(Context, String, String)} to obtain an instance instead.
 * Make sure to save your API Key in a safe place and do not post it on the
 * Internet as it allows others to use the service without your authorization.
 * <li>{@link #onResume()}, {@link #onPause()} and {@link #onStop()} must be
 * called by your activity from the UI thread when the app becomes
 * active/inactive.
 * <li>The {@link #setActivity(Activity)} method must be called from the UI
 * thread at the start of your activity to associate your activity to the SDK.
 * </ul>
 */
public final class VDARSDKController implements VDARImageReceiver {

    private VDARImage internalFrame = null;
    private boolean notificationSupport = false;
    private boolean playingContent = false;

    private NotificationFactory notifFactory = null;

    private Object gcm = null;
    private String notifRegistrationID = null;
    private String notifSenderID = null;

    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private AtomicBoolean registeringNotif = new AtomicBoolean(false);

    public static final String SDK_START_INTENT = "com.ixtanix.vdarsdk.android.START_SDK";

    /**
     * A looper thread used as the rendering thread when no AR view exists. mHandler is null until
     * run() has prepared the looper.
     */
    private class RenderingThread extends Thread {

        public volatile Handler mHandler;

        public RenderingThread() {
            setName("Fake Rendering Thread");
        }

        @Override
        public void run() {
            Looper.prepare();
            mHandler = new Handler();
            // Wakes the thread waiting in runInRenderingThread once mHandler is set, so the
            // handler is never read before assignment.
            synchronized (this) {
                notifyAll();
            }
            Looper.loop();
        }
    }

    private static volatile VDARSDKController instance = null;
    private static volatile Context androidContext = null;
    private static volatile Handler uiHandler = null;
    private static volatile Method mLogMethod = null;

    private static volatile RenderingThread fakeRenderingThread = null;

    private class RenderingCallback extends RenderingCallbackJava {

        @Override
        public void run(RenderingState state, long width, long height) {
            // Width and height are narrowed to int and used only for the tracking-started event.
            for (VDARSDKControllerEventReceiver r : eventReceivers) {
                switch (state) {
                case RENDERING_TRACKING_STARTED:
                    r.onTrackingStarted((int) width, (int) height);
                    break;
                case RENDERING_FULL:
                    r.onPresentAnnotations();
                    break;
                case RENDERING_EMPTY:
                    r.onAnnotationsHidden();
                    break;
                default:
                    break;
                }
            }
        }

    };

    private class JournalCallbackEnter extends JournalCallbackJava {

        @Override
        public void run(String eventStr) {
            // The journal payload is JSON. Only a bare JSON string is taken as a context ID, and
            // any other value is ignored.
            Object v = JSONValue.parse(eventStr);

            if (v instanceof String) {
                // The context is only read when someone is listening. An unknown ID, where
                // getContext returns null, produces no event.
                if (eventReceivers.size() > 0) {
                    String contextID = (String) v;
                    VDARContext c = getContext(contextID);
                    if (c != null) {
                        for (VDARSDKControllerEventReceiver r : eventReceivers) {
                            r.onEnterContext(c);
                        }
                    }
                }
            }
        }

    }

    private class JournalCallbackExit extends JournalCallbackJava {

        @Override
        public void run(String eventStr) {
            Object v = JSONValue.parse(eventStr);

            if (v instanceof String) {
                if (eventReceivers.size() > 0) {
                    String contextID = (String) v;
                    VDARContext c = getContext(contextID);
                    if (c != null) {
                        for (VDARSDKControllerEventReceiver r : eventReceivers) {
                            r.onExitContext(c);
                        }
                    }
                }
            }
        }

    }

    private RenderingCallback renderCallback = new RenderingCallback();
    private JournalCallbackEnter contextEnterCallback = new JournalCallbackEnter();
    private JournalCallbackExit contextExitCallback = new JournalCallbackExit();
    private static final String TAG = "VDARSDKController";
    private String localDBDir;
    private VisionSensorController visionEngine = null;
    private boolean engineLoaded = false;
    private VDARAnnotationView annotationView = null;

    private boolean enableCodesRecognition = false;
    private ArrayList<VDARCode> codes = new ArrayList<VDARCode>();
    private EnumSet<VDARCodeType> recognizableCode = EnumSet.of(VDARCodeType.VDAR_CODE_TYPE_QRCODE);

    /**
     * One worker thread with an unbounded queue. Frames are processed strictly one at a time, in
     * submission order.
     */
    private final ThreadPoolExecutor recognitionTask = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    private ArrayList<Runnable> afterCompletionTask = new ArrayList<Runnable>();

    private ArrayList<VDARSDKControllerEventReceiver> eventReceivers = new ArrayList<VDARSDKControllerEventReceiver>();
    private VDAROpenGLFrameRenderer frameReceiver = null;
    /**
     * A separate lock for the frame receiver, so per-frame delivery does not contend with the
     * controller's monitor.
     */
    private final Object frameReceiverLock = new Object();

    /*
     * Initializes JNI
     */
    static {
        // Load Cpu Feature Library
        log(Log.VERBOSE, TAG, "Loading CPUFeature Shared library...");
        System.loadLibrary("CPUFeatureJava");
        // Load Native library
        if (CPUFeatures.android_getCpuFamily().equals(AndroidCpuFamily.ANDROID_CPU_FAMILY_ARM)
                && (CPUFeatures.android_getCpuFeatures() & CPUFeatures.ANDROID_CPU_ARM_FEATURE_ARMv7) != 0
                && (CPUFeatures.android_getCpuFeatures() & CPUFeatures.ANDROID_CPU_ARM_FEATURE_NEON) == 0) {
            log(Log.VERBOSE, TAG, "Loading VDARSDK Shared library without NEON support...");
            // If loading the NoNEON build throws an Exception or an UnsatisfiedLinkError, the
            // default build is loaded instead.
            try {
                System.loadLibrary("VDARSDKEngineNoNEON");
            }
            catch (Exception | UnsatisfiedLinkError e) {
                System.loadLibrary("VDARSDKEngine");
            }
        }
        else {
            log(Log.VERBOSE, TAG, "Loading VDARSDK Shared library...");
            System.loadLibrary("VDARSDKEngine");
        }
        log(Log.VERBOSE, TAG, "VDARSDK Shared library loaded");
    }

    /**
     * @return the currently registered AR view, or <code>null</code> if none.
     */
    VDARAnnotationView getCurrentAnnotationView() {
        return annotationView;
    }

    /**
     * Receivers are notified on the UI thread, never on the caller's thread.
     */
    void generateFatalError(final String errorDescr) {
        // The event receivers are notified from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (VDARSDKController.this) {
                    for (VDARSDKControllerEventReceiver receiver : eventReceivers) {
                        receiver.onFatalError(errorDescr);
                    }
                }
            }
        });
    }

    /**
     * @return the code types that can be recognized.
     */
    public synchronized EnumSet<VDARCodeType> getRecognizableCode() {
        return recognizableCode;
    }

    private String apiKey;
    private VDARLocalizationManager localizationManager = null;
    private VDARImageSender imageSender = null;
    private Class<? extends Activity> webviewActivity = VDARModalWebView.class;

    /**
     * Sets a specific class to be used to display web contents. By default, SDK
     * uses {@link VDARModalWebView} Activity. You can either create your own
     * Activity class or extend VDARModalWebView. Passing <code>null</code>
     * restores the default class.
     * 
     * @param c the class of the Activity.
     */
    public void setCustomWebviewActivityClass(Class<? extends Activity> c) {
        // Passing null restores the default web view activity.
        if (c == null) {
            c = VDARModalWebView.class;
        }
        this.webviewActivity = c;
    }

    /**
     * @return the custom WebView activity class specified with
     * {@link #setCustomWebviewActivityClass(Class)}.
     */
    public Class<? extends Activity> getCustomWebviewActivityClass() {
        return webviewActivity;
    }

    /**
     * Can be called to generate a text report containing SDK and OS details. We
     * recommend using this method when a user experiences error and the
     * application should notify a development server of the issue. This method
     * can gather the device details and return a string, you should store this
     * string locally and send it over to your remote servers so you can easily
     * identify the device on which the error has been triggered.
     * 
     * @param camera An optional camera object. If you call the method without
     *            such an object, the camera object given to the SDK controller
     *            instance will be used.
     * @param errorDetails An optional string detailing the error if any.
     * @return A string containing the report.
     */
    public String generateDeviceReport(VDARImageSender camera, String errorDetails) {
        // Falls back to the registered sender. A missing or null camera report becomes "<N/A>".
        if (camera == null && imageSender != null) {
            camera = imageSender;
        }
        String cameraReport = camera != null ? camera.generateCameraReport() : "";

        String rep = "";
        Point screenSize = new Point(0, 0);
        // androidContext must be set, so startSDK has to have run first.
        WindowManager w = (WindowManager) androidContext.getSystemService(Context.WINDOW_SERVICE);
        screenSize.x = w.getDefaultDisplay().getWidth();
        screenSize.y = w.getDefaultDisplay().getHeight();

        if (errorDetails != null) {
            rep += "Error detail: " + errorDetails + "\n";
        }
        if (cameraReport == null) {
            cameraReport = "<N/A>";
        }
        rep += "Screen size: " + screenSize.x + "x" + screenSize.y + "\n" + cameraReport;
        rep += "\nApplication ID: " + PlatformHelper.getAppID() + "\nApplication version: "
                + PlatformHelper.getAppVersion() + "\n";
        rep += "Device UDID: " + PlatformHelper.getDeviceUUID();
        rep += "\nSDK Version: " + getSDKVersion() + "\n";
        rep += "OS Version: android/" + Build.VERSION.CODENAME + "/" + Build.VERSION.RELEASE + "\n";
        rep += "Device name: " + Build.MODEL + "/" + Build.MANUFACTURER + "/" + Build.PRODUCT + "\n";

        return rep;
    }

    /**
     * Set the recognizable code type allowed.
     * 
     * @param recognizableCode the code types allowed
     */
    public void setRecognizableCode(EnumSet<VDARCodeType> recognizableCode) {
        synchronized (this) {
            this.recognizableCode = recognizableCode;
        }
        // The code types are sent to the engine as a bitwise OR of their swig values. For types
        // with values A and B, the engine receives A|B.
        if (isLoaded()) {
            int codeTypeMask = 0;
            for (VDARCodeType t : recognizableCode) {
                codeTypeMask |= t.swigValue();
            }
            visionEngine.setRecognizableCode(codeTypeMask);
        }
    }

    /**
     * @return The SDK version, usually x.y.z
     */
    public static String getSDKVersion() {
        return SDKController.getSDK_VERSION();
    }

    /**
     * @return the API Key of the VDARSDKController instance.
     */
    public String getAPIKey() {
        return apiKey;
    }

    /**
     * @return the localization manager
     */
    public VDARLocalizationManager getLocalizationManager() {
        return localizationManager;
    }

    /**
     * @return the current application context or activity.
     */
    public static Context getAndroidActivity() {
        return androidContext;
    }

    /**
     * Runs a runnable in the ui thread instead of the rendering thread. Avoid
     * using this method if possible and instead use
     * {@link #runInRenderingThread(Runnable)}.
     * <p>
     * If the current context is an Activity, this method will use
     * {@link Activity#runOnUiThread(Runnable)}. If not, a standard handler will
     * be used instead to post the runnable in the UI thread. Without a handler,
     * the runnable is run directly.
     * 
     * @param r the runnable
     */
    public static void runOnUiThread(Runnable r) {
        // Prefers the Activity, then the main-looper handler. Before either exists, the runnable
        // runs inline on the caller's thread.
        if (androidContext != null && androidContext instanceof Activity) {
            ((Activity) androidContext).runOnUiThread(r);
        }
        else if (uiHandler != null) {
            uiHandler.post(r);
        }
        else {
            r.run();
        }
    }

    /**
     * Use this method to enable/disable rendering of a wireframe representation
     * of models used for debug purposes.
     * 
     * @param showOverlay <code>true</code> to enable wireframe.
     */
    public void setDisplayModelDebugOverlay(boolean showOverlay) {
        if (isLoaded()) {
            RenderingEngine.getInstance().setDisplayDebugMode(showOverlay);
        }
    }

    public void autofocus() {
        if (imageSender != null) {
            imageSender.autofocus();
        }
    }

    /**
     * Sets an image sender to the SDK. Image senders can be cameras or any
     * other source of still frames, such as videos.
     * 
     * @param sender the image sender.
     */
    public void setImageSender(VDARImageSender sender) {
        // The sender gets its back-reference before it is stored. A null sender throws here.
        sender.setSDKController(this);
        this.imageSender = sender;
    }

    VDARImageSender getImageSender() {
        return imageSender;
    }

    /**
     * Sets a custom pose filter for the vision engine. Has no effect if the
     * SDK is not loaded yet.
     * 
     * @param poseFilter the pose filter to use
     */
    public void setPoseFilter(VDARPoseFilter poseFilter) {
        if (!isLoaded()) {
            return;
        }
        // Pose filter changes happen with the engine locked so no frame sees a half-applied
        // filter.
        visionEngine.lockEngine();
        visionEngine.getPoseAggregator().setPoseFilter(poseFilter);
        visionEngine.unlockEngine();
    }

    /**
     * Adds a new task which must be run after the SDK completes its loading
     * process. If the SDK is already loaded, the task is immediately executed.
     * 
     * @param t the task to run
     */
    public void addNewAfterLoadingTask(Runnable t) {
        // Once loaded, the task runs synchronously on the caller's thread. Before that, it is
        // queued and later posted to the UI thread by init.
        if (isLoaded()) {
            t.run();
        }
        else {
            synchronized (this) {
                // Checked again under the lock: init may have run the queued tasks meanwhile.
                if (!engineLoaded) {
                    afterCompletionTask.add(t);
                    return;
                }
            }
            t.run();
        }
    }

    private Timer saveDBTimer;

    /**
     * Must be called by your activity when it "comes to life". The database is
     * then saved periodically.
     */
    public void onResume() {
        saveDBTimer = new Timer("PeriodicDBSaver");
        // Saves every 15 s. The first save happens 15 s after resume, not immediately.
        saveDBTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                save();
            }
        }, 15000, 15000);

        addNewAfterLoadingTask(new Runnable() {
            @Override
            public void run() {
                SDKController
                        .getInstance()
                        .applicationStateChanged(SDKController.ApplicationState.ACTIVE_IN_FOREGROUND_AR_VIEW_SHOWN);
            }
        });
    }

    /**
     * Must be called by your activity when it goes into background. The
     * database is saved and the periodic saving is stopped.
     */
    public void onPause() {
        if (saveDBTimer != null) {
            // The timer is cancelled before the synchronous save, so a periodic save cannot
            // overlap the final one.
            saveDBTimer.purge();
            saveDBTimer.cancel();
            saveDBTimer = null;
        }
        save();

        addNewAfterLoadingTask(new Runnable() {
            @Override
            public void run() {
                SDKController.getInstance().applicationStateChanged(SDKController.ApplicationState.ACTIVE_IN_BACKGROUND);
            }
        });
    }

    /**
     * Must be called by your activity when it is stopped.
     */
    public void onStop() {
        if (SDKController.getInstance() != null) {
        }
    }

    synchronized void registerAnnotationView(VDARAnnotationView a) {
        annotationView = a;
    }

    synchronized void unregisterAnnotationView(VDARAnnotationView a) {
        // Only the view that is currently registered can clear itself. A late unregister from an
        // older view leaves a newer one in place.
        if (a == annotationView) {
            annotationView = null;
        }
    }

    void triggerEvent(EventType type, int parameter) {
        // Events are dropped, not queued, while the SDK is loading.
        if (isLoaded()) {
            RenderingEngine.getInstance().postEvent(new Event(type, parameter));
        }
    }

    /**
     * @return the number of models in the sdk's internal database, or -1 if
     *         the SDK is not loaded.
     */
    public long getNbModelsInDB() {
        // -1 distinguishes "not loaded" from an empty database.
        if (!isLoaded()) {
            return -1;
        }
        return visionEngine.getNbModelsInDB();
    }

    void stopCamera(VDARImageSender.ImageStreamType type) {
        if (imageSender != null) {
            imageSender.stopImageStream(type);
        }
    }

    void startCamera(VDARImageSender.ImageStreamType type) {
        if (imageSender != null) {
            imageSender.startImageStream(type);
        }
    }

    /**
     * Runs a runnable in the rendering thread. If there is an AR View, the
     * runnable will be posted using {@link VDARAnnotationView#queueEvent(Runnable)}
     * method, if not the runnable will be posted to a separate background
     * rendering thread.
     * 
     * @param r the runnable.
     */
    public void runInRenderingThread(final Runnable r) {
        // The background rendering thread is created lazily on first use. The caller blocks until
        // the thread's handler exists; callers arriving meanwhile wait on the same lock.
        synchronized (RenderingThread.class) {
            if (fakeRenderingThread == null) {
                fakeRenderingThread = new RenderingThread();
                fakeRenderingThread.start();
                synchronized (fakeRenderingThread) {
                    try {
                        while (fakeRenderingThread.mHandler == null) {
                            fakeRenderingThread.wait();
                        }
                    }
                    catch (InterruptedException e) {

                    }
                }
            }
        }
        // Without an AR view, the runnable runs on the background looper. setRenderingThread is
        // called first on each run so the engine accepts calls from that thread.
        if (annotationView == null) {
            fakeRenderingThread.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    VDARSDKEngine.setRenderingThread();
                    r.run();
                }
            });
            return;
        }
        annotationView.queueEvent(r);
    }

    /**
     * Loads a context and previews it in the camera. The context is loaded in
     * the rendering thread.
     * <p>
     * You can stop the preview by calling this method and pass a
     * <code>null</code> context ID.
     * 
     * @param contextID the context id to preview or <code>null</code> to stop
     *            preview.
     * @param callback a block called on completion. In case of error during
     *            context preview, an error Java String will be returned in the
     *            data field of the Observer.
     */
    public void previewContext(final String contextID, final Observer callback) {
        // A null ID cancels the preview synchronously on the caller's thread, and the callback
        // gets (null, null).
        if (contextID == null) {
            ContextController.getInstance().cancelPreview();
            if (callback != null) {
                callback.update(null, null);
            }
            return;
        }
        runInRenderingThread(new Runnable() {
            @Override
            public void run() {

                boolean loaded = ContextController.getInstance().loadContext(contextID);
                com.ixtanix.android.vdarsdk.jni.Context c = ContextController.getInstance().getContext(contextID);

                // Loading and lookup must both succeed. Otherwise the callback gets the error
                // string.
                if (c != null && loaded) {
                    ContextController.getInstance().previewContext(c, callback);
                }
                else {
                    if (callback != null) {
                        callback.update(null, "Unable to load context");
                    }
                }
            }
        });
    }

    /**
     * Returns whether codes are recognized in video stream or not
     * 
     * @return status of codes recognition
     */
    public synchronized boolean isCodesRecognitionEnabled() {
        return enableCodesRecognition;
    }

    /**
     * Register an event receiver. The receiver allows you to receive additional
     * events about the SDK.
     * 
     * @param receiver the event receiver
     */
    public void registerEventReceiver(VDARSDKControllerEventReceiver receiver) {
        synchronized (this) {
            eventReceivers.add(receiver);
        }
    }

    public NotificationFactory getNotificationFactory() {
        return notifFactory;
    }

    public void setNotificationFactory(NotificationFactory creator) {
        notifFactory = creator;
    }

    /**
     * Unregister an event receiver.
     * 
     * @param receiver the event receiver
     */
    public void unregisterEventReceiver(VDARSDKControllerEventReceiver receiver) {
        synchronized (this) {
            eventReceivers.remove(receiver);
        }
    }

    /**
     * Google Play services is reached by reflection, so the SDK has no compile-time dependency on
     * it. Returns true only when the availability result is 0. Any reflection failure is logged
     * and returns false.
     */
    private boolean checkPlayServices() {
        int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

        Class<?> cls = null;
        try {
            cls = getClass().getClassLoader().loadClass("com.google.android.gms.common.GooglePlayServicesUtil");
        }
        catch (ClassNotFoundException e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                    + Log.getStackTraceString(e));
            return false;
        }

        try {
            Method m = cls.getMethod("isGooglePlayServicesAvailable", Context.class);
            int resultCode = (Integer) m.invoke(null, getAndroidActivity());
            // 0 means the services are available
            if (resultCode != 0) {
                m = cls.getMethod("isUserRecoverableError", int.class);
                if ((Boolean) m.invoke(null, resultCode)) {
                    m = cls.getMethod("getErrorDialog", int.class, Activity.class, int.class);
                    Dialog errorDialog = (Dialog) m.invoke(null, resultCode, getAndroidActivity(), PLAY_SERVICES_RESOLUTION_REQUEST);
                    if (errorDialog != null)
                        errorDialog.show();
                }
                else {
                    VDARSDKController.log(Log.ERROR, TAG,
                            "Unable to enable notification on this device as it is not supported.");
                }
                return false;
            }
            return true;
        }
        catch (NoSuchMethodException e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                    + Log.getStackTraceString(e));
            return false;
        }
        catch (IllegalArgumentException e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                    + Log.getStackTraceString(e));
            return false;
        }
        catch (IllegalAccessException e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                    + Log.getStackTraceString(e));
            return false;
        }
        catch (InvocationTargetException e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                    + Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * @param context application's context.
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return getAndroidActivity().getSharedPreferences(getAndroidActivity().getClass().getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there
     * is one.
     * <p>
     * If result is empty, the app needs to register.
     * 
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // An empty string means "not registered". Callers then start a background registration.
        if (registrationId == null || registrationId.length() == 0) {
            VDARSDKController.log(Log.INFO, TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            VDARSDKController.log(Log.INFO, TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Must be called once a notification has been received by the application.
     * 
     * @param notification the notification object received by the application
     * @param remote <code>true</code> if the notification script must be
     *            downloaded from a remote server, <code>false</code> else.
     */
    public void processNotification(final String notification, boolean remote) {
        if (notification == null)
            return;
        // Remote notifications fetch a script and run it on the rendering thread. Local ones treat
        // the notification string as a context ID to load and fire.
        if (remote) {
            VDARRemoteController.getInstance().fetchNotificationScriptAsynchronously(notification, new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    VDARRemoteController.ObserverUpdateInfo obsInfo = (VDARRemoteController.ObserverUpdateInfo) data;
                    // Errors are handled only when the status is COMPLETED. The script runs only when the
                    // result is a String.
                    if (obsInfo.getStatus() == VDARRemoteController.ObserverUpdateInfo.COMPLETED) {
                        if (obsInfo.getError() != null) {
                            VDARSDKController.log(Log.ERROR, TAG, "Unable to fetch notification script: "
                                    + obsInfo.getError());
                        }
                        else if (obsInfo.getResult() != null && obsInfo.getResult() instanceof String) {
                            final String script = (String) obsInfo.getResult();
                            runInRenderingThread(new Runnable() {
                                public void run() {
                                    log(Log.VERBOSE, TAG, "Running notification script");
                                    SDKController.getInstance().processNotification(notification, script);
                                }
                            });
                        }
                    }
                }
            });

        }
        else {
            runInRenderingThread(new Runnable() {
                public void run() {
                    ContextController.getInstance().loadContext(notification);
                    ContextController.getInstance().fireNotificationTouchEvents(notification);
                }
            });
        }
    }

    private void loadGCM() {
        Class<?> cls = null;
        try {
            cls = getClass().getClassLoader().loadClass("com.google.android.gms.gcm.GoogleCloudMessaging");
        }
        catch (ClassNotFoundException e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                    + Log.getStackTraceString(e));
            return;
        }

        try {
            Method m = cls.getMethod("getInstance", Context.class);
            gcm = m.invoke(null, getAndroidActivity());
        }
        catch (NoSuchMethodException e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                    + Log.getStackTraceString(e));
        }
        catch (IllegalArgumentException e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                    + Log.getStackTraceString(e));
        }
        catch (IllegalAccessException e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                    + Log.getStackTraceString(e));
        }
        catch (InvocationTargetException e) {
            VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                    + Log.getStackTraceString(e));
        }
    }

    /**
     * Enables or disables the support of push notifications. Nothing changes
     * if Google Play services are not available on the device.
     * 
     * @param enabled Set to <code>true</code> to use notifications and to
     *            register the device for them
     * @param senderID The sender ID to use for the notifications.
     */
    public void setNotificationsSupport(boolean enabled, String senderID) {
        // Disabling when nothing was ever loaded or registered returns before the Play services
        // check, so no dialog can appear.
        if (!enabled && gcm == null && notifRegistrationID == null)
            return;

        if (!checkPlayServices())
            return;

        // The settings are stored only after Play services is confirmed. setActivity re-applies
        // them with these stored values.
        this.notificationSupport = enabled;
        this.notifSenderID = senderID;

        if (enabled && (gcm == null || notifRegistrationID == null || notifRegistrationID.length() == 0)) {

            loadGCM();
            if (gcm == null) {
                return;
            }

            // A stored ID that is still valid is re-sent to the backend instead of registering
            // again.
            notifRegistrationID = getRegistrationId(getAndroidActivity().getApplicationContext());

            if (notifRegistrationID == null || notifRegistrationID.length() == 0) {
                registerInBackground();
            }
            else {
                sendRegistrationIdToBackend();
            }
        }
        else if (!enabled && gcm != null && notifRegistrationID != null) {
            unregisterInBackground();
        }
    }

    /**
     * Register the application for GCM in a background task.
     * <p>
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     */
    private void registerInBackground() {
        // Lock so we do not execute the task twice (to avoid issues with GCM
        // mechanism).
        if (registeringNotif.get()) {
            return;
        }
        registeringNotif.set(true);
        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                try {
                    // Ensures that we have a gcm instance.
                    if (gcm == null) {
                        loadGCM();
                        if (gcm == null) {
                            return null;
                        }
                    }

                    try {
                        // Register the device
                        Class<?> cls = getClass().getClassLoader().loadClass(
                                "com.google.android.gms.gcm.GoogleCloudMessaging");

                        Method m = cls.getMethod("register", String[].class);
                        // The array is cast to Object so invoke passes it as the single String[]
                        // argument rather than spreading it as varargs.
                        notifRegistrationID = (String) m.invoke(gcm, (Object) new String[] { notifSenderID });
                    }
                    catch (ClassNotFoundException e) {
                        VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                                + Log.getStackTraceString(e));
                        return null;
                    }
                    catch (NoSuchMethodException e) {
                        VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                                + Log.getStackTraceString(e));
                        return null;
                    }
                    catch (IllegalArgumentException e) {
                        VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                                + Log.getStackTraceString(e));
                        return null;
                    }
                    catch (IllegalAccessException e) {
                        VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                                + Log.getStackTraceString(e));
                        return null;
                    }
                    catch (InvocationTargetException e) {
                        VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                                + Log.getStackTraceString(e));
                        return null;
                    }

                    // Persist the regID - no need to register again. It is stored before being sent,
                    // so that a backend error, which clears both the field and the stored value, comes last.
                    storeRegistrationId(getAndroidActivity(), notifRegistrationID);

                    sendRegistrationIdToBackend();
                }
                catch (Exception ex) {
                    VDARSDKController.log(Log.ERROR, TAG, "Error while registering the device: "
                            + Log.getStackTraceString(ex));
                }
                finally {
                    registeringNotif.set(false);
                }
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * Unregister the application for GCM in a background task.
     * <p>
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     */
    private void unregisterInBackground() {
        // Lock so we do not execute the task twice (to avoid issues with GCM
        // mechanism).
        if (registeringNotif.get()) {
            return;
        }
        registeringNotif.set(true);
        new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                try {
                    // Ensures that we have a gcm instance.
                    if (gcm == null) {
                        loadGCM();
                        if (gcm == null) {
                            return null;
                        }
                    }

                    // The ID is cleared before the call. A method that returns nothing makes
                    // invoke yield null, and that null is then sent and stored, which removes the
                    // keys.
                    notifRegistrationID = null;
                    try {
                        // Unregister the device
                        Class<?> cls = getClass().getClassLoader().loadClass(
                                "com.google.android.gms.gcm.GoogleCloudMessaging");

                        Method m = cls.getMethod("unregister");
                        notifRegistrationID = (String) m.invoke(gcm);
                    }
                    catch (ClassNotFoundException e) {
                        VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                                + Log.getStackTraceString(e));
                        return null;
                    }
                    catch (NoSuchMethodException e) {
                        VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                                + Log.getStackTraceString(e));
                        return null;
                    }
                    catch (IllegalArgumentException e) {
                        VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                                + Log.getStackTraceString(e));
                        return null;
                    }
                    catch (IllegalAccessException e) {
                        VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                                + Log.getStackTraceString(e));
                        return null;
                    }
                    catch (InvocationTargetException e) {
                        VDARSDKController.log(Log.ERROR, TAG, "Unable to enable notification on this device: "
                                + Log.getStackTraceString(e));
                        return null;
                    }

                    sendRegistrationIdToBackend();

                    // Persist the regID.
                    storeRegistrationId(getAndroidActivity(), notifRegistrationID);
                }
                catch (Exception ex) {
                    VDARSDKController.log(Log.ERROR, TAG, "Error while registering the device: "
                            + Log.getStackTraceString(ex));
                }
                finally {
                    registeringNotif.set(false);
                }
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the registration ID to the remote controller. If this fails, the
     * stored registration ID is cleared.
     */
    private void sendRegistrationIdToBackend() {
        VDARRemoteController.getInstance().sendDeviceNotificationRegistrationID(notifRegistrationID, new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                VDARRemoteController.ObserverUpdateInfo obsInfo = (VDARRemoteController.ObserverUpdateInfo) data;
                // Only a completed request with an error clears the ID. The next enable then finds
                // no stored ID and registers again.
                if (obsInfo.isCompleted()) {
                    if (obsInfo.getError() != null) {
                        notifRegistrationID = null;
                        storeRegistrationId(getAndroidActivity(), notifRegistrationID);
                    }
                }
            }
        });
    }

    /**
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     * 
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // A null ID removes both keys. A non-null ID is stored with the current versionCode so
        // getRegistrationId can detect upgrades. commit() writes synchronously.
        if (regId == null) {
            editor.remove(PROPERTY_REG_ID);
            editor.remove(PROPERTY_APP_VERSION);
            editor.commit();
        }
        else {
            int appVersion = getAppVersion(context);
            VDARSDKController.log(Log.INFO, TAG, "Saving regId on app version " + appVersion);
            editor.putString(PROPERTY_REG_ID, regId);
            editor.putInt(PROPERTY_APP_VERSION, appVersion);
            editor.commit();
        }
    }

    /**
     * @return <code>true</code> if notifications are enabled in the current SDK
     *         instance, <code>false</code> else.
     */
    public boolean isNotificationSupportEnabled() {
        return notificationSupport;
    }

    void setFrameReceiver(VDAROpenGLFrameRenderer receiver) {
        synchronized (frameReceiverLock) {
            frameReceiver = receiver;
        }
    }

    void unsetFrameReceiver(VDAROpenGLFrameRenderer receiver) {
        synchronized (frameReceiverLock) {
            // Same rule as for annotation views: a stale receiver cannot clear its replacement.
            if (receiver == frameReceiver) {
                frameReceiver = null;
            }
        }
    }

    /**
     * Recursively makes all files under the given directory readable by
     * everyone.
     * 
     * @param path the directory path.
     */
    public static void setReadPermissionRecursively(String path) {
        File root = new File(path);
        File[] list = root.listFiles();
        if (list == null) {
            return;
        }

        // Recurses into directories. Only plain files get chmod, one process per file, with
        // failures ignored; each process is awaited, then destroyed to release its streams.
        for (File f : list) {
            if (f.isDirectory()) {
                setReadPermissionRecursively(f.getAbsolutePath());
            }
            else {
                try {
                    Process p = Runtime.getRuntime().exec(new String[] { "chmod", "ugo+r", f.getAbsolutePath() });
                    p.waitFor();
                    p.destroy();
                }
                catch (Exception e) {

                }
            }
        }
    }

    /**
     * Enables or disables qr code recognition in the video camera stream. If a
     * code is recognized, the {@link VDARSDKControllerEventReceiver} interface
     * will be called.
     * 
     * @param enableCodesRecognition <code>true</code> to enable code
     *            recognition, <code>false</code> to disable it.
     */
    public void setEnableCodesRecognition(boolean enableCodesRecognition) {
        synchronized (this) {
            this.enableCodesRecognition = enableCodesRecognition;
        }
        if (isLoaded()) {
            visionEngine.setCodeRecognitionState(enableCodesRecognition);
        }
    }

    /**
     * Sets the current activity of your application. The activity is used by
     * the SDK to present code contents, URLs and more. The notification
     * support is refreshed with the current settings.
     */
    public void setActivity(Activity activity) {
        // The stored notification settings are re-applied, so registration continues with the new
        // activity.
        androidContext = activity;
        setNotificationsSupport(notificationSupport, notifSenderID);
    }

    /**
     * Releases the memory used by the SDK engine. You should only use this
     * method if the app needs more memory in other components.
     * <p>
     * Garbage collection will automatically be triggered (System.gc()) after
     * this method call.
     */
    public void releaseMemory() {
        if (!isLoaded()) {
            return;
        }

        // Not loaded means nothing to release, and gc is skipped as well.
        SDKController.getInstance().releaseMemory();
        System.gc();
    }

    /**
     * Sets the device orientation.
     */
    public void setDeviceOrientation(VDARDeviceOrientation orientation) {
        if (!isLoaded()) {
            return;
        }
        visionEngine.setDeviceOrientation(orientation);
    }

    /**
     * Loads the engine on a dedicated thread. That thread is marked as the rendering thread for
     * the duration of initialization.
     */
    private void init(final String apiKey) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final String visionFolderPath = localDBDir;
                File dirFile = new File(visionFolderPath);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                VDARSDKEngine.setRenderingThread();

                // start SDK controller
                SDKController.initialize(visionFolderPath, apiKey, !(androidContext instanceof Activity));
                // initialize empty vision controller
                final VisionSensorController visionController = VisionSensorController.getInstance();
                // set vision controller main parameters
                visionController.setDeviceOrientation(VDARDeviceOrientation.VDAR_DEVICE_ORIENTATION_PORTRAIT);

                // set rendering callback
                RenderingEngine.getInstance().addRenderingCallback(renderCallback);

                // adding journal callbacks
                ContextController.getInstance().getJournal()
                        .addJournalCallback(SystemEvent.IN_CONTEXT.swigValue(), contextEnterCallback);
                ContextController.getInstance().getJournal()
                        .addJournalCallback(SystemEvent.OUT_CONTEXT.swigValue(), contextExitCallback);

                // sync settings
                synchronized (VDARSDKController.this) {
                    int codeTypeMask = 0;
                    for (VDARCodeType t : recognizableCode) {
                        codeTypeMask |= t.swigValue();
                    }
                    visionController.setRecognizableCode(codeTypeMask);
                    visionController.setCodeRecognitionState(enableCodesRecognition);

                    // vision controller initialization completed
                    VDARSDKController.this.visionEngine = visionController;
                    engineLoaded = true;
                    log(Log.VERBOSE, TAG, "Loaded Northwind SDK successfully. Platform details:\n"
                            + VDARSDKEngine.getPlatformInfo());

                    SDKController.getInstance().applicationStateChanged(
                            SDKController.ApplicationState.ACTIVE_IN_BACKGROUND);

                    // Checks if the test server is activated
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the same "<appID>_sdk_settings" preference that the
                            // test-server special code toggles.
                            SharedPreferences settings = getAndroidActivity().getSharedPreferences(
                                    PlatformHelper.getAppID() + "_sdk_settings", Context.MODE_PRIVATE);

                            boolean useTestServer = settings.getBoolean("useTestServer", false);
                            if (useTestServer) {

                                new AlertDialog.Builder(getAndroidActivity())
                                        .setTitle("Test server")
                                        .setMessage("Warning: This application is using Northwind Test Server.")
                                        .setNeutralButton("OK", null)
                                        .create().show();
                                VDARRemoteController.getInstance().setUseRemoteTestServer(useTestServer);
                            }
                        }
                    });

                    // run after completion tasks
                    for (Runnable r : afterCompletionTask) {
                        runOnUiThread(r);
                    }
                }

            }
        });
        t.setName("VDARSDK Initialization Thread");
        t.start();
    }

    private VDARSDKController(Context androidContext, String localDBDir, String apiKey) {

        this.apiKey = apiKey;
        this.localDBDir = localDBDir;
        this.engineLoaded = false;
        // The static context is replaced, so getAndroidActivity() returns this one until
        // setActivity changes it.
        VDARSDKController.androidContext = androidContext;
        // Posting through this handler reaches the main thread even when the context is not an
        // Activity.
        uiHandler = new Handler(androidContext.getMainLooper());
        // the native code takes ownership of the rendering callback
        renderCallback.swigReleaseOwnership();
        localizationManager = new VDARLocalizationManager();
        init(apiKey);

    }

    /**
     * @return <code>true</code> once the SDK is fully loaded, <code>false</code>
     *         else.
     */
    public boolean isLoaded() {
        synchronized (this) {
            return engineLoaded;
        }
    }

    Handler getUIHandler() {
        return uiHandler;
    }

    /**
     * Returns a VDAR context.
     * 
     * @return the context, or <code>null</code> if it cannot be read.
     */
    public VDARContext getContext(String remoteID) {

        // The native context is deleted on both paths right after VDARContext is built from it.
        com.ixtanix.android.vdarsdk.jni.Context c = new com.ixtanix.android.vdarsdk.jni.Context(remoteID,
                ContextController.getInstance().getContextPath(remoteID));
        if (c.hasError()) {
            c.delete();
            return null;
        }
        VDARContext ctx = new VDARContext(c);
        c.delete();
        return ctx;
    }

    /**
     * Returns a list containing all the context ids.
     * 
     * @return the list of context ids or <code>null</code> if the SDK wasn't
     *         initialized.
     */
    public StringVector getAllContextIDs() {
        if (!isLoaded())
            return null;
        StringVector ret = new StringVector();
        ContextController.getInstance().getContextIDs(ret);
        return ret;
    }

    /**
     * Opens a given URL in an embedded web browser.
     * 
     * @param url
     *            the URL to load.
     */
    public void openURLInInternalBrowser(URL url) {
        PlatformHelper.openURL(url.toString(), true, false, true, null);
    }

    /**
     * Synchronously saves the VDARSDK engine cached data to the disk
     * 
     * @return <code>true</code> if saving completed successfully,
     *         <code>false</code> if an error occurred or the SDK is not loaded.
     */
    public boolean save() {
        // Returns false before loading, without touching the engine.
        if (isLoaded())
            return SDKController.getInstance().save();
        return false;
    }

    /**
     * Initializes a VDAR SDK Controller. Make sure to pass a valid API Key.
     * 
     * @param androidContext application Context.
     * @param localDBDir path where VDAR data is saved.
     * @param apiKey API Key
     * @return the SDK controller instance.
     */
    public final static VDARSDKController startSDK(Context androidContext, String localDBDir, String apiKey) {
        // Double-checked locking on the volatile instance. Only the first call creates the
        // controller. Later calls return it and ignore all their arguments.
        if (instance == null) {
            synchronized (VDARSDKController.class) {
                if (instance == null) {
                    File localDBDirFile = new File(localDBDir);
                    // A file at the data path is deleted and replaced by a directory. A missing
                    // path is created.
                    if ((localDBDirFile.exists() && !localDBDirFile.isDirectory()) || !localDBDirFile.exists()) {
                        localDBDirFile.delete();
                        localDBDirFile.mkdirs();
                    }
                    instance = new VDARSDKController(androidContext, localDBDir, apiKey);
                }
            }
        }
        return instance;
    }

    /**
     * Initializes a VDAR SDK Controller. Make sure to pass a valid API Key.
     * 
     * @param activity application Activity.
     * @param localDBDir path where VDAR data is saved.
     * @param apiKey API Key
     * @return the SDK controller instance.
     */
    public final static VDARSDKController startSDK(Activity activity, String localDBDir, String apiKey) {
        // The cast selects the Context overload. Without it, this method would call itself.
        return startSDK((Context) activity, localDBDir, apiKey);
    }

    /**
     * Logs a message
     * 
     * @param priority the log priority
     * @param tag the tag
     * @param msg the message
     */
    public static void log(int priority, String tag, String msg) {
        // The logging method is looked up once by reflection. Crashlytics' log(int, String,
        // String) is used when that class is present, otherwise Log.println. If invoking the
        // cached method fails, the message falls back to Log.println.
        if (mLogMethod == null) {
            try {
                Class<?> cls = VDARSDKController.class.getClassLoader().loadClass("com.crashlytics.android.Crashlytics");
                mLogMethod = cls.getMethod("log", int.class, String.class, String.class);
            }
            catch (Exception e) {
                // Crashlytics is not supported
                try {
                    mLogMethod = Log.class.getMethod("println", int.class, String.class, String.class);
                }
                catch (Exception e2) {
                    // should never happen
                }
            }
        }

        if (mLogMethod != null) {
            try {
                mLogMethod.invoke(null, priority, tag, msg);
            }
            catch (Exception e) {
                // Should never happen but just in case
                Log.println(priority, tag, msg);
            }
        }
        else {
            Log.println(priority, tag, msg);
        }
    }

    /**
     * After the SDK is initialized using
     * {@link #startSDK(Context, String, String)}, this method can be used to
     * obtain the instance of the SDK controller.
     * 
     * @return the SDK controller instance.
     */
    public final static VDARSDKController getInstance() {
        return instance;
    }

    private int getDeviceDefaultOrientation() {

        WindowManager lWindowManager = (WindowManager) androidContext.getSystemService(Context.WINDOW_SERVICE);
        Configuration cfg = androidContext.getResources().getConfiguration();
        log(Log.VERBOSE, TAG, "Config orientation: " + cfg.orientation);
        int lRotation = lWindowManager.getDefaultDisplay().getRotation();
        log(Log.VERBOSE, TAG, "Default display orientation: " + lRotation);
        // The natural orientation is landscape when the display is unrotated (0 or 180) yet
        // reports landscape, or when it is rotated by 90 or 270 yet reports portrait. A
        // landscape-first device at ROTATION_90 showing portrait gives landscape.
        if (((lRotation == Surface.ROTATION_0 || lRotation == Surface.ROTATION_180) && cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((lRotation == Surface.ROTATION_90 || lRotation == Surface.ROTATION_270) && cfg.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }

        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * "Tablet" here means natural orientation is landscape. screenLayout is only logged.
     */
    boolean isTablet() {
        log(Log.VERBOSE, TAG,
                "Screen layout value: " + androidContext.getResources().getConfiguration().screenLayout);
        return getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Handles codes whose isSpecialCode() is true. The data after its first 10 characters is split
     * on "/". For example, "tsc/a/b" gives action "tsc" and components ["tsc","a","b"].
     */
    private void processSpecialCode(ArrayList<VDARCode> codes) {

        for (VDARCode code : codes) {
            if (code.isSpecialCode()) {
                String queryString = code.getCodeData().substring(10);
                String[] comp = queryString.split("/");

                // Needs at least an action and one value. Any shorter payload is ignored.
                if (comp.length < 2)
                    continue;

                String action = comp[0];
                final String value = comp[1];

                // "mdl" needs a value of at least 3 characters. The value is passed to
                // fetchRemoteModelAsynchronously.
                if (action.equals("mdl") && value.length() > 2) {

                    PlatformHelper.vibrate();
                    VDARRemoteController.getInstance().fetchRemoteModelAsynchronously(value, new Observer() {

                        @Override
                        public void update(Observable observable, Object data) {
                            VDARRemoteController.ObserverUpdateInfo info = (VDARRemoteController.ObserverUpdateInfo) data;

                            if (info.isCompleted() && info.getError() != null) {
                                VDARSDKController.log(Log.ERROR, TAG, "Error while fetching remote context " + value
                                        + " from QR Code: " + info.getError());
                            }
                        }
                    });
                }
                else if (action.equals("tsc") && value.length() > 0) {
                    final ArrayList<VDARPrior> priors = new ArrayList<VDARPrior>();

                    // Every component after the action becomes a tag prior, including the value
                    // itself. "tsc/a//b" gives priors a and b, because empty segments are skipped.
                    for (int i = 1; i < comp.length; i++) {
                        String tagStr = comp[i];
                        if (tagStr != null && tagStr.length() > 0) {
                            priors.add(new VDARTagPrior(tagStr));
                        }
                    }

                    if (priors.size() > 0) {
                        PlatformHelper.vibrate();
                        VDARRemoteController.getInstance().syncRemoteContextsAsynchronouslyWithPriors(priors,
                                new Observer() {

                                    @Override
                                    public void update(Observable observable, Object data) {
                                        VDARRemoteController.ObserverUpdateInfo info = (VDARRemoteController.ObserverUpdateInfo) data;

                                        if (info.isCompleted() && info.getError() != null) {
                                            VDARSDKController.log(
                                                    Log.ERROR,
                                                    TAG,
                                                    "Error while syncing remote contexts from priors " + priors
                                                            + " from QR Code: " + info.getError());
                                        }
                                    }
                                });
                    }

                }
                else if (queryString.equals("switchtest/token/TEST_MODE_TOKEN_PLACEHOLDER")) {
                    // Flips between test and production servers. The choice is persisted so that
                    // init restores it and shows the warning dialog on the next start.
                    PlatformHelper.vibrate();

                    boolean useTestServer = !VDARRemoteController.getInstance().isUsingRemoteTestServer();
                    VDARRemoteController.getInstance().setUseRemoteTestServer(useTestServer);
                    PlatformHelper.showAlert(
                            useTestServer ? "This application is now using Northwind test servers."
                                    : "This application is now using Northwind production servers.", "Test mode");
                    SharedPreferences settings = getAndroidActivity().getSharedPreferences(
                            PlatformHelper.getAppID() + "_sdk_settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("useTestServer", useTestServer);
                    editor.commit();
                }
                else if (queryString.equals("dltestmodel/token/TEST_MODE_TOKEN_PLACEHOLDER")) {
                    PlatformHelper.vibrate();
                    PlatformHelper
                            .showAlert(
                                    "Test contexts will be downloaded. A new message will appear when the download is finished.",
                                    "Test mode");

                    ArrayList<VDARPrior> tagTest = new ArrayList<VDARPrior>();
                    tagTest.add(new VDARTagPrior("testmodel.dtzrnbzrutz45674564"));
                    VDARRemoteController.getInstance().syncRemoteContextsAsynchronouslyWithPriors(tagTest,
                            new Observer() {

                                @Override
                                public void update(Observable observable, Object data) {
                                    VDARRemoteController.ObserverUpdateInfo info = (VDARRemoteController.ObserverUpdateInfo) data;

                                    if (info.isCompleted()) {
                                        PlatformHelper
                                                .showAlert(
                                                        "Test contexts have been download. You can now follow the test procedure.",
                                                        "Test mode");
                                    }
                                }
                            });
                }
            }
        }
    }

    private void treatFrame(VDARImage frame, double currentTime) {
        visionEngine.processNewFrame(frame, currentTime, null);

        if (enableCodesRecognition) {
            VDARCodeImplVector codeVector = visionEngine.recognizeCodes();

            if (codeVector != null) {
                // Native code objects are wrapped in VDARCode and then deleted at once. The vector
                // is deleted after the loop, so no native memory is kept past this call.
                codes.clear();
                for (Object code : codeVector) {
                    if (code != null && code instanceof VDARCodeImpl) {
                        codes.add(new VDARCode((VDARCodeImpl) code));
                        ((VDARCodeImpl) code).delete();
                    }
                }
                codeVector.delete();

                if (codes.size() > 0) {
                    // Checks if the qr code is an internal qrcode
                    final ArrayList<VDARCode> copyCodes = (ArrayList<VDARCode>) codes.clone();
                    new Thread(new Runnable() {
                        public void run() {
                            processSpecialCode(copyCodes);
                            for (VDARCode c : copyCodes) {
                                if (c != null && c.getCodeType().equals(VDARCodeType.VDAR_CODE_TYPE_QRCODE) && c.getCodeData() != null) {
                                    VDARRemoteController.getInstance().sendDetectionHitForQRCode(c.getCodeData());
                                }
                            }
                        }
                    }).start();

                    // Receivers get the shared list, not the copy. They must not keep or change it
                    // after the callback returns, since the next recognized frame clears it.
                    synchronized (VDARSDKController.this) {
                        for (VDARSDKControllerEventReceiver r : eventReceivers) {
                            r.onCodesRecognized(codes);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void processNewImageFrame(final VDARFrame openGLFrame, final double currentTime) {
        if (!isLoaded()) {
            return;
        }
        // The frame buffer is allocated once, using the first frame's size. Later frames reuse it,
        // and the camera frame size is reported at that moment only.
        if (internalFrame == null) {
            internalFrame = new VDARImage(openGLFrame.getWidth(), openGLFrame.getHeight());
            // The arguments are passed in height, width order.
            VDARCamera.get().setCameraDeviceFrameSize(internalFrame.height(), internalFrame.width());
        }

        Runnable r = new Runnable() {
            public void run() {
                if (openGLFrame.getFrameBuffer() != null) {
                    internalFrame.setData(openGLFrame.getFrameBuffer());
                }
                treatFrame(internalFrame, currentTime);
                internalFrame.unlock();
            }
        };

        // tryLock lets at most one frame be in processing. If the previous frame still holds the
        // lock, this frame is skipped for vision processing. The runnable releases the lock when
        // it finishes.
        if (internalFrame.tryLock()) {
            // Frames without a GPU frame buffer are copied on the calling thread once the lock is
            // held, so a frame in processing is never overwritten. GPU frames are copied inside
            // the runnable.
            if (openGLFrame.getFrameBuffer() == null) {
                internalFrame.setDataNormalArray(openGLFrame.getStandardBuffer());
            }
            boolean asyncUpdate;
            synchronized (this) {
                // The executor has one worker and an unbounded queue. When nothing is queued, the
                // frame runs on the worker. Otherwise it runs on the calling thread, so the queue
                // never grows past one waiting task.
                asyncUpdate = recognitionTask.getQueue().size() == 0;
            }
            if (asyncUpdate) {
                recognitionTask.execute(r);
            }
            else {
                r.run();
            }
        }

        // The frame receiver is called for every frame, processed or skipped. It gets whatever
        // homography the pose aggregator holds at that moment.
        VDARMatrix3x3 m = visionEngine.getPoseAggregator().getCurrentHomography();
        synchronized (frameReceiverLock) {
            if (frameReceiver != null) {
                frameReceiver.didCaptureAndProcessedFrame(openGLFrame, m);
            }
        }
    }

    boolean getPlayingContent() {
        return playingContent;
    }

    void setPlayingContent(boolean isPlaying) {
        playingContent = isPlaying;
    }
}

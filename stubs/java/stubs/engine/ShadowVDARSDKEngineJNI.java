// Stand-in for the native engine libVDARSDKEngine (com.ixtanix.android.vdarsdk.jni.VDARSDKEngineJNI):
// a Robolectric shadow whose static methods take the place of the engine's JNI entry points.
//
// Every native object is a handle (a nonzero long) into REGISTRY, which maps it to a small Java state
// object (nested classes below). delete_X of 0 or of an unknown handle does nothing. The singletons
// (SDKController, ContextController, SensorController, VisionSensorController, RenderingEngine, VDARCamera)
// keep one handle each for the life of the JVM, as the native library would. SWIG directors (Java
// subclasses of RenderingCallbackJava, JournalCallbackJava, VDARJavaPoseFilter) are kept by handle and
// called back through VDARSDKEngineJNI's SwigDirector_* statics.
//
// Contexts: addContext installs a package (a zip) into <data dir>/<id>/. The package must hold the
// metadata file CONTEXT_METADATA_FILE ("context.json") at its root: a UTF-8 JSON object
//   {"name": text, "description": text, "lastUpdated": epoch seconds, "files": [file names],
//    "previewImageURL": text}
// which contextMetadata(...) writes (the content-server stand-in builds its packages with it) and
// Context(id, path) reads back. Codes: ZXing reads the last frame's luminance plane; data starting with
// SPECIAL_CODE_PREFIX ("vdarsdk://", 10 characters) is a special code.
//
// It does no image tracking and no rendering. The "engine side" methods (newCallback, fireEnterContext,
// fireRenderingState, trackPose, newAnnotationInternal, holdInitialization, ...) let runs (tests, the
// example app) play the engine's part.
package stubs.engine;

import com.ixtanix.android.vdarsdk.jni.*;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VDARSDKEngineJNI.class)
public class ShadowVDARSDKEngineJNI {

  // ---------------------------------------------------------------- registry

  private static final Map<Long, Object> REGISTRY = new ConcurrentHashMap<>();
  private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x10000);

  /** Registers a state object and returns its new handle. */
  public static long put(Object state) {
    long h = NEXT_HANDLE.addAndGet(16);
    REGISTRY.put(h, state);
    return h;
  }

  /** The state behind a handle, or null for 0 or an unknown handle. */
  @SuppressWarnings("unchecked")
  public static <T> T get(long handle) {
    return handle == 0 ? null : (T) REGISTRY.get(handle);
  }

  private static void del(long handle) {
    if (handle != 0) {
      REGISTRY.remove(handle);
    }
  }

  // ---------------------------------------------------------------- state classes

  /** The SDK controller singleton. */
  public static final class Sdk {
    public volatile String dataPath;
    public volatile String licenseKey;
    public volatile boolean backgroundMode;
    public volatile int applicationState;
    public volatile boolean previewMode;
    public final AtomicLong saves = new AtomicLong();
    public final AtomicLong memoryReleases = new AtomicLong();
  }

  /** A SWIG director: the Java object standing for a native callback object. */
  public static final class Director {
    public volatile Object java;
  }

  /** Iterator over a list (vectors) or over a snapshot of a map's entries. */
  private static final class It {
    final List<?> list;
    final Map<String, ?> map;
    final Iterator<? extends Map.Entry<String, ?>> entries;
    int index;

    It(List<?> list) {
      this.list = list;
      this.map = null;
      this.entries = null;
    }

    It(Map<String, ?> map) {
      this.list = null;
      this.map = map;
      this.entries = new ArrayList<Map.Entry<String, ?>>(map.entrySet()).iterator();
    }
  }

  /** A map iterator element: key and value. */
  private static final class Entry {
    final String key;
    final Object value;

    Entry(String key, Object value) {
      this.key = key;
      this.value = value;
    }
  }

  /** An image: size, bytes (one byte per pixel unless set otherwise) and a lock any thread may release. */
  public static final class Image {
    public final int width;
    public final int height;
    public volatile byte[] data;
    private boolean locked;

    Image(int width, int height) {
      this.width = width;
      this.height = height;
      this.data = new byte[width * height];
    }

    synchronized boolean tryLock() {
      if (locked) {
        return false;
      }
      locked = true;
      return true;
    }

    synchronized void lock() {
      while (locked) {
        try {
          wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return;
        }
      }
      locked = true;
    }

    synchronized void unlock() {
      locked = false;
      notifyAll();
    }

    public synchronized boolean isLocked() {
      return locked;
    }
  }

  /** Rendering engine singleton: rendering callbacks (director handles) and what was posted to it. */
  public static final class Rendering {
    public final List<Long> callbacks = new CopyOnWriteArrayList<>();
    public final List<EventState> events = new CopyOnWriteArrayList<>();
    public volatile boolean debugMode;
    public volatile boolean rendering;
  }

  /** Journal: callbacks (director handles) per event type. */
  public static final class JournalState {
    public final Map<Integer, List<Long>> callbacks = new ConcurrentHashMap<>();
  }

  /** A sensor controller's flags. */
  public static class SensorState {
    public volatile boolean blocked;
    public volatile boolean started;
    public volatile boolean autosave;
    public final AtomicLong saves = new AtomicLong();
  }

  /** Vision sensor controller singleton. */
  public static final class Vision extends SensorState {
    public volatile int recognizableCodes;
    public volatile boolean codeRecognition;
    public volatile int deviceOrientation;
    public volatile long poseAggregator;
    /** Copy of the last frame given to processNewFrame (null before the first), and the frame itself. */
    public volatile Image lastFrame, lastFrameSource;
    public volatile double lastFrameTime;
  }

  /** The camera singleton's sizes. */
  public static final class Camera {
    public volatile long frameWidth, frameHeight, screenWidth, screenHeight;
  }

  // ---------------------------------------------------------------- singletons

  private static volatile long sdkHandle;
  private static volatile long contextControllerHandle, journalHandle, sensorControllerHandle, visionHandle,
      renderingHandle, cameraHandle;

  private static synchronized void createSingletons() {
    if (contextControllerHandle == 0) {
      contextControllerHandle = put(new ContextsState());
      journalHandle = put(new JournalState());
      sensorControllerHandle = put(new SensorState());
      visionHandle = put(new Vision());
      renderingHandle = put(new Rendering());
      cameraHandle = put(new Camera());
    }
  }

  public static Sdk sdk() {
    return get(sdkHandle);
  }

  public static Vision vision() {
    createSingletons();
    return get(visionHandle);
  }

  public static Rendering rendering() {
    createSingletons();
    return get(renderingHandle);
  }

  public static JournalState journal() {
    createSingletons();
    return get(journalHandle);
  }

  public static Camera camera() {
    createSingletons();
    return get(cameraHandle);
  }

  static ContextsState contexts() {
    createSingletons();
    return get(contextControllerHandle);
  }

  // ---------------------------------------------------------------- module

  @Implementation
  protected static void swig_module_init() {
    createSingletons();
  }

  @Implementation
  protected static void platformHelperClassLoaded() {
  }

  @Implementation
  protected static String getPlatformInfo() {
    return "Engine stand-in on " + System.getProperty("os.name") + " " + System.getProperty("os.arch") + ", "
        + Runtime.getRuntime().availableProcessors() + " cores, Java " + System.getProperty("java.version");
  }

  private static volatile Thread renderingThread;

  /** The thread that the Java side last declared as its rendering thread. */
  public static Thread renderingThread() {
    return renderingThread;
  }

  @Implementation
  protected static void setRenderingThread() {
    renderingThread = Thread.currentThread();
  }

  // ---------------------------------------------------------------- SDKController

  private static volatile java.util.concurrent.CountDownLatch initializationGate;

  /** Engine side: the next initialize waits (a slow engine load) until releaseInitialization. */
  public static void holdInitialization() {
    initializationGate = new java.util.concurrent.CountDownLatch(1);
  }

  public static void releaseInitialization() {
    java.util.concurrent.CountDownLatch g = initializationGate;
    initializationGate = null;
    if (g != null) {
      g.countDown();
    }
  }

  @Implementation
  protected static boolean SDKController_initialize(String dataPath, String licenseKey, boolean backgroundMode) {
    java.util.concurrent.CountDownLatch g = initializationGate;
    if (g != null) {
      try {
        g.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    createSingletons();
    Sdk s = new Sdk();
    s.dataPath = dataPath;
    s.licenseKey = licenseKey;
    s.backgroundMode = backgroundMode;
    synchronized (ShadowVDARSDKEngineJNI.class) {
      if (sdkHandle == 0) {
        sdkHandle = put(s);
      } else {
        Sdk old = sdk();
        old.dataPath = dataPath;
        old.licenseKey = licenseKey;
        old.backgroundMode = backgroundMode;
      }
    }
    contexts().scan(dataPath);
    return true;
  }

  @Implementation
  protected static long SDKController_getInstance() {
    return sdkHandle;
  }

  @Implementation
  protected static String SDKController_SDK_VERSION_get() {
    return "4.0.0-standin";
  }

  @Implementation
  protected static void SDKController_applicationStateChanged(long h, SDKController o, int state) {
    Sdk s = get(h);
    if (s != null) {
      s.applicationState = state;
    }
  }

  @Implementation
  protected static int SDKController_getCurrentApplicationState(long h, SDKController o) {
    Sdk s = get(h);
    return s == null ? 0 : s.applicationState;
  }

  @Implementation
  protected static boolean SDKController_save(long h, SDKController o) {
    Sdk s = get(h);
    if (s == null) {
      return false;
    }
    s.saves.incrementAndGet();
    return contexts().save();
  }

  @Implementation
  protected static void SDKController_releaseMemory(long h, SDKController o) {
    Sdk s = get(h);
    if (s != null) {
      s.memoryReleases.incrementAndGet();
    }
  }

  @Implementation
  protected static void SDKController_releaseSDK(long h, SDKController o) {
  }

  @Implementation
  protected static boolean SDKController_isPreviewMode(long h, SDKController o) {
    Sdk s = get(h);
    return s != null && s.previewMode;
  }

  @Implementation
  protected static void SDKController_setPreviewMode(long h, SDKController o, boolean v) {
    Sdk s = get(h);
    if (s != null) {
      s.previewMode = v;
    }
  }

  @Implementation
  protected static void delete_SDKController(long h) {
    // singleton: never freed
  }

  // ---------------------------------------------------------------- upcasts (one handle per object)

  @Implementation protected static long RenderingCallbackJava_SWIGUpcast(long h) { return h; }
  @Implementation protected static long SceneNode_SWIGUpcast(long h) { return h; }
  @Implementation protected static long RenderingEngine_SWIGUpcast(long h) { return h; }
  @Implementation protected static long ImageTexture_SWIGUpcast(long h) { return h; }
  @Implementation protected static long StreamingCameraImageTexture_SWIGUpcast(long h) { return h; }
  @Implementation protected static long ImageFileTexture_SWIGUpcast(long h) { return h; }
  @Implementation protected static long VDARAnnotationInternal_SWIGUpcast(long h) { return h; }
  @Implementation protected static long VDARAudioAnnotationInternal_SWIGUpcast(long h) { return h; }
  @Implementation protected static long VDARHTMLAnnotationInternal_SWIGUpcast(long h) { return h; }
  @Implementation protected static long VDARSpeechSynthAnnotationInternal_SWIGUpcast(long h) { return h; }
  @Implementation protected static long VDARSpeechRecAnnotationInternal_SWIGUpcast(long h) { return h; }
  @Implementation protected static long VDARVideoAnnotationInternal_SWIGUpcast(long h) { return h; }
  @Implementation protected static long VDARPoseFilter_SWIGUpcast(long h) { return h; }
  @Implementation protected static long VDARJavaPoseFilter_SWIGUpcast(long h) { return h; }
  @Implementation protected static long Sensor_SWIGUpcast(long h) { return h; }
  @Implementation protected static long AbstractSensorController_SWIGUpcast(long h) { return h; }
  @Implementation protected static long VisionSensorController_SWIGUpcast(long h) { return h; }
  @Implementation protected static long Context_SWIGUpcast(long h) { return h; }
  @Implementation protected static long SDKController_SWIGUpcast(long h) { return h; }
  @Implementation protected static long JournalCallbackJava_SWIGUpcast(long h) { return h; }
  @Implementation protected static long Journal_SWIGUpcast(long h) { return h; }
  @Implementation protected static long ContextController_SWIGUpcast(long h) { return h; }
  @Implementation protected static long SensorController_SWIGUpcast(long h) { return h; }
  @Implementation protected static long ProximityOSLayer_SWIGUpcast(long h) { return h; }
  @Implementation protected static long ProximityOSLayer_Android_SWIGUpcast(long h) { return h; }

  @Implementation
  protected static long new_VDARObject() {
    return put(new Object());
  }

  @Implementation protected static void VDARObject_retain(long h, VDARObject o) { }
  @Implementation protected static void VDARObject_release(long h, VDARObject o) { }

  @Implementation
  protected static void delete_VDARObject(long h) {
    // Subclass wrappers free their own handle first; the base never frees a singleton.
    if (!isSingleton(h)) {
      del(h);
    }
  }

  private static boolean isSingleton(long h) {
    return h == sdkHandle || h == contextControllerHandle || h == journalHandle || h == sensorControllerHandle
        || h == visionHandle || h == renderingHandle || h == cameraHandle;
  }

  // ---------------------------------------------------------------- singleton accessors

  @Implementation
  protected static long ContextController_getInstance() {
    createSingletons();
    return contextControllerHandle;
  }

  @Implementation
  protected static long ContextController_getJournal(long h, ContextController o) {
    return journalHandle;
  }

  @Implementation
  protected static long SensorController_getInstance() {
    createSingletons();
    return sensorControllerHandle;
  }

  @Implementation
  protected static long VisionSensorController_getInstance() {
    createSingletons();
    return visionHandle;
  }

  @Implementation
  protected static long RenderingEngine_getInstance() {
    createSingletons();
    return renderingHandle;
  }

  @Implementation
  protected static long VDARCamera_get() {
    createSingletons();
    return cameraHandle;
  }

  @Implementation protected static void delete_ContextController(long h) { }
  @Implementation protected static void delete_Journal(long h) { }
  @Implementation protected static void delete_SensorController(long h) { }
  @Implementation protected static void delete_VisionSensorController(long h) { }
  @Implementation protected static void delete_AbstractSensorController(long h) { }
  @Implementation protected static void delete_RenderingEngine(long h) { }
  @Implementation protected static void delete_VDARCamera(long h) { }

  @Implementation
  protected static void VDARCamera_setCameraDeviceFrameSize(long h, VDARCamera o, long width, long height) {
    Camera c = get(h);
    c.frameWidth = width;
    c.frameHeight = height;
  }

  @Implementation
  protected static void VDARCamera_setScreenSize(long h, VDARCamera o, long width, long height) {
    Camera c = get(h);
    c.screenWidth = width;
    c.screenHeight = height;
  }

  // ---------------------------------------------------------------- directors

  @Implementation
  protected static long new_RenderingCallbackJava() {
    return put(new Director());
  }

  @Implementation
  protected static long new_JournalCallbackJava() {
    return put(new Director());
  }

  @Implementation
  protected static long new_VDARJavaPoseFilter() {
    return put(new Director());
  }

  @Implementation
  protected static void RenderingCallbackJava_director_connect(RenderingCallbackJava obj, long h, boolean memOwn, boolean weak) {
    connect(obj, h);
  }

  @Implementation
  protected static void JournalCallbackJava_director_connect(JournalCallbackJava obj, long h, boolean memOwn, boolean weak) {
    connect(obj, h);
  }

  @Implementation
  protected static void VDARJavaPoseFilter_director_connect(VDARJavaPoseFilter obj, long h, boolean memOwn, boolean weak) {
    connect(obj, h);
  }

  /**
   * The director keeps a plain strong reference to the Java object and ignores memOwn and weak,
   * and the change_ownership bodies below do nothing. SWIG's generated connect holds a weak global
   * reference when weak is true, and its change_ownership switches that reference between weak and
   * strong.
   */
  private static void connect(Object obj, long h) {
    Director d = get(h);
    if (d != null) {
      d.java = obj;
    }
  }

  @Implementation protected static void RenderingCallbackJava_change_ownership(RenderingCallbackJava obj, long h, boolean take) { }
  @Implementation protected static void JournalCallbackJava_change_ownership(JournalCallbackJava obj, long h, boolean take) { }
  @Implementation protected static void VDARJavaPoseFilter_change_ownership(VDARJavaPoseFilter obj, long h, boolean take) { }

  @Implementation protected static void delete_RenderingCallbackJava(long h) { del(h); }
  @Implementation protected static void delete_JournalCallbackJava(long h) { del(h); }
  @Implementation protected static void delete_VDARJavaPoseFilter(long h) { del(h); }

  /** The Java object of a director handle, or null. */
  @SuppressWarnings("unchecked")
  public static <T> T directorObject(long h) {
    Object d = get(h);
    return d instanceof Director ? (T) ((Director) d).java : null;
  }

  // ---------------------------------------------------------------- rendering engine

  @Implementation
  protected static void RenderingEngine_addRenderingCallback(long h, RenderingEngine o, long cb, RenderingCallbackJava cbo) {
    Rendering r = get(h);
    if (!r.callbacks.contains(cb)) {
      r.callbacks.add(cb);
    }
  }

  @Implementation
  protected static void RenderingEngine_removeRenderingCallback(long h, RenderingEngine o, long cb, RenderingCallbackJava cbo) {
    Rendering r = get(h);
    r.callbacks.remove(cb);
  }

  @Implementation
  protected static void RenderingEngine_setDisplayDebugMode(long h, RenderingEngine o, boolean v) {
    Rendering r = get(h);
    r.debugMode = v;
  }

  @Implementation
  protected static boolean RenderingEngine_getDisplayDebugMode(long h, RenderingEngine o) {
    Rendering r = get(h);
    return r.debugMode;
  }

  @Implementation
  protected static void RenderingEngine_startRendering(long h, RenderingEngine o) {
    Rendering r = get(h);
    r.rendering = true;
  }

  @Implementation
  protected static void RenderingEngine_stopRendering(long h, RenderingEngine o) {
    Rendering r = get(h);
    r.rendering = false;
  }

  // ---------------------------------------------------------------- journal

  @Implementation
  protected static void Journal_addJournalCallback(long h, Journal o, int type, long cb, JournalCallbackJava cbo) {
    JournalState j = get(h);
    List<Long> l = j.callbacks.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>());
    if (!l.contains(cb)) {
      l.add(cb);
    }
  }

  @Implementation
  protected static void Journal_removeJournalCallback(long h, Journal o, int type, long cb, JournalCallbackJava cbo) {
    JournalState j = get(h);
    List<Long> l = j.callbacks.get(type);
    if (l != null) {
      l.remove(cb);
    }
  }

  @Implementation
  protected static boolean Journal_isOpen(long h, Journal o) {
    return get(h) != null;
  }

  @Implementation
  protected static void Journal_save(long h, Journal o) {
  }

  // ---------------------------------------------------------------- sensor controllers

  @Implementation
  protected static void SensorController_setAutosave(long h, SensorController o, boolean v) {
    SensorState s = get(h);
    s.autosave = v;
  }

  @Implementation
  protected static boolean SensorController_startProcessing(long h, SensorController o, boolean v) {
    return start(get(h));
  }

  @Implementation
  protected static boolean SensorController_stopProcessing(long h, SensorController o, boolean v) {
    return stop(get(h));
  }

  @Implementation
  protected static boolean SensorController_clearProcessing(long h, SensorController o) {
    return get(h) != null;
  }

  @Implementation
  protected static long SensorController_getControllerForSensorType(long h, SensorController o, int type) {
    // The vision sensor is the only sensor type this stand-in knows.
    return visionHandle;
  }

  @Implementation
  protected static boolean AbstractSensorController_startProcessing(long h, AbstractSensorController o) {
    return start(get(h));
  }

  @Implementation
  protected static boolean AbstractSensorController_stopProcessing(long h, AbstractSensorController o) {
    return stop(get(h));
  }

  @Implementation
  protected static boolean AbstractSensorController_save(long h, AbstractSensorController o) {
    SensorState s = get(h);
    if (s == null) {
      return false;
    }
    s.saves.incrementAndGet();
    return true;
  }

  @Implementation
  protected static boolean AbstractSensorController_clearProcessing(long h, AbstractSensorController o) {
    return get(h) != null;
  }

  @Implementation
  protected static void AbstractSensorController_setBlockStarting(long h, AbstractSensorController o, boolean v) {
    SensorState s = get(h);
    s.blocked = v;
    if (v) {
      s.started = false;
    }
  }

  private static boolean start(SensorState s) {
    if (s == null || s.blocked) {
      return false;
    }
    s.started = true;
    return true;
  }

  private static boolean stop(SensorState s) {
    if (s == null) {
      return false;
    }
    s.started = false;
    return true;
  }

  // ---------------------------------------------------------------- vision sensor controller

  @Implementation
  protected static boolean VisionSensorController_sensorRegistered(long h, VisionSensorController o) {
    return get(h) != null;
  }

  @Implementation
  protected static void VisionSensorController_setAutosave(long h, VisionSensorController o, boolean v) {
    Vision s = get(h);
    s.autosave = v;
  }

  @Implementation
  protected static boolean VisionSensorController_initialize(long h, VisionSensorController o, String a, String b) {
    return get(h) != null;
  }

  @Implementation
  protected static void VisionSensorController_setDeviceOrientation(long h, VisionSensorController o, int v) {
    Vision s = get(h);
    s.deviceOrientation = v;
  }

  @Implementation
  protected static void VisionSensorController_setCodeRecognitionState(long h, VisionSensorController o, boolean v) {
    Vision s = get(h);
    s.codeRecognition = v;
  }

  @Implementation
  protected static void VisionSensorController_setRecognizableCode__SWIG_0(long h, VisionSensorController o, int v) {
    Vision s = get(h);
    s.recognizableCodes = v;
  }

  @Implementation
  protected static void VisionSensorController_setRecognizableCode__SWIG_1(long h, VisionSensorController o, int v) {
    Vision s = get(h);
    s.recognizableCodes = v;
  }

  @Implementation
  protected static boolean VisionSensorController_save__SWIG_0(long h, VisionSensorController o, boolean v) {
    return AbstractSensorController_save(h, null);
  }

  @Implementation
  protected static boolean VisionSensorController_save__SWIG_1(long h, VisionSensorController o) {
    return AbstractSensorController_save(h, null);
  }

  @Implementation
  protected static String VisionSensorController_getVidiModulesVersion() {
    return "vision-standin-1";
  }

  @Implementation
  protected static boolean VisionSensorController_hasError(long h, VisionSensorController o) {
    return get(h) == null;
  }

  // ---------------------------------------------------------------- containers

  @Implementation protected static long new_StringVector() { return put(Collections.synchronizedList(new ArrayList<String>())); }
  @Implementation protected static long StringVector_size(long h, StringVector o) { return list(h).size(); }
  /**
   * Capacity always equals the size here and reserve does nothing. A std::vector's capacity is
   * never below its size and is at least n after reserve(n).
   */
  @Implementation protected static long StringVector_capacity(long h, StringVector o) { return list(h).size(); }
  @Implementation protected static void StringVector_reserve(long h, StringVector o, long n) { }
  @Implementation protected static boolean StringVector_isEmpty(long h, StringVector o) { return list(h).isEmpty(); }
  @Implementation protected static void StringVector_clear(long h, StringVector o) { list(h).clear(); }
  @Implementation protected static void StringVector_add(long h, StringVector o, String v) { ShadowVDARSDKEngineJNI.<String>list(h).add(v); }
  @Implementation protected static String StringVector_get(long h, StringVector o, int i) { return ShadowVDARSDKEngineJNI.<String>list(h).get(i); }
  @Implementation protected static void StringVector_set(long h, StringVector o, int i, String v) { ShadowVDARSDKEngineJNI.<String>list(h).set(i, v); }
  @Implementation protected static long StringVector_iterator(long h, StringVector o) { return put(new It(list(h))); }
  @Implementation protected static void delete_StringVector(long h) { del(h); }
  @Implementation protected static long new_StringVectorIterator(long h, StringVector o) { return put(new It(list(h))); }
  @Implementation protected static boolean StringVectorIterator_hasNext(long h, StringVectorIterator o) { return hasNext(h); }
  @Implementation protected static void StringVectorIterator_remove(long h, StringVectorIterator o) { remove(h); }
  @Implementation protected static String StringVectorIterator_next_cpp(long h, StringVectorIterator o) { return (String) next(h); }
  @Implementation protected static void delete_StringVectorIterator(long h) { del(h); }

  @Implementation protected static long new_UnsignedIntVector() { return put(Collections.synchronizedList(new ArrayList<Long>())); }
  @Implementation protected static long UnsignedIntVector_size(long h, UnsignedIntVector o) { return list(h).size(); }
  /**
   * As with StringVector, reserve is ignored and capacity reports the size, whereas a
   * std::vector's capacity is at least n after reserve(n).
   */
  @Implementation protected static long UnsignedIntVector_capacity(long h, UnsignedIntVector o) { return list(h).size(); }
  @Implementation protected static void UnsignedIntVector_reserve(long h, UnsignedIntVector o, long n) { }
  @Implementation protected static boolean UnsignedIntVector_isEmpty(long h, UnsignedIntVector o) { return list(h).isEmpty(); }
  @Implementation protected static void UnsignedIntVector_clear(long h, UnsignedIntVector o) { list(h).clear(); }
  @Implementation protected static void UnsignedIntVector_add(long h, UnsignedIntVector o, long v) { ShadowVDARSDKEngineJNI.<Long>list(h).add(v & 0xffffffffL); }
  @Implementation protected static long UnsignedIntVector_get(long h, UnsignedIntVector o, int i) { return ShadowVDARSDKEngineJNI.<Long>list(h).get(i); }
  @Implementation protected static void UnsignedIntVector_set(long h, UnsignedIntVector o, int i, long v) { ShadowVDARSDKEngineJNI.<Long>list(h).set(i, v & 0xffffffffL); }
  @Implementation protected static long UnsignedIntVector_iterator(long h, UnsignedIntVector o) { return put(new It(list(h))); }
  @Implementation protected static void delete_UnsignedIntVector(long h) { del(h); }
  @Implementation protected static long new_UnsignedIntVectorIterator(long h, UnsignedIntVector o) { return put(new It(list(h))); }
  @Implementation protected static boolean UnsignedIntVectorIterator_hasNext(long h, UnsignedIntVectorIterator o) { return hasNext(h); }
  @Implementation protected static void UnsignedIntVectorIterator_remove(long h, UnsignedIntVectorIterator o) { remove(h); }
  @Implementation protected static long UnsignedIntVectorIterator_next_cpp(long h, UnsignedIntVectorIterator o) { return (Long) next(h); }
  @Implementation protected static void delete_UnsignedIntVectorIterator(long h) { del(h); }

  @Implementation protected static long new_StringStringMap__SWIG_0() { return put(Collections.synchronizedMap(new TreeMap<String, String>())); }
  @Implementation protected static long new_StringStringMap__SWIG_1(long h, StringStringMap o) { return put(Collections.synchronizedMap(new TreeMap<String, String>(ShadowVDARSDKEngineJNI.<String>map(h)))); }
  @Implementation protected static long StringStringMap_size(long h, StringStringMap o) { return map(h).size(); }
  @Implementation protected static boolean StringStringMap_empty(long h, StringStringMap o) { return map(h).isEmpty(); }
  @Implementation protected static void StringStringMap_clear(long h, StringStringMap o) { map(h).clear(); }
  @Implementation protected static long StringStringMap_iterator(long h, StringStringMap o) { return put(new It(map(h))); }
  @Implementation protected static String StringStringMap_get(long h, StringStringMap o, String k) { return mapGet(h, k); }
  @Implementation protected static void StringStringMap_set(long h, StringStringMap o, String k, String v) { ShadowVDARSDKEngineJNI.<String>map(h).put(k, v); }
  @Implementation protected static void StringStringMap_del(long h, StringStringMap o, String k) { mapDel(h, k); }
  @Implementation protected static boolean StringStringMap_has_key(long h, StringStringMap o, String k) { return map(h).containsKey(k); }
  @Implementation protected static void delete_StringStringMap(long h) { del(h); }
  @Implementation protected static long new_StringStringMapIterator(long h, StringStringMap o) { return put(new It(map(h))); }
  @Implementation protected static boolean StringStringMapIterator_hasNext(long h, StringStringMapIterator o) { return hasNext(h); }
  @Implementation protected static void StringStringMapIterator_remove(long h, StringStringMapIterator o) { remove(h); }
  @Implementation protected static long StringStringMapIterator_next(long h, StringStringMapIterator o) { return put(next(h)); }
  @Implementation protected static void delete_StringStringMapIterator(long h) { del(h); }
  @Implementation protected static long new_StringStringMapIteratorElement(String k, String v) { return put(new Entry(k, v)); }
  @Implementation protected static String StringStringMapIteratorElement_key_get(long h, StringStringMapIteratorElement o) { return ((Entry) get(h)).key; }
  @Implementation protected static String StringStringMapIteratorElement_value_get(long h, StringStringMapIteratorElement o) { return (String) ((Entry) get(h)).value; }
  @Implementation protected static void delete_StringStringMapIteratorElement(long h) { del(h); }

  @Implementation protected static long new_StringBoolUnorderedMap__SWIG_0() { return put(new ConcurrentHashMap<String, Boolean>()); }
  @Implementation protected static long new_StringBoolUnorderedMap__SWIG_1(long h, StringBoolUnorderedMap o) { return put(new ConcurrentHashMap<String, Boolean>(ShadowVDARSDKEngineJNI.<Boolean>map(h))); }
  @Implementation protected static long StringBoolUnorderedMap_size(long h, StringBoolUnorderedMap o) { return map(h).size(); }
  @Implementation protected static boolean StringBoolUnorderedMap_empty(long h, StringBoolUnorderedMap o) { return map(h).isEmpty(); }
  @Implementation protected static void StringBoolUnorderedMap_clear(long h, StringBoolUnorderedMap o) { map(h).clear(); }
  @Implementation protected static long StringBoolUnorderedMap_iterator(long h, StringBoolUnorderedMap o) { return put(new It(map(h))); }
  @Implementation protected static boolean StringBoolUnorderedMap_get(long h, StringBoolUnorderedMap o, String k) { return Boolean.TRUE.equals(mapGet(h, k)); }
  @Implementation protected static void StringBoolUnorderedMap_set(long h, StringBoolUnorderedMap o, String k, boolean v) { ShadowVDARSDKEngineJNI.<Boolean>map(h).put(k, v); }
  @Implementation protected static void StringBoolUnorderedMap_del(long h, StringBoolUnorderedMap o, String k) { mapDel(h, k); }
  @Implementation protected static boolean StringBoolUnorderedMap_has_key(long h, StringBoolUnorderedMap o, String k) { return map(h).containsKey(k); }
  @Implementation protected static void delete_StringBoolUnorderedMap(long h) { del(h); }
  @Implementation protected static long new_StringBoolUnorderedMapIterator(long h, StringBoolUnorderedMap o) { return put(new It(map(h))); }
  @Implementation protected static boolean StringBoolUnorderedMapIterator_hasNext(long h, StringBoolUnorderedMapIterator o) { return hasNext(h); }
  @Implementation protected static void StringBoolUnorderedMapIterator_remove(long h, StringBoolUnorderedMapIterator o) { remove(h); }
  @Implementation protected static long StringBoolUnorderedMapIterator_next(long h, StringBoolUnorderedMapIterator o) { return put(next(h)); }
  @Implementation protected static void delete_StringBoolUnorderedMapIterator(long h) { del(h); }
  @Implementation protected static long new_StringBoolUnorderedMapIteratorElement(String k, boolean v) { return put(new Entry(k, v)); }
  @Implementation protected static String StringBoolUnorderedMapIteratorElement_key_get(long h, StringBoolUnorderedMapIteratorElement o) { return ((Entry) get(h)).key; }
  @Implementation protected static boolean StringBoolUnorderedMapIteratorElement_value_get(long h, StringBoolUnorderedMapIteratorElement o) { return Boolean.TRUE.equals(((Entry) get(h)).value); }
  @Implementation protected static void delete_StringBoolUnorderedMapIteratorElement(long h) { del(h); }

  /** The list behind a vector handle (an empty one for 0, as an empty vector). */
  @SuppressWarnings("unchecked")
  public static <T> List<T> list(long h) {
    Object o = get(h);
    return o instanceof List ? (List<T>) o : new ArrayList<T>();
  }

  /** The map behind a map handle. */
  @SuppressWarnings("unchecked")
  public static <T> Map<String, T> map(long h) {
    Object o = get(h);
    return o instanceof Map ? (Map<String, T>) o : new HashMap<String, T>();
  }

  @SuppressWarnings("unchecked")
  private static <T> T mapGet(long h, String k) {
    Map<String, ?> m = map(h);
    if (!m.containsKey(k)) {
      throw new IndexOutOfBoundsException("key not found: " + k);
    }
    return (T) m.get(k);
  }

  private static void mapDel(long h, String k) {
    Map<String, ?> m = map(h);
    if (m.remove(k) == null) {
      throw new IndexOutOfBoundsException("key not found: " + k);
    }
  }

  private static boolean hasNext(long h) {
    It it = get(h);
    if (it == null) {
      return false;
    }
    return it.list != null ? it.index < it.list.size() : it.entries.hasNext();
  }

  /** The next list item, or the next map entry as an Entry. */
  private static Object next(long h) {
    It it = get(h);
    if (it.list != null) {
      if (it.index >= it.list.size()) {
        throw new java.util.NoSuchElementException();
      }
      return it.list.get(it.index++);
    }
    Map.Entry<String, ?> e = it.entries.next();
    it.index++;
    return new Entry(e.getKey(), e.getValue());
  }

  /** Removes the item last returned by next. */
  private static void remove(long h) {
    It it = get(h);
    if (it.list != null) {
      it.list.remove(--it.index);
    } else {
      it.entries.remove();
    }
  }

  // ---------------------------------------------------------------- images

  @Implementation protected static long new_VDARImage__SWIG_0(long w, long h, boolean alloc) { return put(new Image((int) w, (int) h)); }
  @Implementation protected static long new_VDARImage__SWIG_1(long w, long h) { return put(new Image((int) w, (int) h)); }
  @Implementation protected static long VDARImage_width(long h, VDARImage o) { return ((Image) get(h)).width; }
  @Implementation protected static long VDARImage_height(long h, VDARImage o) { return ((Image) get(h)).height; }
  @Implementation protected static void VDARImage_lock(long h, VDARImage o) { ((Image) get(h)).lock(); }
  @Implementation protected static void VDARImage_unlock(long h, VDARImage o) { ((Image) get(h)).unlock(); }
  @Implementation protected static boolean VDARImage_tryLock(long h, VDARImage o) { return ((Image) get(h)).tryLock(); }
  @Implementation protected static void delete_VDARImage(long h) { del(h); }

  /** The image behind a VDARImage handle. */
  public static Image image(long h) {
    return get(h);
  }

  // ---------------------------------------------------------------- contexts

  /** Name of the metadata file at the root of a context package and of an installed context's folder. */
  public static final String CONTEXT_METADATA_FILE = "context.json";

  /**
   * The metadata file's content: a UTF-8 JSON object {"name": text, "description": text, "lastUpdated":
   * epoch seconds, "files": [file names], "previewImageURL": text}.
   */
  @SuppressWarnings("unchecked")
  public static byte[] contextMetadata(String name, String description, long lastUpdated, List<String> files,
      String previewImageURL) {
    org.json.simple.JSONObject o = new org.json.simple.JSONObject();
    o.put("name", name);
    o.put("description", description);
    o.put("lastUpdated", lastUpdated);
    org.json.simple.JSONArray a = new org.json.simple.JSONArray();
    a.addAll(files);
    o.put("files", a);
    o.put("previewImageURL", previewImageURL);
    return o.toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  /** A context as read from its folder; error when its metadata file is missing or unreadable. */
  public static final class ContextInfo {
    public final String id;
    public final String path;
    public String name = "", description = "", previewImageURL = "";
    public long lastUpdated;
    public final List<String> files = new ArrayList<>();
    public boolean error;

    ContextInfo(String id, String path) {
      this.id = id;
      this.path = path;
      try {
        Object v = org.json.simple.JSONValue.parse(new String(java.nio.file.Files.readAllBytes(
            java.nio.file.Paths.get(path, CONTEXT_METADATA_FILE)), java.nio.charset.StandardCharsets.UTF_8));
        Map<?, ?> m = (Map<?, ?>) v;
        name = String.valueOf(m.get("name"));
        description = String.valueOf(m.get("description"));
        lastUpdated = ((Number) m.get("lastUpdated")).longValue();
        for (Object f : (List<?>) m.get("files")) {
          files.add(String.valueOf(f));
        }
        previewImageURL = m.get("previewImageURL") == null ? "" : String.valueOf(m.get("previewImageURL"));
      } catch (Exception e) {
        error = true;
      }
    }
  }

  /** The context controller singleton: installed contexts under <data dir>/<id>/ and what was done with them. */
  public static final class ContextsState {
    volatile String root;
    /** Installed context IDs. */
    final java.util.Set<String> ids = new java.util.concurrent.ConcurrentSkipListSet<>();
    public final java.util.Set<String> loaded = new java.util.concurrent.ConcurrentSkipListSet<>();
    public volatile String previewed;
    public final List<String> notificationTouchEvents = new CopyOnWriteArrayList<>();
    public final AtomicLong saves = new AtomicLong();

    /** Registers every folder of the data dir holding a metadata file, as the engine finds its database at start. */
    void scan(String dataPath) {
      root = dataPath;
      ids.clear();
      java.io.File[] dirs = new java.io.File(dataPath).listFiles();
      if (dirs != null) {
        for (java.io.File d : dirs) {
          if (!d.getName().startsWith(".") && new java.io.File(d, CONTEXT_METADATA_FILE).isFile()) {
            ids.add(d.getName());
          }
        }
      }
    }

    boolean save() {
      saves.incrementAndGet();
      return root != null;
    }

    String path(String id) {
      return root + "/" + id;
    }

    /** Unzips the package into <root>/<id>/, replacing an older copy; a bad package throws. */
    void install(String zipFile, String id) {
      if (root == null || id == null || id.isEmpty() || id.contains("/") || id.startsWith(".")) {
        throw new RuntimeException("Cannot install context " + id);
      }
      java.nio.file.Path dest = java.nio.file.Paths.get(path(id));
      java.nio.file.Path tmp = java.nio.file.Paths.get(root, "." + id + ".installing");
      try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(zipFile)) {
        if (zip.getEntry(CONTEXT_METADATA_FILE) == null) {
          throw new RuntimeException("Bad context package " + zipFile + ": no " + CONTEXT_METADATA_FILE);
        }
        deleteTree(tmp);
        for (java.util.Enumeration<? extends java.util.zip.ZipEntry> en = zip.entries(); en.hasMoreElements();) {
          java.util.zip.ZipEntry e = en.nextElement();
          java.nio.file.Path out = tmp.resolve(e.getName()).normalize();
          if (!out.startsWith(tmp)) {
            throw new RuntimeException("Bad context package " + zipFile + ": entry " + e.getName());
          }
          if (e.isDirectory()) {
            java.nio.file.Files.createDirectories(out);
          } else {
            java.nio.file.Files.createDirectories(out.getParent());
            try (java.io.InputStream in = zip.getInputStream(e)) {
              java.nio.file.Files.copy(in, out);
            }
          }
        }
        deleteTree(dest);
        java.nio.file.Files.move(tmp, dest);
      } catch (java.io.IOException e) {
        deleteTree(tmp);
        throw new RuntimeException("Bad context package " + zipFile + ": " + e.getMessage(), e);
      }
      ids.add(id);
    }

    boolean remove(String id) {
      loaded.remove(id);
      boolean had = ids.remove(id);
      deleteTree(java.nio.file.Paths.get(path(id)));
      return had;
    }
  }

  static void deleteTree(java.nio.file.Path p) {
    if (!java.nio.file.Files.exists(p)) {
      return;
    }
    try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.walk(p)) {
      s.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
    } catch (java.io.IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** The context controller's state. */
  public static ContextsState contextController() {
    return contexts();
  }

  @Implementation
  protected static boolean ContextController_addContext__SWIG_0(long h, ContextController o, String zip, String id) {
    contexts().install(zip, id);
    return true;
  }

  @Implementation
  protected static boolean ContextController_addContext__SWIG_1(long h, ContextController o, String zip, String id, Runnable done) {
    contexts().install(zip, id);
    if (done != null) {
      final Thread caller = Thread.currentThread();
      final StackTraceElement frame = callerFrame(new Throwable().getStackTrace());
      final int depth = depthOf(caller.getStackTrace(), frame);
      Thread t = new Thread(() -> {
        awaitCallerWaiting(caller, frame, depth);
        done.run();
      }, "Context insertion " + id);
      t.start();
    }
    return true;
  }

  private static boolean isEngineFrame(StackTraceElement e) {
    String c = e.getClassName();
    return c.startsWith("stubs.engine.") || c.startsWith("com.ixtanix.android.vdarsdk.jni.") || c.startsWith("org.robolectric.")
        || c.startsWith("java.") || c.startsWith("jdk.") || c.startsWith("sun.");
  }

  /** The first frame of the Java code that called into the engine. */
  private static StackTraceElement callerFrame(StackTraceElement[] st) {
    for (StackTraceElement e : st) {
      if (!isEngineFrame(e)) {
        return e;
      }
    }
    return null;
  }

  private static boolean sameMethod(StackTraceElement a, StackTraceElement b) {
    return a != null && b != null && a.getClassName().equals(b.getClassName()) && a.getMethodName().equals(b.getMethodName());
  }

  /** Position of the frame counted from the bottom of the stack, or -1. */
  private static int depthOf(StackTraceElement[] st, StackTraceElement frame) {
    for (int i = 0; i < st.length; i++) {
      if (sameMethod(st[i], frame)) {
        return st.length - i;
      }
    }
    return -1;
  }

  /**
   * Waits until the calling thread waits (Object.wait) in the method that called addContext, has left that
   * method, or has ended: the completion runnable is only run when its notify can no longer be lost.
   */
  private static void awaitCallerWaiting(Thread caller, StackTraceElement frame, int depth) {
    while (caller.isAlive()) {
      StackTraceElement[] st = caller.getStackTrace();
      Thread.State s = caller.getState();
      if (s == Thread.State.WAITING || s == Thread.State.TIMED_WAITING) {
        int i = 0;
        while (i < st.length && isEngineFrame(st[i])) {
          i++;
        }
        if (i > 0 && i < st.length && st[i - 1].getClassName().equals("java.lang.Object") && sameMethod(st[i], frame)) {
          return;
        }
      }
      if (depth < 0 || st.length < depth || !sameMethod(st[st.length - depth], frame)) {
        return;
      }
      try {
        Thread.sleep(2);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  @Implementation
  protected static boolean ContextController_initializeContexts(long h, ContextController o) {
    ContextsState c = get(h);
    if (c.root == null) {
      return false;
    }
    c.scan(c.root);
    return true;
  }

  @Implementation
  protected static boolean ContextController_areRootContextsLoaded(long h, ContextController o) {
    ContextsState c = get(h);
    return c.root != null;
  }

  @Implementation
  protected static String ContextController_getContextRootPath(long h, ContextController o) {
    ContextsState c = get(h);
    return c.root;
  }

  @Implementation
  protected static String ContextController_getContextPath(long h, ContextController o, String id) {
    ContextsState c = get(h);
    return c.path(id);
  }

  @Implementation
  protected static long ContextController_getNumberOfContexts(long h, ContextController o) {
    ContextsState c = get(h);
    return c.ids.size();
  }

  @Implementation
  protected static void ContextController_getContextIDs(long h, ContextController o, long v, StringVector vo) {
    ContextsState c = get(h);
    ShadowVDARSDKEngineJNI.<String>list(v).addAll(c.ids);
  }

  @Implementation
  protected static long ContextController_getContext(long h, ContextController o, String id) {
    ContextsState c = get(h);
    return c.ids.contains(id) ? put(new ContextInfo(id, c.path(id))) : 0;
  }

  @Implementation
  protected static boolean ContextController_shouldUpdateContext(long h, ContextController o, String id, long lastUpdated) {
    ContextsState c = get(h);
    if (!c.ids.contains(id)) {
      return true;
    }
    ContextInfo i = new ContextInfo(id, c.path(id));
    return i.error || i.lastUpdated < lastUpdated;
  }

  @Implementation
  protected static boolean ContextController_removeContext(long h, ContextController o, String id) {
    ContextsState c = get(h);
    return c.remove(id);
  }

  @Implementation
  protected static boolean ContextController_removeUnnecessaryContexts(long h, ContextController o, long keep, StringBoolUnorderedMap ko) {
    ContextsState c = get(h);
    Map<String, Boolean> k = map(keep);
    for (String id : c.ids) {
      if (!Boolean.TRUE.equals(k.get(id))) {
        c.remove(id);
      }
    }
    return true;
  }

  @Implementation
  protected static void ContextController_refreshContexts(long h, ContextController o, long loaded, StringBoolUnorderedMap lo) {
    ContextsState c = get(h);
    c.scan(c.root);
    Map<String, Boolean> l = map(loaded);
    for (String id : c.ids) {
      l.put(id, true);
    }
  }

  @Implementation
  protected static void ContextController_cleanContexts(long h, ContextController o) {
    ContextsState c = get(h);
    java.io.File[] dirs = c.root == null ? null : new java.io.File(c.root).listFiles();
    if (dirs != null) {
      for (java.io.File d : dirs) {
        if (d.isDirectory() && !c.ids.contains(d.getName())) {
          deleteTree(d.toPath());
        }
      }
    }
  }

  @Implementation
  protected static boolean ContextController_save(long h, ContextController o) {
    ContextsState c = get(h);
    return c.save();
  }

  @Implementation
  protected static void ContextController_releaseMemory(long h, ContextController o) {
  }

  @Implementation
  protected static boolean ContextController_loadContext__SWIG_0(long h, ContextController o, String id, boolean loadJS, boolean runJS) {
    return load(get(h), id);
  }

  @Implementation
  protected static boolean ContextController_loadContext__SWIG_1(long h, ContextController o, String id, boolean loadJS) {
    return load(get(h), id);
  }

  @Implementation
  protected static boolean ContextController_loadContext__SWIG_2(long h, ContextController o, String id) {
    return load(get(h), id);
  }

  private static boolean load(ContextsState c, String id) {
    if (!c.ids.contains(id) || new ContextInfo(id, c.path(id)).error) {
      return false;
    }
    c.loaded.add(id);
    return true;
  }

  @Implementation
  protected static void ContextController_unloadContext__SWIG_0(long h, ContextController o, String id, boolean reload) {
    ContextsState c = get(h);
    c.loaded.remove(id);
  }

  @Implementation
  protected static void ContextController_unloadContext__SWIG_1(long h, ContextController o, String id) {
    ContextsState c = get(h);
    c.loaded.remove(id);
  }

  @Implementation
  protected static void ContextController_unloadAllContexts(long h, ContextController o) {
    ContextsState c = get(h);
    c.loaded.clear();
  }

  @Implementation
  protected static void ContextController_unloadAllNonRootContexts(long h, ContextController o) {
    ContextsState c = get(h);
    c.loaded.clear();
  }

  @Implementation
  protected static boolean ContextController_previewContext(long h, ContextController o, long ctx, Context co, Observer callback) {
    ContextsState c = get(h);
    ContextInfo i = get(ctx);
    if (i == null || i.error || !c.loaded.contains(i.id)) {
      if (callback != null) {
        callback.update(null, "Unable to preview context");
      }
      return false;
    }
    c.previewed = i.id;
    if (callback != null) {
      callback.update(null, null);
    }
    return true;
  }

  @Implementation
  protected static void ContextController_cancelPreview(long h, ContextController o) {
    ContextsState c = get(h);
    c.previewed = null;
  }

  @Implementation
  protected static void ContextController_fireNotificationTouchEvents(long h, ContextController o, String name) {
    ContextsState c = get(h);
    c.notificationTouchEvents.add(name);
  }

  @Implementation
  protected static long new_Context(String id, String path) {
    return put(new ContextInfo(id, path));
  }

  @Implementation protected static void delete_Context(long h) { del(h); }
  @Implementation protected static boolean Context_load(long h, Context o) { return load(contexts(), ((ContextInfo) get(h)).id); }
  @Implementation protected static boolean Context_run(long h, Context o) { return !((ContextInfo) get(h)).error; }
  @Implementation protected static String Context_getContextPath(long h, Context o) { return ((ContextInfo) get(h)).path; }
  @Implementation protected static boolean Context_hasError(long h, Context o) { return ((ContextInfo) get(h)).error; }
  @Implementation protected static String Context_getRemoteId(long h, Context o) { return ((ContextInfo) get(h)).id; }
  @Implementation protected static String Context_getContextId(long h, Context o) { return ((ContextInfo) get(h)).id; }
  @Implementation protected static String Context_getName(long h, Context o) { return ((ContextInfo) get(h)).name; }
  @Implementation protected static String Context_getDesc(long h, Context o) { return ((ContextInfo) get(h)).description; }
  @Implementation protected static long Context_getLastUpdated(long h, Context o) { return ((ContextInfo) get(h)).lastUpdated; }
  @Implementation protected static String Context_getPreviewImageURL(long h, Context o) { return ((ContextInfo) get(h)).previewImageURL; }

  @Implementation
  protected static long Context_getContextFiles(long h, Context o) {
    return put(Collections.synchronizedList(new ArrayList<String>(((ContextInfo) get(h)).files)));
  }

  /** Notifications given to the engine to run: {notification ID, script}. */
  public static final List<String[]> PROCESSED_NOTIFICATIONS = new CopyOnWriteArrayList<>();

  @Implementation
  protected static void SDKController_processNotification(long h, SDKController o, String id, String script) {
    PROCESSED_NOTIFICATIONS.add(new String[] {id, script});
  }

  // ---------------------------------------------------------------- callbacks handed to Java

  /** A callback handle that the engine hands to Java (timers, lambdas, fetches): every call that comes back. */
  public static final class Callback {
    public final String name;
    /** Arguments of each call, in order (handles, flags, strings, byte arrays as given). */
    public final List<Object[]> calls = new CopyOnWriteArrayList<>();
    /** Whether each call came on the thread Java last declared as its rendering thread. */
    public final List<Boolean> onRenderingThread = new CopyOnWriteArrayList<>();

    Callback(String name) {
      this.name = name;
    }

    synchronized void record(Object... args) {
      calls.add(args);
      onRenderingThread.add(Thread.currentThread() == renderingThread);
      notifyAll();
    }

    /** Waits until at least n calls came back; false on timeout. */
    public synchronized boolean awaitCalls(int n, long timeoutMillis) throws InterruptedException {
      long end = System.currentTimeMillis() + timeoutMillis;
      while (calls.size() < n) {
        long left = end - System.currentTimeMillis();
        if (left <= 0) {
          return false;
        }
        wait(left);
      }
      return true;
    }
  }

  /** Engine side: a new callback handle to give to a PlatformHelper service. */
  public static long newCallback(String name) {
    return put(new Callback(name));
  }

  /** The callback behind a handle made by newCallback. */
  public static Callback callback(long h) {
    Object o = get(h);
    return o instanceof Callback ? (Callback) o : null;
  }

  private static void callBack(long h, Object... args) {
    Callback c = callback(h);
    if (c != null) {
      c.record(args);
    }
  }

  @Implementation protected static void runCallback2(long c, long user1, long user2) { callBack(c, user1, user2); }
  @Implementation protected static void runCallback__SWIG_0(long c, long userInfo) { callBack(c, userInfo); }
  @Implementation protected static void runCallback__SWIG_1(long c, boolean result, String error, long userInfo) { callBack(c, result, error, userInfo); }
  @Implementation protected static void runLambda__SWIG_0(long l, String data, int status) { callBack(l, data, status); }
  @Implementation protected static void runLambda__SWIG_1(long l, boolean error, String message) { callBack(l, error, message); }
  @Implementation protected static void runLambda__SWIG_2(long l) { callBack(l); }
  @Implementation protected static void runLambdaFrameGrabber(long l, long texture, ImageTexture t) { callBack(l, texture); }

  @Implementation
  protected static void loadImageDataIntoOpenGLTexture_callback(int target, int textureID, float[] coords, long c, long userInfo, String error) {
    callBack(c, target, textureID, coords == null ? null : coords.clone(), userInfo, error);
  }

  @Implementation
  protected static void VDARSDK_callback_CertificateSignature(long c, long userInfo, byte[] signature, long length) {
    callBack(c, userInfo, signature == null ? null : java.util.Arrays.copyOf(signature, (int) length), length);
  }

  @Implementation
  protected static void SDKController_getHeadersForRessourceLoader(long map, StringStringMap o) {
    ShadowVDARSDKEngineJNI.<String>map(map).put("X-SDK-Version", SDKController_SDK_VERSION_get());
  }

  // ---------------------------------------------------------------- events posted to the rendering engine

  /** An input event: type, parameter and touch coordinates (x, y, previous x, previous y, view width, view height). */
  public static final class EventState {
    public final int type;
    public final long parameter;
    public final float[] touch;

    EventState(int type, long parameter, float[] touch) {
      this.type = type;
      this.parameter = parameter;
      this.touch = touch;
    }
  }

  @Implementation protected static long new_Event__SWIG_0(int type) { return put(new EventState(type, 0, null)); }
  @Implementation protected static long new_Event__SWIG_1(int type, long param) { return put(new EventState(type, param, null)); }

  @Implementation
  protected static long new_Event__SWIG_2(int type, float x, float y, float px, float py, float w, float h) {
    return put(new EventState(type, 0, new float[] {x, y, px, py, w, h}));
  }

  @Implementation protected static int Event_type_get(long h, Event o) { return ((EventState) get(h)).type; }
  @Implementation protected static void delete_Event(long h) { del(h); }
  @Implementation protected static void RenderingEngine_postEvent(long h, RenderingEngine o, long e, Event eo) { ((Rendering) get(h)).events.add(get(e)); }
  @Implementation protected static void RenderingEngine_processEvent(long h, RenderingEngine o, long e, Event eo) { ((Rendering) get(h)).events.add(get(e)); }

  // ---------------------------------------------------------------- engine side: journal and rendering states

  /** Engine side: fires the journal callbacks registered for an event type with the given JSON parameters. */
  public static void fireJournalEvent(int type, String parameters) {
    List<Long> l = journal().callbacks.get(type);
    if (l != null) {
      for (long cb : l) {
        JournalCallbackJava j = directorObject(cb);
        if (j != null) {
          VDARSDKEngineJNI.SwigDirector_JournalCallbackJava_run(j, parameters);
        }
      }
    }
  }

  /** Engine side: the camera entered the context (IN_CONTEXT with the context ID as a JSON string). */
  public static void fireEnterContext(String contextId) {
    fireJournalEvent(SystemEvent.IN_CONTEXT.swigValue(), org.json.simple.JSONValue.toJSONString(contextId));
  }

  /** Engine side: the camera left the context (OUT_CONTEXT with the context ID as a JSON string). */
  public static void fireExitContext(String contextId) {
    fireJournalEvent(SystemEvent.OUT_CONTEXT.swigValue(), org.json.simple.JSONValue.toJSONString(contextId));
  }

  /** Engine side: reports a rendering state (with the tracked size for RENDERING_TRACKING_STARTED). */
  public static void fireRenderingState(RenderingState state, long width, long height) {
    for (long cb : rendering().callbacks) {
      RenderingCallbackJava r = directorObject(cb);
      if (r != null) {
        VDARSDKEngineJNI.SwigDirector_RenderingCallbackJava_run(r, state.swigValue(), width, height);
      }
    }
  }

  // ---------------------------------------------------------------- matrices, pose aggregator and filter

  /** A matrix, row major. */
  public static final class Matrix {
    public final float[] v;

    Matrix(int n, boolean identity) {
      v = new float[n * n];
      for (int i = 0; identity && i < n; i++) {
        v[i * n + i] = 1;
      }
    }
  }

  /** The vision engine's pose aggregator: its filter, current homography and pose. */
  public static final class Aggregator {
    public volatile long filter;
    public final long homography = put(new Matrix(3, true));
    public final long pose = put(new Matrix(4, true));
  }

  @Implementation protected static long new_VDARMatrix3x3__SWIG_0() { return put(new Matrix(3, false)); }
  @Implementation protected static long new_VDARMatrix3x3__SWIG_1(boolean identity) { return put(new Matrix(3, identity)); }
  @Implementation protected static long new_VDARMatrix4x4__SWIG_0() { return put(new Matrix(4, false)); }
  @Implementation protected static long new_VDARMatrix4x4__SWIG_1(boolean identity) { return put(new Matrix(4, identity)); }
  @Implementation protected static void delete_VDARMatrix3x3(long h) { if (!isAggregatorMatrix(h)) del(h); }
  @Implementation protected static void delete_VDARMatrix4x4(long h) { if (!isAggregatorMatrix(h)) del(h); }

  @Implementation
  protected static void VDARMatrix3x3_setFromRowMajorArray(long h, VDARMatrix3x3 o, float[] values) {
    Matrix m = get(h);
    System.arraycopy(values, 0, m.v, 0, Math.min(values.length, m.v.length));
  }

  @Implementation
  protected static void VDARMatrix4x4_setFromRowMajorArray(long h, VDARMatrix4x4 o, float[] values) {
    Matrix m = get(h);
    System.arraycopy(values, 0, m.v, 0, Math.min(values.length, m.v.length));
  }

  /** The values of a matrix handle (row major). */
  public static float[] matrix(long h) {
    Matrix m = get(h);
    return m == null ? null : m.v;
  }

  private static boolean isAggregatorMatrix(long h) {
    Vision v = vision();
    Aggregator a = get(v.poseAggregator);
    return a != null && (h == a.homography || h == a.pose);
  }

  /** The vision engine's pose aggregator. */
  public static synchronized Aggregator aggregator() {
    Vision v = vision();
    if (v.poseAggregator == 0) {
      v.poseAggregator = put(new Aggregator());
    }
    return get(v.poseAggregator);
  }

  @Implementation
  protected static long VisionSensorController_getPoseAggregator(long h, VisionSensorController o) {
    aggregator();
    return vision().poseAggregator;
  }

  @Implementation protected static long new_VDARPoseAggregator() { return put(new Aggregator()); }
  @Implementation protected static void delete_VDARPoseAggregator(long h) { if (h != vision().poseAggregator) del(h); }
  @Implementation protected static void delete_VDARPoseFilter(long h) { del(h); }
  @Implementation protected static void VDARPoseAggregator_setPoseFilter(long h, VDARPoseAggregator o, long f, VDARPoseFilter fo) { ((Aggregator) get(h)).filter = f; }
  @Implementation protected static long VDARPoseAggregator_getPoseFilter(long h, VDARPoseAggregator o) { return ((Aggregator) get(h)).filter; }
  @Implementation protected static long VDARPoseAggregator_getCurrentHomography(long h, VDARPoseAggregator o) { return ((Aggregator) get(h)).homography; }
  @Implementation protected static long VDARPoseAggregator_getCurrentPose(long h, VDARPoseAggregator o) { return ((Aggregator) get(h)).pose; }

  @Implementation
  protected static void VDARPoseAggregator_reset(long h, VDARPoseAggregator o) {
    Aggregator a = get(h);
    System.arraycopy(new Matrix(3, true).v, 0, matrix(a.homography), 0, 9);
    System.arraycopy(new Matrix(4, true).v, 0, matrix(a.pose), 0, 16);
    VDARJavaPoseFilter f = directorObject(a.filter);
    if (f != null) {
      VDARSDKEngineJNI.SwigDirector_VDARJavaPoseFilter_reset(f);
    }
  }

  // The base filter of VDARJavaPoseFilter: keeps the pose, predicts no motion, accepts the prediction.
  @Implementation protected static void VDARJavaPoseFilter_filterPoseNormal(long h, VDARJavaPoseFilter o, long pose, VDARMatrix4x4 po) { }
  @Implementation protected static void VDARJavaPoseFilter_reset(long h, VDARJavaPoseFilter o) { }

  @Implementation
  protected static float VDARJavaPoseFilter_predictHomography(long h, VDARJavaPoseFilter o, long cur, VDARMatrix3x3 co, long pred, VDARMatrix3x3 po, float scale, double time) {
    System.arraycopy(matrix(cur), 0, matrix(pred), 0, 9);
    return scale;
  }

  @Implementation
  protected static void VDARJavaPoseFilter_correctHomographyPrediction(long h, VDARJavaPoseFilter o, long pred, VDARMatrix3x3 po, long corr, VDARMatrix3x3 co, double time) {
    System.arraycopy(matrix(pred), 0, matrix(corr), 0, 9);
  }

  /**
   * Engine side: a tracking step. The pose goes through the aggregator's Java pose filter (if any), which
   * predicts the homography from the current one and corrects the prediction with the measured one; the
   * corrected homography becomes current. Returns the filter's prediction score (the scale without a filter).
   */
  public static float trackPose(float[] pose, float[] measuredHomography, float scale, double time) {
    Aggregator a = aggregator();
    System.arraycopy(pose, 0, matrix(a.pose), 0, 16);
    VDARJavaPoseFilter f = directorObject(a.filter);
    if (f == null) {
      System.arraycopy(measuredHomography, 0, matrix(a.homography), 0, 9);
      return scale;
    }
    VDARSDKEngineJNI.SwigDirector_VDARJavaPoseFilter_filterPoseNormal(f, a.pose);
    long predicted = put(new Matrix(3, false));
    long corrected = put(new Matrix(3, false));
    System.arraycopy(measuredHomography, 0, matrix(corrected), 0, 9);
    try {
      float score = VDARSDKEngineJNI.SwigDirector_VDARJavaPoseFilter_predictHomography(f, a.homography, predicted, scale, time);
      VDARSDKEngineJNI.SwigDirector_VDARJavaPoseFilter_correctHomographyPrediction(f, predicted, corrected, time);
      System.arraycopy(matrix(corrected), 0, matrix(a.homography), 0, 9);
      return score;
    } finally {
      del(predicted);
      del(corrected);
    }
  }

  // ---------------------------------------------------------------- vision: frames and codes

  /** A code read in a frame. */
  public static final class Code {
    public final String data;
    public final int type;
    public final boolean special;

    Code(String data, int type) {
      this.data = data;
      this.type = type;
      this.special = data.startsWith(SPECIAL_CODE_PREFIX) && data.length() > SPECIAL_CODE_PREFIX.length();
    }
  }

  /**
   * Codes whose data starts with this 10-character prefix are the SDK's own (special) codes; the Java side
   * reads the action behind it ("mdl/<context>", "tsc/<tags>", ...).
   */
  public static final String SPECIAL_CODE_PREFIX = "vdarsdk://";

  private static final java.util.concurrent.locks.ReentrantLock ENGINE_LOCK = new java.util.concurrent.locks.ReentrantLock();

  @Implementation protected static void VisionSensorController_lockEngine(long h, VisionSensorController o) { ENGINE_LOCK.lock(); }
  @Implementation protected static void VisionSensorController_unlockEngine(long h, VisionSensorController o) { ENGINE_LOCK.unlock(); }
  @Implementation protected static long VisionSensorController_getNbModelsInDB(long h, VisionSensorController o) { return contexts().ids.size(); }

  @Implementation
  protected static void VisionSensorController_processNewFrame(long h, VisionSensorController o, long img, VDARImage io, double time, long rr, RecognitionResult ro) {
    Vision v = get(h);
    Image src = get(img);
    Image copy = new Image(src.width, src.height);
    copy.data = src.data.clone();
    ENGINE_LOCK.lock();
    try {
      v.lastFrame = copy;
      v.lastFrameSource = src;
      v.lastFrameTime = time;
    } finally {
      ENGINE_LOCK.unlock();
    }
  }

  /** ZXing formats by the SDK's code type bits. */
  private static Map<Integer, com.google.zxing.BarcodeFormat> codeFormats() {
    Map<Integer, com.google.zxing.BarcodeFormat> m = new java.util.LinkedHashMap<>();
    m.put(0x0004, com.google.zxing.BarcodeFormat.EAN_8);
    m.put(0x0008, com.google.zxing.BarcodeFormat.UPC_E);
    m.put(0x0020, com.google.zxing.BarcodeFormat.UPC_A);
    m.put(0x0040, com.google.zxing.BarcodeFormat.EAN_13);
    m.put(0x0400, com.google.zxing.BarcodeFormat.ITF);
    m.put(0x0800, com.google.zxing.BarcodeFormat.CODE_39);
    m.put(0x1000, com.google.zxing.BarcodeFormat.QR_CODE);
    return m;
  }

  /** Reads the codes of the recognizable types in the last frame (its bytes are the luminance plane). */
  @Implementation
  protected static long VisionSensorController_recognizeCodes(long h, VisionSensorController o) {
    Vision v = get(h);
    List<Code> found = Collections.synchronizedList(new ArrayList<Code>());
    Image f = v.lastFrame;
    if (v.codeRecognition && f != null) {
      Map<com.google.zxing.BarcodeFormat, Integer> types = new HashMap<>();
      for (Map.Entry<Integer, com.google.zxing.BarcodeFormat> e : codeFormats().entrySet()) {
        if ((v.recognizableCodes & e.getKey()) != 0) {
          types.put(e.getValue(), e.getKey());
        }
      }
      if (!types.isEmpty()) {
        Map<com.google.zxing.DecodeHintType, Object> hints = new java.util.EnumMap<>(com.google.zxing.DecodeHintType.class);
        hints.put(com.google.zxing.DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(types.keySet()));
        hints.put(com.google.zxing.DecodeHintType.TRY_HARDER, Boolean.TRUE);
        com.google.zxing.BinaryBitmap bitmap = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
            new com.google.zxing.PlanarYUVLuminanceSource(f.data, f.width, f.height, 0, 0, f.width, f.height, false)));
        try {
          for (com.google.zxing.Result r : new com.google.zxing.multi.GenericMultipleBarcodeReader(
              new com.google.zxing.MultiFormatReader()).decodeMultiple(bitmap, hints)) {
            Integer type = types.get(r.getBarcodeFormat());
            if (type != null) {
              found.add(new Code(r.getText(), type));
            }
          }
        } catch (com.google.zxing.NotFoundException e) {
          // no code in this frame
        }
      }
    }
    return put(found);
  }

  @Implementation protected static long new_VDARCodeImplVector() { return put(Collections.synchronizedList(new ArrayList<Code>())); }
  @Implementation protected static long VDARCodeImplVector_size(long h, VDARCodeImplVector o) { return list(h).size(); }
  @Implementation protected static boolean VDARCodeImplVector_isEmpty(long h, VDARCodeImplVector o) { return list(h).isEmpty(); }
  @Implementation protected static long VDARCodeImplVector_iterator(long h, VDARCodeImplVector o) { return put(new It(list(h))); }
  @Implementation protected static void delete_VDARCodeImplVector(long h) { del(h); }
  @Implementation protected static long new_VDARCodeImplVectorIterator(long h, VDARCodeImplVector o) { return put(new It(list(h))); }
  @Implementation protected static boolean VDARCodeImplVectorIterator_hasNext(long h, VDARCodeImplVectorIterator o) { return hasNext(h); }
  @Implementation protected static long VDARCodeImplVectorIterator_next_cpp(long h, VDARCodeImplVectorIterator o) { return put(next(h)); }
  @Implementation protected static void delete_VDARCodeImplVectorIterator(long h) { del(h); }
  @Implementation protected static String VDARCodeImpl_getCodeData(long h, VDARCodeImpl o) { return ((Code) get(h)).data; }
  @Implementation protected static int VDARCodeImpl_getCodeType(long h, VDARCodeImpl o) { return ((Code) get(h)).type; }
  @Implementation protected static boolean VDARCodeImpl_isSpecialCode(long h, VDARCodeImpl o) { return ((Code) get(h)).special; }
  @Implementation protected static void delete_VDARCodeImpl(long h) { del(h); }

  // Frame bytes: the camera's NV21 preview, whose first width*height bytes are the luminance plane.
  @Implementation
  protected static void VDARImage_setData__SWIG_0(long h, VDARImage o, byte[] data) {
    Image i = get(h);
    System.arraycopy(data, 0, i.data, 0, Math.min(data.length, i.data.length));
  }

  @Implementation
  protected static void VDARImage_setData__SWIG_1(long h, VDARImage o, ByteBuffer data) {
    Image i = get(h);
    ByteBuffer b = data.duplicate();
    b.clear();
    b.get(i.data, 0, Math.min(b.capacity(), i.data.length));
  }

  @Implementation
  protected static void VDARImage_setDataNormalArray__SWIG_1(long h, VDARImage o, byte[] data) {
    VDARImage_setData__SWIG_0(h, o, data);
  }

  // ---------------------------------------------------------------- scene nodes and annotation internals

  /** A scene node (an annotation's internal): size, position, parent, flags and the calls Java made on it. */
  public static final class Node {
    public final int type;
    public final String contextId;
    public final long size = put(new float[3]);
    public final long position = put(new float[3]);
    public volatile long parent;
    public volatile boolean hidden, fullscreen;
    /** Calls made by Java: "prepared", "stop", "recognizedText:<text>", "rmsChanged:<rms>", "evalAnnotationJS:<js>". */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    Node(int type, String contextId) {
      this.type = type;
      this.contextId = contextId;
    }
  }

  /**
   * Engine side: creates an annotation's internal as the engine hands it to the Java annotation class
   * (VDARHTMLAnnotationInternal, VDARVideoAnnotationInternal, ...), in the given context, with a size,
   * a position, a parent node (or null) and a hidden flag. The engine keeps ownership.
   */
  public static <T extends SceneNode> T newAnnotationInternal(Class<T> cls, String contextId, float width, float height,
      float x, float y, float z, SceneNode parent, boolean hidden) {
    SceneNode.NodeType t = cls == VDARHTMLAnnotationInternal.class ? SceneNode.NodeType.ANNOTATION_HTML
        : cls == VDARVideoAnnotationInternal.class ? SceneNode.NodeType.ANNOTATION_VIDEO
        : cls == VDARAudioAnnotationInternal.class ? SceneNode.NodeType.ANNOTATION_AUDIO
        : cls == VDARSpeechSynthAnnotationInternal.class ? SceneNode.NodeType.ANNOTATION_SPEECH_SYNTH
        : cls == VDARSpeechRecAnnotationInternal.class ? SceneNode.NodeType.ANNOTATION_SPEECH_REC
        : SceneNode.NodeType.NODE;
    Node n = new Node(t.swigValue(), contextId);
    float[] s = get(n.size);
    s[0] = width;
    s[1] = height;
    float[] p = get(n.position);
    p[0] = x;
    p[1] = y;
    p[2] = z;
    n.parent = parent == null ? 0 : nodeHandle(parent);
    n.hidden = hidden;
    try {
      java.lang.reflect.Constructor<T> c = cls.getDeclaredConstructor(long.class, boolean.class);
      c.setAccessible(true);
      return c.newInstance(put(n), false);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  /** The handle behind a scene node wrapper. */
  public static long nodeHandle(SceneNode n) {
    try {
      java.lang.reflect.Method m = SceneNode.class.getDeclaredMethod("getCPtr", SceneNode.class);
      m.setAccessible(true);
      return (Long) m.invoke(null, n);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  /** The state of a scene node wrapper (an annotation internal made by newAnnotationInternal). */
  public static Node node(SceneNode n) {
    return get(nodeHandle(n));
  }

  private static Node node(long h) {
    return get(h);
  }

  @Implementation protected static String SceneNode_getNodeTypeAsString(int t) { return SceneNode.NodeType.swigToEnum(t).name(); }
  @Implementation protected static long SceneNode_getPosition(long h, SceneNode o) { return node(h).position; }
  @Implementation protected static long SceneNode_getSize(long h, SceneNode o) { return node(h).size; }
  @Implementation protected static void SceneNode_setPosition(long h, SceneNode o, long p, Point po) { System.arraycopy((float[]) get(p), 0, (float[]) get(node(h).position), 0, 3); }
  @Implementation protected static void SceneNode_setSize(long h, SceneNode o, long s, Size so) { System.arraycopy((float[]) get(s), 0, (float[]) get(node(h).size), 0, 3); }
  @Implementation protected static long SceneNode_getTouchColor(long h, SceneNode o) { return h & 0xffffff; }
  @Implementation protected static boolean SceneNode_isHidden(long h, SceneNode o) { return node(h).hidden; }
  @Implementation protected static boolean SceneNode_isFullscreen(long h, SceneNode o) { return node(h).fullscreen; }
  @Implementation protected static int SceneNode_getNodeType(long h, SceneNode o) { return node(h).type; }
  @Implementation protected static long SceneNode_getParentNode(long h, SceneNode o) { return node(h).parent; }
  @Implementation protected static float SceneNode_getWidth(long h, SceneNode o) { return ((float[]) get(node(h).size))[0]; }
  @Implementation protected static float SceneNode_getHeight(long h, SceneNode o) { return ((float[]) get(node(h).size))[1]; }
  @Implementation protected static float SceneNode_getDepth(long h, SceneNode o) { return ((float[]) get(node(h).size))[2]; }
  // Annotation internals belong to the engine's scene: Java's delete does not free them.
  @Implementation protected static void delete_SceneNode(long h) { }
  @Implementation protected static void delete_VDARAnnotationInternal(long h) { }
  @Implementation protected static void delete_VDARAudioAnnotationInternal(long h) { }
  @Implementation protected static void delete_VDARHTMLAnnotationInternal(long h) { }
  @Implementation protected static void delete_VDARSpeechSynthAnnotationInternal(long h) { }
  @Implementation protected static void delete_VDARSpeechRecAnnotationInternal(long h) { }
  @Implementation protected static void delete_VDARVideoAnnotationInternal(long h) { }

  @Implementation protected static long new_Point__SWIG_0() { return put(new float[3]); }
  @Implementation protected static long new_Point__SWIG_1(float x, float y, float z) { return put(new float[] {x, y, z}); }
  @Implementation protected static long new_Point__SWIG_2(float x, float y) { return put(new float[] {x, y, 0}); }
  @Implementation protected static float Point_x_get(long h, Point o) { return ((float[]) get(h))[0]; }
  @Implementation protected static float Point_y_get(long h, Point o) { return ((float[]) get(h))[1]; }
  @Implementation protected static float Point_z_get(long h, Point o) { return ((float[]) get(h))[2]; }
  @Implementation protected static void Point_x_set(long h, Point o, float v) { ((float[]) get(h))[0] = v; }
  @Implementation protected static void Point_y_set(long h, Point o, float v) { ((float[]) get(h))[1] = v; }
  @Implementation protected static void Point_z_set(long h, Point o, float v) { ((float[]) get(h))[2] = v; }
  @Implementation protected static boolean Point_isZero(long h, Point o) { return isZero(get(h)); }
  @Implementation protected static void delete_Point(long h) { del(h); }
  @Implementation protected static long new_Size__SWIG_0() { return put(new float[3]); }
  @Implementation protected static long new_Size__SWIG_1(float w, float h, float d) { return put(new float[] {w, h, d}); }
  @Implementation protected static long new_Size__SWIG_2(float w, float h) { return put(new float[] {w, h, 0}); }
  @Implementation protected static float Size_width_get(long h, Size o) { return ((float[]) get(h))[0]; }
  @Implementation protected static float Size_height_get(long h, Size o) { return ((float[]) get(h))[1]; }
  @Implementation protected static float Size_depth_get(long h, Size o) { return ((float[]) get(h))[2]; }
  @Implementation protected static void Size_width_set(long h, Size o, float v) { ((float[]) get(h))[0] = v; }
  @Implementation protected static void Size_height_set(long h, Size o, float v) { ((float[]) get(h))[1] = v; }
  @Implementation protected static void Size_depth_set(long h, Size o, float v) { ((float[]) get(h))[2] = v; }
  @Implementation protected static boolean Size_isZero(long h, Size o) { return isZero(get(h)); }
  @Implementation protected static void delete_Size(long h) { if (!isNodePart(h)) del(h); }

  private static boolean isZero(float[] v) {
    return v[0] == 0 && v[1] == 0 && v[2] == 0;
  }

  private static boolean isNodePart(long h) {
    for (Object o : REGISTRY.values()) {
      if (o instanceof Node && (((Node) o).size == h || ((Node) o).position == h)) {
        return true;
      }
    }
    return false;
  }

  private static void annotationCall(long h, String call) {
    Node n = node(h);
    if (n != null) {
      n.calls.add(call);
    }
  }

  @Implementation protected static boolean VDARAnnotationInternal_stop(long h, VDARAnnotationInternal o) { annotationCall(h, "stop"); return node(h) != null; }
  @Implementation protected static void VDARAudioAnnotationInternal_prepared(long h, VDARAudioAnnotationInternal o) { annotationCall(h, "prepared"); }
  @Implementation protected static void VDARVideoAnnotationInternal_prepared(long h, VDARVideoAnnotationInternal o) { annotationCall(h, "prepared"); }
  @Implementation protected static void VDARSpeechSynthAnnotationInternal_prepared(long h, VDARSpeechSynthAnnotationInternal o) { annotationCall(h, "prepared"); }
  @Implementation protected static void VDARSpeechRecAnnotationInternal_prepared(long h, VDARSpeechRecAnnotationInternal o) { annotationCall(h, "prepared"); }
  @Implementation protected static void VDARSpeechRecAnnotationInternal_rmsChanged(long h, VDARSpeechRecAnnotationInternal o, float rms) { annotationCall(h, "rmsChanged:" + rms); }
  @Implementation protected static void VDARSpeechRecAnnotationInternal_recognizedText(long h, VDARSpeechRecAnnotationInternal o, String text) { annotationCall(h, "recognizedText:" + text); }
  @Implementation protected static void VDARHTMLAnnotationInternal_evalAnnotationJS(long h, VDARHTMLAnnotationInternal o, String js) { annotationCall(h, "evalAnnotationJS:" + js); }

  @Implementation
  protected static String VDARHTMLAnnotationInternal_getModelPath(long h, VDARHTMLAnnotationInternal o) {
    Node n = node(h);
    return n == null || n.contextId == null ? null : contexts().path(n.contextId);
  }

  // ---------------------------------------------------------------- proximity layer (beacons)

  /** One report of the Java proximity layer: a beacon's key, its RSSI and distance (-9999 and -1: lost). */
  public static final class SensorReport {
    public final String key;
    public final int rssi;
    public final float distance;

    SensorReport(String key, int rssi, float distance) {
      this.key = key;
      this.rssi = rssi;
      this.distance = distance;
    }
  }

  /** The engine's proximity layer: the reports it received, in order. */
  public static final class Proximity {
    public final List<SensorReport> reports = new CopyOnWriteArrayList<>();
    volatile ProximityOSLayer_Android java;
  }

  @Implementation
  protected static boolean ProximityOSLayer_Android_updateSensorData(long h, ProximityOSLayer_Android o, String key, int rssi, float distance) {
    Proximity p = get(h);
    if (p == null) {
      return false;
    }
    p.reports.add(new SensorReport(key, rssi, distance));
    return true;
  }

  @Implementation protected static void delete_ProximityOSLayer(long h) { del(h); }
  @Implementation protected static void delete_ProximityOSLayer_Android(long h) { del(h); }

  /** Engine side: creates the engine's proximity layer, as the engine hands it to ProximitySensorOSLayer. */
  public static ProximityOSLayer_Android newProximityLayer() throws ReflectiveOperationException {
    Proximity p = new Proximity();
    java.lang.reflect.Constructor<ProximityOSLayer_Android> c =
        ProximityOSLayer_Android.class.getDeclaredConstructor(long.class, boolean.class);
    c.setAccessible(true);
    p.java = c.newInstance(put(p), true);
    return p.java;
  }

  /** The reports a proximity layer made by newProximityLayer received. */
  public static List<SensorReport> proximityReports(ProximityOSLayer_Android layer) {
    for (Object o : REGISTRY.values()) {
      if (o instanceof Proximity && ((Proximity) o).java == layer) {
        return ((Proximity) o).reports;
      }
    }
    return Collections.emptyList();
  }

  // ---------------------------------------------------------------- AR view: frames drawn, image textures

  /** Frames the rendering engine drew, and how often it was told its OpenGL data is gone. */
  public static final AtomicLong RENDERED_FRAMES = new AtomicLong();
  public static final AtomicLong RENDERING_DATA_UNLOADS = new AtomicLong();

  @Implementation protected static void RenderingEngine_render(long h, RenderingEngine o, double time) { RENDERED_FRAMES.incrementAndGet(); }
  @Implementation protected static void RenderingEngine_unloadRenderingData(long h, RenderingEngine o) { RENDERING_DATA_UNLOADS.incrementAndGet(); }

  /** An image texture: the image file it was loaded from (null for the streaming camera texture) and its transform. */
  public static final class Texture {
    public final String file;
    public volatile float[] transform;
    public volatile boolean deleted;

    Texture(String file) {
      this.file = file;
    }
  }

  /** Every texture made, by handle; deleting one only marks it. */
  private static final Map<Long, Texture> TEXTURES = new ConcurrentHashMap<>();

  private static long newTexture(String file) {
    Texture t = new Texture(file);
    long h = put(t);
    TEXTURES.put(h, t);
    return h;
  }

  /** The texture behind a handle, or null. */
  public static Texture texture(long h) {
    return TEXTURES.get(h);
  }

  private static void deleteTexture(long h) {
    Texture t = TEXTURES.get(h);
    if (t != null) {
      t.deleted = true;
    }
    del(h);
  }

  @Implementation protected static long new_StreamingCameraImageTexture() { return newTexture(null); }
  @Implementation protected static long new_ImageFileTexture(String file, boolean mipmap) { return newTexture(file); }
  @Implementation protected static void delete_ImageTexture(long h) { deleteTexture(h); }
  @Implementation protected static void delete_StreamingCameraImageTexture(long h) { deleteTexture(h); }
  @Implementation protected static void delete_ImageFileTexture(long h) { deleteTexture(h); }

  @Implementation
  protected static void ImageTexture_setTextureTransform(long h, ImageTexture o, long m, VDARMatrix3x3 mo) {
    ((Texture) get(h)).transform = matrix(m).clone();
  }

  // -- natives added by other parts --
}

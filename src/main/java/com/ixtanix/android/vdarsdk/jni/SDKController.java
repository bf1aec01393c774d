/*
 * Wraps the native SDK controller so Java code can initialize the SDK, report application state,
 * forward notifications, and save or release it. Static calls such as initialize and getInstance
 * need no instance. getInstance hands back a wrapper that does not own the native controller, so
 * delete and finalization clear the pointer without freeing it. Each instance method passes the
 * native pointer plus this, which keeps the wrapper reachable while the native call runs.
 * ApplicationState values cross as plain integers and are converted back with swigToEnum.
 */
package com.ixtanix.android.vdarsdk.jni;

public class SDKController extends VDARObject {
  private long swigCPtr;

  protected SDKController(long cPtr, boolean cMemoryOwn) {
    // The base class receives the pointer converted to its own type, while this class keeps the
    // original pointer for its own calls.
    super(VDARSDKEngineJNI.SDKController_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SDKController obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete so that a second call, or the finalizer
        // after an explicit delete, cannot free the same object twice.
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_SDKController(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static void getHeadersForRessourceLoader(StringStringMap headers) {
    VDARSDKEngineJNI.SDKController_getHeadersForRessourceLoader(StringStringMap.getCPtr(headers), headers);
  }

  public void releaseMemory() {
    VDARSDKEngineJNI.SDKController_releaseMemory(swigCPtr, this);
  }

  public void releaseSDK() {
    VDARSDKEngineJNI.SDKController_releaseSDK(swigCPtr, this);
  }

  public void applicationStateChanged(ApplicationState newState) {
    VDARSDKEngineJNI.SDKController_applicationStateChanged(swigCPtr, this, newState.swigValue());
  }

  public void processNotification(String notifID, String notifScript) {
    VDARSDKEngineJNI.SDKController_processNotification(swigCPtr, this, notifID, notifScript);
  }

  public boolean isPreviewMode() {
    return VDARSDKEngineJNI.SDKController_isPreviewMode(swigCPtr, this);
  }

  public void setPreviewMode(boolean v) {
    VDARSDKEngineJNI.SDKController_setPreviewMode(swigCPtr, this, v);
  }

  public ApplicationState getCurrentApplicationState() {
    return ApplicationState.swigToEnum(VDARSDKEngineJNI.SDKController_getCurrentApplicationState(swigCPtr, this));
  }

  public static boolean initialize(String contextDataPath, String licenseKey, boolean backgroundMode) {
    return VDARSDKEngineJNI.SDKController_initialize(contextDataPath, licenseKey, backgroundMode);
  }

  public boolean save() {
    return VDARSDKEngineJNI.SDKController_save(swigCPtr, this);
  }

  public static String getSDK_VERSION() {
    return VDARSDKEngineJNI.SDKController_SDK_VERSION_get();
  }

  public static SDKController getInstance() {
    long cPtr = VDARSDKEngineJNI.SDKController_getInstance();
    // A zero pointer means there is no native instance and yields null.
    return (cPtr == 0) ? null : new SDKController(cPtr, false);
  }

  public enum ApplicationState {
    INACTIVE,
    ACTIVE_IN_BACKGROUND,
    ACTIVE_IN_FOREGROUND_AR_VIEW_HIDDEN,
    ACTIVE_IN_FOREGROUND_AR_VIEW_SHOWN;

    public final int swigValue() {
      return swigValue;
    }

    public static ApplicationState swigToEnum(int swigValue) {
      ApplicationState[] swigValues = ApplicationState.class.getEnumConstants();
      // States take 0 to 3 in order, so a valid value is found by index; for example, 2 returns
      // ACTIVE_IN_FOREGROUND_AR_VIEW_HIDDEN, and 7 throws IllegalArgumentException.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (ApplicationState swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + ApplicationState.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ApplicationState() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ApplicationState(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private ApplicationState(ApplicationState swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }

}

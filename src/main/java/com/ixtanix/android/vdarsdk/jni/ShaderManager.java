/*
 * Wraps a native shader manager that loads shader programs by name, optionally with compile
 * options in a string map, and unloads them singly or all at once. Loaded programs come back as
 * ShaderProgram wrappers that do not own their native objects, so their delete never frees the
 * native program.
 */
package com.ixtanix.android.vdarsdk.jni;

public class ShaderManager {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ShaderManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShaderManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Native memory is freed only when this wrapper owns it; the flag is reset first so that a
    // repeat call does nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_ShaderManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void unloadShaders() {
    VDARSDKEngineJNI.ShaderManager_unloadShaders(swigCPtr, this);
  }

  public void unloadShader(ShaderProgram shader) {
    VDARSDKEngineJNI.ShaderManager_unloadShader(swigCPtr, this, ShaderProgram.getCPtr(shader), shader);
  }

  public void releaseMemory() {
    VDARSDKEngineJNI.ShaderManager_releaseMemory(swigCPtr, this);
  }

  public ShaderProgram loadShader(String programName, StringStringMap compileOptions) {
    long cPtr = VDARSDKEngineJNI.ShaderManager_loadShader__SWIG_0(swigCPtr, this, programName, StringStringMap.getCPtr(compileOptions), compileOptions);
    // A zero native pointer becomes null instead of a wrapper.
    return (cPtr == 0) ? null : new ShaderProgram(cPtr, false);
  }

  public ShaderProgram loadShader(String programName) {
    long cPtr = VDARSDKEngineJNI.ShaderManager_loadShader__SWIG_1(swigCPtr, this, programName);
    return (cPtr == 0) ? null : new ShaderProgram(cPtr, false);
  }

  public long getWhiteTexture() {
    return VDARSDKEngineJNI.ShaderManager_getWhiteTexture(swigCPtr, this);
  }

}

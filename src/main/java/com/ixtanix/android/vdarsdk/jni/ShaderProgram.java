/*
 * Wraps a native shader program with calls to check, compile, validate and activate it. It also
 * looks up uniform locations and attribute indices by name, and sets uniforms of one to four float
 * or integer components by name. Each call passes the native pointer and this, which keeps the
 * wrapper reachable during the call. ShaderManager hands these out as non-owning wrappers.
 */
package com.ixtanix.android.vdarsdk.jni;

public class ShaderProgram {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ShaderProgram(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShaderProgram obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // After delete the pointer is zero and ownership is false, so a second delete or the finalizer
    // does nothing; later method calls then pass a zero pointer to native code.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VDARSDKEngineJNI.delete_ShaderProgram(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean isValid() {
    return VDARSDKEngineJNI.ShaderProgram_isValid(swigCPtr, this);
  }

  public void unloadShader() {
    VDARSDKEngineJNI.ShaderProgram_unloadShader(swigCPtr, this);
  }

  public boolean validateShader() {
    return VDARSDKEngineJNI.ShaderProgram_validateShader(swigCPtr, this);
  }

  public boolean compile() {
    return VDARSDKEngineJNI.ShaderProgram_compile(swigCPtr, this);
  }

  public void use() {
    VDARSDKEngineJNI.ShaderProgram_use(swigCPtr, this);
  }

  public long getUniformLocation(String name) {
    // Locations and indices come back from native code as long values, with no conversion here.
    return VDARSDKEngineJNI.ShaderProgram_getUniformLocation(swigCPtr, this, name);
  }

  public long getAttributeIndex(String name) {
    return VDARSDKEngineJNI.ShaderProgram_getAttributeIndex(swigCPtr, this, name);
  }

  public void bindUniform1f(String name, float x) {
    // Uniforms are addressed by name, so the caller needs no prior getUniformLocation lookup.
    VDARSDKEngineJNI.ShaderProgram_bindUniform1f(swigCPtr, this, name, x);
  }

  public void bindUniform1i(String name, int x) {
    VDARSDKEngineJNI.ShaderProgram_bindUniform1i(swigCPtr, this, name, x);
  }

  public void bindUniform2f(String name, float x, float y) {
    VDARSDKEngineJNI.ShaderProgram_bindUniform2f(swigCPtr, this, name, x, y);
  }

  public void bindUniform2i(String name, int x, int y) {
    VDARSDKEngineJNI.ShaderProgram_bindUniform2i(swigCPtr, this, name, x, y);
  }

  public void bindUniform3f(String name, float x, float y, float z) {
    VDARSDKEngineJNI.ShaderProgram_bindUniform3f(swigCPtr, this, name, x, y, z);
  }

  public void bindUniform3i(String name, int x, int y, int z) {
    VDARSDKEngineJNI.ShaderProgram_bindUniform3i(swigCPtr, this, name, x, y, z);
  }

  public void bindUniform4f(String name, float x, float y, float z, float w) {
    VDARSDKEngineJNI.ShaderProgram_bindUniform4f(swigCPtr, this, name, x, y, z, w);
  }

  public void bindUniform4i(String name, int x, int y, int z, int w) {
    VDARSDKEngineJNI.ShaderProgram_bindUniform4i(swigCPtr, this, name, x, y, z, w);
  }

}

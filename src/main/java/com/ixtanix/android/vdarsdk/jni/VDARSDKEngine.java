/*
 * Static entry points that platform code uses to pass results to native callbacks. Callbacks,
 * lambdas and user data are opaque native addresses held in long values, and they go back to
 * native code unchanged along with the result. The class also marks the calling thread as the
 * rendering thread and reports platform information.
 */
package com.ixtanix.android.vdarsdk.jni;

public class VDARSDKEngine {
  public static void runCallback2(long callback, long user1, long user2) {
    VDARSDKEngineJNI.runCallback2(callback, user1, user2);
  }

  public static void runCallback(long callback, boolean result, String error, long userInfo) {
    VDARSDKEngineJNI.runCallback__SWIG_1(callback, result, error, userInfo);
  }

  /**
   * The three runLambda overloads differ only in the result they carry: response data with a
   * status code, an error flag with a message, or nothing at all.
   */
  public static void runLambda(long lambda, String data, int statusCode) {
    VDARSDKEngineJNI.runLambda__SWIG_0(lambda, data, statusCode);
  }

  public static void runLambda(long lambda, boolean error, String message) {
    VDARSDKEngineJNI.runLambda__SWIG_1(lambda, error, message);
  }

  public static void runLambda(long lambda) {
    VDARSDKEngineJNI.runLambda__SWIG_2(lambda);
  }

  public static void runLambdaFrameGrabber(long lambda, ImageTexture texture) {
    // A null texture reaches native code as address 0.
    VDARSDKEngineJNI.runLambdaFrameGrabber(lambda, ImageTexture.getCPtr(texture), texture);
  }

  public static void setRenderingThread() {
    VDARSDKEngineJNI.setRenderingThread();
  }

  /**
   * The texture target, id and coordinates go back with the callback and userInfo; error carries
   * any failure text.
   */
  public static void loadImageDataIntoOpenGLTexture_callback(int target, int textureID, float[] textureCoordinates, long callback, long userInfo, String error) {
    VDARSDKEngineJNI.loadImageDataIntoOpenGLTexture_callback(target, textureID, textureCoordinates, callback, userInfo, error);
  }

  public static String getPlatformInfo() {
    return VDARSDKEngineJNI.getPlatformInfo();
  }

  /**
   * The signature's length is passed separately from the byte array.
   */
  public static void VDARSDK_callback_CertificateSignature(long callback, long userInfo, byte[] signature, long length) {
    VDARSDKEngineJNI.VDARSDK_callback_CertificateSignature(callback, userInfo, signature, length);
  }

}

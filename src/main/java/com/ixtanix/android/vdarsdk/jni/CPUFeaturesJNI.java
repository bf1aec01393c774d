/*
 * Static native entry points that return a CPU family code, a feature value and a CPU count from
 * the loaded native library.
 */
package com.ixtanix.android.vdarsdk.jni;

public class CPUFeaturesJNI {
  public final static native int android_getCpuFamily();
  public final static native long android_getCpuFeatures();
  public final static native int android_getCpuCount();
}

/*
 * Static access to the CPU family and feature bit mask reported by native code; the family integer
 * is mapped to AndroidCpuFamily.
 */
package com.ixtanix.android.vdarsdk.jni;

public class CPUFeatures implements CPUFeaturesConstants {
  public static AndroidCpuFamily android_getCpuFamily() {
    return AndroidCpuFamily.swigToEnum(CPUFeaturesJNI.android_getCpuFamily());
  }

  public static long android_getCpuFeatures() {
    return CPUFeaturesJNI.android_getCpuFeatures();
  }

}

/*
 * Bit flags, powers of two meant to be combined in a mask. The ARM and x86 sets reuse the same
 * bits, so a mask only makes sense together with the CPU family.
 */
package com.ixtanix.android.vdarsdk.jni;

/* Technical constants */
public interface CPUFeaturesConstants {
  int ANDROID_CPU_ARM_FEATURE_ARMv7 = 1;
  int ANDROID_CPU_ARM_FEATURE_VFPv3 = 2;
  int ANDROID_CPU_ARM_FEATURE_NEON = 4;
  int ANDROID_CPU_ARM_FEATURE_LDREX_STREX = 8;
  int ANDROID_CPU_X86_FEATURE_SSSE3 = 1;
  int ANDROID_CPU_X86_FEATURE_POPCNT = 2;
  int ANDROID_CPU_X86_FEATURE_MOVBE = 4;
}

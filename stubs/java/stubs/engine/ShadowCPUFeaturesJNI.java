// Stand-in for the native library libCPUFeatureJava (com.ixtanix.android.vdarsdk.jni.CPUFeaturesJNI):
// a Robolectric shadow reporting the CPU family, features and core count of the machine running the JVM.
package stubs.engine;

import com.ixtanix.android.vdarsdk.jni.AndroidCpuFamily;
import com.ixtanix.android.vdarsdk.jni.CPUFeaturesConstants;
import com.ixtanix.android.vdarsdk.jni.CPUFeaturesJNI;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CPUFeaturesJNI.class)
public class ShadowCPUFeaturesJNI {

  private static String arch() {
    return System.getProperty("os.arch", "").toLowerCase();
  }

  @Implementation
  protected static int android_getCpuFamily() {
    String a = arch();
    // The NDK's android_getCpuFamily gives 64-bit x86 and 64-bit ARM processes families of their
    // own. This stub folds x86_64 and amd64 into X86, and aarch64 into ARM.
    if (a.equals("x86") || a.equals("x86_64") || a.equals("amd64") || a.matches("i[3-6]86")) {
      return AndroidCpuFamily.ANDROID_CPU_FAMILY_X86.swigValue();
    }
    if (a.startsWith("arm") || a.equals("aarch64")) {
      return AndroidCpuFamily.ANDROID_CPU_FAMILY_ARM.swigValue();
    }
    return AndroidCpuFamily.ANDROID_CPU_FAMILY_UNKNOWN.swigValue();
  }

  @Implementation
  protected static long android_getCpuFeatures() {
    int family = android_getCpuFamily();
    if (family == AndroidCpuFamily.ANDROID_CPU_FAMILY_ARM.swigValue()) {
      // 64-bit ARM always has ARMv7 compatibility, VFPv3, NEON and exclusive load/store.
      if (arch().equals("aarch64") || arch().equals("arm64")) {
        return CPUFeaturesConstants.ANDROID_CPU_ARM_FEATURE_ARMv7 | CPUFeaturesConstants.ANDROID_CPU_ARM_FEATURE_VFPv3
            | CPUFeaturesConstants.ANDROID_CPU_ARM_FEATURE_NEON | CPUFeaturesConstants.ANDROID_CPU_ARM_FEATURE_LDREX_STREX;
      }
      String f = cpuFlags();
      long r = 0;
      if (f.contains(" neon ") || f.contains(" asimd ")) r |= CPUFeaturesConstants.ANDROID_CPU_ARM_FEATURE_NEON;
      if (f.contains(" vfpv3 ")) r |= CPUFeaturesConstants.ANDROID_CPU_ARM_FEATURE_VFPv3;
      if (f.contains(" ldrex") || f.contains(" edsp ")) r |= CPUFeaturesConstants.ANDROID_CPU_ARM_FEATURE_LDREX_STREX;
      if (arch().contains("v7")) r |= CPUFeaturesConstants.ANDROID_CPU_ARM_FEATURE_ARMv7;
      return r;
    }
    if (family == AndroidCpuFamily.ANDROID_CPU_FAMILY_X86.swigValue()) {
      String f = cpuFlags();
      long r = 0;
      if (f.contains(" ssse3 ")) r |= CPUFeaturesConstants.ANDROID_CPU_X86_FEATURE_SSSE3;
      if (f.contains(" popcnt ")) r |= CPUFeaturesConstants.ANDROID_CPU_X86_FEATURE_POPCNT;
      if (f.contains(" movbe ")) r |= CPUFeaturesConstants.ANDROID_CPU_X86_FEATURE_MOVBE;
      return r;
    }
    return 0;
  }

  @Implementation
  protected static int android_getCpuCount() {
    // Counts the processors that the host JVM may use, whereas the NDK's android_getCpuCount
    // counts the cores present on the device.
    return Runtime.getRuntime().availableProcessors();
  }

  /** The "flags"/"Features" line of /proc/cpuinfo, padded with spaces; empty when unreadable. */
  private static String cpuFlags() {
    try {
      for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
        String l = line.toLowerCase();
        if (l.startsWith("flags") || l.startsWith("features")) {
          return " " + l.substring(l.indexOf(':') + 1).trim() + " ";
        }
      }
    } catch (Exception e) {
      // no /proc on this system: no features reported
    }
    return " ";
  }
}

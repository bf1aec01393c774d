/*
 * Static root helpers. isRootAvailable looks for a file named su in each PATH directory, then in a
 * fixed list of system folders. killProcess reads the output of ps and collects the PID of each
 * line whose last column equals the name. It then writes one kill -9 for all of them to an su
 * shell.
 */
package com.ixtanix.android.vdarsdk.RootTools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The root helpers the SDK uses: finding su and killing a process as root.
 */
public class RootTools {

	private static final String[] SU_PATHS = { "/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/",
			"/vendor/bin/", "/su/bin/" };

	/**
	 * @return <code>true</code> if the su binary is found on the device.
	 */
	public static boolean isRootAvailable() {
		String path = System.getenv("PATH");
		if (path != null) {
			for (String dir : path.split(":")) {
				if (new File(dir, "su").exists()) {
					return true;
				}
			}
		}
		for (String dir : SU_PATHS) {
			if (new File(dir, "su").exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Kills, as root, every process with the given name.
	 * 
	 * @param processName the process name, as ps shows it
	 * @return <code>true</code> if a process was found and su ran the kill.
	 */
	public static boolean killProcess(String processName) {
		try {
			StringBuilder pids = new StringBuilder();
			Process ps = Runtime.getRuntime().exec("ps");
			BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				// Columns are split on whitespace; the second one is taken as the PID and the last
				// as the name. For example, "u0_a12 1234 ... com.example" adds 1234.
				String[] fields = line.trim().split("\\s+");
				if (fields.length > 1 && fields[fields.length - 1].equals(processName)) {
					pids.append(' ').append(fields[1]);
				}
			}
			reader.close();
			ps.waitFor();
			// With no matching process it returns false without running su.
			if (pids.length() == 0) {
				return false;
			}
			Process su = Runtime.getRuntime().exec("su");
			DataOutputStream out = new DataOutputStream(su.getOutputStream());
			// pids starts with a space, giving e.g. "kill -9 1234 5678". The exit line ends the
			// shell, so waitFor returns, and its exit code decides the result.
			out.writeBytes("kill -9" + pids + "\nexit\n");
			out.flush();
			out.close();
			return su.waitFor() == 0;
		}
		catch (Exception e) {
			Log.e(Constants.TAG, "Unable to kill " + processName + ": " + e);
			return false;
		}
	}
}

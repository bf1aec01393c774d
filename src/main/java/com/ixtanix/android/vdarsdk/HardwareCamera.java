package com.ixtanix.android.vdarsdk;

import android.hardware.Camera;

/**
 * Object representing an Android's camera object.
 * Note: on devices without SurfaceTexture support, the camera surface is passed through
 * a (hidden) Android's UI SurfaceView. This class is not intended to be visible outside of the package.
 *
 */
interface HardwareCamera extends VDARImageSender {	

	/**
	 * Returns the Android's camera object used by this class
	 * @return the Android's camera object used by this class
	 */
	Camera getAndroidCamera();	

	boolean isCameraRunning();

	void stopAutofocus();
	
}

package com.ixtanix.android.vdarsdk;

import com.ixtanix.android.vdarsdk.jni.ImageTexture;

/**
 * Receives a camera frame grabbed by the AR view.
 */
interface FrameGrabberCallback {

	/**
	 * @param imageTexture the texture holding the frame, or <code>null</code> if none could be grabbed
	 */
	void frameGrabbed(ImageTexture imageTexture);
}

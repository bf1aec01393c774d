/*
 * Wraps one HardwareCamera chosen at construction and forwards each sender call to it. When the
 * runtime can load SurfaceTexture, an Android4Camera is used and no SurfaceView may be given.
 * Otherwise an Android2Camera draws through the supplied SurfaceView. Callers should therefore ask
 * doesSupportDirectRendering first, to know whether to create a view.
 */
package com.ixtanix.android.vdarsdk;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceView;

import java.io.IOException;

public class DeviceCameraImageSender implements VDARImageSender {
	/**
	 * Set once by the constructor and not null afterwards, since both branches either assign it or
	 * throw.
	 */
	private HardwareCamera internalCamera = null;

	public String generateCameraReport() {
		return internalCamera.generateCameraReport();
	}
	public DeviceCameraImageSender(SurfaceView surfaceView) throws IOException {
		// The view argument must match the platform. Passing one on a SurfaceTexture device, or
		// leaving it out elsewhere, throws RuntimeException before any camera is made.
		if (doesSupportDirectRendering()) {
			if (surfaceView != null)
				throw new RuntimeException("No surface view should be passed for devices supporting direct rendering. Please pass NULL in the constructor and do not create the surface view when doesSupportDirectRendering() return true.");
			internalCamera = new Android4Camera();
		} else {
			if (surfaceView == null)
				throw new RuntimeException("A surface view should be passed for devices supporting direct rendering. Please pass it in the constructor"
						+ "when doesSupportDirectRendering() return false.");			
			internalCamera = new Android2Camera(surfaceView);
		}
	}

	/**
	 * Probes by class name through the class loader, so the check itself does not need
	 * SurfaceTexture to exist. A ClassNotFoundException gives false.
	 */
	public static boolean doesSupportDirectRendering() {
		try {
			Class cl = DeviceCameraImageSender.class.getClassLoader()
					.loadClass("android.graphics.SurfaceTexture");
			if (cl != null)
				return true;
		} catch (ClassNotFoundException e) {
		}
		return false;
	}

	@Override
	public void setSDKController(VDARImageReceiver rcv) {
		internalCamera.setSDKController(rcv);
	}

	@Override
	public void destroyDeviceCamera() {
		internalCamera.destroyDeviceCamera();
	}

	@Override
	public void startImageStream(ImageStreamType type) {
		internalCamera.startImageStream(type);	
	}

	@Override
	public void stopImageStream(ImageStreamType type) {
		internalCamera.stopImageStream(type);
	}

	@Override
	public void setFrameRate(float frameRate) {
		internalCamera.setFrameRate(frameRate);	}

	@Override
	public void autofocus() {
		internalCamera.autofocus();
	}

	@Override
	public void cameraTextureAvailable(SurfaceTexture surfaceTexture) {
		internalCamera.cameraTextureAvailable(surfaceTexture);
	}

	@Override
	public void cameraTextureDestroyed(SurfaceTexture surfaceTexture) {
		internalCamera.cameraTextureDestroyed(surfaceTexture);
	}

	@Override
	public void setZoomFactor(float factor) {
		internalCamera.setZoomFactor(factor);
	}

	@Override
	public Camera getAndroidCamera() {
		return internalCamera.getAndroidCamera();
	}

}

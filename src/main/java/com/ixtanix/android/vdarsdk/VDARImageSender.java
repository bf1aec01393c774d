/*
 * Sets the contract for a camera source that feeds the SDK. The source starts and stops separate
 * recognition and rendering image streams, and accepts frame rate, focus and zoom settings. It
 * draws its preview into a SurfaceTexture whose creation and destruction are reported to it, and
 * it closes the camera on destroyDeviceCamera. Through the parent interface it learns which
 * receiver gets its images.
 */
package com.ixtanix.android.vdarsdk;

import android.graphics.SurfaceTexture;

interface VDARImageSender extends VDARImageSenderHelper {

    public static enum ImageStreamType {
        RECOGNITION, RENDERING
    }

    /**
     * Equals the number of ImageStreamType constants, so the two must change together.
     */
    public static final int ImageStreamTypeSize = 2;

    /**
     * Start the image stream of the given type.
     * 
     * @param type
     *            Type of stream to start.
     */
    public void startImageStream(ImageStreamType type);

    /**
     * Stop the image stream of the given type.
     * 
     * @param type
     *            Type of stream to stop.
     */
    public void stopImageStream(ImageStreamType type);

    /**
     * Set the frame rate of the camera.
     */
    public void setFrameRate(float frameRate);

    /**
     * Generates a descripton of the state of the camera API
     * 
     * @return a description string
     */
    public String generateCameraReport();

    /**
     * Sets the auto focus.
     */
    public void autofocus();

    /**
     * Set the texture to draw the camera preview on.
     */
    public void cameraTextureAvailable(SurfaceTexture tex);

    /**
     * Clean all resources associated with the given SurfaceTexture.
     */
    public void cameraTextureDestroyed(SurfaceTexture tex);

    /**
     * Close the camera.
     */
    public void destroyDeviceCamera();

    /**
     * Set the zoom factor.
     */
    public void setZoomFactor(float zoomFactor);

    /**
     * Exposes the underlying legacy android.hardware.Camera object.
     */
    public android.hardware.Camera getAndroidCamera();
}

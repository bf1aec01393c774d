/*
 * Lets a camera source be given the VDARImageReceiver that receives its image stream.
 */
package com.ixtanix.android.vdarsdk;

interface VDARImageSenderHelper {

    /**
     * Set to which SDK controller injects the images.
     * 
     * @param controller
     *            An instance of the object that will receive the image stream.
     */
    public void setSDKController(VDARImageReceiver controller);
}

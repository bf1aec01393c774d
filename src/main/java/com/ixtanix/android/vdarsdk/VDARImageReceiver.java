package com.ixtanix.android.vdarsdk;

/**
 * A receiver of the frames sent by a {@link VDARImageSender}.
 */
public interface VDARImageReceiver {

    /**
     * Called for each new frame of the image sender.
     * 
     * @param frame the frame
     * @param currentTime the time of the frame, in seconds
     */
    public void processNewImageFrame(VDARFrame frame, double currentTime);
}

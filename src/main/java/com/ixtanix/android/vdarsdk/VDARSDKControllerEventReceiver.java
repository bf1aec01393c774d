package com.ixtanix.android.vdarsdk;

import java.util.ArrayList;

/**
 * A custom {@link VDARSDKController} event receiver have to implement this interface.
 */
public interface VDARSDKControllerEventReceiver {

    /**
     * Event called when one or more code have been recognized.
     * 
     * @param codes
     *            An array that contains the codes that have been recognized.
     */
    public void onCodesRecognized(ArrayList<VDARCode> codes);

    /**
     * Event called when a fatal error has occured. See the error message for more details.
     * 
     * @param errorMessage
     *            The error message of this error.
     */
    public void onFatalError(String errorMessage);

    /**
     * Event called when the annotations need to be presented on screen.
     * 
     * @see VDARSDKController#getVisibleAnnotations()
     */
    public void onPresentAnnotations();

    /**
     * Event called when there are no more visible annotations.
     */
    public void onAnnotationsHidden();

    /**
     * Event called when the tracking started.
     * 
     * @param width
     *            The width of the tracked object.
     * @param height
     *            The height of the tracked object.
     */
    public void onTrackingStarted(int width, int height);

    /**
     * Event called when an {@link VDARContext} is entered.
     * 
     * @param context
     *            The {@link VDARContext} that has been entered.
     */
    public void onEnterContext(VDARContext context);

    /**
     * Event called when an {@link VDARContext} is exited.
     * 
     * @param context
     *            The {@link VDARContext} that has been exited.
     */
    public void onExitContext(VDARContext context);
}

package com.ixtanix.android.vdarsdk;

/**
 * Receives the progress of the synchronization operations of a {@link VDARRemoteController}.
 */
public interface VDARRemoteControllerListener {

    /**
     * Called on the UI thread each time the progress of a remote operation changes.
     * 
     * @param controller the remote controller
     * @param progress the progress, from 0 to 100
     * @param isReady <code>true</code> if local recognition is enabled
     * @param folder the folder being synchronized, if any
     */
    public void onSyncProgress(VDARRemoteController controller, float progress, boolean isReady, String folder);
}

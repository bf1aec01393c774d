package com.ixtanix.android.vdarsdk;

import android.app.Notification;

/**
 * Lets the application build the notifications that the SDK presents.
 */
public interface NotificationFactory {

    /**
     * @param title the notification title
     * @param message the notification message
     * @param contextID the ID of the context the notification is about
     * @return the notification to present
     */
    public Notification createNotification(String title, String message, String contextID);
}

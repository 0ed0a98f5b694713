package com.talvarel.nb_sraddha_tv.Model;

/**
 * Payload of a notification's "activity" extra, read with Gson: which screen to open and, for a
 * program, its video id.
 */
public class NotificationModel {
    /**
     * Gson fills these by name, so they must match the payload's JSON keys.
     */
    private String type;
    private String resourceId;

    public String getType() {
        return type;
    }

    public String getResourceId() {
        return resourceId;
    }
}

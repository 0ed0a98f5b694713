package com.talvarel.nb_sraddha_tv.models;

/**
 * The YouTube Data API key, as read from the database node that DeveloperKey fetches.
 */
public class ApiData {
    /**
     * Mapped by name from the node's "key" child.
     */
    private String key;

    public String getKey() {
        return key;
    }
}

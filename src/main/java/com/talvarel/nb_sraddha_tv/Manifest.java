/*
 * Holds the MEDIA_CONTENT_CONTROL permission name as a string constant.
 */
package com.talvarel.nb_sraddha_tv;

public final class Manifest {
    public static final class permission {
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}

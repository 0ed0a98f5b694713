/*
 * Six string constants naming playback states; each value is the class name plus the state name,
 * so values stay distinct.
 */
package com.talvarel.nb_sraddha_tv.player;

public class PlaybackStatus {
    public static final String IDLE = "PlaybackStatus_IDLE";
    public static final String PLAYING = "PlaybackStatus_PLAYING";
    public static final String PAUSED = "PlaybackStatus_PAUSED";
    public static final String STOPPED = "PlaybackStatus_STOPPED";
    public static final String LOADING = "PlaybackStatus_LOADING";
    public static final String ERROR = "PlaybackStatus_ERROR";

}

/*
 * A bound service that drives a single MediaPlayer through a status string taken from
 * PlaybackStatus, posting each status it sets on the default EventBus. playOrPause picks its
 * branch from that status, not from the player, so the status must change in step with the player.
 * prepareAsync moves it to LOADING and onPrepared to PLAYING; pausing and resuming switch between
 * PAUSED and PLAYING, and stop or onError leave the cycle.
 */
package com.talvarel.nb_sraddha_tv.player;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

/**
 * Bound service that plays the radio stream and posts each PlaybackStatus on EventBus.
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;
    private String status = PlaybackStatus.IDLE;

    public class LocalBinder extends Binder {
        RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Pauses a playing stream, resumes a paused one, and otherwise starts streamUrl afresh.
     */
    public void playOrPause(String streamUrl) {
        // LOADING, STOPPED, ERROR and IDLE all fall to the last branch, so a tap while loading
        // releases the preparing player and starts again.
        if (PlaybackStatus.PLAYING.equals(status)) {
            player.pause();
            setStatus(PlaybackStatus.PAUSED);
        } else if (PlaybackStatus.PAUSED.equals(status)) {
            player.start();
            setStatus(PlaybackStatus.PLAYING);
        } else {
            // Releases any earlier player first, which posts STOPPED before the new LOADING.
            stop();
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            try {
                player.setDataSource(streamUrl);
                player.prepareAsync();
                setStatus(PlaybackStatus.LOADING);
            } catch (Exception e) {
                setStatus(PlaybackStatus.ERROR);
            }
        }
    }

    public boolean isPlaying() {
        return PlaybackStatus.PLAYING.equals(status);
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
            setStatus(PlaybackStatus.STOPPED);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setStatus(PlaybackStatus.PLAYING);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setStatus(PlaybackStatus.ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call an
        // OnCompletionListener.
        return true;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    private void setStatus(String status) {
        this.status = status;
        EventBus.getDefault().post(status);
    }
}

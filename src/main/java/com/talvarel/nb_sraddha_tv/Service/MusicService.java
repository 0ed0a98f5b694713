package com.talvarel.nb_sraddha_tv.Service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.talvarel.nb_sraddha_tv.R;

/**
 * Started service that loops one bundled audio track until it is stopped.
 */
public class MusicService extends Service {

    public static MediaPlayer player;

    @Override
    public void onCreate() {
        // create returns a prepared player. The static field lets screens check playback without
        // binding.
        player = MediaPlayer.create(this, R.raw.sathyak_kriyawa);
        player.setLooping(true); // Set looping
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every startService. start on a player that is already playing keeps it playing.
        player.start();
        // Not sticky: if the system kills the process, playback is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        player.stop();
        // After release the player must not be used again, so it is cleared for the screens that
        // check it; a new service instance creates a new one in onCreate.
        player.release();
        player = null;
        stopSelf();
        super.onDestroy();
    }
}

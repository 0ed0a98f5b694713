package com.talvarel.nb_sraddha_tv;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Started service that loops one bundled audio track until it is stopped.
 */
public class Sathya extends Service {

    MediaPlayer player;

    @Override
    public void onCreate() {
        player = MediaPlayer.create(this, R.raw.sathyak_kriyawa);
        player.setLooping(true); // Set looping
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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
        // After release the player must not be used again; a new service instance creates a new
        // one in onCreate.
        player.release();
        stopSelf();
        super.onDestroy();
    }
}

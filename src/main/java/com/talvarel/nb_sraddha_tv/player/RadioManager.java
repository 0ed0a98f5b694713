/*
 * A process-wide singleton that binds RadioService and passes play, pause and state queries to it
 * once connected. The service reference is static and is set only by the connection callback.
 * Before the bind completes, playOrPause does nothing and isPlaying reports false.
 */
package com.talvarel.nb_sraddha_tv.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the one binding to RadioService. Unbinding stops the stream.
 */
public class RadioManager {

    public static RadioManager instance = null;
    private static RadioService service;
    private Context context;
    private boolean serviceBound;

    private RadioManager(Context context) {
        this.context = context;
    }

    public static RadioManager with(Context context) {
        if (instance == null) {
            // The first caller's context is kept for every later bind and unbind; contexts passed
            // to later calls of with are ignored.
            instance = new RadioManager(context);
        }
        return instance;
    }

    public void playOrPause(String streamUrl) {
        if (service != null) {
            service.playOrPause(streamUrl);
        }
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public void bind() {
        // Records only whether the bind request was accepted; service stays null until
        // onServiceConnected runs on the main thread.
        serviceBound = context.bindService(new Intent(context, RadioService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (service != null) {
            service.stop();
        }
        context.unbindService(serviceConnection);
        serviceBound = false;
    }

    public boolean isBind() {
        return serviceBound;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RadioService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };
}

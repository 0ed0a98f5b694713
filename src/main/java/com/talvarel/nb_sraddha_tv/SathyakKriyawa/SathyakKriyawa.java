/*
 * Starts MusicService as soon as the screen opens. The button toggles it by reading the service's
 * static player field, not by keeping its own play state.
 */
package com.talvarel.nb_sraddha_tv.SathyakKriyawa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.talvarel.nb_sraddha_tv.R;
import com.talvarel.nb_sraddha_tv.Service.MusicService;

/**
 * Plays the bundled Sathyak Kriyawa recording through MusicService; its button stops it and starts
 * it again.
 */
public class SathyakKriyawa extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sathyak_kriyawa);
        // The same intent is used for every start and stop, so each call addresses the one
        // MusicService component.
        final Intent music = new Intent(this, MusicService.class);
        startService(music);
        final Button button = findViewById(R.id.playSathyakKriyawa);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked when the button is tapped: if the player is null or not playing, the tap
                // starts the service again instead of stopping it.
                if (MusicService.player != null && MusicService.player.isPlaying()) {
                    stopService(music);
                    button.setText(R.string.play);
                } else {
                    startService(music);
                    button.setText(R.string.stop);
                }
            }
        });
    }
}

/*
 * Gets a video id from one of two intent shapes and starts WebViewPlayer with that id when the
 * play button is tapped.
 */
package com.talvarel.nb_sraddha_tv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.talvarel.nb_sraddha_tv.WebViewPlayer.WebViewPlayer;
import com.talvarel.nb_sraddha_tv.models.YoutubeDataModel;

/**
 * Shows one video, from a list's model or from a notification's bare "videoId", and plays it in
 * WebViewPlayer.
 */
public class PlaylistDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_details);
        // The extra's key is the class's toString, so callers must put the model under that same
        // string. If no model is there, the code falls back to the plain videoId extra.
        YoutubeDataModel model = getIntent().getParcelableExtra(YoutubeDataModel.class.toString());
        final String videoId;
        if (model != null) {
            videoId = model.getVideo_id();
            ((TextView) findViewById(R.id.videoTitle)).setText(model.getTitle());
            ((TextView) findViewById(R.id.videoDescription)).setText(model.getDescription());
        } else {
            // In this case no title or description is set, so those views keep whatever the layout
            // gives them.
            videoId = getIntent().getStringExtra("videoId");
        }
        findViewById(R.id.playVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent player = new Intent(PlaylistDetails.this, WebViewPlayer.class);
                player.putExtra("videoId", videoId);
                startActivity(player);
            }
        });
    }
}

/*
 * Streams an audio track from Firebase Storage. The "url" extra names a file under a fixed storage
 * folder; its download URI is fetched, and the shared MediaPlayer is reset, given that URI and
 * prepared asynchronously, with playback starting in onPrepared. The player, track name,
 * positions, length and paused flag are static, so they outlive this activity: reopening the same
 * track reattaches the display to the running player, while a different track stops the old one
 * and loads again. A Handler runnable from startTimer polls the player once a second to fill the
 * circular bar and the "elapsed / total" text, and posts itself again only while the player is
 * playing.
 */
package com.talvarel.nb_sraddha_tv.pirith;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.talvarel.nb_sraddha_tv.R;
import com.talvarel.nb_sraddha_tv.utils.Utility;

import info.abdolahi.CircularMusicProgressBar;
import info.abdolahi.OnCircularSeekBarChangeListener;

import java.io.IOException;
import java.text.DecimalFormat;

public class PirithActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener {

    /**
     * A single player is shared by every instance of this screen and survives its destruction;
     * onCreate creates it the first time.
     */
    private static MediaPlayer mMediaplayer;
    /**
     * Elapsed time in whole seconds, written by the timer while playing and cleared when playback
     * ends.
     */
    private static double mCurrentPosition;
    /**
     * The same position in milliseconds; resuming seeks to it.
     */
    private static double mCurrentPositionMils;

    /**
     * Set by the play button, then read by onCreate to keep a paused track's position and by the
     * timer to tell a pause from the end of the track.
     */
    private static boolean isPaused;

    private CircularMusicProgressBar progressBar;
    private DecimalFormat df;
    private TextView playbackPosition;
    private ImageView imageView;
    private ImageView playImageView;
    private ProgressDialog progressDialog;

    /**
     * Holds the extra's track name, not the download URI; onCreate compares it with the new intent
     * to decide whether to reuse the player.
     */
    private static String url;
    private final String baseUrl = "gs://your-project-id.appspot.com/Pirith/";
    private Handler mHandler;
    /**
     * Becomes false only in onPrepared, so it stays true when the same track is reopened without a
     * new fetch.
     */
    private boolean isLoading;
    /**
     * Track length in whole seconds, shared with the timer for the percentage.
     */
    private static double audioLength;
    private Runnable mRunnable;
    private static boolean isBackgroundPlay;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pirith);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressBar = findViewById(R.id.album_art);
        playbackPosition = findViewById(R.id.playbackPosition);
        mHandler = new Handler();

        // Only the same track, reopened while paused, stays paused.
        isPaused = isPaused && getIntent().getExtras() != null && getIntent().getExtras().getString("url", "").equals(url);
        isLoading = true;

        df = new DecimalFormat("#00");
        imageView = findViewById(R.id.fl_imgview);

        playImageView = findViewById(R.id.playImageView);


        // Only a newly created player gets the music stream type; an existing one is reused as it
        // is.
        if (mMediaplayer == null) {
            mMediaplayer = new MediaPlayer();
            mMediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else if (!isPaused) {
            // An existing player keeps its state, but the remembered position is cleared, so a
            // later play press seeks from the start unless the timer updates it first; a paused
            // track keeps its position.
            mCurrentPosition = 0;
            mCurrentPositionMils = 0;
        }

        // With no extras nothing is loaded and no timer starts.
        if (getIntent().getExtras() != null) {

            if (url != null) {
                // A different track stops the current one and records the new name before the
                // fetch, so a later reopen with this name counts as the same track.
                if (!url.equals(getIntent().getExtras().getString("url"))) {
                    stopPlay();
                    url = getIntent().getExtras().getString("url");
                    fetchAudioUrlFromFirebase(baseUrl + getIntent().getExtras().getString("url"));
                    progressBar.setImageDrawable(getDrawable(getIntent().getExtras().getInt("image")));
                } else {
                    progressBar.setImageDrawable(getDrawable(getIntent().getExtras().getInt("image")));
                    // For the same track no fetch is made; the timer reads the existing player's
                    // duration and resumes the display.
                    startTimer("getIntent");
                }
            } else {
                // First track since the process started.
                stopPlay();
                url = getIntent().getExtras().getString("url");
                fetchAudioUrlFromFirebase(baseUrl + getIntent().getExtras().getString("url"));
                progressBar.setImageDrawable(getDrawable(getIntent().getExtras().getInt("image")));
            }

        }

        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between pause and resume; a pause keeps the timer's last position for
                // the next resume.
                if (mMediaplayer != null) {
                    if (mMediaplayer.isPlaying()) {
                        isPaused = true;
                        mMediaplayer.pause();
                        playImageView.setBackground(getDrawable(R.drawable.play_dark_icon));
                    } else {
                        isPaused = false;
                        Log.e("progress replay = ", mCurrentPositionMils + "");
                        // Resume seeks to the stored position, for example 65400 ms. After the
                        // track ends the timer has cleared it to 0, so play starts again from the
                        // beginning.
                        mMediaplayer.seekTo((int) mCurrentPositionMils);
                        mMediaplayer.start();
                        startTimer("play pouse btn");
                        playImageView.setBackground(getDrawable(R.drawable.pause_dark_icon));
                    }
                }
            }
        });


        progressBar.setOnCircularBarChangeListener(new OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularMusicProgressBar circularSeekBar, int progress, boolean fromUser) {
                // Only user drags seek, by percentage of the duration: progress 25 on a 240000 ms
                // track gives 25 × 240000 / 100 = 60000 ms.
                if (fromUser) {
                    Log.e("onClicked", progress + "");
                    double percentage = progress;
                    double skipTo = (percentage * mMediaplayer.getDuration()) / 100;

                    mMediaplayer.seekTo((int) skipTo);
                }
            }

            @Override
            public void onClick(CircularMusicProgressBar circularSeekBar) {
                Log.d("", "onClick");
            }

            @Override
            public void onLongPress(CircularMusicProgressBar circularSeekBar) {
                Log.d("", "onLongPress");
            }
        });


        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


    }


    /**
     * Only a playing player is stopped and reset; a paused or idle one is left for the reset in
     * the fetch success path.
     */
    public static void stopPlay() {
        if (mMediaplayer != null && mMediaplayer.isPlaying()) {
            mMediaplayer.stop();
            mMediaplayer.reset();
        }
    }

    /**
     * Fetch file from firebase
     *
     * @param urlString Firebase file url
     */
    private void fetchAudioUrlFromFirebase(String urlString) {

        // Every outcome dismisses this dialog: onPrepared on success, and the IOException, failure
        // listener and outer catch on failure.
        progressDialog.show();

        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();

        try {
            // A URL that the storage SDK rejects throws here and is handled by the outer catch.
            StorageReference storageReference = firebaseStorage.getReferenceFromUrl(urlString);
            storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {

                    try {

                        // A stopped, paused or playing player must be reset before setDataSource.
                        if (mMediaplayer != null && mMediaplayer.isPlaying()) {
                            mMediaplayer.setLooping(false);
                            mMediaplayer.stop();
                        }
                        mMediaplayer.reset();

                        // This local name hides the static field, which keeps the track name while
                        // only the player receives the download URI.
                        String url = uri.toString();
                        mMediaplayer.setDataSource(url);
                        mMediaplayer.setOnPreparedListener(PirithActivity.this);
                        // prepareAsync returns at once; playback starts when the player calls
                        // onPrepared.
                        mMediaplayer.prepareAsync();
                    } catch (IOException e) {
                        progressDialog.dismiss();
                        Utility.showErrorAlert(PirithActivity.this);
                        e.printStackTrace();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Handle any errors
                    Log.i("TAG", e.getMessage());
                    progressDialog.dismiss();
                    Utility.showErrorAlert(PirithActivity.this);
                }
            });
        } catch (Exception x) {
            progressDialog.dismiss();
            Utility.showErrorAlert(PirithActivity.this);
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        isLoading = false;
        Log.e("on", "prepare");
        progressDialog.dismiss();

        // A fresh preparation starts the progress display as soon as playback begins.
        startTimer("on prepared");
    }

    /**
     * Start player timer and process progress UI
     */
    private void startTimer(String str) {
        Log.e("NB", "called " + str);
        // getDuration is an int in milliseconds, so this division truncates: 185700 ms becomes 185
        // s.
        audioLength = (mMediaplayer.getDuration() / 1000);

        Log.e("NB", "length = " + audioLength);

        // The total is formatted once per call and reused on each tick.
        final String totalLength = timeConversion((int) audioLength);

        mRunnable = new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                if (mMediaplayer != null) {
                    Log.e("NB", "media not null");

                    if (mMediaplayer.isPlaying()) {

                        // Truncated the same way: 65400 ms gives 65 s, while the millisecond field
                        // keeps 65400 for seeking.
                        mCurrentPosition = (mMediaplayer.getCurrentPosition() / 1000);
                        mCurrentPositionMils = (mMediaplayer.getCurrentPosition());

                        // For example, 65 / 185 × 100 = 35.1, which is cast to a bar value of 35.
                        final double percentCompletion = ((mCurrentPosition / audioLength) * 100);

                        final int progress = (int) percentCompletion;

                        progressBar.setValue(progress);

                        String t = timeConversion((int) mCurrentPosition);
                        playbackPosition.setText(t + " / " + totalLength);


                        // Posting again only here means a pause or the end of the track stops the
                        // ticks; resuming calls startTimer again.
                        mHandler.postDelayed(this, 1000);

                    } else {

                        Log.e("NB", "stopped");

                        // Not playing and not paused means the track has finished: the positions
                        // and text are cleared, the bar is filled, and the play icon is shown.
                        if (!isPaused) {

                            Log.e("NB", "play end");

                            playImageView.setBackground(getDrawable(R.drawable.pause_yellow_icon));
                            mCurrentPositionMils = 0.0;
                            mCurrentPosition = 0.0;
                            playbackPosition.setText("");
                            progressBar.setValue(100f);

                            mHandler.removeCallbacks(mRunnable);
                            playImageView.setBackground(getDrawable(R.drawable.play_dark_icon));
                        }

                    }

                }

            }
        };
        // The first tick comes one second after the call; each call replaces mRunnable with a new
        // runnable.
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // The player goes on; this screen's progress updates end with it.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.e("Back", "called");
        // isLoading is still true when the same track was reopened, because onPrepared ran in an
        // earlier instance; Back then dismisses the dialog and finishes directly.
        if (isLoading) {
            Log.e("Back", "called >>>");
            progressDialog.dismiss();
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Formats seconds as text and leaves out zero parts: 3725 gives "1 H 2 Mins 5 Sec" and 60
     * gives "1 Mins ". Whole days are dropped first, so 90000 gives "1 H ".
     */
    private String timeConversion(int value) {

        String audioTime;
        int dys = value % (24 * 3600);
        int hour = dys / 3600;
        int temp = dys % 3600;
        int minute = temp / 60;
        int second = temp % 60;
        audioTime = "";

        if (hour > 0)
            audioTime += (hour + " H ");
        if (minute > 0)
            audioTime += (minute + " Mins ");
        if (second > 0)
            audioTime += (second + " Sec");
        return audioTime;
    }
}

/*
 * Plays a live radio stream through RadioManager, keeps the screen in step with playback, and
 * offers a sleep timer that ends the process. onCreate binds the views and calls AddRadio, which
 * waits two seconds and then starts the stream unless it is already playing. The progress dialog
 * stays up until EventBus delivers PLAYING or ERROR to onEvent. onEvent only receives these status
 * strings between onStart and onStop, and stores the last one in radio_status for the play button.
 * The timer dialog puts a length in minutes into state, and a background thread counts it down
 * while isTimmerOn stays set.
 */
package com.talvarel.nb_sraddha_tv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talvarel.nb_sraddha_tv.player.PlaybackStatus;
import com.talvarel.nb_sraddha_tv.player.RadioManager;

import io.feeeei.circleseekbar.CircleSeekBar;

import it.beppi.knoblibrary.Knob;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RadioActivity extends AppCompatActivity {

    /**
     * Obtained in onCreate, bound in onResume and unbound in onDestroy. It stays null if onCreate
     * throws before RadioManager.with, which is why onResume and onDestroy check for null.
     */
    public RadioManager radioManager;
    /**
     * Set only by the delayed start in AddRadio, when the radio was not already playing. While it
     * is null or empty, the play button returns without doing anything.
     */
    String streamURL;
    private CircleSeekBar seekBar;
    /**
     * Last status received by onEvent. It starts empty rather than null, so the equals check in
     * onClicked works before any event arrives.
     */
    private String radio_status = "";
    /**
     * Read by the timer thread and written from the UI thread; the countdown loop checks it once a
     * minute, so clearing it stops the timer within a minute. Stop also interrupts the timer.
     */
    private volatile boolean isTimmerOn;
    /**
     * The countdown thread from the latest Start press. Stop interrupts it to break out of its
     * minute-long sleep.
     */
    private Thread timer;
    private Dialog timerDialog, progressDialog, errorMessage, infpMessage;
    int i = 0;
    /**
     * Timer length in minutes. The knob handlers write it, and the countdown thread reads it once
     * when its loop begins.
     */
    int state = 0;
    @BindView(R.id.name)
    TextView textView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.playTrigger)
    ImageButton trigger;
    @BindView(R.id.sub_player)
    View subPlayer;

    @BindView(R.id.offBtn)
    View offBTN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These dialogs are made before the try block, so showErrorMessage can still use
        // errorMessage if setting the layout, binding or creating the radio manager throws.
        errorMessage = new Dialog(this);
        infpMessage = new Dialog(this);
        isTimmerOn = false;
        timerDialog = new Dialog(this);
        timerDialog.setContentView(R.layout.timer_layout);
        timerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        try {
            setContentView(R.layout.activity_radio);

            // Fills the annotated fields and wires the play button click. AddRadio and onEvent
            // both rely on these fields being set.
            ButterKnife.bind(this);
            setSupportActionBar(toolbar);

            radioManager = RadioManager.with(this);

            progressDialog = new ProgressDialog(this);
            ((ProgressDialog) progressDialog).setMessage("Connecting to stream..");
            // The dialog is not cancelable, so it stays until a PLAYING or ERROR event, or the
            // already-playing branch of AddRadio, dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            AddRadio();
        } catch (Exception e) {
            showErrorMessage();
        }


    }

    /**
     * Shows the connecting dialog, then two seconds later on the UI thread takes one of two paths.
     * If the radio is not playing, it starts the stream and leaves the dialog for onEvent to
     * close. If RadioManager already plays, it only reveals the player and Off button and
     * dismisses the dialog.
     */
    private void AddRadio() {

        try {
            progressDialog.show();
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                public void run() {
                    if (!radioManager.isPlaying()) {
                        subPlayer.setVisibility(View.VISIBLE);
                        // The stream address comes from the radio.stream.url system property, with
                        // a built-in default when the property is not set.
                        streamURL = System.getProperty("radio.stream.url", "http://203.0.113.10:7643/;");
                        radioManager.playOrPause(streamURL);
                        textView.setText("Loading...");
                    } else {
                        subPlayer.setVisibility(View.VISIBLE);
                        offBTN.setVisibility(View.VISIBLE);

                        progressDialog.dismiss();
                    }
                }
            }, 2000);
        } catch (Exception e) {
            showErrorMessage();

        }

    }

    /**
     * Clearing isTimmerOn lets a running countdown return at its next check instead of exiting the
     * process. finish then leads to onDestroy, which unbinds the radio.
     */
    public void Off(View v) {
        isTimmerOn = false;
        finish();
        Toast.makeText(this, "Radio is Power Off", Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows the timer dialog and wires its knob and buttons again on each call. Only one of Start
     * and Stop is visible, chosen by isTimmerOn.
     */
    public void Timer(View view) {
        timerDialog.show();

        final TextView delay = timerDialog.findViewById(R.id.timerDelay);
        final CardView stopButton = timerDialog.findViewById(R.id.stopButton);
        final CardView startButton = timerDialog.findViewById(R.id.startButton);


        if (isTimmerOn) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }

        final Knob knob = timerDialog.findViewById(R.id.seekNob);
        // Each knob step adds half an hour, starting at 30 minutes: step 0 gives 30, step 1 gives
        // 60 and step 2 gives 90.
        state = ((knob.getState() + 1) * 30); // minutes

        int hours = state / 60; //since both are ints, you get an int
        hours = hours % 60;
        // State 90 gives hours 1 and minute 30, so the text is "1 Hours and 30 Minutes". State 60
        // gives "1 Hours" and state 30 gives "30 Minutes".
        int minute = state % 60;

        if (minute == 0) {
            delay.setText(hours + " Hours");
        } else if (hours == 0) {
            delay.setText(minute + " Minutes");
        } else {
            delay.setText(hours + " Hours and " + minute + " Minutes");
        }

        knob.setOnStateChanged(new Knob.OnStateChanged() {
            @Override
            public void onState(int state) {

                // Same conversion as above. The field is named through RadioActivity.this because
                // the parameter state hides it, and the countdown thread reads this field.
                RadioActivity.this.state = ((state + 1) * 30); // minutes

                int hours = RadioActivity.this.state / 60; //since both are ints, you get an int
                hours = hours % 60;
                int minute = RadioActivity.this.state % 60;

                if (minute == 0) {
                    delay.setText(hours + " Hours");
                } else if (hours == 0) {
                    delay.setText(minute + " Minutes");
                } else {
                    delay.setText(hours + " Hours and " + minute + " Minutes");
                }


            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {

                                           @Override
                                           public void onClick(View view) {

                                               // The wait runs on its own thread, so the UI thread
                                               // is not blocked for the whole timer length.
                                               timer = new Thread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       try {
                                                           // The toast, dialog and knob changes must happen on
                                                           // the UI thread, so they are posted back to it. The
                                                           // knob is disabled so state cannot change while the
                                                           // count runs.
                                                           RadioActivity.this.runOnUiThread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   Toast.makeText(RadioActivity.this, "Timer Started !", Toast.LENGTH_SHORT).show();
                                                                   timerDialog.dismiss();
                                                                   knob.setEnabled(false);
                                                               }
                                                           });
                                                           isTimmerOn = true;
                                                           // One sleep of a minute for each of the state minutes.
                                                           for (int i = state; i > 0; i--) {
                                                               if (!isTimmerOn) {
                                                                   return;
                                                               }
                                                               Thread.sleep(1000 * 60);
                                                           }
                                                           if (isTimmerOn) {
                                                               // Reached only if the count finished without Stop,
                                                               // Off or onDestroy clearing the flag. It ends the
                                                               // whole process, not just this activity.
                                                               System.exit(0);
                                                           }
                                                       } catch (Exception e) {
                                                           // An interrupt from Stop lands here as an
                                                           // InterruptedException and ends the thread.
                                                           e.printStackTrace();
                                                       }
                                                   }
                                               });

                                               timer.start();
                                           }
                                       }
        );

        stopButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              timerDialog.dismiss();
                                              knob.setEnabled(true);
                                              // Resets the knob to step 0, which is 30 minutes,
                                              // for the next run.
                                              knob.setState(0);
                                              isTimmerOn = false;
                                              // Ends the old count now, so a timer started within
                                              // the same minute does not revive it.
                                              timer.interrupt();

                                              RadioActivity.this.runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      Toast.makeText(RadioActivity.this, "Timer Stopped !", Toast.LENGTH_SHORT).show();
                                                  }
                                              });
                                          }
                                      }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only while started means onEvent touches the views only while the screen is
        // visible. The unregister in onStop pairs with this call.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Makes a running countdown return at its next check, rather than exit the process after
        // this screen is gone.
        isTimmerOn = false;
        if (radioManager != null && radioManager.isBind()) {
            radioManager.unbind();
            RadioManager.instance = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds again on every resume. onDestroy undoes the binding only when isBind reports one.
        if (radioManager != null) radioManager.bind();
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "The radio is still playing !\n If you want to close press OFF Button", Toast.LENGTH_SHORT).show();
        Intent mainPage = new Intent(this, MainActivity.class);
        startActivity(mainPage);
    }

    /**
     * Called through EventBus with a PlaybackStatus string. Statuses other than LOADING, ERROR and
     * PLAYING only update radio_status and set the play icon.
     */
    @Subscribe
    public void onEvent(String status) {
        radio_status = status;

        switch (status) {
            case PlaybackStatus.LOADING:
                textView.setText("Loading...");
                break;

            case PlaybackStatus.ERROR:
                progressDialog.dismiss();
                // The activity finishes and the error screen opens, but the icon update below
                // still runs on the finishing activity.
                finish();
                startActivity(new Intent(this, LiveOffError.class));
                break;

        }

        // The pause icon shows only for PLAYING. Every other status, such as PAUSED or LOADING,
        // shows the play icon.
        int playPauseResource = status.equals(PlaybackStatus.PLAYING) ? R.drawable.ic_pause_white : R.drawable.ic_play_white;
        trigger.setImageResource(playPauseResource);
        if (status.equals(PlaybackStatus.PLAYING)) {
            textView.setText("Live Stream Now");
            offBTN.setVisibility(View.VISIBLE);

            progressDialog.dismiss();
        }

    }

    @OnClick(R.id.playTrigger)
    public void onClicked() {

        if (TextUtils.isEmpty(streamURL)) {
            return;
        }
        radioManager.playOrPause(streamURL);

        // Checks the last status onEvent stored, not the result of the playOrPause call just
        // above.
        if (radio_status.equals(PlaybackStatus.PAUSED)) {
            textView.setText("Paused");
        }
    }

    private boolean hasActiveInternetConnection() {
        if (isNetworkAvailable()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (IOException e) {
                return (false);
            }
        } else
            return false;
    }

    private boolean isNetworkAvailable() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    public void info(View view) {
        showInfoMessage();
    }

    /**
     * Skipped while the dialog is already showing, so repeated failures show a single dialog. Its
     * button dismisses it and finishes the activity.
     */
    private void showErrorMessage() {
        if (!errorMessage.isShowing()) {
            errorMessage.setContentView(R.layout.mini_error_message);
            final Button button = errorMessage.findViewById(R.id.mini_error_dismiss);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorMessage.dismiss();
                    finish();
                }
            });

            errorMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errorMessage.show();
        }
    }

    /**
     * Builds the info dialog each time it opens, with cards that open a web page, a profile page,
     * the phone dialer and a store search. Any exception during this setup shows the error dialog
     * instead.
     */
    private void showInfoMessage() {
        try {
            if (!infpMessage.isShowing()) {
                infpMessage.setContentView(R.layout.info_message);
                final ImageView close = infpMessage.findViewById(R.id.closebtn);

                View linkView = infpMessage.findViewById(R.id.webCardView);
                linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/"));
                        startActivity(browserIntent);
                    }
                });


                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        infpMessage.dismiss();
                    }
                });

                linkView = infpMessage.findViewById(R.id.linkedInCardView);
                linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://profile.example/in/sample-profile/"));
                        startActivity(browserIntent);
                    }
                });
                linkView = infpMessage.findViewById(R.id.phoneCardView);
                linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Uri call = Uri.parse("tel:" + "0000000000");
                        // ACTION_DIAL only fills in the dialer; the user still has to place the
                        // call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, call);
                        startActivity(intent);
                    }
                });
                linkView = infpMessage.findViewById(R.id.playCardView);
                linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final String appName = "Sample+Publisher";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + appName));
                        startActivity(intent);
                    }
                });
                infpMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                infpMessage.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorMessage();
        }

    }
}

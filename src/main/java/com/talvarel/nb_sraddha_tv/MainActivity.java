/*
 * Home screen that routes the user to the radio, TV and pirith screens and handles start-up work.
 * onCreate sets up animations, dialogs and the three buttons. It also subscribes to the Live
 * messaging topic, requests a developer key, starts an update check against the Firebase update
 * node and asks for permissions. When launched from a notification, it opens the screen whose type
 * the notification names. Each button stops other playback before navigating; only the radio
 * button waits for CheckInternetAsyncTask, which shares the progress dialog and no-internet dialog
 * with the rest of the activity.
 */
package com.talvarel.nb_sraddha_tv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.talvarel.nb_sraddha_tv.Model.NotificationModel;
import com.talvarel.nb_sraddha_tv.Service.MusicService;
import com.talvarel.nb_sraddha_tv.interfaces.OnNetworkResponder;
import com.talvarel.nb_sraddha_tv.models.ApiData;
import com.talvarel.nb_sraddha_tv.pirith.PirithActivity;
import com.talvarel.nb_sraddha_tv.pirith.PirithPlayListActivity;
import com.talvarel.nb_sraddha_tv.player.RadioManager;
import com.talvarel.nb_sraddha_tv.utils.Utility;
import com.skyfishjy.library.RippleBackground;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    final int delay = 2000;
    private final Handler handler = new Handler();
    private Button btn_fm;
    private Button btn_tv;
    private Button btn_pirith;
    private Dialog noInternetMessage;
    private Dialog updateAvalibleMessage;
    private RippleBackground findcoins;
    private LinearLayout l1, l2;
    private Animation uptodown, downtoup, my;
    /**
     * Firebase Realtime Database node update: checkUpdate reads its children and setInitUpdate
     * writes its UpdateNotify child.
     */
    private DatabaseReference ref = FirebaseDatabase.getInstance().getReference("update");
    private boolean flagx = false;
    private Utility utility;
    private static boolean flag = true;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Plays the zoom_out animation as this screen enters, with no exit animation for the
        // previous one.
        overridePendingTransition(R.anim.zoom_out, 0);
        setContentView(R.layout.activity_main);
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        noInternetMessage = new Dialog(this);
        noInternetMessage.setContentView(R.layout.no_internet);
        updateAvalibleMessage = new Dialog(this);
        utility = new Utility(this, this);
        l1 = findViewById(R.id.l1);
        l2 = findViewById(R.id.l2);
        btn_tv = findViewById(R.id.btn_tv);
        btn_fm = findViewById(R.id.btn_fm);
        btn_pirith = findViewById(R.id.btn_pirith);
        // Crash reports from this device are tagged with its model name, both as the user
        // identifier and under a Model key.
        Crashlytics.setUserIdentifier(Build.MODEL);
        Crashlytics.setString("Model", Build.MODEL);
        findcoins = findViewById(R.id.findcoins);
        findcoins.startRippleAnimation();
        downtoup = AnimationUtils.loadAnimation(this, R.anim.downtoup);
        uptodown = AnimationUtils.loadAnimation(this, R.anim.uptodown);
        l1.setAnimation(uptodown);
        l2.setAnimation(downtoup);
        btn_fm.setOnClickListener(this);
        btn_tv.setOnClickListener(this);
        btn_pirith.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            // Subscribing lets this device receive messages sent to the Live topic; any exception
            // is swallowed so start-up carries on.
            FirebaseMessaging.getInstance().subscribeToTopic("Live");
        } catch (Exception ignored) {

        }
        // Both callbacks are empty, so the result changes nothing on this screen.
        DeveloperKey.getDeveloperKey(new OnNetworkResponder<ApiData, String>() {
            @Override
            public void onSuccessResponse(ApiData apiData) {

            }

            @Override
            public void onErrorResponse(String s) {
            }
        });

        // Touches outside do not close the update dialog; its dismiss button or the back key does.
        updateAvalibleMessage.setCanceledOnTouchOutside(false);
        checkUpdate();
        utility.checkPermissions();
        // A notification launch carries an activity extra holding JSON, which is parsed into
        // NotificationModel. Type live opens DetailsActivity, program opens PlaylistDetails with
        // the resource id as videoId, and radio opens RadioActivity. Any other type opens nothing,
        // and each route first stops playback through stopServices.
        if (getIntent().getExtras() != null) {
            Object activityExtra = getIntent().getExtras().get("activity");
            // toString also accepts a non-string extra, and a missing key gives null, which skips
            // routing.
            String notificationMsg = activityExtra != null ? activityExtra.toString() : null;
            if (notificationMsg != null) {
                NotificationModel model = new Gson().fromJson(notificationMsg, NotificationModel.class);
                if (model.getType().equals("live")) {
                    stopServices();
                    Intent details = new Intent(MainActivity.this, DetailsActivity.class);
                    startActivity(details);
                } else if (model.getType().equals("program")) {
                    stopServices();
                    Intent details = new Intent(MainActivity.this, PlaylistDetails.class);
                    details.putExtra("videoId", model.getResourceId());
                    startActivity(details);
                } else if (model.getType().equals("radio")) {
                    stopServices();
                    Intent i = new Intent(MainActivity.this, RadioActivity.class);
                    startActivity(i);
                }
            }
        } else {
            Log.e("extras", "null");
        }
    }

    /**
     * Writes the record that checkUpdate looks for, with isAvalible, msg and version all as
     * strings, under update/UpdateNotify, and toasts whether the write worked.
     */
    private void setInitUpdate() {
        Map<String, Object> m = new HashMap<>();
        m.put("isAvalible", "yes");
        m.put("msg", "we have released new software update.We have added new features for you.The new version you can watched missed videos");
        m.put("version", "27");
        ref.child("UpdateNotify").setValue(m).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(MainActivity.this, "done", Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(MainActivity.this, "failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showUpdateMessage(String content) {
        // The layout is set again on each call, so the listeners and text below are bound to
        // freshly inflated views.
        updateAvalibleMessage.setContentView(R.layout.update_message);
        Button update = updateAvalibleMessage.findViewById(R.id.updateBTN);
        Button dismiss = updateAvalibleMessage.findViewById(R.id.dismissUpdateBTN);
        TextView msg = updateAvalibleMessage.findViewById(R.id.updateBody);
        msg.setText(content);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update button closes this screen and opens the app's store page through a
                // market URI.
                finish();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talvarel.nb_sraddha_tv")));
            }
        });
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateAvalibleMessage.dismiss();
            }
        });
        updateAvalibleMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        updateAvalibleMessage.show();
    }

    private void checkUpdate() {
        // The connectivity check runs on this new thread; Firebase then delivers the snapshot on
        // the main thread, where the dialog is shown.
        Thread updateThrd = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (CommonFunction.hasActiveInternetConnection(MainActivity.this)) {
                        ref.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Each child of update is read as a map. A child with isAvalible
                                // yes and a version other than the hard-coded 27 shows the dialog:
                                // version 28 shows it, while 27 does not. A msg value, when
                                // present, replaces the default text.
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    Map<String, Object> m = (Map<String, Object>) ds.getValue();
                                    if (m.get("isAvalible") != null) {
                                        String status = (String) m.get("isAvalible");
                                        String version = (String) m.get("version");
                                        String currentV = "27";
                                        if (status.equals("yes") && !version.equals(currentV)) {
                                            String c = "we have released new software update.We have added new features for you.The new update fixed previous version bugs";
                                            if (m.get("msg") != null) {
                                                c = (String) m.get("msg");
                                            }
                                            showUpdateMessage(c);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                } catch (Exception ignored) {

                }
            }
        });
        updateThrd.start();
    }

    @Override
    protected void onPostResume() {
        if (flagx) {
            findcoins.stopRippleAnimation();
        }
        super.onPostResume();

    }

    @Override
    protected void onResume() {
        // Buttons and notification routes stop the ripple, so it is restarted each time the screen
        // resumes.
        findcoins.startRippleAnimation();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Radio stops MusicService if it is playing and stops pirith playback, then opens
        // RadioActivity only after the connectivity check.
        if (v == btn_fm) {
            findcoins.stopRippleAnimation();
            if (MusicService.player != null && MusicService.player.isPlaying()) {
                Intent intent = new Intent(MainActivity.this, MusicService.class);
                stopService(intent);
            }
            PirithActivity.stopPlay();
            new CheckInternetAsyncTask(RadioActivity.class).execute();
        } else if (v == btn_tv) {
            findcoins.stopRippleAnimation();
            // TV unbinds the radio and stops pirith, then opens TvOption with no connectivity
            // check.
            if (RadioManager.instance != null && RadioManager.instance.isBind()) {
                RadioManager.instance.unbind();
            }
            PirithActivity.stopPlay();
            startActivity(new Intent(this, TvOption.class));

        } else if (v == btn_pirith) {
            findcoins.stopRippleAnimation();
            // Pirith unbinds the radio but does not call PirithActivity.stopPlay before opening
            // the playlist.
            if (RadioManager.instance != null && RadioManager.instance.isBind()) {
                RadioManager.instance.unbind();
            }
            startActivity(new Intent(MainActivity.this, PirithPlayListActivity.class));
        }

    }

    /**
     * Reports online only when a network is present and an HTTP request to google.com answers 200
     * within the 1500 ms connect timeout; any IOException gives false. It blocks the calling
     * thread until the response arrives.
     */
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
                return false;
            }
        } else return false;
    }

    private boolean isNetworkAvailable() {
        // Sets a permit-all policy on the calling thread, so StrictMode does not reject network
        // calls made on that thread afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever the system reports an active network.
        return activeNetworkInfo != null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showNoInternetMessage() {
        try {
            // The button only closes the dialog, so the home screen stays open.
            Button b = noInternetMessage.findViewById(R.id.dialNo);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noInternetMessage.dismiss();
                }
            });
            noInternetMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            noInternetMessage.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 101, the denied alert shows if utility reports the permission as still
        // missing; other codes go to the superclass.
        switch (requestCode) {
            case 101: {
                if (!utility.checkIfAlreadyhavePermission()) {
                    utility.showPermissionDeniedAlert();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Stops the ripple, unbinds the radio when it is bound and stops pirith playback before a
     * notification route opens its screen.
     */
    private void stopServices() {
        findcoins.stopRippleAnimation();
        if (RadioManager.instance != null && RadioManager.instance.isBind()) {
            RadioManager.instance.unbind();
        }
        PirithActivity.stopPlay();
    }

    /**
     * Checks connectivity off the main thread behind the progress dialog, then opens target when
     * online or shows the no-internet dialog.
     */
    private class CheckInternetAsyncTask extends AsyncTask<Void, Void, Void> {
        private boolean isOnline;
        private Class target;

        public CheckInternetAsyncTask(Class target) {
            this.target = target;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Skips all UI work if the activity was destroyed during the check.
            if (isDestroyed()) return;
            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (isOnline) {
                Intent i = new Intent(MainActivity.this, target);
                startActivity(i);
            } else showNoInternetMessage();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            isOnline = CommonFunction.hasActiveInternetConnection(MainActivity.this);
            return null;
        }
    }
}

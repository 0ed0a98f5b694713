/*
 * Menu screen with four cards that open other screens. The SathyakKriyawa card opens its screen
 * directly. The other three stop MusicService if it is playing and call PirithActivity.stopPlay,
 * then check the connection on a background thread with CheckInternetAsyncTask. They open their
 * target screen only when online, otherwise they show the no-internet dialog. One progress dialog
 * covers the wait and is dismissed before either outcome.
 */
package com.talvarel.nb_sraddha_tv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;

import com.talvarel.nb_sraddha_tv.SathyakKriyawa.SathyakKriyawa;
import com.talvarel.nb_sraddha_tv.Service.MusicService;
import com.talvarel.nb_sraddha_tv.pirith.PirithActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TvOption extends AppCompatActivity implements View.OnClickListener{
    private CardView normal, latestVideo, uTubeOld, sathyakKriyawa;
    private boolean flag = true;
    /**
     * Shared by onClick and every CheckInternetAsyncTask. It is not cancelable, so it stays until
     * onPostExecute or the SathyakKriyawa branch dismisses it.
     */
    private ProgressDialog progressDialog;
    private Dialog noInternetMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_option);

        normal = findViewById(R.id.liveCardView);
        latestVideo = findViewById(R.id.newCardView);
        uTubeOld = findViewById(R.id.oldCardView);
        sathyakKriyawa = findViewById(R.id.sathyakKriyawaCardView);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        normal.setOnClickListener(this);
        latestVideo.setOnClickListener(this);
        uTubeOld.setOnClickListener(this);
        sathyakKriyawa.setOnClickListener(this);

        // The content is set once here, so showNoInternetMessage can find its button on every
        // call.
        noInternetMessage = new Dialog(this);
        noInternetMessage.setContentView(R.layout.no_internet);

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
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean isNetworkAvailable() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }


    /**
     * Sets the dismiss listener and transparent background again on each call, then shows the
     * dialog.
     */
    private void showNoInternetMessage(){
        final Button button = noInternetMessage.findViewById(R.id.dialNo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noInternetMessage.dismiss();
            }
        });

        noInternetMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noInternetMessage.show();
    }

    @Override
    public void onClick(View view) {
        // onClick already runs on the UI thread, so the dialog is shown at once, before the branch
        // below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

        // Cards are told apart by reference comparison with the fields set in onCreate.
        if(view == sathyakKriyawa){
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            startActivity(new Intent(TvOption.this, SathyakKriyawa.class));
        } else {
            // MusicService.player is static, set in the service's onCreate and cleared in its
            // onDestroy. The null check covers the case where the service never ran or has already
            // stopped.
            if (MusicService.player != null && MusicService.player.isPlaying()) {
                stopService(new Intent(TvOption.this, MusicService.class));
            }
            PirithActivity.stopPlay();
            if (view == normal) {
                // Each click creates a new task, since an AsyncTask instance can execute only
                // once.
                new CheckInternetAsyncTask(DetailsActivity.class).execute();
            } else if (view == latestVideo) {
                new CheckInternetAsyncTask(LatestVideoActivity.class).execute();
            } else if (view == uTubeOld) {
                new CheckInternetAsyncTask(ProgramList.class).execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Checks the connection off the UI thread, then opens target or shows the no-internet dialog.
     * isOnline is written in doInBackground and read in onPostExecute, which runs on the UI thread
     * afterwards.
     */
    private class CheckInternetAsyncTask extends AsyncTask<Void, Void, Void>{
        
        private boolean isOnline;
        private Class target;
        
        public CheckInternetAsyncTask(Class target) {
            this.target = target;
        }

        @Override
        protected void onPreExecute() {

            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The task can complete after the activity is destroyed. Returning here avoids
            // touching its dialogs or starting a screen from it.
            if (isDestroyed()) return;

            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if (isOnline){
                startActivity(new Intent(TvOption.this, target));
            } else {
                showNoInternetMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background worker, and its result reaches the UI only through
            // onPostExecute.
            isOnline = CommonFunction.hasActiveInternetConnection(TvOption.this);
            return null;
        }
    }


}

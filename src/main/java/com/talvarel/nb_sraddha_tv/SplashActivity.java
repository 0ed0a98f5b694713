/*
 * Shows a full-screen splash layout for two seconds, then opens MainActivity and finishes. Any
 * "activity" extra from the launching intent is passed along.
 */
package com.talvarel.nb_sraddha_tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity that display splash page and hold it for 2000 ms.
 */
public class SplashActivity extends AppCompatActivity {

    private String notificationBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before any content is set, which is why it comes before super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();

        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);

//        for notification
        if (getIntent().getExtras() != null) {
            // String concatenation turns a missing "activity" value into the text "null", so
            // notificationBody stays null only when the intent has no extras at all.
            notificationBody = "" + getIntent().getExtras().get("activity");
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent mainPage = new Intent(SplashActivity.this, MainActivity.class);

                if (notificationBody!=null){
                    mainPage.putExtra("activity", notificationBody);
                }

                startActivity(mainPage);
                // Finishing removes the splash from the back stack, so Back in MainActivity does
                // not return here.
                finish();
            }
        }, 2000);
    }
}

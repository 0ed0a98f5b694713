/*
 * Shows the live-off error layout; goHomeSreeam closes it, returning to the screen below, and
 * shows a toast if finish throws.
 */
package com.talvarel.nb_sraddha_tv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

public class LiveOffError extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_off_error);
    }
    /**
     * The public void signature taking a View lets a layout onClick attribute call it.
     */
    public void goHomeSreeam(View view){
        try{
            finish();
        }catch (Exception e){
            Toast.makeText(this, "Something went wrong ! Please try again shortly !", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Plays a video in a WebView by putting the "videoId" extra into an embed iframe and loading that
 * as inline HTML. A progress dialog that cannot be cancelled covers the screen until a page
 * finishes, and it comes back for every link the page follows. A load failure, an HTTP error on
 * the main frame, or an exception during setup each load a bundled error page and set isError.
 * onBackPressed reads isError: after an error Back closes the screen at once, and otherwise it
 * asks for confirmation first.
 */
package com.talvarel.nb_sraddha_tv.WebViewPlayer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvarel.nb_sraddha_tv.R;

public class WebViewPlayer extends AppCompatActivity {

    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Only the failure paths set this to true, and nothing resets it later, so after the first
     * error Back skips the confirmation for the rest of this screen's life.
     */
    private boolean isError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // hide Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //    hide status bar in full screen mode
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The title feature and full-screen flags are applied before super.onCreate and
        // setContentView, because requestWindowFeature throws once content has been added to the
        // window.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view_player);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Data..\nLoading time depend on your internet speed !");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before loading starts, and onPageFinished or an error callback
        // dismisses it.
        progressDialog.show();

        isError = false;

        webView = findViewById(R.id.youtubeOFFPlayer);
        webView.getSettings().setJavaScriptEnabled(true);

        try {
            Log.e("WEb View", "Called");
            Bundle bundle = getIntent().getExtras();
            // Without extras the id is empty and the iframe points at the bare embed path; for
            // example, "videoId" = "abc" gives src ".../embed/abc".
            String vidUrl = bundle != null ? bundle.getString("videoId") : "";
            String ls = "<iframe width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/" + vidUrl + "\" frameborder=\"0\" allowfullscreen></iframe>";

            webView.loadData(ls, "text/html", "utf-8");

            // The client keeps every navigation inside this WebView and sends each failure to the
            // same error page.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Each followed link shows the dialog again; returning true after loadUrl
                    // tells the WebView that this call has already handled the load.
                    progressDialog.show();
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs for every finished page, including the error page, so the dialog is
                    // dismissed only while it is still showing.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.e("web Wiew error ", "1");
                    // This is a network-level failure, such as no connection; the dialog is
                    // dismissed before the local asset page replaces the player.
                    progressDialog.dismiss();
                    isError=true;
                    webView.loadUrl("file:///android_asset/error.html");
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse error) {
                    // Only an HTTP error of the page itself switches the view to the error page;
                    // a failing subresource leaves the player as it is.
                    if (!request.isForMainFrame()) return;
                    progressDialog.dismiss();
                    isError=true;
                    Log.e("web Wiew error ", "2");
                    webView.loadUrl("file:///android_asset/error.html");
                }
            });
        } catch (Exception x) {
            // An exception thrown while reading the extras or building the page ends in the same
            // state as a load error.
            progressDialog.dismiss();
            isError=true;
            Log.e("web Wiew error ", "3");
            webView.loadUrl("file:///android_asset/error.html");
        }
    }

    @Override
    public void onBackPressed() {

        if (isError){
            finish();
            return;
        }

        // Without an error, Back asks first; "NO" has no listener, so it only closes the dialog
        // and the player keeps running.
        new AlertDialog.Builder(this)
                .setTitle("Stop")
                .setMessage("Are You Sure Stop ?")
                .setPositiveButton("STOP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("NO", null)
                .setIcon(R.drawable.warning_icon)
                .show();
    }
}

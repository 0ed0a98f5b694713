/*
 * Finds and opens the channel's live video in three asynchronous steps: it gets the API key from
 * DeveloperKey, runs a YouTube search on a background task, then takes the first result and hands
 * off through open. A non-cancelable progress dialog covers the whole chain, and open both
 * dismisses it and finishes the activity. Each path shown here ends in one call to open: a key
 * error, a network failure, a parse failure or an empty result passes null, and a found video
 * passes its id.
 */
package com.talvarel.nb_sraddha_tv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talvarel.nb_sraddha_tv.WebViewPlayer.WebViewPlayer;
import com.talvarel.nb_sraddha_tv.interfaces.OnNetworkResponder;
import com.talvarel.nb_sraddha_tv.models.ApiData;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live TV: finds the channel's live video and plays it in WebViewPlayer, or shows LiveOffError
 * when nothing is live.
 */
public class DetailsActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait..");
        // Not cancelable, so the dialog stays until open dismisses it when the lookup ends.
        progressDialog.setCancelable(false);
        progressDialog.show();
        DeveloperKey.getDeveloperKey(new OnNetworkResponder<ApiData, String>() {
            @Override
            public void onSuccessResponse(ApiData apiData) {
                // eventType=live with type=video limits the search to the channel's current live
                // broadcasts, and the JSON reply is handled in onPostExecute on the main thread.
                new RequestLiveVideo().execute("https://www.googleapis.com/youtube/v3/search?part=snippet&channelId=" + LatestVideoActivity.CHANNEL_ID + "&eventType=live&type=video&key=" + (apiData != null ? apiData.getKey() : ""));
            }

            @Override
            public void onErrorResponse(String s) {
                open(null);
            }
        });
    }

    /**
     * Plays videoId, or shows LiveOffError when it is null, and leaves this screen.
     */
    private void open(String videoId) {
        progressDialog.dismiss();
        if (videoId != null) {
            startActivity(new Intent(this, WebViewPlayer.class).putExtra("videoId", videoId));
        } else {
            startActivity(new Intent(this, LiveOffError.class));
        }
        finish();
    }

    private class RequestLiveVideo extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            HttpClient client = new DefaultHttpClient();
            try {
                // Runs on the AsyncTask worker thread; an I/O failure becomes a null response,
                // which onPostExecute treats the same as no live video.
                return EntityUtils.toString(client.execute(new HttpGet(urls[0])).getEntity());
            } catch (IOException e) {
                return null;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            String videoId = null;
            if (response != null) {
                try {
                    JSONArray items = new JSONObject(response).getJSONArray("items");
                    if (items.length() > 0) {
                        // Only the first item is used: with two live streams, the first one's
                        // id.videoId is played. An empty items array leaves videoId null, which
                        // leads to LiveOffError.
                        videoId = items.getJSONObject(0).getJSONObject("id").getString("videoId");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            open(videoId);
        }
    }
}

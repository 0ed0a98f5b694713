/*
 * Shows a scrolling list of the latest videos from one YouTube channel and opens a tapped video in
 * PlaylistDetails. onCreate shows a progress dialog, binds an empty list to the adapter and starts
 * CheckInternetAsyncTask without a model. When online, that task asks DeveloperKey for an API key,
 * rebuilds the search URL and runs RequestYoutubeAPI, whose response is parsed into mListData
 * before the adapter is refreshed. A tapped row runs the same connectivity check with its model
 * and starts the player instead. Both tasks share the activity's progress dialog and list and the
 * static URL and key fields; when offline, a dialog appears whose button closes the screen.
 */
package com.talvarel.nb_sraddha_tv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talvarel.nb_sraddha_tv.adapters.VideoPostAdapter;
import com.talvarel.nb_sraddha_tv.interfaces.OnItemClickListener;
import com.talvarel.nb_sraddha_tv.interfaces.OnNetworkResponder;
import com.talvarel.nb_sraddha_tv.models.ApiData;
import com.talvarel.nb_sraddha_tv.models.YoutubeDataModel;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestVideoActivity extends AppCompatActivity {

    static String CHANNEL_ID = "UCu7cGbQEMgGk8TD0ZYucM5g"; // Youtube Channel Id
    private static String GOOGLE_YOUTUBE_API_KEY = ""; // Google Youtube Api Key
    /**
     * Built once when the class loads, so it holds whatever key value is set at that moment. The
     * success callback in CheckInternetAsyncTask rebuilds it with the fetched key, and a response
     * carrying nextPageToken rewrites it again with a pageToken parameter. The search asks for
     * snippets ordered by date, up to 50 per page.
     */
    private static String CHANNLE_GET_URL = "https://www.googleapis.com/youtube/v3/search?part=snippet&order=date&channelId=" + CHANNEL_ID + "&maxResults=50&key=" + GOOGLE_YOUTUBE_API_KEY;

    /**
     * Set after each parsed response: true only when that response carried nextPageToken.
     */
    private boolean hasNextPage = false;
    private Dialog noInternetMessage;
    private RecyclerView mList_videos = null;
    private VideoPostAdapter adapter = null;
    /**
     * The rows behind the list; parsing appends to this field and then calls notifyDataSetChanged.
     */
    private ArrayList<YoutubeDataModel> mListData = new ArrayList<>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_video);
        noInternetMessage = new Dialog(this);
        noInternetMessage.setContentView(R.layout.no_internet);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Data..\nLoading time depend on your internet speed !");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Shown before the connectivity check starts and kept up until the list loads or an error
        // is reported; the check task dismisses it and shows it again in between.
        progressDialog.show();
        mList_videos = findViewById(R.id.mList_videos);
        // A fresh list is handed to initList here, and parseVideoListFromResponse later appends to
        // this same field.
        mListData = new ArrayList<>();
        initList(mListData);
        // A null model tells the task to load the list rather than open a video.
        new CheckInternetAsyncTask(null).execute();
    }

    private void initList(ArrayList<YoutubeDataModel> youtubeDatas) {
        mList_videos.setLayoutManager(new LinearLayoutManager(this));
        // Each tap starts a new connectivity check carrying the tapped model, so the player opens
        // only when a connection is found.
        adapter = new VideoPostAdapter(this, youtubeDatas, new OnItemClickListener() {
            @Override
            public void onItemClick(YoutubeDataModel model) {
                new CheckInternetAsyncTask(model).execute();
            }
        });
        mList_videos.setAdapter(adapter);
    }

    private void showNoInternetMessage() {
        // Here the button also finishes the activity, because the list cannot load without a
        // connection.
        Button b = noInternetMessage.findViewById(R.id.dialNo);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetMessage.dismiss();
                finish();
            }
        });
        // A transparent window background lets only the layout's own shape show.
        noInternetMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noInternetMessage.show();
    }

    /**
     * Fetches one page of search results from CHANNLE_GET_URL in the background, then on the main
     * thread parses it into the list and records the next page token.
     */
    private class RequestYoutubeAPI extends AsyncTask<Void, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... strings) {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(CHANNLE_GET_URL);
            try {
                HttpResponse httpResponse = client.execute(get);
                // The body is read into a string here, before the finally block shuts the
                // connection manager down.
                return EntityUtils.toString(httpResponse.getEntity());
            } catch (IOException e) {
                // doInBackground runs off the main thread, so the toast is posted to the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LatestVideoActivity.this, "Something went wrong.please try again shortly !", Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                client.getConnectionManager().shutdown();
            }
            // null on IOException, so that onPostExecute skips parsing.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A null body means the request failed and the toast has already been shown, so
            // nothing is parsed.
            if (s != null) {
                try {
                    // A body that is not a JSON object throws here and ends in the toast in the
                    // catch below.
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("response", jsonObject.toString());
                    parseVideoListFromResponse(jsonObject);
                    adapter.notifyDataSetChanged();
                    // With a token the URL gains &pageToken= followed by the token; with no token,
                    // hasNextPage becomes false and the URL keeps its last value.
                    if (jsonObject.has("nextPageToken")) {
                        hasNextPage = true;
                        String nextPage = jsonObject.getString("nextPageToken");
                        Log.e("NEXT_PAGE", nextPage);
                        CHANNLE_GET_URL = "https://www.googleapis.com/youtube/v3/search?part=snippet&order=date&channelId=" + CHANNEL_ID + "&maxResults=50&key=" + GOOGLE_YOUTUBE_API_KEY + "&pageToken=" + nextPage;
                    } else {
                        hasNextPage = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LatestVideoActivity.this, "Something went wrong.please try again shortly !", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Turns entries of the items array into YoutubeDataModel rows and appends them to
         * mListData, which the caller then refreshes through the adapter. A response without an
         * items key adds nothing.
         */
        public ArrayList<YoutubeDataModel> parseVideoListFromResponse(JSONObject jsonObject) {
            ArrayList<YoutubeDataModel> youtubeDataModelList = new ArrayList<>();
            if (jsonObject.has("items")) {
                try {
                    JSONArray items = jsonObject.getJSONArray("items");
                    YoutubeDataModel youtubeDataModel;
                    for (int i = 0; i < items.length(); i++) {
                        String videoId = "";
                        JSONObject item = items.getJSONObject(i);
                        if (item.has("id")) {
                            JSONObject id = item.getJSONObject("id");
                            // videoId is read before the kind test and stays empty when the id
                            // object has none.
                            if (id.has("videoId")) videoId = id.getString("videoId");
                            // Only results whose id kind is youtube#video become rows; other
                            // search result kinds, such as channels or playlists, are skipped.
                            if (id.has("kind") && id.getString("kind").equals("youtube#video")) {
                                youtubeDataModel = new YoutubeDataModel();
                                JSONObject snippet = item.getJSONObject("snippet");
                                String title = snippet.getString("title");
                                String description = snippet.getString("description");
                                String publishedAt = snippet.getString("publishedAt");
                                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                                // A missing snippet or thumbnails entry throws JSONException,
                                // which ends the loop and keeps only the items added before it;
                                // an item without a high thumbnail keeps an empty one.
                                JSONObject high = thumbnails.optJSONObject("high");
                                String thumbnail = high != null ? high.getString("url") : "";
                                youtubeDataModel.setTitle(title);
                                youtubeDataModel.setDescription(description);
                                youtubeDataModel.setPublishedAt(publishedAt);
                                youtubeDataModel.setThumbnail(thumbnail);
                                youtubeDataModel.setVideo_id(videoId);
                                mListData.add(youtubeDataModel);
                            }
                        }
                        // hide the loader once the first few items are in
                        if (i == 3) {
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(LatestVideoActivity.this, "Something went wrong.please try again shortly !", Toast.LENGTH_SHORT).show();
                }
            }
            return youtubeDataModelList;
        }
    }

    /**
     * Checks connectivity off the main thread. Afterwards it starts the list load when the model
     * is null, opens the tapped video otherwise, or shows the no-internet dialog when offline.
     */
    private class CheckInternetAsyncTask extends AsyncTask<Void, Void, Void> {
        private boolean isOnline;
        private YoutubeDataModel youtubeDataModel;

        public CheckInternetAsyncTask(YoutubeDataModel youtubeDataModel) {
            this.youtubeDataModel = youtubeDataModel;
        }

        @Override
        protected void onPreExecute() {
            // Reuses the shared progress dialog; on the first run it is already showing from
            // onCreate.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The check can finish after the activity is destroyed; returning early keeps the task
            // from showing dialogs or starting activities for it.
            if (isDestroyed()) return;
            if (progressDialog != null)
                if (progressDialog.isShowing()) progressDialog.dismiss();
            if (isOnline) {
                if (youtubeDataModel == null) {
                    // Shown again after the dismiss above so that it covers the key request and
                    // the search that follows.
                    progressDialog.show();
                    DeveloperKey.getDeveloperKey(new OnNetworkResponder<ApiData, String>() {
                        @Override
                        public void onSuccessResponse(ApiData apiData) {
                            // A null result, like a call to onErrorResponse, starts no request; the
                            // progress dialog is closed and the error shown.
                            if (apiData != null) {
                                // Both fields are static, so the key and URL stay set for later
                                // instances of this activity in the same process.
                                GOOGLE_YOUTUBE_API_KEY = apiData.getKey();
                                CHANNLE_GET_URL = "https://www.googleapis.com/youtube/v3/search?part=snippet&order=date&channelId=" + CHANNEL_ID + "&maxResults=50&key=" + GOOGLE_YOUTUBE_API_KEY;
                                new RequestYoutubeAPI().execute();
                            } else {
                                onErrorResponse(null);
                            }
                        }

                        @Override
                        public void onErrorResponse(String s) {
                            progressDialog.dismiss();
                            Toast.makeText(LatestVideoActivity.this, "Something went wrong.please try again shortly !", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Intent player = new Intent(LatestVideoActivity.this, PlaylistDetails.class);
                    // The extra's key is the class's toString, so the receiving screen must read
                    // the model under that same string.
                    player.putExtra(YoutubeDataModel.class.toString(), youtubeDataModel);
                    startActivity(player);
                }
            } else
                showNoInternetMessage();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The result is kept in a field and read by onPostExecute, which AsyncTask runs on the
            // main thread after this method returns.
            isOnline = CommonFunction.hasActiveInternetConnection(LatestVideoActivity.this);
            return null;
        }
    }
}

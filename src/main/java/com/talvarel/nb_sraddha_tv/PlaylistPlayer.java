/*
 * Shows the videos of one YouTube playlist, named by the "playlistID" and "playlist" intent
 * extras, as a scrolling list, and opens PlaylistDetails for a tapped video. On create, a
 * CheckInternetAsyncTask with no model checks connectivity, fetches the API key through
 * DeveloperKey, and only then starts RequestYoutubeAPI. That task's answer is parsed into
 * mListData, the same list the adapter displays. Each answer carrying a nextPageToken rewrites
 * CHANNLE_GET_URL and sets hasNextPage, so the scroll listener can fetch the next page when the
 * bottom is reached. The one progressDialog is shown and hidden by both tasks and by the parser.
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
import android.widget.TextView;
import android.widget.Toast;

import com.talvarel.nb_sraddha_tv.adapters.VideoPostAdapter;
import com.talvarel.nb_sraddha_tv.interfaces.OnItemClickListener;
import com.talvarel.nb_sraddha_tv.interfaces.OnNetworkResponder;
import com.talvarel.nb_sraddha_tv.models.ApiData;
import com.talvarel.nb_sraddha_tv.models.YoutubeDataModel;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistPlayer extends AppCompatActivity {
    private RecyclerView mList_videos;
    private VideoPostAdapter adapter = null;
    /**
     * Backing list handed to the adapter. parseVideoListFromResponse appends to it, so pages
     * accumulate instead of replacing each other.
     */
    private ArrayList<YoutubeDataModel> mListData = new ArrayList<>();
    /**
     * Static, so it outlives this activity instance; it is set only from the DeveloperKey
     * response.
     */
    private static String GOOGLE_YOUTUBE_API_KEY;
    private String ERROR_MESSAGE = "Something went wrong please try again shortly !";
    private Dialog noInternetMessage;
    private ProgressDialog progressDialog;
    /**
     * URL of the next request. It is static and rewritten after each answer, so after a page loads
     * it points at the page that follows.
     */
    private static String CHANNLE_GET_URL;
    /**
     * True only while the last answer carried a nextPageToken; the scroll listener clears it when
     * it starts a request.
     */
    private boolean hasNextPage = false;
    private static String PLAYLIST_ID = "";
    private String playlist;
    private TextView playlistName;

    /**
     * The exception is never inspected, so every caller, including those passing null, gets the
     * same toast.
     */
    private void showError(Exception e) {
        Toast.makeText(getBaseContext(), ERROR_MESSAGE, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_player);
        noInternetMessage = new Dialog(this);
        noInternetMessage.setContentView(R.layout.no_internet);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Data..\nLoading time depend on your internet speed !");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Shown before anything loads; it stays up until the first page is parsed or an error is
        // reported.
        progressDialog.show();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            PLAYLIST_ID = extras.getString("playlistID");
            playlist = extras.getString("playlist");
            // The key field may not be set yet at this point. CheckInternetAsyncTask rebuilds this
            // URL once the key is fetched, before any request uses it.
            CHANNLE_GET_URL = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId=" + PLAYLIST_ID + "&maxResults=50&key=" + GOOGLE_YOUTUBE_API_KEY;
        }
        // Reassigned before initList, so the adapter and the parser share this one instance;
        // assigning a new list later would leave the adapter showing the old one.
        mListData = new ArrayList<>();
        playlistName = findViewById(R.id.playlist_name);
        playlistName.setText(playlist);
        mList_videos = findViewById(R.id.mList_videos);
        // Must run before setAdapter, because adapter is null until initList creates it.
        initList(mListData);
        mList_videos.setLayoutManager(new LinearLayoutManager(this));
        mList_videos.setAdapter(adapter);
        // A null model means "load the playlist": onPostExecute takes the key-fetch branch instead
        // of opening a video.
        new CheckInternetAsyncTask(null).execute();
        mList_videos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down, meaning
                // the user reached the last row. It fires on every scroll state change while at
                // the bottom, so hasNextPage is cleared as the request starts and the answer sets
                // it again, which asks for each page once.
                if (!recyclerView.canScrollVertically(1)) {
                    if (hasNextPage) {
                        hasNextPage = false;
                        try {
                            Toast.makeText(getApplicationContext(), "Loading Data", Toast.LENGTH_LONG).show();
                            new RequestYoutubeAPI().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * The tap handler reruns the connectivity check with the tapped model, so PlaylistDetails
     * opens only when the device is online.
     */
    private void initList(ArrayList<YoutubeDataModel> videos) {
        adapter = new VideoPostAdapter(this, videos, new OnItemClickListener() {
            @Override
            public void onItemClick(YoutubeDataModel youtubeDataModel) {
                try {
                    new CheckInternetAsyncTask(youtubeDataModel).execute();
                } catch (Exception e) {
                    showError(e);
                }
            }
        });
    }

    /**
     * Appends each item whose kind is "youtube#playlistItem" to mListData and returns that same
     * list, so successive calls build up all loaded pages. Items of other kinds are skipped, and a
     * response without "items" adds nothing. A JSONException partway through keeps the items added
     * before it and hides the dialog. It touches progressDialog, so it runs on the UI thread, from
     * RequestYoutubeAPI.onPostExecute.
     */
    public ArrayList<YoutubeDataModel> parseVideoListFromResponse(JSONObject responseObject) {
        JSONArray jsonArray;
        JSONObject jsonObject;
        ArrayList<YoutubeDataModel> dataList = new ArrayList<>();
        if (responseObject.has("items")) {
            try {
                jsonArray = responseObject.getJSONArray("items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("kind") && jsonObject.getString("kind").equals("youtube#playlistItem")) {
                        YoutubeDataModel youtubeDataModel = new YoutubeDataModel();
                        JSONObject snippet = jsonObject.getJSONObject("snippet");
                        // Stays empty when resourceId is missing, so such a model carries an empty
                        // video id.
                        String video_id = "";
                        if (snippet.has("resourceId")) {
                            video_id = snippet.getJSONObject("resourceId").getString("videoId");
                        }
                        String title = snippet.getString("title");
                        String playListID = snippet.getString("playlistId");
                        String description = snippet.getString("description");
                        String publishedAt = snippet.getString("publishedAt");
                        // An item with no "high" thumbnail, such as a deleted or private video,
                        // keeps an empty one, and the rest of the page is still parsed.
                        JSONObject high = snippet.getJSONObject("thumbnails").optJSONObject("high");
                        String thumbnail = high != null ? high.getString("url") : "";
                        youtubeDataModel.setTitle(title);
                        youtubeDataModel.setDescription(description);
                        youtubeDataModel.setPublishedAt(publishedAt);
                        youtubeDataModel.setThumbnail(thumbnail);
                        youtubeDataModel.setVideo_id(video_id);
                        youtubeDataModel.setPlayListID(playListID);
                        mListData.add(youtubeDataModel);
                    }
                    // Hides the loading dialog once the fourth entry (i == 3) has been processed.
                    // onPostExecute hides it for shorter pages.
                    if(i == 3 && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
        return mListData;
    }

    /**
     * The dialog's "no" button closes the dialog and finishes this activity.
     */
    private void showNoInternetMessage() {
        Button dialNo = noInternetMessage.findViewById(R.id.dialNo);
        dialNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetMessage.dismiss();
                finish();
            }
        });
        noInternetMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noInternetMessage.show();
    }

    /**
     * Fetches one page from CHANNLE_GET_URL off the UI thread, then, on the UI thread, parses it,
     * refreshes the adapter and prepares the next page URL.
     */
    private class RequestYoutubeAPI extends AsyncTask<Void, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // A new client is made for each request, and its connection manager is shut down in
            // finally whether or not the call succeeded.
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(CHANNLE_GET_URL);
            String response = null;
            try {
                response = EntityUtils.toString(httpClient.execute(httpGet).getEntity());
            } catch (IOException e) {
                e.printStackTrace();
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(e);
                    }
                });
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            // Null after an IOException; onPostExecute then only dismisses the dialog.
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Dismissed first, so the dialog closes even when the response is null or fails to
            // parse.
            progressDialog.dismiss();
            if (response != null) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    Log.e("response", "" + responseObject.toString());
                    parseVideoListFromResponse(responseObject);
                    // The adapter holds mListData itself, so notifying is enough to show the
                    // appended rows.
                    adapter.notifyDataSetChanged();
                    // With maxResults=50, a playlist of 120 items comes in pages of 50, 50 and 20.
                    // Only the first two answers carry a token, so hasNextPage ends false after
                    // the third.
                    if (responseObject.has("nextPageToken")) {
                        hasNextPage = true;
                        String nextPageToken = responseObject.getString("nextPageToken");
                        Log.e("NEXT_PAGE", nextPageToken);
                        // Same query as the first page plus pageToken, so the next request
                        // continues from the end of this page.
                        CHANNLE_GET_URL = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId=" + PLAYLIST_ID + "&maxResults=50&key=" + GOOGLE_YOUTUBE_API_KEY + "&pageToken=" + nextPageToken;
                    } else {
                        hasNextPage = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError(e);
                }
            }
        }
    }

    /**
     * Checks the connection in the background. Then, on the UI thread, it loads the playlist for a
     * null model, opens PlaylistDetails for a given model, or shows the no-internet dialog when
     * offline.
     */
    private class CheckInternetAsyncTask extends AsyncTask<Void, Void, Void> {

        private boolean isOnline;
        private YoutubeDataModel youtubeDataModel;

        public CheckInternetAsyncTask(YoutubeDataModel youtubeDataModel) {
            this.youtubeDataModel = youtubeDataModel;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Stops here when the screen was destroyed during the check, so no dialog or activity
            // is started from it.
            if (isDestroyed()) return;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isOnline) {
                if (youtubeDataModel == null) {
                    // Shown again to cover the key fetch and the first page request.
                    // RequestYoutubeAPI.onPostExecute or onErrorResponse dismisses it.
                    progressDialog.show();
                    DeveloperKey.getDeveloperKey(new OnNetworkResponder<ApiData, String>() {
                        @Override
                        public void onSuccessResponse(ApiData result) {
                            if (result != null) {
                                GOOGLE_YOUTUBE_API_KEY = result.getKey();
                                CHANNLE_GET_URL = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&playlistId=" + PLAYLIST_ID + "&maxResults=50&key=" + GOOGLE_YOUTUBE_API_KEY;
                                // The first request is started only once the key exists. An error
                                // response or a null result closes the dialog and shows the error.
                                new RequestYoutubeAPI().execute();
                            } else {
                                onErrorResponse(null);
                            }
                        }

                        @Override
                        public void onErrorResponse(String result) {
                            progressDialog.dismiss();
                            showError(null);
                        }
                    });
                } else {
                    Intent intent = new Intent(PlaylistPlayer.this,PlaylistDetails.class);
                    // The extra's key is the model class's toString(), so the receiving screen has
                    // to read it with that same key.
                    intent.putExtra(YoutubeDataModel.class.toString(),youtubeDataModel);
                    startActivity(intent);
                }
            } else {
                showNoInternetMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Written on the worker thread and read in onPostExecute, which runs only after
            // doInBackground returns.
            isOnline = CommonFunction.hasActiveInternetConnection(PlaylistPlayer.this);
            return null;
        }
    }
}

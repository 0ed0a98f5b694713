/*
 * Lists the program playlists stored under the "programList" node of Firebase Realtime Database
 * and, when one is tapped and the device is online, opens PlaylistPlayer for it. LoadData reads
 * the node once into Data_Vector, which CustomAdapt displays, and a shimmer placeholder runs until
 * that read ends, whether it succeeds or is cancelled. A tap goes through CheckInternetAsyncTask,
 * which checks the connection in the background. It then starts PlaylistPlayer with the holder's
 * footer as the playlist id and its header as the title. send writes the vector's entries back to
 * the same node, one after another.
 */
package com.talvarel.nb_sraddha_tv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Vector;

public class ProgramList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Node that LoadData reads and send writes.
     */
    private DatabaseReference ref = FirebaseDatabase.getInstance().getReference("programList");
    private ProgressDialog progressDialog;
    private Dialog noInternetMessage;
    private AlertDialog alertDialog;
    private String ERROR_MESSAGE = "Something went wrong please try again shortly !";
    /**
     * Shared by the adapter and the database callbacks. The shown code only appends to it, so each
     * call to LoadData adds the read entries again.
     */
    private Vector<FirebaseDataHolder> Data_Vector = new Vector<>();
    private ShimmerFrameLayout shrimmingContainer;
    private LinearLayout emptyContainer;
    private ListView listView;
    private CustomAdapt adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_list);
        shrimmingContainer = findViewById(R.id.shrimmingContainer);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        noInternetMessage = new Dialog(this);
        listView = findViewById(R.id.ListView1);
        // Created over the still-empty vector, but attached to the list only after data arrives.
        adapter = new CustomAdapt(this,Data_Vector);
        listView.setOnItemClickListener(this);
        noInternetMessage.setContentView(R.layout.no_internet);
        emptyContainer = findViewById(R.id.emptyContainer);
        LoadData();
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private boolean hasActiveInternetConnection() {
        if (isNetworkAvailable()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) new URL("http://www.google.com").openConnection();
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private boolean isNetworkAvailable() {
        // permitAll lifts StrictMode's thread policy for the calling thread, so network calls made
        // on it afterwards are not flagged, even on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only tells whether some network is active, not whether it reaches the internet. The
        // request in hasActiveInternetConnection adds that check.
        return activeNetworkInfo != null;
    }

    /**
     * Here the "no" button only closes the dialog and leaves the list on screen.
     */
    private void showNoInternetMessage() {
        Button dialNo = noInternetMessage.findViewById(R.id.dialNo);
        dialNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noInternetMessage.dismiss();
            }
        });
        noInternetMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noInternetMessage.show();
    }

    /**
     * e must not be null, since printStackTrace is called on it.
     */
    private void showError(Exception e) {
        e.printStackTrace();
        Toast.makeText(getBaseContext(), ERROR_MESSAGE, Toast.LENGTH_LONG).show();
    }

    private void LoadData() {
        try {
            shrimmingContainer.setVisibility(View.VISIBLE);
            shrimmingContainer.startShimmer();
            // Reads the node once and does not stay subscribed, so later database changes do not
            // reach the list.
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Iterable<DataSnapshot> dataSnapshot = snapshot.getChildren();
                    for (DataSnapshot ds : dataSnapshot) {
                        FirebaseDataHolder holder = ds.getValue(FirebaseDataHolder.class);
                        Data_Vector.add(holder);
                        // Throws if a child does not map to a holder; a missing img_ids logs "null".
                        Log.e("Image", "" + holder.img_ids);
                    }
                    // Both branches stop and hide the shimmer. They differ only in showing the
                    // empty view or attaching the adapter to the list.
                    if (Data_Vector.size() == 0) {
                        emptyContainer.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        shrimmingContainer.stopShimmer();
                        shrimmingContainer.setVisibility(View.GONE);
                    } else {
                        emptyContainer.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(adapter);
                        shrimmingContainer.stopShimmer();
                        shrimmingContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A cancelled read leaves the vector as it was, so on a first load the empty
                    // view is shown.
                    if (Data_Vector.size() == 0) {
                        emptyContainer.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        shrimmingContainer.stopShimmer();
                        shrimmingContainer.setVisibility(View.GONE);
                    } else {
                        emptyContainer.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(adapter);
                        shrimmingContainer.stopShimmer();
                        shrimmingContainer.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * Index of the next entry that send writes; it only grows.
     */
    int sendIndex = 0;

    /**
     * Writes Data_Vector entries back one at a time, starting at sendIndex. Each write starts
     * only after the previous one succeeds, under keys "Playlist 00", "Playlist 01", and so on.
     * Index 7 becomes "Playlist 07", index 12 "Playlist 12". A failed write stops the chain, with
     * sendIndex left at that index. It needs a non-empty vector.
     */
    void send() {
        FirebaseDataHolder dataHolder = Data_Vector.get(sendIndex);
        ref.child("Playlist " + new DecimalFormat("#00").format(sendIndex)).setValue(dataHolder).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Log.e("Data", "Added - " + dataHolder.Header);
                sendIndex++;
                if (Data_Vector.size() > sendIndex) {
                    send();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's item is cast to FirebaseDataHolder. Its footer later serves as the playlist id
        // and its header as the displayed name.
        FirebaseDataHolder dataHolder = (FirebaseDataHolder) parent.getItemAtPosition(position);
        new CheckInternetAsyncTask(dataHolder).execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private class CheckInternetAsyncTask extends AsyncTask<Void, Void, Void> {

        private boolean isOnline;
        private FirebaseDataHolder holder;

        public CheckInternetAsyncTask(FirebaseDataHolder holder) {
            this.holder = holder;
        }

        @Override
        protected void onPreExecute() {
            // Shown while the connection check runs and dismissed in onPostExecute.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Stops here when the screen was destroyed during the check, so neither a dialog nor
            // PlaylistPlayer is started from it.
            if (isDestroyed()) return;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isOnline) {
                Intent intent = new Intent(ProgramList.this, PlaylistPlayer.class);
                // These extra names must match the ones PlaylistPlayer reads: "playlistID" and
                // "playlist".
                intent.putExtra("playlistID", holder.getFooter());
                intent.putExtra("playlist", holder.getHeader());
                startActivity(intent);
            } else {
                showNoInternetMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread. isOnline is read in onPostExecute, which runs only after
            // this returns.
            isOnline = CommonFunction.hasActiveInternetConnection(ProgramList.this);
            return null;
        }
    }
}

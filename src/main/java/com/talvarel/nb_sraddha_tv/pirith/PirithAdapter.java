/*
 * Shows one card per DataHolder with its image resource. A tap runs a connectivity check off the
 * main thread under the shared progress dialog. If the check passes, PirithActivity opens with the
 * holder's footer as "url" and its image id as "image"; otherwise the list activity shows its
 * no-internet message. The adapter keeps the list by reference, and setList only swaps that
 * reference.
 */
package com.talvarel.nb_sraddha_tv.pirith;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvarel.nb_sraddha_tv.CommonFunction;
import com.talvarel.nb_sraddha_tv.DataHolder;
import com.talvarel.nb_sraddha_tv.R;

import java.util.ArrayList;

public class PirithAdapter extends RecyclerView.Adapter<PirithAdapter.PopupViewHolder> {

    private Context context;
    private ArrayList<DataHolder> list;
    private ProgressDialog progressDialog;
    private PirithPlayListActivity pirithPlayListActivity;

    public PirithAdapter(PirithPlayListActivity pirithPlayListActivity, Context context, ArrayList<DataHolder> list, ProgressDialog progressDialog) {
        this.pirithPlayListActivity = pirithPlayListActivity;
        this.context = context;
        this.list = list;
        this.progressDialog = progressDialog;
    }

    /**
     * Only the reference changes; this method sends the RecyclerView no change notification.
     */
    public void setList(ArrayList<DataHolder> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public PopupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pirith_recycler_item, parent, false);

        return new PopupViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull PopupViewHolder holder, int i) {
        // The row's item is captured in each bind, so a recycled view always opens the item it
        // currently shows.
        final DataHolder dataHolder = list.get(i);
        holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, dataHolder.getImg_ids()));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An AsyncTask instance can execute only once, so each tap creates a new one.
                new CheckInternetAsyncTask(dataHolder).execute();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null; the count comes straight from it.
        return list.size();
    }

    public static class PopupViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public ImageView imageView;

        public PopupViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            imageView = itemView.findViewById(R.id.fl_imgview);
        }
    }

    /**
     * Checks connectivity off the main thread, then acts on the result on the main thread.
     */
    private class CheckInternetAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible to the UI thread.
         */
        private boolean isOnline;
        private DataHolder holder;

        public CheckInternetAsyncTask(DataHolder holder) {
            this.holder = holder;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the check starts, so the dialog covers the whole wait.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A check that ends after the list screen is gone (rotated or closed) leaves its
            // detached dialog and context alone.
            if (pirithPlayListActivity.isDestroyed()) return;
            // The dialog is shared by every card, so it is dismissed only if it is still showing.
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if (isOnline) {
                Intent i = new Intent(context, PirithActivity.class);
                // The footer becomes PirithActivity's track name, which it appends to its storage
                // folder and compares with the loaded track.
                i.putExtra("url", holder.getFooter());
                i.putExtra("image", holder.getImg_ids());
                context.startActivity(i);
            } else {
                pirithPlayListActivity.showNoInternetMessage();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The connectivity check runs here, away from the UI thread.
            isOnline = CommonFunction.hasActiveInternetConnection(context);
            return null;
        }
    }
}

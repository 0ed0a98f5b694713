/*
 * Shows a two-column grid of sixteen fixed recitation entries, each pairing a title, an mp3 file
 * name and a drawable. onCreate builds an empty list, a progress dialog the user cannot dismiss
 * and a no-internet dialog, sets up the grid, and hands the list and the progress dialog to
 * PirithAdapter. LoadData then fills that same list and attaches the adapter. Any exception while
 * loading goes to showError, which logs it and shows a long toast. showNoInternetMessage relies on
 * the dialog layout set in onCreate.
 */
package com.talvarel.nb_sraddha_tv.pirith;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talvarel.nb_sraddha_tv.DataHolder;
import com.talvarel.nb_sraddha_tv.R;

import java.util.ArrayList;

public class PirithPlayListActivity extends AppCompatActivity {

    private RecyclerView.LayoutManager recylerViewLayoutManager;
    private RecyclerView recyclerView;
    private PirithAdapter adapter;
    /**
     * Shared by reference with the adapter, so entries added after the adapter is built still
     * reach it.
     */
    private ArrayList<DataHolder> list;
    /**
     * Shown to the user by showError, with no detail of the exception.
     */
    private String ERROR_MESSAGE="Something went wrong please try again shortly !";
    private ProgressDialog progressDialog;
    private Dialog noInternetMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pirith_play_list);
        // Must exist before the adapter is constructed, since the adapter is given this exact list
        // object.
        list =new ArrayList<>();

        // The extras are only logged and otherwise unused.
        if (getIntent().getExtras() != null){
            Log.e("extras","not null");
        }
        else {
            Log.e("extras","null");
        }

        progressDialog = new ProgressDialog(PirithPlayListActivity.this);
        progressDialog.setMessage("Please Wait..");
        // With both cancel flags off, neither back nor an outside tap closes it; only code that
        // holds it, here the adapter, can dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        noInternetMessage=new Dialog(PirithPlayListActivity.this);

        recyclerView = findViewById(R.id.recyclerView);
        // Two columns, so the sixteen entries fill eight rows.
        recylerViewLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(recylerViewLayoutManager);
        adapter=new PirithAdapter(PirithPlayListActivity.this,this,list,progressDialog);
        // Must run before showNoInternetMessage, whose button lookup searches this layout.
        noInternetMessage.setContentView(R.layout.no_internet);

        LoadData();

    }

    /**
     * Header is the shown title, footer an mp3 file name and the image id a drawable resource;
     * list order is grid order.
     */
    private void LoadData() {

        try {

            //maha pirithe
            DataHolder data1 = new DataHolder();
            data1.setHeader("Thun Suthtraya");
            data1.setFooter("maha_piritha.mp3");
            data1.setImg_ids(R.drawable.thun_sutta);
            list.add(data1);

            //angulimala Pirithe
            DataHolder data2 = new DataHolder();
            data2.setHeader("Angulimala Piritha");
            data2.setFooter("Angulimala_piritha.mp3");
            data2.setImg_ids(R.drawable.angulimala_piritha);
            list.add(data2);

            //mora pirithe
            DataHolder data3 = new DataHolder();
            data3.setHeader("Mora Piritha");
            data3.setFooter("Mora_piritha.mp3");
            data3.setImg_ids(R.drawable.mora_piritha);
            list.add(data3);

            //kanda pirithe
            DataHolder data4 = new DataHolder();
            data4.setHeader("Khandha Piritha");
            data4.setFooter("kanda_piritha.mp3");
            data4.setImg_ids(R.drawable.khanda_piritha);
            list.add(data4);

            //chanda pirithe
            DataHolder data5 = new DataHolder();
            data5.setHeader("Chanda Piritha");
            data5.setFooter("chanda_piritha.mp3");
            data5.setImg_ids(R.drawable.chanda_piritha);
            list.add(data5);

            //suriya pirithe
            DataHolder data6 = new DataHolder();
            data6.setHeader("Suriya Piritha");
            data6.setFooter("suriya_piritha.mp3");
            data6.setImg_ids(R.drawable.suriya_piritha);
            list.add(data6);

            //dajagga pirithe
            DataHolder data7 = new DataHolder();
            data7.setHeader("Dajagga Piritha");
            data7.setFooter("dajagga_piritha.mp3");
            data7.setImg_ids(R.drawable.dajagga_piritha);
            list.add(data7);

            //athanathiya suthraya
            DataHolder data8 = new DataHolder();
            data8.setHeader("Atanatiya Sutta");
            data8.setFooter("atanatiya_sutta.mp3");
            data8.setImg_ids(R.drawable.atanatiy_sutta);
            list.add(data8);

            //dhamma chakka pavaththana suthraya
            DataHolder data9 = new DataHolder();
            data9.setHeader("Dhamma Chakka Pawattana Sutta");
            data9.setFooter("damma_chakka_sutta.mp3");
            data9.setImg_ids(R.drawable.dhamma_chakka);
            list.add(data9);


            //wasala suthraya

            DataHolder data10 = new DataHolder();
            data10.setHeader("Wasala Sutta");
            data10.setFooter("wasala_sutta.mp3");
            data10.setImg_ids(R.drawable.wasala_sutta);
            list.add(data10);

            //kashibharadwaja suthraya

            DataHolder data11 = new DataHolder();
            data11.setHeader("Kasi Bharadwaja Sutta");
            data11.setFooter("kasi_bharadwaja_sutta.mp3");
            data11.setImg_ids(R.drawable.kasi_sutta);
            list.add(data11);

            //alawaka suthraya

            DataHolder data12 = new DataHolder();
            data12.setHeader("Alawaka Sutta");
            data12.setFooter("alawaka_sutta.mp3");
            data12.setImg_ids(R.drawable.alawaka_sutta);
            list.add(data12);

            //girimananda suthraya

            DataHolder data13 = new DataHolder();
            data13.setHeader("Girimananda Sutta");
            data13.setFooter("girimananda_sutta.mp3");
            data13.setImg_ids(R.drawable.girimana_sutta);
            list.add(data13);

            //metta suthraya

            DataHolder data14 = new DataHolder();
            data14.setHeader("Meththanisansa Sutta");
            data14.setFooter("mettanisansa_sutta.mp3");
            data14.setImg_ids(R.drawable.meththa_sutta);
            list.add(data14);

            //maha samaya suthraya

            DataHolder data15 = new DataHolder();
            data15.setHeader("Maha Samaya Sutta");
            data15.setFooter("maha_samaya_sutta.mp3");
            data15.setImg_ids(R.drawable.maha_samaya_sutta);
            list.add(data15);

            //maha kassapa suthraya

            DataHolder data16 = new DataHolder();
            data16.setHeader("Maha Kassapa Bojjanga Dharma Sutta");
            data16.setFooter("maha_kassapa_sutta.mp3");
            data16.setImg_ids(R.drawable.maha_kassapa_sutta);
            list.add(data16);


            // The adapter is attached only after all sixteen entries are added;
            // notifyDataSetChanged then asks the grid to redraw from the filled list.
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();


        } catch (Exception e) {
            showError(e);
        }

    }
    private void showError(Exception e) {
        e.printStackTrace();
        // Uses the application's base context rather than the activity for the toast.
        Toast.makeText(getBaseContext(),ERROR_MESSAGE, Toast.LENGTH_LONG).show();

    }
    /**
     * Public so other objects can show the dialog.
     */
    public  void showNoInternetMessage() {

        try{
            // Returns null if the dialog layout lacks this id; the resulting exception is caught
            // below and only printed.
            Button dialNo=noInternetMessage.findViewById(R.id.dialNo);
            dialNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noInternetMessage.dismiss();

                }
            });
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            noInternetMessage.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            noInternetMessage.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

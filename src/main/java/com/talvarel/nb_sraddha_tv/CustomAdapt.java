/*
 * Turns a vector of playlist holders into ProgramList's single-line rows, writing each holder's
 * header over the base adapter's default text.
 */
package com.talvarel.nb_sraddha_tv;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * ProgramList's rows: each shows its playlist's header; getItem gives the holder.
 */
public class CustomAdapt extends ArrayAdapter<FirebaseDataHolder> {

    public CustomAdapt(Context context, Vector<FirebaseDataHolder> data) {
        super(context, android.R.layout.simple_list_item_1, data);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base row is the TextView from simple_list_item_1, reused through convertView, and it
        // already holds the item's toString text, which the next line replaces.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getHeader());
        return row;
    }
}

/*
 * Lists tab titles in a ListView, putting each title into the titleTextView of a tab_row layout.
 * Tapping a row restarts MainActivity with that row's position as the "index" extra. Tapping the
 * row's close button removes that position from MainActivity's static urls and titles lists and
 * refreshes the list.
 */
package com.drarivel.browser;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class MyAdapter extends ArrayAdapter<String> {

    public MyAdapter(ArrayList<String> titles, Context context){
        super(context, R.layout.tab_row, R.id.titleTextView, titles);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        // The superclass inflates or reuses the row and fills in its title. Both listeners are set
        // again on every call because a recycled row still holds listeners bound to its old
        // position.
        View row = super.getView(position, convertView, parent);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("index", position);

                getContext().startActivity(intent);
            }
        });

        row.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Both lists are removed at the same position, which keeps urls and titles aligned
                // by index.
                MainActivity.urls.remove(position);
                MainActivity.titles.remove(position);

                notifyDataSetChanged();
            }
        });

        return row;
    }
}

/*
 * Lists the tabs by passing MainActivity's static titles to MyAdapter. addPage relaunches
 * MainActivity with index equal to titles.size(), which MainActivity treats as a new slot to be
 * appended by multipleTabs.
 */
package com.drarivel.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

public class TabsActivity extends AppCompatActivity {
    ListView listView;
    MyAdapter arrayAdapter;

    public void addPage(View view){
        Intent intent = new Intent(TabsActivity.this, MainActivity.class);
        intent.putExtra("index", MainActivity.titles.size());

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        listView = findViewById(R.id.listView);

        // MainActivity.titles is null until MainActivity's onCreate has built it, so this screen
        // depends on that having run.
        arrayAdapter = new MyAdapter(MainActivity.titles, this);

        listView.setAdapter(arrayAdapter);
    }
}

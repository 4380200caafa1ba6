/*
 * Shows one homework entry from Intent extras: the date, heading, description and attachment name.
 * Tapping the name opens the attachment in another app. The launching code must set these extras
 * keys, and a missing or empty attachment link hides the name entirely.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class HomeworkDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_detail);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Homework Details");
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.txtvhomeworkDate)).setText(extras.getString("UploadedDate"));
        ((TextView) findViewById(R.id.txtHeading)).setText(extras.getString("Heading"));
        ((TextView) findViewById(R.id.txtHdescription)).setText(extras.getString("Description"));
        TextView txtFileName = (TextView) findViewById(R.id.txtFileName);
        txtFileName.setText(extras.getString("filename"));
        // Declared final so the click listener below can capture it; any app that handles
        // ACTION_VIEW for this URI can open it.
        final String fileattached = extras.getString("fileattached");
        if (fileattached == null || fileattached.equals("")) {
            txtFileName.setVisibility(View.GONE);
        } else {
            txtFileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fileattached)));
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled above, closes this screen and returns to
        // the caller.
        finish();
        return true;
    }
}

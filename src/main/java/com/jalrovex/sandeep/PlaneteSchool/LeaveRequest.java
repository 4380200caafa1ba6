/*
 * Collects a leave start date, end date and reason, and submits them to a web service as query
 * parameters. Tapping either date field opens a date picker set to today; clickType records which
 * field was tapped, so onDateSet writes the chosen date into that field. Submit checks the three
 * fields in order, then checks connectivity, then runs LoadLeaveRequestJS. That task reads the
 * student id stored at login from the "MyPrefs" preferences, builds the request URL and fetches it
 * off the main thread. onPostExecute then shows either the error text or a success message and
 * clears the form.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.net.URLEncoder;
import java.util.Calendar;

public class LeaveRequest extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    public static final String MyPREFERENCES = "MyPrefs";
    EditText edtLeaveFrom;
    EditText edtleaveTo,edtReason;
    int Year;
    int Month;
    int Day;
    Calendar calendar;
    DatePickerDialog datePickerDialog;
    Button button,button1,btnSubmit;

    /**
     * Copied from the fields only when Submit passes validation, and read later by the background
     * task to build the URL, so they must be set before execute is called.
     */
    String Startdate = null,EndDate = null,Reason = null;
    TextView txtViewLeaveRequest;

    /**
     * Holds "StartDate" or "EndDate", depending on which field was tapped last; onDateSet reads it
     * to choose the target field.
     */
    String clickType = null;
    ProgressBar progressBarshow1;
    JsonParser jsonparser;
    String id;

    /**
     * Holds either the raw response or the fixed error text; onPostExecute compares it against
     * that exact text, so the two literals must stay identical.
     */
    String LeaveRequestData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_request);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Leave Request");

        edtLeaveFrom = (EditText) findViewById(R.id.in_date);
        edtleaveTo = (EditText) findViewById(R.id.in_EndDate);
        edtReason = (EditText) findViewById(R.id.edtreason);
        txtViewLeaveRequest = (TextView) findViewById(R.id.txtViewLeaveRequest);

        calendar = Calendar.getInstance();

        btnSubmit = (Button) findViewById(R.id.buttonSubmit);

        progressBarshow1 = (ProgressBar) findViewById(R.id.progressBar1);
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);

        // Today's date, used only as the initial selection of both pickers; a picked date does not
        // update these fields.
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);
        jsonparser = new JsonParser();

        edtLeaveFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = "StartDate";

                datePickerDialog = DatePickerDialog.newInstance(LeaveRequest.this, Year, Month, Day);
                datePickerDialog.setThemeDark(false);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.setAccentColor(Color.parseColor("#009688"));
                datePickerDialog.setTitle("Select Start Date");

                datePickerDialog.show(getFragmentManager(), "DatePickerDialog");

            }
        });
        edtleaveTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickType = "EndDate";
                datePickerDialog = DatePickerDialog.newInstance(LeaveRequest.this, Year, Month, Day);
                datePickerDialog.setThemeDark(false);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.setAccentColor(Color.parseColor("#009688"));
                datePickerDialog.setTitle("Select Leave End Date");
                datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Startdate = edtLeaveFrom.getText().toString();
                EndDate = edtleaveTo.getText().toString();
                Reason = edtReason.getText().toString();

                // The checks stop at the first empty field, so one tap shows at most one toast.
                if(Startdate.equals("")) {
                    Toast.makeText(getApplicationContext(),"Please Select Leave From Date",Toast.LENGTH_LONG).show();
                } else if(EndDate.equals("")) {
                    Toast.makeText(getApplicationContext(),"Please Select Leave End Date",Toast.LENGTH_LONG).show();
                } else if(Reason.equals("")) {
                    Toast.makeText(getApplicationContext(),"Please Enter Reason For Leave",Toast.LENGTH_LONG).show();
                } else {

                    ConnectionDetector cd=new ConnectionDetector(getApplicationContext());
                    Boolean isInternetPresent=cd.isConnectingToInternet();
                    // When offline, no request is made and the status text tells the user instead.
                    if(isInternetPresent) {
                        LoadLeaveRequestJS ldLeaveRequest=new LoadLeaveRequestJS();
                        ldLeaveRequest.execute("");
                    } else {
                        txtViewLeaveRequest.setText("Check internet Status");
                    }
                }
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int Year, int Month, int Day) {
        // The picker's month index is zero-based, so it is shifted by one. For example, day 5 with
        // month index 2 becomes "5/3/" followed by the year. An index of 12 or more would produce
        // month 1.
        String date = Day + "/" + (Month < 12 ? Month + 1 : 1)  + "/" + Year;

        // Any clickType other than "StartDate" writes to the end-date field.
        if (clickType.equals("StartDate")) {
            edtLeaveFrom.setText(date);
        } else {
            edtleaveTo.setText(date);
        }
    }
    private class LoadLeaveRequestJS extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sp = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // SharedPreferences.getString returns the null default when the key is absent.
                id = sp.getString("idKey", null);

                // The three user-entered values are URL-encoded as UTF-8; the id is appended as
                // stored.
                String h = "http://school-portal.example/Classes.asmx/SaveLeaveRequest?Studentid=" + id + "&StartDate=" + URLEncoder.encode(Startdate, "UTF-8") + "&EndDate=" + URLEncoder.encode(EndDate, "UTF-8") + "&Reason=" + URLEncoder.encode(Reason, "UTF-8");
                LeaveRequestData = jsonparser.getJSON(h);

            }catch (Exception e){
                // Any exception here, whether from encoding or the request, replaces the response
                // with the fixed error text that onPostExecute checks for.
                LeaveRequestData="There's an error, that's all I know right now.. :(";
            }
            return LeaveRequestData;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner shows while the request
            // is in flight.
            progressBarshow1.setVisibility(View.VISIBLE);

        }
        @Override
        protected void onPostExecute(String r) {
            try{
                progressBarshow1.setVisibility(View.INVISIBLE);
                // Only the exact error text counts as failure; any other response, whatever its
                // content, is reported as a success and clears the form.
                if (LeaveRequestData.equals("There's an error, that's all I know right now.. :(")) {
                    txtViewLeaveRequest.setText(LeaveRequestData);
                } else {
                    txtViewLeaveRequest.setText("Leave Request Submitted Succesfully");
                    edtLeaveFrom.setText("");
                    edtleaveTo.setText("");
                    edtReason.setText("");
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Every menu item, including the action bar Up arrow enabled in onCreate, simply closes this
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        finish();
        return true;
    }
}

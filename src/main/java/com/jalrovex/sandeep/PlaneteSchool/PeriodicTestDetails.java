/*
 * Shows one subject's periodic test results for the signed-in student as a list. onCreate reads
 * the subject id and name from the launching intent and fills the header. Only when a connection
 * is reported does it start LoadPeriodicTestDescriptionJS. That task builds a query from the id
 * and session stored in shared preferences plus the subject id, and fetches the reply off the main
 * thread into PeriodicTestdatadetails. Back on the main thread it strips the XML wrapper, parses
 * the JSON array into myPeriodicTestDetails and binds that list to the ListView through
 * MyListAdapter.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeriodicTestDetails extends AppCompatActivity {
    /**
     * Backing list shared by populateList, which appends to it, and MyListAdapter, which reads
     * rows from it by position. It is never cleared, so each task run adds to whatever is already
     * there.
     */
    private List<PeriodicTestdetailsclass> myPeriodicTestDetails = new ArrayList<>();

    JsonParser jsonparser;
    JSONObject jobj;
    /**
     * Raw reply from the web service, written in doInBackground and read by populateList. It holds
     * an error sentence instead when the fetch throws.
     */
    String PeriodicTestdatadetails = null;
    ListView list;
    ProgressBar progressBarshow1;
    SQLiteDatabase db;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    String id,subjectid,SubjectName,CurrentSession;




    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_periodic_test_details);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Periodic Test Details");


        list=(ListView)findViewById(R.id.listView2);

        TextView txtSubjectFirstLetter = (TextView) findViewById(R.id.txtSubjectNameIndetail);
        TextView txtSubjectFull = (TextView) findViewById(R.id.txtSubjectFullName);
        subjectid = getIntent().getExtras().getString("Subjectid");
        SubjectName = getIntent().getExtras().getString("SubjectName");
        // SubjectName must be a non-empty string, because substring(0, 1) takes its first
        // character for the badge, e.g. "Science" gives "S".
        String SubjectFname = SubjectName.substring(0, 1);
        txtSubjectFull.setText(SubjectName);
        txtSubjectFirstLetter.setText(SubjectFname);

        progressBarshow1=(ProgressBar) findViewById(R.id.progressBar);

        jsonparser = new JsonParser();
        jobj = new JSONObject();
        // Multiplies an opaque ARGB colour onto the indeterminate spinner drawable to tint it.
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);




        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

        Boolean isInternetPresent = cd.isConnectingToInternet();
        // Without a connection no task runs, so the list stays empty and only the toast appears.
        if(isInternetPresent)
        {
            LoadPeriodicTestDescriptionJS ldperiodictestwork = new LoadPeriodicTestDescriptionJS();
            ldperiodictestwork.execute("");

        }
        else
        {
            Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Every menu item, including the action-bar Up arrow enabled above, simply closes the
     * activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private class LoadPeriodicTestDescriptionJS extends AsyncTask<String, String, String>
    {
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);

        }

        protected String doInBackground(String... args) {

            try {

                // The id and session are read from the stored preferences on each run. A missing
                // key yields null, which string concatenation puts into the URL as the text
                // "null".
                SharedPreferences sp =getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                id=sp.getString("idKey",null);
                CurrentSession=sp.getString("SessionKey",null);
                // The query string carries three parameters in order: student id, session and
                // subject id.
                String h = "http://portal-api.example/classes.asmx/GetPeriodicTestSubjectsResults?id=" + id +"&session=" + CurrentSession + "&subjectid=" + subjectid;
                PeriodicTestdatadetails = jsonparser.getJSON(h);

            } catch (Exception e) {
                // This sentence is not JSON, so populateList fails to parse it and shows the toast
                // instead of rows.
                PeriodicTestdatadetails = "There's an error, that's all I know right now.. :(";
            }
            return PeriodicTestdatadetails;
        }


        /**
         * Reads the shared field rather than r, which doInBackground returned from that same
         * field. The three steps run in this order so the list is filled before the adapter is
         * attached.
         */
        protected void onPostExecute(String r) {
            progressBarshow1.setVisibility(View.INVISIBLE);

            populateList();
            populateListView();
            registerClickCallback();
        }

        private void populateList() {

            try {
                String jsonString;
                // The service wraps its JSON in an XML string element. These three replacements
                // swap the declaration, the opening tag and the closing tag for spaces, leaving
                // bare JSON array text that JSONArray accepts, e.g. a wrapped [{...}] becomes "
                // [{...}] ".
                jsonString=PeriodicTestdatadetails.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>"," ");
                jsonString=jsonString.replace("<string xmlns=\"http://tempuri.org/\">"," ");
                jsonString=jsonString.replace("</string>"," ");



                JSONArray ja = new JSONArray(jsonString);
                if(ja!=null) {
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        // Each object must carry all eight keys. A missing one throws, which ends
                        // the loop, keeps the rows added so far and shows the toast. Argument
                        // order matches the PeriodicTestdetailsclass constructor.
                        myPeriodicTestDetails.add(new PeriodicTestdetailsclass(ja.getJSONObject(i).getString("date"),
                                ja.getJSONObject(i).getString("Percentile"),
                                ja.getJSONObject(i).getString("marks"),
                                ja.getJSONObject(i).getString("max_marks"),
                                ja.getJSONObject(i).getString("POSITION"),
                                ja.getJSONObject(i).getString("HighestMarks"),
                                ja.getJSONObject(i).getString("LowestMarks"),
                                ja.getJSONObject(i).getString("Percentage")

                                ));
                    }
                }


            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Adapter over the same myPeriodicTestDetails list, producing one
         * fragment_classtest_result row per result.
         */
        private class MyListAdapter extends ArrayAdapter<PeriodicTestdetailsclass> {
            public MyListAdapter() {
                super(getApplicationContext(), R.layout.fragment_classtest_result, myPeriodicTestDetails);

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {


                View itemView = convertView;
                // Reuses a recycled row when the ListView supplies one and inflates a new row only
                // otherwise.
                if (itemView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.fragment_classtest_result, parent, false);

                }
                //find the result to show in this row
                PeriodicTestdetailsclass currentItem = myPeriodicTestDetails.get(position);
                // Copies each of the eight string fields into its matching view, shown exactly as
                // the service sent them.
                TextView txtdateValue = (TextView) itemView.findViewById(R.id.txtdateValue);
                txtdateValue.setText(currentItem.getDate());
                TextView txtPercentileValue = (TextView) itemView.findViewById(R.id.txtPercentileValue);
                txtPercentileValue.setText(currentItem.getPercentile());
                TextView txtMarksobtained = (TextView) itemView.findViewById(R.id.txtMarksobtained);
                txtMarksobtained.setText(currentItem.getMarks());
                TextView txtMaxMarksvalue = (TextView) itemView.findViewById(R.id.txtMaxMarksvalue);
                txtMaxMarksvalue.setText(currentItem.getMaxMarks());
                TextView txtPositionvalue = (TextView) itemView.findViewById(R.id.txtPositionvalue);
                txtPositionvalue.setText(currentItem.getPosition());
                TextView txtMarkshighest = (TextView) itemView.findViewById(R.id.txtMarkshighest);
                txtMarkshighest.setText(currentItem.getHighest());
                TextView txtMarksLowest = (TextView) itemView.findViewById(R.id.txtLowestMarksvalue);
                txtMarksLowest.setText(currentItem.getLowest());
                TextView txtMarksPercentage = (TextView) itemView.findViewById(R.id.txtPercentageValue);
                txtMarksPercentage.setText(currentItem.getPercentage());

                return itemView;
            }
        }

        private void populateListView() {
            ArrayAdapter<PeriodicTestdetailsclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);


        }
        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                }
            });
        }

    }

}

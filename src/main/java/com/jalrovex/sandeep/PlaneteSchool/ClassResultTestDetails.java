/*
 * Shows the class test results of one subject, whose id and name arrive as intent extras. When a
 * connection is reported, an AsyncTask fetches the results and writes them into the
 * StudentClasstestDetails table. Otherwise rows cached in that table for the same subject are read
 * back. Both paths append to myUnitTestDetails and then bind that list to the ListView through an
 * ArrayAdapter that fills eight text fields per row. The response text passes from the background
 * step to the UI thread through the UnitTestdatadetails field, so populateList must run only after
 * doInBackground has returned.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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

public class ClassResultTestDetails extends AppCompatActivity {

    SQLiteDatabase db;
    String CurrentSession,id,SubjectName;
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    ProgressBar progressBarshow1;
    JsonParser jsonparser;
    JSONObject jobj;
    /**
     * Shared by the online and offline paths, and each adapter is built over this same list
     * object, so what is in it is what the ListView shows; neither path clears it before
     * appending.
     */
    private List<PeriodicTestdetailsclass> myUnitTestDetails = new ArrayList<PeriodicTestdetailsclass>();
    ListView list ;
    /**
     * Written by doInBackground and read by populateList on the UI thread; it holds either the raw
     * response or an error sentence that is not JSON.
     */
    String UnitTestdatadetails = null;
    String subjectid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentunitresult);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("ClassTest Details");
        list = (ListView) findViewById(R.id.listView2);
        TextView txtSubjectFirstLetter = (TextView)findViewById(R.id.txtSubjectNameIndetail);
        TextView txtSubjectFull = (TextView)findViewById(R.id.txtSubjectFullName);
        // Both extras must be present, as Classtest supplies them; substring(0, 1) below throws on
        // an empty subject name, and a name like "Maths" shows "M" in the badge.
        subjectid = getIntent().getExtras().getString("Subjectid");
        SubjectName = getIntent().getExtras().getString("SubjectName");
        String SubjectFname = SubjectName.substring(0, 1);
        txtSubjectFull.setText(SubjectName);
        txtSubjectFirstLetter.setText(SubjectFname);

        progressBarshow1 = (ProgressBar) findViewById(R.id.progressBar);
        jsonparser = new JsonParser();
        jobj = new JSONObject();
        progressBarshow1.getIndeterminateDrawable().setColorFilter(Color.rgb(0, 102, 255), PorterDuff.Mode.MULTIPLY);
        db = openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);
        // Column order matters: INSERT fills the nine columns positionally, and BindOfflineData
        // reads columns 1 to 8 by index, skipping subjectid at index 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS StudentClasstestDetails(subjectid VARCHAR(500),date VARCHAR(500),Percentile VARCHAR(500),marks VARCHAR(500),max_marks VARCHAR(500),POSITION VARCHAR(500),HighestMarks VARCHAR(500),LowestMarks VARCHAR(500),Percentage VARCHAR(500));");

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // Online goes straight to the web fetch; offline first checks that at least one cached row
        // exists for this subject before binding.
        if (isInternetPresent) {
            LoadClassTestDescriptionJS ldclasstestwork = new LoadClassTestDescriptionJS();
            ldclasstestwork.execute("");
        } else {
            Cursor resultSet1 = db.rawQuery("Select * from StudentClasstestDetails Where subjectid=?", new String[]{String.valueOf(subjectid)});
            // With no cached row only a toast appears and the list stays empty.
            if (resultSet1 == null || !resultSet1.moveToFirst()) {
                Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();
            } else {
                BindOfflineData bddata = new BindOfflineData();
                bddata.BindData();
            }
            resultSet1.close();
        }
    }
    /**
     * Every menu item, including the up arrow enabled above, just closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
    private class LoadClassTestDescriptionJS extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sp = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // Missing preferences give null, which string concatenation turns into the text
                // "null" in the query.
                id = sp.getString("idKey", null);
                CurrentSession = sp.getString("SessionKey", null);

                // Parameters are appended without URL encoding, so values must already be
                // URL-safe.
                String h = "http://school-portal.example/classes.asmx/GetUnitTestSubjectsResults?id=" + id + "&session=" + CurrentSession + "&subjectid=" + subjectid;
                UnitTestdatadetails = jsonparser.getJSON(h);

            } catch (Exception e) {
                // This text makes the JSONArray constructor in populateList throw, which ends in
                // the error toast with nothing stored or shown.
                UnitTestdatadetails = "There's an error, that's all I know right now.. :(";
            }
            return UnitTestdatadetails;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            progressBarshow1.setVisibility(View.INVISIBLE);
            // Order matters: populateList fills myUnitTestDetails before the adapter is created
            // over it.
            populateList();
            populateListView();
            registerClickCallback();
        }

        private void populateList() {
            try {
                // Strip the XML wrapper around the JSON payload
                String jsonString = UnitTestdatadetails.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace("<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray ja = new JSONArray(jsonString);
                // The delete runs only after the parse succeeds, so a malformed response keeps the
                // old cached rows; an exception partway through the loop leaves the rows inserted
                // so far.
                db.execSQL("DELETE FROM StudentClasstestDetails WHERE subjectid=?", new Object[]{subjectid});
                if (ja != null) {
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {

                        // The stored subject id comes from each item's subject_id field, not from
                        // the intent, so offline reads find these rows only when the two match.
                        db.execSQL("INSERT INTO StudentClasstestDetails VALUES(?,?,?,?,?,?,?,?,?);", new Object[]{ja.getJSONObject(i).getString("subject_id"), ja.getJSONObject(i).getString("date"), ja.getJSONObject(i).getString("Percentile"), ja.getJSONObject(i).getString("marks"), ja.getJSONObject(i).getString("max_marks"), ja.getJSONObject(i).getString("POSITION"), ja.getJSONObject(i).getString("HighestMarks"), ja.getJSONObject(i).getString("LowestMarks"), ja.getJSONObject(i).getString("Percentage")});

                        // The eight constructor arguments follow the same order as table columns 1
                        // to 8, which the offline path relies on.
                        myUnitTestDetails.add(new PeriodicTestdetailsclass(ja.getJSONObject(i).getString("date"),ja.getJSONObject(i).getString("Percentile"),ja.getJSONObject(i).getString("marks"),ja.getJSONObject(i).getString("max_marks"),ja.getJSONObject(i).getString("POSITION"),ja.getJSONObject(i).getString("HighestMarks"),ja.getJSONObject(i).getString("LowestMarks"),ja.getJSONObject(i).getString("Percentage")));
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
            }
        }

        private void populateListView() {

            ArrayAdapter<PeriodicTestdetailsclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long id) {

                }


            });
        }

        /**
         * Builds each row from the item at the same position in myUnitTestDetails, reusing
         * convertView when the ListView offers one and inflating the row layout only otherwise.
         */
        private class MyListAdapter extends ArrayAdapter<PeriodicTestdetailsclass> {

            public MyListAdapter() {
                // Passing the shared list makes the adapter's count follow its size.
                super(getApplicationContext(), R.layout.fragment_classtest_result, myUnitTestDetails);

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = convertView;
                if (itemView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.fragment_classtest_result, parent, false);
                }
                PeriodicTestdetailsclass currentItem = myUnitTestDetails.get(position);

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
    }

    /**
     * Offline binder: copies this subject's cached rows into myUnitTestDetails and sets the same
     * kind of adapter as the online path.
     */
    private class BindOfflineData {
        public void  BindData() {
            // The spinner is hidden at once because no fetch is running.
            progressBarshow1.setVisibility(View.INVISIBLE);
            Cursor resultSetDetails = db.rawQuery("Select * from StudentClasstestDetails Where subjectid=?", new String[]{String.valueOf(subjectid)});

            if(resultSetDetails!=null) {
                if(resultSetDetails!=null)
                {
                    resultSetDetails.moveToFirst();
                    // onCreate has already confirmed at least one row; on an empty cursor
                    // moveToFirst would leave it after the last row and the loop would not run.
                    while (resultSetDetails.isAfterLast() == false) {

                        // Indices 1 to 8 map to date, Percentile, marks, max_marks, POSITION,
                        // HighestMarks, LowestMarks and Percentage, the constructor's order.
                        myUnitTestDetails.add(new PeriodicTestdetailsclass(resultSetDetails.getString(1), resultSetDetails.getString(2), resultSetDetails.getString(3), resultSetDetails.getString(4), resultSetDetails.getString(5) ,resultSetDetails.getString(6), resultSetDetails.getString(7), resultSetDetails.getString(8)));
                        resultSetDetails.moveToNext();
                    }
                    // Values are copied into the list before the close, so the adapter no longer
                    // needs the cursor.
                    resultSetDetails.close();
                    populateListView1();
                    registerClickCallback1();
                }

            }
        }

        private void populateListView1() {
            ArrayAdapter<PeriodicTestdetailsclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback1() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long id) {
                }
            });
        }

        /**
         * Same row binding as the online adapter; the two must change together to keep both modes
         * showing the same fields.
         */
        private class MyListAdapter extends ArrayAdapter<PeriodicTestdetailsclass> {
            public MyListAdapter() {
                super(getApplicationContext(), R.layout.fragment_classtest_result, myUnitTestDetails);

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = convertView;
                if (itemView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.fragment_classtest_result, parent, false);
                }

                PeriodicTestdetailsclass currentItem = myUnitTestDetails.get(position);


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
    }
}

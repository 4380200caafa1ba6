/*
 * Shows one student's per-subject marks and grades for the single exam type passed in the
 * launching intent. When a connection is present, an AsyncTask fetches the session's exam details
 * from a web service and strips the XML wrapper around the JSON text. It then replaces a local
 * SQLite cache table with every returned row and builds the list from the columns that match the
 * exam type. Without a connection, the same list is built from the cached table, or a toast
 * appears if that table has no rows. Both paths append to the shared myExamsDetails list and bind
 * it to the ListView through an adapter of the same shape.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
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

public class ExaminationDetail extends AppCompatActivity {
    ProgressBar progressBarshow1;
    /**
     * Backing list for whichever adapter is bound, with one entry per subject for the selected
     * exam type. Both the online and offline loaders append to it.
     */
    private List<ExamDetailsChildclass> myExamsDetails = new ArrayList<ExamDetailsChildclass>();
    /**
     * Raw web service response, written on the background thread and read by populateList on the
     * UI thread. Holds the text "No data Found" when the request throws, which then fails JSON
     * parsing.
     */
    String ExaminationDetailedData = null;
    ListView list;
    JSONObject jobj;
    JsonParser jsonparser;
    /**
     * Selects which marks/grade pair is shown: FA1 to FA4, SA1 or SA2. Any other value matches no
     * branch in either loader, so the list stays empty.
     */
    String ExamType;
    SQLiteDatabase db;
    String id;
    String CurrentSession;
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examresultsdetailed);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        list = (ListView) findViewById(R.id.listView2);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; getExtras returns null otherwise and this call would
        // throw.
        ExamType = extras.getString("ExamType");
        TextView txtHeading = (TextView) findViewById(R.id.txtHeading);
        progressBarshow1 = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the indeterminate spinner by multiplying its drawable with an opaque blue.
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);
        jsonparser = new JsonParser();
        jobj = new JSONObject();
        txtHeading.setText(ExamType);
        setTitle("Exam details");
        // Private database that caches the last successful download so results can be shown
        // offline.
        db = openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // Check if Internet present
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // The connection check alone picks the path. Online results always go through the network,
        // even when a cache exists.
        if (isInternetPresent) {
            LoadExaminationJS ExaminationTasks = new LoadExaminationJS();
            ExaminationTasks.execute("");

        } else {
            // Ensures the table exists so the query below does not fail on first offline launch.
            // Column order is Subject at index 0, then marks/grade pairs for FA1, FA2, FA3, FA4,
            // SA1 and SA2 at indices 1 to 12, which BindData relies on.
            db.execSQL("CREATE TABLE IF NOT EXISTS StudentExamsDetails(Subject VARCHAR(500),FA1MARKS VARCHAR(500),FA1Grade VARCHAR(500),FA2MARKS VARCHAR(500),FA2Grade VARCHAR(500),FA3MARKS VARCHAR(500),FA3Grade VARCHAR(500),FA4MARKS VARCHAR(500),FA4Grade VARCHAR(500),SA1MARKS VARCHAR(500),SA1Grade VARCHAR(500),SA2MARKS VARCHAR(500),SA2Grade VARCHAR(500));");
            Cursor resultSet1 = db.rawQuery("Select * from StudentExamsDetails", null);
            // No row in the cache means nothing was ever downloaded, so only a toast is shown.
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
     * Every menu item, including the Up arrow enabled above, simply closes the activity.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    private class LoadExaminationJS extends AsyncTask<String, String, String> {
        /**
         * Runs off the UI thread. Reads the stored student id and session, which become the
         * literal text "null" in the URL if they are missing from preferences. Any exception,
         * including a network failure, is replaced by a sentinel string instead of being rethrown.
         */
        protected String doInBackground(String... arg0) {
            try {
                SharedPreferences sp = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                id = sp.getString("idKey", null);
                CurrentSession = sp.getString("SessionKey", null);
                String url1 = "http://school-portal.example/classes.asmx/GetAllExamsDetails?session=" + CurrentSession + "&studentid=" + id;
                ExaminationDetailedData = jsonparser.getJSON(url1);
            } catch (Exception e) {
                ExaminationDetailedData = "No data Found";
            }
            return ExaminationDetailedData;
        }

        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the UI thread after the download. Parsing, list binding and click registration
         * happen here in that order, and any exception escaping them is silently dropped.
         */
        protected void onPostExecute(String Response1) {
            try {
                progressBarshow1.setVisibility(View.INVISIBLE);
                populateList();
                populateListView();
                registerClickCallback();
            } catch (Exception any) {

            }
        }

        /**
         * Parses the response and, in the same loop, rewrites the cache and builds the visible
         * list for ExamType.
         */
        private void populateList() {

            try {
                // The service returns the JSON array inside an XML string element. Replacing the
                // declaration and both tags with spaces leaves bare array text, which JSONArray
                // accepts because surrounding whitespace is ignored.
                String jsonString = ExaminationDetailedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                jsonString = jsonString.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                jsonString = jsonString.replace("</string>", " ");
                // Parsing comes before the table is dropped. A bad response, such as the "No data
                // Found" sentinel, throws here and leaves the previous cache untouched.
                JSONArray ja = new JSONArray(jsonString);
                // Dropping and recreating the table makes the cache hold exactly this response
                // instead of piling up rows from earlier downloads.
                db.execSQL("DROP TABLE IF EXISTS StudentExamsDetails");
                db.execSQL("CREATE TABLE IF NOT EXISTS StudentExamsDetails(Subject VARCHAR(500),FA1MARKS VARCHAR(500),FA1Grade VARCHAR(500),FA2MARKS VARCHAR(500),FA2Grade VARCHAR(500),FA3MARKS VARCHAR(500),FA3Grade VARCHAR(500),FA4MARKS VARCHAR(500),FA4Grade VARCHAR(500),SA1MARKS VARCHAR(500),SA1Grade VARCHAR(500),SA2MARKS VARCHAR(500),SA2Grade VARCHAR(500));");
                if (ja != null) {
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {

                        // Values are bound in the table's column order. Keys are case-sensitive:
                        // FA4 and SA2 marks are read as "FA4Marks" and "SA2Marks", unlike the
                        // other upper-case keys. A missing key throws, so rows already inserted
                        // stay and the rest are skipped.
                        db.execSQL("INSERT INTO StudentExamsDetails VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);", new Object[]{ja.getJSONObject(i).getString("Subject"), ja.getJSONObject(i).getString("FA1MARKS"), ja.getJSONObject(i).getString("FA1Grade"), ja.getJSONObject(i).getString("FA2MARKS"), ja.getJSONObject(i).getString("FA2Grade"), ja.getJSONObject(i).getString("FA3MARKS"), ja.getJSONObject(i).getString("FA3Grade"), ja.getJSONObject(i).getString("FA4Marks"), ja.getJSONObject(i).getString("FA4Grade"), ja.getJSONObject(i).getString("SA1MARKS"), ja.getJSONObject(i).getString("SA1Grade"), ja.getJSONObject(i).getString("SA2Marks"), ja.getJSONObject(i).getString("SA2Grade")});
                        if (ExamType.equals("FA1")) {
                            // The constructor takes subject, grade and marks in that order, while
                            // the table stores marks before grade.
                            myExamsDetails.add(new ExamDetailsChildclass(ja.getJSONObject(i).getString("Subject"), ja.getJSONObject(i).getString("FA1Grade"), ja.getJSONObject(i).getString("FA1MARKS")));

                        }
                        if (ExamType.equals("FA2")) {
                            myExamsDetails.add(new ExamDetailsChildclass(ja.getJSONObject(i).getString("Subject"), ja.getJSONObject(i).getString("FA2Grade"), ja.getJSONObject(i).getString("FA2MARKS")));

                        }
                        if (ExamType.equals("FA3")) {
                            myExamsDetails.add(new ExamDetailsChildclass(ja.getJSONObject(i).getString("Subject"), ja.getJSONObject(i).getString("FA3Grade"), ja.getJSONObject(i).getString("FA3MARKS")));

                        }
                        if (ExamType.equals("FA4")) {
                            myExamsDetails.add(new ExamDetailsChildclass(ja.getJSONObject(i).getString("Subject"), ja.getJSONObject(i).getString("FA4Grade"), ja.getJSONObject(i).getString("FA4Marks")));

                        }
                        if (ExamType.equals("SA1")) {
                            myExamsDetails.add(new ExamDetailsChildclass(ja.getJSONObject(i).getString("Subject"), ja.getJSONObject(i).getString("SA1Grade"), ja.getJSONObject(i).getString("SA1MARKS")));

                        }
                        if (ExamType.equals("SA2")) {
                            myExamsDetails.add(new ExamDetailsChildclass(ja.getJSONObject(i).getString("Subject"), ja.getJSONObject(i).getString("SA2Grade"), ja.getJSONObject(i).getString("SA2Marks")));

                        }


                    }
                }
            } catch (Exception any) {
                // Reached on any parse, key or database failure. List entries and cache rows added
                // before the failure are kept.
                Toast.makeText(getApplicationContext(), "No data Found", Toast.LENGTH_LONG).show();
            }
        }

        private void populateListView() {
            // The adapter reads myExamsDetails directly, so it shows whatever populateList
            // appended.
            ArrayAdapter<ExamDetailsChildclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long id) {

                }
            });
        }

        /**
         * Renders one row per subject with name, grade and marks.
         */
        private class MyListAdapter extends ArrayAdapter<ExamDetailsChildclass> {
            public MyListAdapter() {
                super(getApplicationContext(), R.layout.examdetailed_view, myExamsDetails);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                if (itemView == null) {
                    // A recycled row view is reused as is; a new one is inflated only when the
                    // list has none to offer.
                    itemView = getLayoutInflater().inflate(R.layout.examdetailed_view, parent, false);
                }
                // Find the exam detail to work with.
                ExamDetailsChildclass currentItem = myExamsDetails.get(position);
                TextView txtExaminationName = (TextView) itemView.findViewById(R.id.txtExaminationName);
                txtExaminationName.setText(currentItem.getSubjectName());
                TextView txtgrade = (TextView) itemView.findViewById(R.id.txtgrade);
                txtgrade.setText(currentItem.getGrade());
                TextView txtExamWeighatge = (TextView) itemView.findViewById(R.id.txtExamWeighatge);
                // Marks go into the field whose id mentions weightage.
                txtExamWeighatge.setText(currentItem.getMarks());
                return itemView;
            }

        }
    }

    /**
     * Offline loader that rebuilds the list from the cached table using column indices rather than
     * names.
     */
    private class BindOfflineData {
        public void BindData() {
            progressBarshow1.setVisibility(View.INVISIBLE);
            // onCreate has already confirmed this query returns at least one row before calling
            // BindData.
            Cursor resultSetDetails = db.rawQuery("Select * from StudentExamsDetails", null);
            if (resultSetDetails != null) {
                if (resultSetDetails != null) {
                    // Indices follow the table layout: subject at 0, each exam's marks at an odd
                    // index and its grade at the next one. For example, FA2 reads grade from 4 and
                    // marks from 3, and SA2 reads grade from 12 and marks from 11.
                    resultSetDetails.moveToFirst();
                    while (!resultSetDetails.isAfterLast()) {
                        if (ExamType.equals("FA1")) {
                            myExamsDetails.add(new ExamDetailsChildclass(resultSetDetails.getString(0), resultSetDetails.getString(2), resultSetDetails.getString(1)));
                        }
                        if (ExamType.equals("FA2")) {
                            myExamsDetails.add(new ExamDetailsChildclass(resultSetDetails.getString(0), resultSetDetails.getString(4), resultSetDetails.getString(3)));
                        }
                        if (ExamType.equals("FA3")) {
                            myExamsDetails.add(new ExamDetailsChildclass(resultSetDetails.getString(0), resultSetDetails.getString(6), resultSetDetails.getString(5)));
                        }
                        if (ExamType.equals("FA4")) {
                            myExamsDetails.add(new ExamDetailsChildclass(resultSetDetails.getString(0), resultSetDetails.getString(8), resultSetDetails.getString(7)));
                        }
                        if (ExamType.equals("SA1")) {
                            myExamsDetails.add(new ExamDetailsChildclass(resultSetDetails.getString(0), resultSetDetails.getString(10), resultSetDetails.getString(9)));
                        }
                        if (ExamType.equals("SA2")) {
                            myExamsDetails.add(new ExamDetailsChildclass(resultSetDetails.getString(0), resultSetDetails.getString(12), resultSetDetails.getString(11)));
                        }
                        // The adapter and listener are re-set for every cached row, so the binding
                        // left in place covers every row appended by the end of the loop.
                        populateListView1();
                        registerClickCallback1();
                        resultSetDetails.moveToNext();
                    }
                    // Closed here after the loop. onCreate closes its own separate cursor.
                    resultSetDetails.close();
                }
            }
        }

        private void populateListView1() {
            ArrayAdapter<ExamDetailsChildclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback1() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long id) {

                }
            });
        }

        /**
         * Same row rendering as the online adapter, bound to the same shared list.
         */
        private class MyListAdapter extends ArrayAdapter<ExamDetailsChildclass> {
            public MyListAdapter() {
                super(getApplicationContext(), R.layout.examdetailed_view, myExamsDetails);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.examdetailed_view, parent, false);
                }
                // Find the exam detail to work with.
                ExamDetailsChildclass currentItem = myExamsDetails.get(position);
                TextView txtExaminationName = (TextView) itemView.findViewById(R.id.txtExaminationName);
                txtExaminationName.setText(currentItem.getSubjectName());
                TextView txtgrade = (TextView) itemView.findViewById(R.id.txtgrade);
                txtgrade.setText(currentItem.getGrade());
                TextView txtExamWeighatge = (TextView) itemView.findViewById(R.id.txtExamWeighatge);
                txtExamWeighatge.setText(currentItem.getMarks());
                return itemView;
            }

        }
    }
}

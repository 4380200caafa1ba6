/*
 * Lists the subjects that have class tests for the id and session kept in shared preferences. When
 * a connection is reported, an AsyncTask fetches the subject list, rebuilds the studentclasstest
 * table from it and refills myUnitTest. Otherwise the table's rows are read instead. Either way
 * the list is bound to a ListView showing a first-letter badge and the full name. Tapping a row
 * opens ClassResultTestDetails with that subject's id and name in the "Subjectid" and
 * "SubjectName" extras, which that activity reads without checking.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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

public class Classtest extends Fragment {

    String id,CurrentSession;
    SQLiteDatabase db;
    JsonParser jsonparser;
    JSONObject jobj;
    /**
     * Backing list for both adapters and both click handlers; each path clears it before
     * refilling, so reloads do not duplicate subjects.
     */
    private List<ClasstestChild> myUnitTest = new ArrayList<ClasstestChild>();
    ListView list ;
    ProgressBar progressBarshow1;
    String UnitTestData = null;
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences  sharedpreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View myFragmentViewUnitTest = inflater.inflate(R.layout.fragment_classtest, container, false);
        getActivity().setTitle("ClassTest");
        list = (ListView) myFragmentViewUnitTest.findViewById(R.id.listView2);
        progressBarshow1 = (ProgressBar) myFragmentViewUnitTest.findViewById(R.id.progressBar);
        jsonparser = new JsonParser();
        jobj = new JSONObject();
        progressBarshow1.getIndeterminateDrawable().setColorFilter(Color.rgb(0, 102, 255), PorterDuff.Mode.MULTIPLY);
        db = getActivity().openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);

        ConnectionDetector cd = new ConnectionDetector(getActivity());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            LoadClassunitJS ldclasstest = new LoadClassunitJS();
            ldclasstest.execute("");
        } else {
            // Creating the table first lets the SELECT succeed on a device that has never synced,
            // giving an empty cursor and the toast.
            db.execSQL("CREATE TABLE IF NOT EXISTS studentclasstest(subject_name VARCHAR(500),id VARCHAR(500));");
            Cursor resultSet1 = db.rawQuery("Select * from studentclasstest", null);
            if (resultSet1 == null || !resultSet1.moveToFirst()) {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_LONG).show();
            } else {
                BindOfflineData bddata = new BindOfflineData();
                bddata.BindData();
            }
            resultSet1.close();
        }
        return myFragmentViewUnitTest;
    }
    private class LoadClassunitJS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // The id and session come from the same preference keys that
                // ClassResultTestDetails reads.
                SharedPreferences sp = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                id = sp.getString("idKey", null);
                CurrentSession = sp.getString("SessionKey", null);
                // Parameters are concatenated unencoded, and a missing preference appears as the
                // text "null".
                String h = "http://school-portal.example/classes.asmx/GetUnitTestSubjects?id=" + id + "&session=" + CurrentSession;
                UnitTestData = jsonparser.getJSON(h);

            } catch (Exception e) {
                // Not JSON, so the parse in populateList throws and shows the toast.
                UnitTestData = "There's an error, that's all I know right now.. :(";
            }
            return UnitTestData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            // Any exception while hiding the spinner or binding is caught and dropped, leaving the
            // list as it was.
            try {
                progressBarshow1.setVisibility(View.INVISIBLE);
                populateList();
                populateListView();
                registerClickCallback();
            } catch (Exception e) {
            }
        }

        private void populateList() {
            try {
                // Strip the XML wrapper around the JSON payload
                String jsonString = UnitTestData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace("<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray ja = new JSONArray(jsonString);
                // Cleared only after a successful parse, so a bad response leaves the previous
                // items in place.
                myUnitTest.clear();
                // The table has no per-user or per-session key, so it is dropped and recreated to
                // hold exactly the latest response.
                db.execSQL("DROP TABLE IF EXISTS studentclasstest");
                db.execSQL("CREATE TABLE IF NOT EXISTS studentclasstest(subject_name VARCHAR(500),id VARCHAR(500));");

                if (ja != null) {
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        // Columns are subject_name then id, matching getString(0) and getString(1)
                        // in the offline reader.
                        db.execSQL("INSERT INTO studentclasstest VALUES(?,?);", new Object[]{ja.getJSONObject(i).getString("subject_name"), ja.getJSONObject(i).getString("id")});
                        myUnitTest.add(new ClasstestChild(ja.getJSONObject(i).getString("subject_name"), ja.getJSONObject(i).getString("id")));
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
            }
        }

        private void populateListView() {
            ArrayAdapter<ClasstestChild> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long id) {
                    // The position indexes myUnitTest directly, which holds because the adapter is
                    // built over that same list.
                    ClasstestChild clickedItem = myUnitTest.get(position);
                    Intent objIntent = new Intent(getActivity(), ClassResultTestDetails.class);
                    objIntent.putExtra("Subjectid", clickedItem.getSubjectid());

                    objIntent.putExtra("SubjectName", clickedItem.getSubject());

                    startActivity(objIntent);

                }


            });
        }

        /**
         * Reuses convertView when given and otherwise inflates classtest_view, then shows the
         * subject's first letter and full name.
         */
        private class MyListAdapter extends ArrayAdapter<ClasstestChild> {

            public MyListAdapter() {
                super(getActivity(), R.layout.classtest_view, myUnitTest);

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.classtest_view, parent, false);
                }
                ClasstestChild currentItem = myUnitTest.get(position);

                // Throws StringIndexOutOfBoundsException on an empty subject name; "Science" gives
                // "S".
                String SubjectFname = currentItem.getSubject().substring(0, 1);
                TextView txtSubject = (TextView) itemView.findViewById(R.id.txtSubject);
                txtSubject.setText(SubjectFname);

                TextView txtHeading = (TextView) itemView.findViewById(R.id.txtHeading);
                txtHeading.setText(currentItem.getSubject());

                return itemView;
            }
        }
    }

    private class BindOfflineData {
        public void  BindData() {

            // onCreateView has already confirmed at least one row before this runs.
            Cursor resultSetDetails = db.rawQuery("Select * from studentclasstest", null);
            myUnitTest.clear();
            if(resultSetDetails!=null) {
                if(resultSetDetails!=null)
                {
                    if(resultSetDetails!=null)
                    {
                        resultSetDetails.moveToFirst();
                        while (resultSetDetails.isAfterLast() == false) {

                            myUnitTest.add(new ClasstestChild(resultSetDetails.getString(0),resultSetDetails.getString(1)));

                            // Called once per row inside the loop, so a new adapter and listener
                            // replace the previous ones on each pass and the last pair stays
                            // bound; the shared list means they show every row.
                            populateListView1();
                            registerClickCallback1();
                            resultSetDetails.moveToNext();
                        }
                        // The cursor is closed after copying; the adapter reads only myUnitTest.
                        resultSetDetails.close();
                    }
                }
            }
        }

        private void populateListView1() {
            ArrayAdapter<ClasstestChild> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback1() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long id) {
                    // Passes the same extras as the online handler, so the details screen behaves
                    // the same in either mode.
                    ClasstestChild clickedItem = myUnitTest.get(position);
                    Intent objIntent = new Intent(getActivity(), ClassResultTestDetails.class);
                    objIntent.putExtra("Subjectid", clickedItem.getSubjectid());

                    objIntent.putExtra("SubjectName", clickedItem.getSubject());

                    startActivity(objIntent);
                }
            });
        }

        private class MyListAdapter extends ArrayAdapter<ClasstestChild> {
            public MyListAdapter() {
                super(getActivity(), R.layout.classtest_view, myUnitTest);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.classtest_view, parent, false);
                }

                ClasstestChild currentItem = myUnitTest.get(position);

                String SubjectFname = currentItem.getSubject().substring(0, 1);
                TextView txtSubject = (TextView) itemView.findViewById(R.id.txtSubject);
                txtSubject.setText(SubjectFname);

                TextView txtHeading = (TextView) itemView.findViewById(R.id.txtHeading);
                txtHeading.setText(currentItem.getSubject());

                return itemView;
            }
        }
    }
}

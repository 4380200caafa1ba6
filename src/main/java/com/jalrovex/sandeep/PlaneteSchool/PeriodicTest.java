/*
 * Lists the student's subjects that have periodic tests, fetched from the school web service, and
 * opens a details screen for the subject tapped. onCreateView starts LoadPeriodicTestdata only
 * when a connection is present. Otherwise it shows a toast and the list stays empty, since nothing
 * is cached. The task reads the student id and session from shared preferences and downloads in
 * the background. On the UI thread it then parses the response into myPeriodicTest, binds an
 * adapter over that list and installs a click handler that reads the same list by position.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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

public class PeriodicTest extends Fragment {
    JsonParser jsonparser;
    JSONObject jobj;
    String id;
    String CurrentSession;
    /**
     * Shared by the adapter and the click handler, which both index it by list position.
     */
    private List<PeriodicTestChild> myPeriodicTest = new ArrayList<PeriodicTestChild>();
    ListView list;
    ProgressBar progressBarshow1;
    /**
     * Response text from doInBackground, or an error message if the request throws.
     */
    String PeriodicTestData = null;
    SQLiteDatabase db;
    /** Shared Preferences**/
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myFragmentViewPeriodicTest = inflater.inflate(R.layout.fragment_periodic_test, container, false);
        getActivity().setTitle("Periodic Test");
        list = (ListView)myFragmentViewPeriodicTest.findViewById( R.id.listView2 );
        progressBarshow1 = (ProgressBar)myFragmentViewPeriodicTest.findViewById(R.id.progressBar);
        jsonparser = new JsonParser();
        jobj = new JSONObject();
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, android.graphics.PorterDuff.Mode.MULTIPLY);
         db = getActivity().openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);
        /** Checking whether device is connected to internet or not**/
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            LoadPeriodicTestdata ldperiodictest =  new LoadPeriodicTestdata();
            ldperiodictest.execute("");
        } else {
            Toast.makeText(getActivity(), "Check Internet Connection",Toast.LENGTH_LONG).show();
        }
        return myFragmentViewPeriodicTest;
    }

    /**
     * The string passed to execute is ignored, and everything is read from preferences.
     */
    private class LoadPeriodicTestdata extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sp = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                id = sp.getString("idKey", null);
                CurrentSession = sp.getString("SessionKey", null);
                // If a preference key is missing, the text null is concatenated into the query.
                String h="http://school-portal.example/classes.asmx/GetPeriodictestsubjects?id="+id+"&session="+CurrentSession;
                PeriodicTestData = jsonparser.getJSON(h);
            } catch (Exception e) {
                // This message is not JSON, so populateList's parse fails and shows the same
                // message as a toast.
                PeriodicTestData="There's an error, that's all I know right now.. :(";
            }
            return PeriodicTestData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String r) {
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
                // Strips the XML declaration and string wrapper around the JSON, leaving a bare
                // array padded with spaces, which JSONArray ignores.
                String jsonString = PeriodicTestData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace("<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray ja = new JSONArray(jsonString);
                // Cleared only after a successful parse, so a response that is not a JSON array
                // keeps the previous rows.
                myPeriodicTest.clear();
                if (ja != null) {
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        // Each object needs subject_name and id, and the constructor takes the
                        // name first. A missing key ends the loop through the catch, keeping the
                        // rows added so far.
                        myPeriodicTest.add(new PeriodicTestChild(
                                        ja.getJSONObject(i).getString("subject_name"), ja.getJSONObject(i).getString("id")
                                )
                        );
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
            }
        }
        private void populateListView() {
            ArrayAdapter<PeriodicTestChild> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }
        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                    PeriodicTestChild clickedItem = myPeriodicTest.get(position);
                    Intent objIntent = new Intent(getActivity(), PeriodicTestDetails.class);
                    objIntent.putExtra("Subjectid", clickedItem.getSubjectid());
                    objIntent.putExtra("SubjectName",clickedItem.getSubject());
                    startActivity(objIntent);
                }
            });
        }

        /**
         * Row adapter using the classtest_view layout, reading myPeriodicTest by position.
         */
        private class MyListAdapter extends ArrayAdapter<PeriodicTestChild> {
            public MyListAdapter() {
                super(getActivity(), R.layout.classtest_view, myPeriodicTest);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Make sure we have a view to work with (may have been given null)
                View itemView = convertView;
                // Inflates only when no recycled row is offered.
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.classtest_view, parent, false);
                }
                PeriodicTestChild currentItem= myPeriodicTest.get(position);
                // The first character of the subject name becomes the initial in txtSubject, so
                // Mathematics shows M, and the full name goes in txtHeading.
                String SubjectFname = currentItem.getSubject().substring(0, 1);
                TextView txtSubject=(TextView)itemView.findViewById(R.id.txtSubject);
                txtSubject.setText(SubjectFname);
                TextView txtHeading=(TextView) itemView.findViewById(R.id.txtHeading);
                txtHeading.setText(currentItem.getSubject());
                return itemView;
            }
        }
    }
}

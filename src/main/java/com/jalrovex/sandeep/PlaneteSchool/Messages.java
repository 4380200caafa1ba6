/*
 * Shows the signed-in student's messages in a list, loading them from a web service when online
 * and from a local SQLite cache when offline. onCreateView opens the "Studentdb" database and,
 * depending on connectivity, either starts LoadMessageJS or reads the studentmessages table
 * through BindOfflineData. LoadMessageJS fetches messages using the id and session stored at
 * login. populateList then strips an XML envelope, parses the JSON array, rebuilds the table and
 * refills myMessage. Both adapters display that shared list, so whichever path fills it last
 * decides what is shown.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Messages extends Fragment {
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    JSONObject jobj;
    ListView list;
    ProgressBar progressBarshow1;
    JsonParser jsonparser;
    String id;
    String CurrentSession;
    /**
     * Opened in onCreateView and shared by the online and offline paths; the table itself is
     * created by those paths, not here.
     */
    SQLiteDatabase db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myFragmentViewMessage = inflater.inflate(R.layout.fragment_messages, container, false);
        list = (ListView) myFragmentViewMessage.findViewById(R.id.listView2);
        progressBarshow1 = (ProgressBar) myFragmentViewMessage.findViewById(R.id.progressBar);
        jsonparser = new JsonParser();
        jobj = new JSONObject();
        getActivity().setTitle("Messages");
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);
        // openOrCreateDatabase creates "Studentdb" on first use, so this never depends on an
        // earlier online load.
        db=getActivity().openOrCreateDatabase("Studentdb",Context.MODE_PRIVATE,null);

        ConnectionDetector cd=new ConnectionDetector(getActivity());
        Boolean isInternetPresent=cd.isConnectingToInternet();
        if(isInternetPresent) {
            LoadMessageJS ldmessage=new LoadMessageJS();
            ldmessage.execute("");
        } else {

            // The table is created before the query, so a first launch while offline reads an
            // empty table instead of failing.
            db.execSQL("CREATE TABLE IF NOT EXISTS studentmessages(id Varchar(500),DATE Varchar(500),TYPE Varchar(500),URL Varchar(500),Description Varchar(500),FileName Varchar(500),created_on VARCHAR(500),Heading VARCHAR(500));");
            Cursor resultSet1 = db.rawQuery("Select * from studentmessages",null);
            // An empty cache, where moveToFirst is false, only shows a toast and leaves the list
            // without an adapter.
            if(resultSet1 == null || !resultSet1.moveToFirst()) {
                Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_LONG).show();
            } else {
                BindOfflineData bddata = new BindOfflineData();
                bddata.BindData();
            }
            resultSet1.close();
        }

        return myFragmentViewMessage;
    }
    /**
     * Written by doInBackground and read by populateList on the UI thread after the task
     * completes.
     */
    String MessageData = null;
    private class LoadMessageJS extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sp = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // These keys are written by LoginActivity; getString returns null for a key that
                // was never stored.
                id = sp.getString("idKey", null);
                CurrentSession = sp.getString("SessionKey", null);
                // The session and id are concatenated without URL encoding.
                String h = "http://school-portal.example/classes.asmx/GetStudentAllMessages?session=" + CurrentSession + "&id=" + id;
                MessageData = jsonparser.getJSON(h);
            }catch (Exception e){
                // This text is not a JSON array, so populateList's parse throws before the cache
                // is dropped, leaving the stored messages intact.
                MessageData="No data Found";
            }
            return MessageData;
        }
        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);

        }
        @Override
        protected void onPostExecute(String r) {
            try{
                progressBarshow1.setVisibility(View.INVISIBLE);
                // The order matters: populateList fills myMessage before the adapter is attached.
                // Exceptions from any of the three steps are swallowed here.
                populateList();
                populateListView();
                registerClickCallback();
            }catch(Exception e){
            }
        }

        private void populateList() {
            try {
                String jsonString = MessageData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace("<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                JSONArray ja = new JSONArray(jsonString);
                // Clearing the list and dropping the table happen only after the response parsed
                // as an array, so a bad response keeps the previous list and cache.
                myMessage.clear();
                // Each successful load replaces the whole cache, and rows are inserted in the
                // order of the JSON array.
                db.execSQL("DROP TABLE IF EXISTS studentmessages");
                db.execSQL("CREATE TABLE IF NOT EXISTS studentmessages(id Varchar(500),DATE Varchar(500),TYPE Varchar(500),URL Varchar(500),Description Varchar(500),FileName Varchar(500),created_on VARCHAR(500),Heading VARCHAR(500));");

                if(ja != null){
                    int len =ja.length();
                    // Each element adds one list entry and one table row with the same eight
                    // values. A missing key throws partway through, keeping the rows added so far
                    // and showing the toast.
                    for (int i=0;i<len;i++){
                        myMessage.add(new Messageclass(
                                ja.getJSONObject(i).getString("id"),
                                ja.getJSONObject(i).getString("DATE"),
                                ja.getJSONObject(i).getString("TYPE"),
                                ja.getJSONObject(i).getString("URL"),
                                ja.getJSONObject(i).getString("Description"),
                                ja.getJSONObject(i).getString("FileName"),
                                ja.getJSONObject(i).getString("created_on"),
                                ja.getJSONObject(i).getString("Heading")));

                        // Values are passed as bound arguments in column order, so quotes in
                        // message text need no escaping.
                        db.execSQL("INSERT INTO studentmessages VALUES(?,?,?,?,?,?,?,?);", new Object[]{
                                ja.getJSONObject(i).getString("id"),
                                ja.getJSONObject(i).getString("DATE"),
                                ja.getJSONObject(i).getString("TYPE"),
                                ja.getJSONObject(i).getString("URL"),
                                ja.getJSONObject(i).getString("Description"),
                                ja.getJSONObject(i).getString("FileName"),
                                ja.getJSONObject(i).getString("created_on"),
                                ja.getJSONObject(i).getString("Heading")});
                    }
                }
            }catch (Exception e){
                Toast.makeText(getActivity(),"No data Found",Toast.LENGTH_LONG).show();
            }
        }

        private void populateListView() {
            ArrayAdapter<Messageclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                }
            });
        }

        /**
         * Backed by the shared myMessage list, so it shows whatever the last loader put there;
         * getView reuses convertView when one is offered.
         */
        private class MyListAdapter extends ArrayAdapter<Messageclass> {
            public MyListAdapter() {
                super(getActivity(), R.layout.message_view, myMessage);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.message_view, parent, false);
                }

                Messageclass currentItem = myMessage.get(position);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView4);


                TextView txtHeading = (TextView) itemView.findViewById(R.id.txtHeading);
                // The type value is shown in the heading view; the id, URL, file name, creation
                // date and heading fields are not displayed in a row.
                txtHeading.setText(currentItem.getType());

                txtHeading.setTextColor(Color.parseColor("#FE2E64"));

                TextView txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtDate.setText(currentItem.getDate());

                TextView txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
                txtDescription.setText(currentItem.getDescription());
                return itemView;
            }
        }
    }

    /**
     * The single list behind both adapters; each loader clears it before refilling it.
     */
    private List<Messageclass> myMessage = new ArrayList<Messageclass>();

    private class BindOfflineData {
        public void BindData(){
            // Columns are read by position 0 to 7, in the table's creation order, which matches
            // the Messageclass constructor parameters.
            Cursor resultSetDetails = db.rawQuery("Select * from studentmessages",null);
            myMessage.clear();
            if(resultSetDetails != null && resultSetDetails !=null) {
                resultSetDetails.moveToFirst();
                while (resultSetDetails.isAfterLast() == false) {
                    //Add to the List
                    myMessage.add(new Messageclass(
                            resultSetDetails.getString(0),
                            resultSetDetails.getString(1),
                            resultSetDetails.getString(2),
                            resultSetDetails.getString(3),
                            resultSetDetails.getString(4),
                            resultSetDetails.getString(5),
                            resultSetDetails.getString(6),
                            resultSetDetails.getString(7)
                    ));
                    // A new adapter is set for every row; the one set on the last row covers the
                    // full list.
                    populateListView1();
                    resultSetDetails.moveToNext();
                }
                resultSetDetails.close();
            }
        }
        private void populateListView1() {
            ArrayAdapter<Messageclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }
        /**
         * Builds rows exactly like the online adapter, using the same layout and the same three
         * fields.
         */
        private class  MyListAdapter extends ArrayAdapter<Messageclass> {
            public MyListAdapter() {
                super(getActivity(), R.layout.message_view, myMessage);
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.message_view, parent, false);
                }

                Messageclass currentItem = myMessage.get(position);

                ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView4);

                TextView txtHeading = (TextView) itemView.findViewById(R.id.txtHeading);
                txtHeading.setText(currentItem.getType());

                txtHeading.setTextColor(Color.parseColor("#FE2E64"));

                TextView txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtDate.setText(currentItem.getDate());

                TextView txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
                txtDescription.setText(currentItem.getDescription());
                return itemView;
            }
        }
    }
}

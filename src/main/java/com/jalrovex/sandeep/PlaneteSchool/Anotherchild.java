/*
 * Lists the children available to this user from the web service and lets the user switch which
 * child the app works with. onCreateView reads the current child id from the MyPrefs preferences
 * and, if a connection is present, starts LoadUsers. The task's background step downloads the
 * list. Its UI step strips the XML wrapper, fills myusers, binds the adapter and installs the
 * click handler. A click stores that child's details in the preferences, drops the cached tables
 * in Studentdb and replaces this screen with Profile.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

public class Anotherchild  extends Fragment {
    JsonParser jsonparser;
    JSONObject jobj;
    /**
     * id is read from idKey in onCreateView before LoadUsers starts. Both the request URL and the
     * adapter's selected-row check use this value, so they see the child that was active when the
     * view was built.
     */
    String id,CurrentSession,Currentid;
    ProgressBar progressBarshow1;
    SharedPreferences sharedpreferences;
    SQLiteDatabase db;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Backing list for the adapter, cleared and refilled by populateList. Both getView and the
     * click handler index it by row position, so its order is the order of the rows on screen.
     */
    private List<sessionclass> myusers = new ArrayList<>();
    /**
     * Written on the background thread and read afterwards in populateList. After a request
     * failure it holds a fixed message, which then fails JSON parsing.
     */
    String SessionData=null;
    ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentViewUsers = inflater.inflate(R.layout.fragment_anotherchild,container,false);
        list =  (ListView) myFragmentViewUsers.findViewById(R.id.listView2);
        progressBarshow1 = (ProgressBar)myFragmentViewUsers.findViewById(R.id.progressBar);
        jsonparser=new JsonParser();
        jobj=new JSONObject();
        getActivity().setTitle("Switch User");
        SharedPreferences sp=getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        id=sp.getString("idKey", null);
        CurrentSession= sp.getString("SessionKey", null);
        Currentid=sp.getString("idKey", null);
        // The same local database that holds cached data for the other screens; the click handler
        // drops its tables.
        db=getActivity().openOrCreateDatabase("Studentdb",getActivity().MODE_PRIVATE,null);
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);
        ConnectionDetector cd = new ConnectionDetector(getActivity());

        Boolean isInternetPresent = cd.isConnectingToInternet();
        // Without a connection nothing is fetched and the list stays empty. The progress bar is
        // hidden here because LoadUsers, which would hide it, never runs.
        if (isInternetPresent){
            LoadUsers ldusers = new LoadUsers();
            // The argument is not read by doInBackground; the query uses the id field.
            ldusers.execute("");
        }
        else
        {
            progressBarshow1.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
        return myFragmentViewUsers;
    }
    private class LoadUsers extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urlparams) {
            try
            {
                String h="http://webservice.school.example/classes.asmx/AllChildDetails?id=" + id;
                // Any exception replaces the response with the fixed message. populateList then
                // fails to parse it and shows its error toast.
                SessionData=jsonparser.getJSON(h);
            }catch (Exception a){SessionData="There's an error, that's all I know right now.. :(";}
            return SessionData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            // Order matters: populateList must fill myusers before the adapter is built over it,
            // and the click callback indexes the same list. Exceptions here are swallowed, leaving
            // whatever the list already showed.
            try {

                progressBarshow1.setVisibility(View.INVISIBLE);
                populateList();
                populateListView();
                registerClickCallback();
            }catch (Exception a)
            { }
        }

        private void populateList() {

            try{

                // the service wraps its JSON payload in an XML string element
                String jsonString = SessionData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                String jsonString1 = jsonString.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                String jsonString2 = jsonString1.replace("</string>", " ");

                // Parsing comes before clear, so a response that is not a JSON array leaves
                // myusers unchanged (empty on first load).
                JSONArray ja = new JSONArray(jsonString2);
                myusers.clear();

                if(ja!=null)
                {
                    int len=ja.length();

                    for(int i=0;i<len;i++)
                    {
                        // Each element needs session, id, Name and class keys. A missing key
                        // throws out of the loop, so rows added before it stay and the error toast
                        // is shown.
                        myusers.add(new sessionclass(ja.getJSONObject(i).getString("session"),ja.getJSONObject(i).getString("id"),ja.getJSONObject(i).getString("Name"),ja.getJSONObject(i).getString("class")));
                    }
                }
            }catch (Exception e){
                Toast.makeText(getActivity(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
            }

        }
        private void populateListView() {
            ArrayAdapter<sessionclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }
        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long id) {
                    // Position maps straight into myusers because the adapter was built over that
                    // same list.
                    sessionclass clickedItem = myusers.get(position);
                    SharedPreferences sp = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("nameKey", clickedItem.getName());
                    editor.putString("idKey", clickedItem.getId());
                    editor.putString("ClassKey", clickedItem.getstudentClass());
                    editor.putString("SessionKey", clickedItem.getSession());
                    // commit writes synchronously, so the new child's details are stored before
                    // the Profile screen is created below.
                    editor.commit();

                    // Removes the cached tables filled for the previous child. DROP TABLE IF
                    // EXISTS does nothing for a table that was never created.
                    db.execSQL("DROP TABLE IF EXISTS StudentAttendanceMain");
                    db.execSQL("DROP TABLE IF EXISTS StudentAttendanceDetails");
                    db.execSQL("DROP TABLE IF EXISTS StudentClasstestDetails");
                    db.execSQL("DROP TABLE IF EXISTS studentclasstest");
                    db.execSQL("DROP TABLE IF EXISTS studentDocuments");
                    db.execSQL("DROP TABLE IF EXISTS StudentExamsDetails");
                    db.execSQL("DROP TABLE IF EXISTS StudentFinance");
                    db.execSQL("DROP TABLE IF EXISTS studenthomework");
                    db.execSQL("DROP TABLE IF EXISTS studentprofileData");
                    db.execSQL("DROP TABLE IF EXISTS studentprofileData");

                    Profile fragment = new Profile();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, fragment);
                    // Back navigation returns to this list.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }
        private class MyListAdapter extends ArrayAdapter<sessionclass> {
            public MyListAdapter() {
                // The adapter reads myusers directly, so it shows whatever populateList put there.
                super(getActivity(), R.layout.studentviews,myusers);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row view when one is offered and inflates a new one only
                // otherwise.
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.studentviews, parent, false);
                }
                sessionclass currentItem = myusers.get(position);


                TextView txtName = (TextView)itemView.findViewById(R.id.txtName);

                TextView textview6 = (TextView)itemView.findViewById(R.id.textview6);
                txtName.setText(currentItem.getName());

                String Bindid=currentItem.getId();

                // Compares against the id loaded in onCreateView. For example, with stored id "5"
                // only the row whose id is "5" gets the highlight and the "-Selected" label. Every
                // other row is dimmed and its label is set to empty, because a recycled view may
                // still carry the label from another row.
                if(!Bindid.equals(id))
                {
                    txtName.setTextColor(Color.parseColor("#A4A4A4"));
                    textview6.setTextColor(Color.parseColor("#A4A4A4"));
                    textview6.setText("");
                }
                else
                {
                    textview6.setTextColor(Color.parseColor("#FF4000"));
                    textview6.setText("-Selected");
                    txtName.setTextColor(Color.parseColor("#FF4000"));

                }

                return itemView;
            }
        }

    }

}

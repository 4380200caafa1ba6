/*
 * Lists every session the web service returns for the current student and lets the user switch to
 * one. onCreateView reads the id and the current session from "MyPrefs" and opens the local
 * "Studentdb" database. If ConnectionDetector reports a connection, it starts LoadSessionJS. That
 * task fetches GetAllSessions into SessionData, then on the UI thread parses it into mySession,
 * binds MyListAdapter to the ListView and installs the click listener. A click saves the chosen
 * row's name, id, class and session to preferences and drops the cached student tables. It then
 * replaces the fragment container with Profile. SessionData and mySession carry state between the
 * task's steps.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Changesession extends Fragment {




    ListView list;
    /**
     * Backs the adapter; populateList clears and refills it, and getView and the click handler
     * index it by list position.
     */
    private List<sessionclass>mySession = new ArrayList<sessionclass>();
    JSONObject jobj;
    JsonParser jsonparser;
    ProgressBar progressBarshow1;
    /**
     * CurrentSession is compared with each row's session to decide which row is highlighted.
     */
    String id,SessionData=null,CurrentSession;
    SQLiteDatabase db;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View myFragmentViewSession = inflater.inflate(R.layout.fragment_changesession, container, false);

        list=(ListView)myFragmentViewSession.findViewById(R.id.listView2);
        progressBarshow1=(ProgressBar) myFragmentViewSession.findViewById(R.id.progressBar);
        jsonparser=new JsonParser();
        jobj=new JSONObject();

        getActivity().setTitle("Change Session");


        SharedPreferences sp= getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        id = sp.getString("idKey", null);
        CurrentSession= sp.getString("SessionKey", null);

        // Opened here but used only by the click handler, which drops tables from it.
        db=getActivity().openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);


        // Multiplies the spinner's drawable by opaque blue (alpha FF, RGB 0066FF).
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);


        // With no connection the task never runs, so the list stays empty and only the toast
        // appears.
        ConnectionDetector cd=new ConnectionDetector(getActivity());
        Boolean isInternetPresent=cd.isConnectingToInternet();
        if(isInternetPresent)
        {
            LoadSessionJS ldSession= new LoadSessionJS();
            ldSession.execute("");
        }
        else
        {
            progressBarshow1.setVisibility(ProgressBar.INVISIBLE);
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_LONG).show();

        }




        return myFragmentViewSession;


    }



    private class LoadSessionJS extends AsyncTask<String, String, String> {



        /**
         * Stores the result in the SessionData field, not just the return value. On an exception
         * an error sentence replaces it; that sentence then fails JSON parsing in populateList,
         * which shows the toast.
         */
        protected String doInBackground(String... params) {

            try {

                String h = "http://school-portal.example/classes.asmx/GetAllSessions?id="+id;
                SessionData = jsonparser.getJSON(h);
            } catch (Exception e) {
                SessionData = "There's an error, that's all I know right now.. :(";

            }


            return SessionData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(ProgressBar.VISIBLE);

        }
        @Override
        protected void onPostExecute(String r) {

            try{

                // Order matters: populateList must fill mySession before the adapter is bound, and
                // the listener reads the same list. Any exception here is swallowed silently.
                progressBarshow1.setVisibility(ProgressBar.INVISIBLE);
                populateList();
                populateListView();
                registerClickCallback();


            }
            catch (Exception e)
            {

            }

        }


        /**
         * Adapter over mySession that reuses recycled row views.
         */
        private class MyListAdapter extends ArrayAdapter<sessionclass>
        {
            public MyListAdapter()

            {
                super(getActivity(), R.layout.session_view, mySession);
            }

            @Override
            public View getView(int position,View convertView,ViewGroup parent)
            {
                View itemView=convertView;
                // A row layout is inflated only when the list has no recycled view to reuse.
                if(itemView==null)
                {
                    itemView=getActivity().getLayoutInflater().inflate(R.layout.session_view,parent,false);
                }



                sessionclass currentItem=mySession.get(position);

                TextView textView4=(TextView) itemView.findViewById(R.id.textView4);
                ImageView imageView=(ImageView) itemView.findViewById(R.id.imageView6);

                textView4.setText(currentItem.getSession());
                String BindSession= currentItem.getSession();
                // A matching session gets orange text and the "selected" icon, and others get grey
                // text and the plain icon. Both branches set colour and image, so a recycled view
                // never keeps a previous row's highlight.
                if(BindSession.equals(CurrentSession))
                {
                    textView4.setTextColor(Color.parseColor("#FF4000"));
                    imageView.setImageResource(R.drawable.selected);
                }
                else {
                    textView4.setTextColor(Color.parseColor("#A4A4A4"));
                    imageView.setImageResource(R.drawable.whitesession);

                }


                return itemView;
            }


        }
        private void populateList() {
            // The .asmx service returns JSON wrapped in an XML string element. Replacing the
            // declaration, the opening tag and the closing tag with spaces leaves text like `
            // [{"session":...}] ` that JSONArray can parse, since surrounding whitespace is
            // skipped.
            try {

                // Strip the XML wrapper around the JSON payload
                String jsonString = SessionData
                        .replace(
                                "<?xml version=\"1.0\" encoding=\"utf-8\"?>",
                                " ");
                jsonString = jsonString.replace(
                        "<string xmlns=\"http://tempuri.org/\">", " ");
                jsonString = jsonString.replace("</string>", " ");
                JSONArray ja = new JSONArray(jsonString);
                // Runs only after parsing succeeds, so a response that cannot be parsed leaves the
                // previous entries in place.
                mySession.clear();


                if(ja!=null)
                {
                    int len=ja.length();
                    for (int i=0;i<len;i++)
                    {
                        // Every object must have "session", "id", "Name" and "class". A missing
                        // key makes getString throw and ends the loop with the toast, keeping the
                        // rows already added.
                        mySession.add(new sessionclass(ja.getJSONObject(i).getString("session"),ja.getJSONObject(i).getString("id"),ja.getJSONObject(i).getString("Name"),ja.getJSONObject(i).getString("class")));
                    }

                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
            }

        }
        private void populateListView() {
            // A new adapter is bound on every load, always over the same mySession list.
            ArrayAdapter<sessionclass> adapter=new MyListAdapter();
            list.setAdapter(adapter);

        }
        private void registerClickCallback()
        {

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked,int position, long id) {
                    // The adapter is backed by mySession, so the list position is also its index.
                    final sessionclass clickedItem = mySession.get(position);

                    //Saving selected session
                    SharedPreferences sp = getActivity().getSharedPreferences(
                            MyPREFERENCES, Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("nameKey", clickedItem.getName());
                    // Overwrites the student id with the chosen row's id; other screens that read
                    // "idKey", such as Changepassword, then use it.
                    editor.putString("idKey", clickedItem.getId());
                    editor.putString("ClassKey", clickedItem.getstudentClass());
                    editor.putString("SessionKey", clickedItem.getSession());

                    // Committed synchronously, so the new values are stored before the tables are
                    // dropped and Profile is created.
                    editor.commit();

                    //Drop the tables
                    db.execSQL("DROP TABLE IF EXISTS StudentAttendanceMain");
                    // Removes the data cached for the previous session; IF EXISTS makes each
                    // statement a no-op for a table not yet created.
                    db.execSQL("DROP TABLE IF EXISTS StudentAttendanceDetails");
                    db.execSQL("DROP TABLE IF EXISTS StudentClasstestDetails");
                    db.execSQL("DROP TABLE IF EXISTS studentclasstest");
                    db.execSQL("DROP TABLE IF EXISTS studentDocuments");
                    db.execSQL("DROP TABLE IF EXISTS StudentExamsDetails");
                    db.execSQL("DROP TABLE IF EXISTS StudentFinance");
                    db.execSQL("DROP TABLE IF EXISTS studenthomework");
                    db.execSQL("DROP TABLE IF EXISTS studentprofileData");







                    // Profile replaces this list in the container, and addToBackStack(null) lets
                    // Back return to it.
                    Profile fragment = new Profile();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    fragmentTransaction.replace(R.id.fragment_container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();


                }});

        }
    }
}

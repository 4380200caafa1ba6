/*
 * Shows a list of gallery events for the session saved in shared preferences, and keeps a copy in
 * the local SQLite table studentGallery so the list can still be shown without a connection. When
 * a connection is present, LoadGalleryJS shows the spinner and fetches the event list in the
 * background. Back on the UI thread it strips the XML wrapper, parses the JSON array, rewrites the
 * table and myGallery, binds an adapter, and makes each row click open ImageActivity. When
 * offline, BindOfflineData fills myGallery from the table instead, and a click only shows a toast.
 * Both adapters and the click handler index the same myGallery list by row position.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

public class Gallery extends Fragment {

    ProgressBar progressBarshow1;
    /**
     * Both adapters are built over this list itself, so what the rows show follows whatever
     * populateList or BindData last put into it; the click handler reads it by position, so list
     * order and row order must match.
     */
    private List<galleryClass> myGallery = new ArrayList<galleryClass>();
    JSONObject jobj;
    JsonParser jsonparser;
    /**
     * Raw response text, written by doInBackground and read by populateList on the UI thread; on a
     * fetch exception it holds "No Data Found", which then fails JSON parsing.
     */
    String GalleryData = null;
    ListView list;
    String id;
    SharedPreferences sharedpreferences;
    SQLiteDatabase db;
    String CurrentSession;
    public static final String MyPREFERENCES = "MyPrefs";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myFragmentViewGAllery = inflater.inflate(R.layout.fragment_gallery, container, false);

        list = (ListView) myFragmentViewGAllery.findViewById(R.id.listView2);

        progressBarshow1 = (ProgressBar) myFragmentViewGAllery.findViewById(R.id.progressBar);

        jsonparser = new JsonParser();

        jobj = new JSONObject();

        getActivity().setTitle("Gallery");

        // Multiplies the spinner drawable's colours by opaque blue.
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);

        // The studentGallery offline cache lives in this database; Holidays opens the same
        // database name.
        db = getActivity().openOrCreateDatabase("Studentdb", getActivity().MODE_PRIVATE, null);

        ConnectionDetector cd = new ConnectionDetector(getActivity());
        Boolean isInternetPresent = cd.isConnectingToInternet();

        // Online, the server list is always shown and the cache is only rewritten; the cache is
        // read only when there is no connection.
        if (isInternetPresent) {

            LoadGalleryJS ldgallery = new LoadGalleryJS();
            ldgallery.execute("");

        } else {
            // Creating the table first lets the SELECT below run on a first offline start, when
            // nothing has been cached yet.
            db.execSQL("CREATE TABLE IF NOT EXISTS studentGallery(uploadedDate VARCHAR(500),event_heading VARCHAR(500),id VARCHAR(500));");

            Cursor resultSet1 = db.rawQuery("Select * from studentGallery", null);

            // moveToFirst is false when the table has no rows, so with nothing cached the user
            // only sees a toast and the list stays empty.
            if (resultSet1 == null || !resultSet1.moveToFirst()) {

                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_LONG).show();
            } else {
                BindOfflineData bddata=new BindOfflineData();
                bddata.BindData();
            }
            resultSet1.close();
    }
        return myFragmentViewGAllery;
}


    /**
     * AsyncTask lifecycle: onPreExecute shows the spinner, doInBackground does the network call
     * off the UI thread, and onPostExecute parses and binds on the UI thread.
     */
    private class LoadGalleryJS extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {

            try {
                SharedPreferences sp = getActivity().getSharedPreferences(MyPREFERENCES, getActivity().MODE_PRIVATE);
                id = sp.getString("idKey", null);
                // The session goes straight into the query string; a missing key gives null, which
                // concatenation turns into the text "null".
                CurrentSession = sp.getString("SessionKey", null);
                String h = "http://portal.example/classes.asmx/GetAllEvents?session=" + CurrentSession;

                GalleryData = jsonparser.getJSON(h);

            } catch (Exception e) {

                GalleryData = "No Data Found";
            }

            // onPostExecute receives this value but ignores it; populateList reads the GalleryData
            // field instead.
            return GalleryData;
        }

        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(String result) {
            // Any exception here is swallowed, so a failure leaves whatever the list already
            // showed.
            try {
                progressBarshow1.setVisibility(View.INVISIBLE);
                // myGallery is filled before the adapter is created so the first layout already
                // has every row; the click listener is set last.
                populateList();
                populateListView();
                registerClickCallback();

            } catch (Exception e) {

            }
        }

        /**
         * Replacing the wrapper strings with spaces turns a reply like <string
         * xmlns=...>[{...}]</string> into " [{...}] ", which JSONArray parses. The table is
         * dropped only after the parse succeeds, so an unparsable reply leaves the old cache and
         * myGallery untouched. A row missing a key stops the loop there and keeps the rows already
         * written.
         */
        private void populateList() {
            try {
                // The service wraps the JSON array in an XML string element
                String xmlStripped = GalleryData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                String jsonString = xmlStripped.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                String jsonString2 = jsonString.replace("</string>", " ");
                JSONArray ja = new JSONArray(jsonString2);
                myGallery.clear();
                // Dropping and recreating the table means each successful fetch replaces the whole
                // cache, so rows never pile up across runs.
                db.execSQL("DROP TABLE IF EXISTS studentGallery");

                db.execSQL("CREATE TABLE IF NOT EXISTS studentGallery(uploadedDate VARCHAR(500),event_heading VARCHAR(500),id VARCHAR(500));");

                if (ja != null) {
                    int len = ja.length();

                    for (int i = 0; i < len; i++) {

                        // The values bind in the table's column order, uploadedDate,
                        // event_heading, id, which BindData reads back as columns 0, 1 and 2.
                        db.execSQL("INSERT INTO studentGallery VALUES(?,?,?);", new Object[]{
                                ja.getJSONObject(i).getString("uploadedDate"),
                                ja.getJSONObject(i).getString("event_heading"),
                                ja.getJSONObject(i).getString("id")});

                        myGallery.add(new galleryClass(ja.getJSONObject(i).getString("uploadedDate"),
                                ja.getJSONObject(i).getString("event_heading"),
                                ja.getJSONObject(i).getString("id")));
                    }
                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_LONG).show();
            }

        }


        private void populateListView() {
            ArrayAdapter<galleryClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);}

        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                    // The position indexes myGallery directly, which works because this adapter is
                    // backed by that list.
                    galleryClass clickedItem = myGallery.get(position);
                    Intent objIntent=new Intent(getActivity(),ImageActivity.class);
                    // ImageActivity gets the row's id as "Galleryid" and its heading as
                    // "EventName".
                    objIntent.putExtra("Galleryid",clickedItem.getGalleryid());
                    objIntent.putExtra("EventName",clickedItem.getEventheading());
                    startActivity(objIntent);
                }
            });
        }



        /**
         * Adapter for the online list, with each row's text taken from myGallery at the given
         * position.
         */
        private class MyListAdapter extends ArrayAdapter<galleryClass> {
            public MyListAdapter() {
                super(getActivity(), R.layout.gallery_view, myGallery);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //Make sure we have a view to work with (may have been given one)
                View itemView = convertView;
                // A recycled row view is reused as is and only inflated when none is given.
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.gallery_view, parent, false);
                }
                galleryClass currentItem = myGallery.get(position);

                // The date is shown after a fixed label, so an upload date d is displayed as
                // "Uploaded on:d".
                String Eventdescription = "Uploaded on:" + currentItem.getUploadedDate();

                //Fill the view
                TextView txtHdescription = (TextView) itemView.findViewById(R.id.txtHdescription);
                txtHdescription.setText(Eventdescription);

                TextView txtHeading = (TextView) itemView.findViewById(R.id.txtHeading);
                txtHeading.setText(currentItem.getEventheading());

                return itemView;
            }
        }
    }
    /**
     * Offline binder that fills myGallery from the cached table, using the same column order the
     * online path writes. Row clicks here only show a toast and never open ImageActivity.
     */
    private class BindOfflineData {

        public void BindData(){

            Cursor resultSetDetails = db.rawQuery("Select * from studentGallery", null);
            // Clearing first keeps rows from doubling if the list already held data.
            myGallery.clear();

            if(resultSetDetails!=null){
                resultSetDetails.moveToFirst();
                // On an empty cursor moveToFirst leaves it past the end, so isAfterLast is true
                // and the loop body never runs.
                while (!resultSetDetails.isAfterLast()) {

                    myGallery.add(new galleryClass(resultSetDetails.getString(0),
                            resultSetDetails.getString(1),
                            resultSetDetails.getString(2)));

                    // This runs once per row, so the adapter and listener are replaced each time.
                    // Because each adapter wraps the shared myGallery, the one left after the last
                    // row shows every row read.
                    populateListView1();
                    registerClickCallback1();
                    resultSetDetails.moveToNext();
                }
                resultSetDetails.close();
            }

        }

        private void populateListView1() {
            ArrayAdapter<galleryClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);}

        private void registerClickCallback1() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
             Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            });
        }


        /**
         * Same row rendering as the online adapter: a recycled view is reused, and the heading and
         * "Uploaded on:" date come from myGallery.
         */
        private class MyListAdapter extends ArrayAdapter<galleryClass> {
            public MyListAdapter() {
                super(getActivity(), R.layout.gallery_view, myGallery);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //Make sure we have a view to work with (may have been given one)
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.gallery_view, parent, false);
                }
                galleryClass currentItem = myGallery.get(position);

                String Eventdescription = "Uploaded on:" + currentItem.getUploadedDate();

                //Fill the view
                TextView txtHdescription = (TextView) itemView.findViewById(R.id.txtHdescription);
                txtHdescription.setText(Eventdescription);

                TextView txtHeading = (TextView) itemView.findViewById(R.id.txtHeading);
                txtHeading.setText(currentItem.getEventheading());

                return itemView;
            }
        }
    }
}

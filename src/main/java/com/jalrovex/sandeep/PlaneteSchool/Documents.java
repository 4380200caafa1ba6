/*
 * Shows the student's documents as a list. When a connection is reported, the list comes from the
 * school web service; otherwise it comes from the studentDocuments table in the local Studentdb
 * SQLite database. On the online path, LoadDocumentJS downloads the text in the background into
 * the shared Documentdata field, then on the UI thread parses it, replaces the cached table and
 * fills myDocuments. On the offline path, BindOfflineData copies the cached rows into the same
 * list. Both paths install an adapter over myDocuments and a click listener that opens docDetails
 * for the tapped row.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Context;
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

public class Documents extends Fragment{
    ListView list;
    ProgressBar progressBarshow1;
    /**
     * Both adapters are built over this list and it is cleared and refilled in place, so an
     * adapter shows whatever the list holds when the view next draws.
     */
    private List<DocumentClass> myDocuments = new ArrayList<DocumentClass>();
    JsonParser jsonparser;
    JSONObject jobj;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    String id, CurrentSession;
    /**
     * Written by doInBackground and read later by populateList on the UI thread. It holds either
     * the service response or a fixed error message.
     */
    String Documentdata = null;
    SQLiteDatabase db;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myFragmentViewDocuments = inflater.inflate(R.layout.fragment_documents, container, false);

        getActivity().setTitle("Documents");
        list = (ListView)myFragmentViewDocuments.findViewById(R.id.listView2);
        progressBarshow1= (ProgressBar)myFragmentViewDocuments.findViewById(R.id.progressBar);
        jsonparser = new JsonParser();
        jobj=new JSONObject();

        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xff0066ff,PorterDuff.Mode.MULTIPLY);
        // The Examination fragment opens the same database file and keeps its own table in it.
        db=getActivity().openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);

        ConnectionDetector cd=new ConnectionDetector(getActivity());
        Boolean isInternetPresent=cd.isConnectingToInternet();
        if (isInternetPresent) {

            LoadDocumentJS lddocwork = new LoadDocumentJS();
            lddocwork.execute("");
        }
        else
        {
            // Creating the table first lets the select below run on a first offline launch, when
            // nothing has been cached yet.
            db.execSQL("CREATE TABLE IF NOT EXISTS studentDocuments(DocumentDate VARCHAR(500),DocumentDescription VARCHAR(500),AttachedFile VARCHAR(500),fileName VARCHAR(500));");
            Cursor resultSet1=db.rawQuery("Select * from studentDocuments",null);
            // An empty table leaves nothing to show offline, so only a toast appears and the list
            // stays empty. BindData runs its own query, so this cursor only tests for at least one
            // row.
            if (resultSet1 == null || !resultSet1.moveToFirst())
            {
                Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_LONG).show();
            }
            else
            {
                BindOfflineData bddata=new BindOfflineData();
                bddata.BindData();
            }
            resultSet1.close();
        }
        return  myFragmentViewDocuments;
    }
    private class LoadDocumentJS extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // A missing preference key gives null, which string concatenation turns into the
                // text null in the request URL.
                SharedPreferences sp = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                id = sp.getString("idKey", null);
                CurrentSession = sp.getString("SessionKey", null);

                String h="http://portal.school.example/classes.asmx/GetStudentDocuments?id="+id+"&session="+CurrentSession;
                Documentdata = jsonparser.getJSON(h);

            }
            catch (Exception ex) {
                // Any failure here, including getActivity returning null after the fragment
                // detaches, substitutes this message. It is not JSON, so populateList later fails
                // to parse it and the previous cache is kept.
                Documentdata = "There's an error, that's all I know right now.. :(";
            }


            return Documentdata;
        }

        @Override
        protected void onPreExecute()
        {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {

            try{

                progressBarshow1.setVisibility(View.INVISIBLE);
                populateList();
                populateListView();
                registerClickCallback();

            }catch (Exception ex){

            }

        }
        private void populateList() {
            try
            {
                // The service wraps the JSON payload in an XML string element
                String jsonString = Documentdata.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                jsonString = jsonString.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                jsonString = jsonString.replace("</string>", " ");

                // After the three replacements, a response made of the XML declaration, the
                // opening string tag, an array text such as [{...}] and the closing tag becomes
                // just that array padded with spaces, which JSONArray accepts. Parsing happens
                // before the table is dropped, so a response that is not a JSON array throws here
                // and the old cache survives.
                JSONArray ja=new JSONArray(jsonString);
                myDocuments.clear();

                // Dropping and recreating the table makes the cache hold only the latest response
                // instead of piling up rows across refreshes.
                db.execSQL("DROP TABLE IF EXISTS studentDocuments");
                db.execSQL("CREATE TABLE IF NOT EXISTS studentDocuments(DocumentDate VARCHAR(500),DocumentDescription VARCHAR(500),AttachedFile VARCHAR(500),fileName VARCHAR(500));");

                if (ja!= null)
                {
                    int len =ja.length();

                    for (int i=0;i<len;i++)
                    {
                        // Columns are stored in DocumentClass constructor order, which BindData
                        // relies on when it reads columns 0 to 3 by position. A missing key throws
                        // and ends the loop, so the table and the list keep only the rows added
                        // before it.
                        db.execSQL("INSERT INTO studentDocuments VALUES(?,?,?,?);", new Object[]{ja.getJSONObject(i).getString("document_date"),ja.getJSONObject(i).getString("description"),ja.getJSONObject(i).getString("documentUrl"),ja.getJSONObject(i).getString("document")});
                        myDocuments.add(new DocumentClass(ja.getJSONObject(i).getString("document_date"),ja.getJSONObject(i).getString("description"),ja.getJSONObject(i).getString("documentUrl"),ja.getJSONObject(i).getString("document")));
                    }
                }
            }
            catch (Exception ex)
            {
                Toast.makeText(getActivity(),"There's an error, that's all I know right now.. :(",Toast.LENGTH_LONG).show();
            }
        }
        private void populateListView() {
            ArrayAdapter<DocumentClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long id) {
                    // The clicked position matches an index in myDocuments because the adapter is
                    // built over that same list.
                    DocumentClass clickedItem = myDocuments.get(position);

                    Intent objIntent = new Intent(getActivity(), docDetails.class);

                    // All four values travel as string extras under these keys, so the receiving
                    // screen must use the same spellings.
                    objIntent.putExtra("UploadedDate", clickedItem.getDocumentDate());
                    objIntent.putExtra("Description", clickedItem.getDocumentDescription());
                    objIntent.putExtra("fileattached", clickedItem.getAttachedFile());
                    objIntent.putExtra("filename",clickedItem.getfilename());

                    startActivity(objIntent);

                }
            });
        }
        /**
         * Each document_view row shows only the date and description; the file URL and file name
         * reach the user only through the click extras.
         */
        private class MyListAdapter extends ArrayAdapter<DocumentClass> {

            public MyListAdapter() {
                super(getActivity(), R.layout.document_view, myDocuments);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(
                            R.layout.document_view, parent, false);
                }

                DocumentClass currentItem = myDocuments.get(position);

                TextView txtvhomeworkDate = (TextView) itemView.findViewById(R.id.txtvhomeworkDate);
                txtvhomeworkDate.setText(currentItem.getDocumentDate());

                TextView txtHdescription = (TextView) itemView.findViewById(R.id.txtHdescription);
                txtHdescription.setText(currentItem.getDocumentDescription());

                return itemView;
            }
        }
    }
    /**
     * Rebuilds the list from the cached table without network access, using the same row layout
     * and click target as the online path.
     */
    private class BindOfflineData
    {

        public  void BindData()
        {
            Cursor resultSetDetails=db.rawQuery("Select * from studentDocuments",null);
            myDocuments.clear();

            if (resultSetDetails != null) {

                if (resultSetDetails != null) {
                    // On an empty cursor, moveToFirst leaves it after the last row, so the loop
                    // body never runs and the list stays cleared.
                    resultSetDetails.moveToFirst();

                    while (!(resultSetDetails.isAfterLast())) {
                        myDocuments.add(new DocumentClass(resultSetDetails.getString(0), resultSetDetails.getString(1), resultSetDetails.getString(2), resultSetDetails.getString(3)));
                        // A fresh adapter and listener are installed on every pass. Because each
                        // adapter wraps myDocuments, the one set on the last pass shows every row
                        // read.
                        populateListView1();
                        registerClickCallback1();
                        resultSetDetails.moveToNext();
                    }
                    resultSetDetails.close();
                }

            }

        }
        private void populateListView1() {
            ArrayAdapter<DocumentClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback1() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long id) {
                    DocumentClass clickedItem = myDocuments.get(position);

                    Intent objIntent = new Intent(getActivity(), docDetails.class);

                    objIntent.putExtra("UploadedDate", clickedItem.getDocumentDate());
                    objIntent.putExtra("Description", clickedItem.getDocumentDescription());
                    objIntent.putExtra("fileattached", clickedItem.getAttachedFile());
                    objIntent.putExtra("filename",clickedItem.getfilename());

                    startActivity(objIntent);

                }
            });
        }
        private class MyListAdapter extends ArrayAdapter<DocumentClass> {

            public MyListAdapter() {
                super(getActivity(), R.layout.document_view, myDocuments);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(
                            R.layout.document_view, parent, false);
                }

                DocumentClass currentItem = myDocuments.get(position);

                TextView txtvhomeworkDate = (TextView) itemView.findViewById(R.id.txtvhomeworkDate);
                txtvhomeworkDate.setText(currentItem.getDocumentDate());

                TextView txtHdescription = (TextView) itemView.findViewById(R.id.txtHdescription);
                txtHdescription.setText(currentItem.getDocumentDescription());

                return itemView;
            }
        }
    }
}

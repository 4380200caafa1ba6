/*
 * Shows a student's name, class, photo, attendance totals and absent dates, from the web service
 * when online and from the local Studentdb cache when offline. Online, onCreateView starts three
 * AsyncTasks. LoadJS fills the header. LoadAttendanceDateJS fills the absent-date list and
 * rewrites StudentAttendanceDetails. LoadAttendanceJS fills the totals and rewrites
 * StudentAttendanceMain. Offline, the header comes from the MyPrefs preferences, and the totals
 * and list are read back from those two tables, the list through BindOfflineData. The Details and
 * Finance buttons replace this screen with Profile or Finance.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attendance extends Fragment implements View.OnClickListener {
    JsonParser jsonparser;
    JSONObject jobj;
    /**
     * Each task rereads idKey on its background thread and stores it here just before building its
     * request URL.
     */
    String id;
    TextView  txtName,txtClass,txtvTotal,txtvPresent,txtvAbsent;
    ImageView imgStudent;
    Button btndetails,btnDetails1,btnFinance;
    SQLiteDatabase db;
    /**
     * Hidden at creation, made visible in LoadJS.onPreExecute and hidden again only in
     * LoadAttendanceJS.onPostExecute.
     */
    ProgressBar webservicePG;
    ListView list;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs";
    /**
     * Backing list shared by both adapters. Once filled, index 0 is always the "Absent Date"/"Day"
     * header row, so the row count is one more than the number of absent dates.
     */
    private List<AttendanceClass> myAttendance = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_attendance,container,false);
        this.txtName = (TextView)myFragmentView.findViewById(R.id.tvname);
        this.txtClass = (TextView)myFragmentView.findViewById(R.id.tvclass);
        imgStudent=(ImageView)myFragmentView.findViewById(R.id.imageView2);
        btnDetails1=(Button)myFragmentView.findViewById(R.id.btnDetails);
        txtvTotal=(TextView)myFragmentView.findViewById(R.id.txtvAttenedence);
        txtvPresent=(TextView)myFragmentView.findViewById(R.id.txPresent);
        txtvAbsent=(TextView)myFragmentView.findViewById(R.id.txtvabsent);
        btnFinance=(Button)myFragmentView.findViewById(R.id.btnFinance);
        btnFinance.setOnClickListener(this);
        webservicePG=(ProgressBar)myFragmentView.findViewById(R.id.progressBar1);
        list =  (ListView) myFragmentView.findViewById(R.id.listView);
        getActivity().setTitle("Attendance");
        btnDetails1.setOnClickListener(this);
        jsonparser=new JsonParser();
        webservicePG.setVisibility(View.INVISIBLE);
        jobj=new JSONObject();
        db=getActivity().openOrCreateDatabase("Studentdb",getActivity().MODE_PRIVATE,null);
        webservicePG.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // The three tasks each fetch and display their own part, and none reads another's result.
        if (isInternetPresent){
            LoadJS js = new LoadJS();
            js.execute("");
            LoadAttendanceDateJS lattendencedates = new LoadAttendanceDateJS();
            lattendencedates.execute("");
            LoadAttendanceJS lattendence = new LoadAttendanceJS();
            lattendence.execute("");
        }
        else
        {
            // offline: show the data cached in the local database
            SharedPreferences sp=getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            txtName.setText(sp.getString("nameKey",null));
            txtClass.setText(sp.getString("ClassKey",null)+" ("+sp.getString("SessionKey",null)+")");
            // Creates the profile table if it is absent, so the query below does not fail on a
            // fresh database.
            db.execSQL(Profile.CREATE_PROFILE_TABLE);
            Cursor resultSet     = db.rawQuery("Select * from studentprofileData",null);
            if(resultSet.moveToFirst()) {
                resultSet.getString(14);
            }
            resultSet.close();
            // Offline there is no photo URL at hand, so the logo is shown in place of the
            // student's picture.
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.logo).placeholder(R.drawable.logo).crossFade().into(imgStudent);
            // Created if absent so the select below finds a table even before any online load has
            // cached totals.
            db.execSQL("CREATE TABLE IF NOT EXISTS StudentAttendanceMain(TotalDays VARCHAR(500),PresentDays VARCHAR(500),AbsentDays VARCHAR(500));");
            Cursor resultSet1     = db.rawQuery("Select * from StudentAttendanceMain",null);
            // The absent dates are bound only when cached totals exist. An empty cache shows a
            // toast and leaves the list empty.
            if(resultSet1!=null && resultSet1.moveToFirst())
            {
                resultSet1.moveToFirst();
                txtvTotal.setText(resultSet1.getString(0));
                txtvPresent.setText(resultSet1.getString(1));
                txtvAbsent.setText(resultSet1.getString(2));
                BindOfflineData bddata=new BindOfflineData();
                bddata.BindData();
            }
            else
            {
                Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_LONG).show();
            }
            resultSet1.close();
        }
    return myFragmentView;
    }
    /**
     * Fetches the student's details and fills only the header views. Nothing is cached, which is
     * why the offline header comes from the preferences instead.
     */
    private class LoadJS extends AsyncTask<String, String, String> {
        String resultedData=null;

        @Override
        protected String doInBackground(String... params) {
            try
            {
                SharedPreferences sp=getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                id=sp.getString("idKey",null);
                String h="http://webservice.school.example/Classes.asmx/GetStudentDetails?id=" + id;
                resultedData=jsonparser.getJSON(h);
            }catch (Exception a){resultedData="There's an error, that's all I know right now.. :(";}

            return resultedData;
        }

        @Override
        protected void onPreExecute() {
            webservicePG.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {

            try{
                String jsonString = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                String jsonString1 = jsonString.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                String jsonString2 = jsonString1.replace("</string>", " ");
                JSONArray ja = new JSONArray(jsonString2);
                // Only the first array element is used. For example, course_name "V", section "A"
                // and session "S1" display as "V-A (S1)".
                String clssCaps=ja.getJSONObject(0).getString("course_name")+"-"+ja.getJSONObject(0).getString("section");
                txtName.setText( ja.getJSONObject(0).getString("Name"));
                txtClass.setText( clssCaps+" ("+ja.getJSONObject(0).getString("session")+")");
                String Image=ja.getJSONObject(0).getString("image");
                String newsubstring="http://portal.school.example/StudentInfo/StudentImages/";
                // The image field is a file name appended to the fixed folder URL. Glide shows the
                // logo placeholder while the photo loads.
                String photo_url_str = newsubstring+ Image;
                Glide.with(getActivity().getApplicationContext()).load(photo_url_str).placeholder(R.drawable.logo).crossFade().into(imgStudent);


            }catch (Exception e){
                Toast.makeText(txtName.getContext(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
            }}
    }
    /**
     * Raw response for the absent-dates request. It is written in the background step and read by
     * populateList afterwards.
     */
    String Absentdates=null;
    private class LoadAttendanceDateJS extends AsyncTask<String, String, String> {
        String resultedData=null;

        @Override
        protected String doInBackground(String... urlparams) {
            try
            {
                SharedPreferences sp=getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                id=sp.getString("idKey",null);
                String h="http://webservice.school.example/classes.asmx/GetStudentAttendanceDates?id=" + id+"&&session=";
                Absentdates=jsonparser.getJSON(h);
            }catch (Exception a){Absentdates="There's an error, that's all I know right now.. :(";}
            return Absentdates;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            try {
                // populateList must fill myAttendance before the adapter is built over it.
                // Exceptions here are swallowed.
                populateList();
                populateListView();
                registerClickCallback();
            }catch (Exception a){ }
        }
        private void populateList() {

            try{

                String jsonString = Absentdates.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                String jsonString1 = jsonString.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                String jsonString2 = jsonString1.replace("</string>", " ");

                // Parsing happens before the table is dropped, so a response that is not a JSON
                // array leaves the cached dates untouched. Past this point, the table is rebuilt
                // from this reply alone.
                JSONArray ja = new JSONArray(jsonString2);

                myAttendance.clear();
                db.execSQL("DROP TABLE IF EXISTS StudentAttendanceDetails");
                db.execSQL("CREATE TABLE IF NOT EXISTS StudentAttendanceDetails(Absentdate VARCHAR(500),AbsentDay VARCHAR(500));");
                if(ja!=null)
                {

                    // The header goes in first, so adapter position 0 always shows the column
                    // titles.
                    myAttendance.add(new AttendanceClass("Absent Date","Day"));

                    int len=ja.length();

                    for(int i=0;i<len;i++)
                    {

                        // The "date" key fills the date column and "absentDate" fills the day
                        // column, matching the header order. A missing key throws mid-loop,
                        // keeping the rows already added to both the list and the table.
                        myAttendance.add(new AttendanceClass(ja.getJSONObject(i).getString("date"),ja.getJSONObject(i).getString("absentDate")));
                        // Values are bound as arguments rather than joined into the SQL text.
                        db.execSQL("INSERT INTO StudentAttendanceDetails VALUES(?,?);", new Object[]{ja.getJSONObject(i).getString("date"), ja.getJSONObject(i).getString("absentDate")});

                    }
                }
            }catch (Exception e){
                Toast.makeText(getActivity(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
            }

        }
        private void populateListView() {
            ArrayAdapter<AttendanceClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }
        private void registerClickCallback() {
        }
        private class MyListAdapter extends ArrayAdapter<AttendanceClass> {
            public MyListAdapter() {
                // Built over myAttendance, so it shows the header row followed by the fetched
                // dates.
                super(getActivity(), R.layout.item_view,myAttendance);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.item_view, parent, false);
                }
                AttendanceClass currentItem = myAttendance.get(position);
                TextView txtAbsentdates = (TextView)itemView.findViewById(R.id.txtAbsentdates);
                txtAbsentdates.setText(currentItem.getAbsentdates());
                TextView txtAbsentday = (TextView)itemView.findViewById(R.id.txtAbsentday);
                txtAbsentday.setText(currentItem.getAbsentDay());
                return itemView;
            }
        }

    }
    /**
     * Fetches the attendance totals, shows them and caches them as the single row of
     * StudentAttendanceMain that the offline path reads.
     */
    private class LoadAttendanceJS extends AsyncTask<String, String, String> {
        String resultedData=null;

        @Override
        protected String doInBackground(String... params) {
            try
            {
                SharedPreferences sp=getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                id=sp.getString("idKey",null);
                String h="http://webservice.school.example/Classes.asmx/GetStudentAttendance?id=" + id+"&&session=";
                resultedData=jsonparser.getJSON(h);
            }catch (Exception a){resultedData="There's an error, that's all I know right now.. :(";}
            return resultedData;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            // Hidden before parsing, so the bar also disappears when the reply cannot be parsed.
            webservicePG.setVisibility(View.INVISIBLE);

            try{

                String jsonString = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                String jsonString1 = jsonString.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                String jsonString2 = jsonString1.replace("</string>", " ");

                JSONArray ja = new JSONArray(jsonString2);
                // Reads only the first element; ActiveStudent, PresentStudent and AbsentStudent
                // fill total, present and absent in that order.
                txtvTotal.setText(ja.getJSONObject(0).getString("ActiveStudent"));
                txtvPresent.setText(ja.getJSONObject(0).getString("PresentStudent"));
                txtvAbsent.setText(ja.getJSONObject(0).getString("AbsentStudent"));

                // The cache is replaced only after all three values were read successfully, so a
                // parse error keeps the previously cached totals. The drop ensures the table holds
                // one row.
                db.execSQL("DROP TABLE IF EXISTS StudentAttendanceMain");
                db.execSQL("CREATE TABLE IF NOT EXISTS StudentAttendanceMain(TotalDays VARCHAR(500),PresentDays VARCHAR(500),AbsentDays VARCHAR(500));");

                db.execSQL("INSERT INTO StudentAttendanceMain VALUES(?,?,?);", new Object[]{ja.getJSONObject(0).getString("ActiveStudent"), ja.getJSONObject(0).getString("PresentStudent"), ja.getJSONObject(0).getString("AbsentStudent")});


            }catch (Exception e){
                Toast.makeText(txtvTotal.getContext(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
            }}
    }
    /**
     * Both buttons replace this fragment in fragment_container and push it on the back stack, so
     * back returns here. Other view ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {

            case R.id.btnDetails:

                Profile fragment = new Profile();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;
            case R.id.btnFinance:
                Finance fragment1 = new Finance();
                FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                fragmentTransaction1.replace(R.id.fragment_container, fragment1);
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commit();
                break;
            default:
                break;

        }
    }

    /**
     * Rebuilds the absent-date list from StudentAttendanceDetails for the offline path, with the
     * same header row the online path adds.
     */
    private class BindOfflineData
    {

        public  void BindData() {
            Cursor resultSetDetails = db.rawQuery("Select * from StudentAttendanceDetails", null);
            // Cleared before refilling so rows from an earlier bind are not repeated.
            myAttendance.clear();
            if(resultSetDetails!=null && resultSetDetails!=null) {
                myAttendance.add(new AttendanceClass("Absent Date","Day"));
                // With an empty table the cursor starts after the last row and the loop never
                // runs. The list then holds only the header, and no adapter is set, because the
                // binding calls are inside the loop.
                resultSetDetails.moveToFirst();
                while (resultSetDetails.isAfterLast() == false) {
                    myAttendance.add(new AttendanceClass(resultSetDetails.getString(0), resultSetDetails.getString(1)));
                    // A fresh adapter is set after each row. The last pass leaves one over the
                    // complete list.
                    populateListView1();
                    registerClickCallback1();
                    resultSetDetails.moveToNext();
                }
                resultSetDetails.close();
            }
        }
        private void populateListView1() {
            ArrayAdapter<AttendanceClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }
        private void registerClickCallback1() {
        }
        private class MyListAdapter extends ArrayAdapter<AttendanceClass> {
            public MyListAdapter() {
                // Reads the same myAttendance list filled by BindData, so row 0 is the header.
                super(getActivity(), R.layout.item_view,myAttendance);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.item_view, parent, false);
                }
                AttendanceClass currentItem = myAttendance.get(position);

                TextView txtAbsentdates = (TextView)itemView.findViewById(R.id.txtAbsentdates);
                txtAbsentdates.setText(currentItem.getAbsentdates());

                TextView txtAbsentday = (TextView)itemView.findViewById(R.id.txtAbsentday);
                txtAbsentday.setText(currentItem.getAbsentDay());

                return itemView;
            }
        }

    }
}

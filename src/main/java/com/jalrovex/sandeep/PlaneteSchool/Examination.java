/*
 * Lists exam types with their weightage. When a connection is reported, they come from the school
 * web service; otherwise they come from the studentExams table in the shared Studentdb database.
 * LoadExaminationJS fetches the text in the background into ExaminationData, then on the UI thread
 * parses it, rewrites the cached table and fills myExams. BindOfflineData fills the same list from
 * the cache instead. Both paths display rows through an adapter over myExams, and a tap opens
 * ExaminationDetail with that row's exam type.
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

public class Examination extends Fragment {

    ListView list;
    ProgressBar progressBarshow1;
    /**
     * Both adapters wrap this list, and it is cleared and refilled in place rather than replaced.
     */
    private List<ExaminationClass> myExams = new ArrayList<ExaminationClass>();
    JsonParser jsonparser;
    JSONObject jobj;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    String id, CurrentSession;
    /**
     * Set on the background thread and read by populateList on the UI thread after the task
     * finishes.
     */
    String ExaminationData = null;
    SQLiteDatabase db;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myFragmentViewExamination = inflater.inflate(R.layout.fragment_examination, container, false);
        list = (ListView)myFragmentViewExamination.findViewById(R.id.listView2);
        progressBarshow1= (ProgressBar)myFragmentViewExamination.findViewById(R.id.progressBar);
        jsonparser = new JsonParser();
        jobj=new JSONObject();
        getActivity().setTitle("Examination");
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xff0066ff,PorterDuff.Mode.MULTIPLY);
        db=getActivity().openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);

        ConnectionDetector cd=new ConnectionDetector(getActivity());
        Boolean isInternetPresent=cd.isConnectingToInternet();
        if (isInternetPresent) {

            LoadExaminationJS ldexamination = new LoadExaminationJS();
            ldexamination.execute("");
        }
        else
        {
            // Creating the table before selecting keeps a first offline launch, with nothing
            // cached yet, from failing on a missing table.
            db.execSQL("CREATE TABLE IF NOT EXISTS studentExams(ExamType VARCHAR(500),Weightage VARCHAR(500));");
            Cursor resultSet1=db.rawQuery("Select * from studentExams",null);
            // With no cached rows, only a toast is shown. Otherwise BindData requeries the table
            // and fills the list.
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
        return  myFragmentViewExamination;
    }
    private class LoadExaminationJS extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sp = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                id = sp.getString("idKey", null);
                CurrentSession = sp.getString("SessionKey", null);

                // Only the session goes into this query string. A missing session preference
                // becomes the text null through string concatenation.
                String h="http://portal.school.example/classes.asmx/GetAllExams?session="+CurrentSession;
                ExaminationData = jsonparser.getJSON(h);

            }
            catch (Exception ex) {
                // This fallback text is not a JSON array, so populateList fails to parse it, shows
                // the same message and leaves the cached table untouched.
                ExaminationData = "No data Found";
            }


            return ExaminationData;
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
                String jsonString = ExaminationData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                jsonString = jsonString.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                jsonString = jsonString.replace("</string>", " ");

                // The replacements above strip the XML wrapper and leave only the array with
                // surrounding spaces, which the parser ignores. Parsing before the drop means a
                // bad response throws here, while the old cache still exists.
                JSONArray ja=new JSONArray(jsonString);
                myExams.clear();

                // Recreating the table empty means the cache mirrors only the latest successful
                // response.
                db.execSQL("DROP TABLE IF EXISTS studentExams");
                db.execSQL("CREATE TABLE IF NOT EXISTS studentExams(ExamType VARCHAR(500),Weightage VARCHAR(500));");
                if (ja!= null)
                {
                    int len =ja.length();

                    for (int i=0;i<len;i++)
                    {

                            // Each element must carry ExamType and Weightage, or getString throws
                            // and the loop stops. Rows are stored in constructor order, which
                            // BindData reads back by column position 0 and 1.
                            myExams.add(new ExaminationClass(ja.getJSONObject(i).getString("ExamType"), ja.getJSONObject(i).getString("Weightage")));
                            db.execSQL("INSERT INTO studentExams VALUES(?,?);", new Object[]{ja.getJSONObject(i).getString("ExamType"),ja.getJSONObject(i).getString("Weightage")});
                    }
                }
            }
            catch (Exception ex)
            {
                Toast.makeText(getActivity(),"No data Found",Toast.LENGTH_LONG).show();
            }
        }
        private void populateListView() {
            ArrayAdapter<ExaminationClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long id) {
                    ExaminationClass clickedItem = myExams.get(position);

                    Intent objIntent = new Intent(getActivity(), ExaminationDetail.class);
                    // Only the exam type is passed on, so the detail screen has just that key to
                    // work from.
                    objIntent.putExtra("ExamType", clickedItem.getExamName());
                    startActivity(objIntent);

                }
            });
        }
        /**
         * Each exam_view row shows the exam name and weightage of the item at the same index in
         * myExams. A recycled view is reused when one is supplied.
         */
        private class MyListAdapter extends ArrayAdapter<ExaminationClass> {

            public MyListAdapter() {
                super(getActivity(), R.layout.exam_view, myExams);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(
                            R.layout.exam_view, parent, false);
                }

                ExaminationClass currentItem = myExams.get(position);

                TextView txtExaminationName = (TextView) itemView.findViewById(R.id.txtExaminationName);
                txtExaminationName.setText(currentItem.getExamName());

                TextView txtExamWeighatge = (TextView) itemView.findViewById(R.id.txtExamWeighatge);
                txtExamWeighatge.setText(currentItem.getWeightage());

                return itemView;
            }
        }
    }
    /**
     * Reads the cached exams into myExams and shows them with the same layout and click behaviour
     * as the online path.
     */
    private class BindOfflineData
    {

        public  void BindData()
        {
            Cursor resultSetDetails=db.rawQuery("Select * from studentExams",null);
            myExams.clear();

            if (resultSetDetails != null) {

                if (resultSetDetails != null) {
                    // If the cursor is empty, moveToFirst leaves it after the last row and the
                    // loop adds nothing.
                    resultSetDetails.moveToFirst();

                    while (!(resultSetDetails.isAfterLast())) {
                        myExams.add(new ExaminationClass(resultSetDetails.getString(0), resultSetDetails.getString(1)));
                        // The adapter and listener are replaced on each row. Every adapter wraps
                        // myExams, so the last one set shows all rows read.
                        populateListView1();
                        registerClickCallback1();
                        resultSetDetails.moveToNext();
                    }
                    resultSetDetails.close();
                }
            }

        }
        private void populateListView1() {
            ArrayAdapter<ExaminationClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback1() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked,
                                        int position, long id) {
                    ExaminationClass clickedItem = myExams.get(position);

                    Intent objIntent = new Intent(getActivity(), ExaminationDetail.class);
                    objIntent.putExtra("ExamType", clickedItem.getExamName());
                    startActivity(objIntent);

                }
            });
        }
        private class MyListAdapter extends ArrayAdapter<ExaminationClass> {

            public MyListAdapter() {
                super(getActivity(), R.layout.exam_view, myExams);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(
                            R.layout.exam_view, parent, false);
                }

                ExaminationClass currentItem = myExams.get(position);

                TextView txtExaminationName = (TextView) itemView.findViewById(R.id.txtExaminationName);
                txtExaminationName.setText(currentItem.getExamName());

                TextView txtExamWeighatge = (TextView) itemView.findViewById(R.id.txtExamWeighatge);
                txtExamWeighatge.setText(currentItem.getWeightage());

                return itemView;
            }
        }
    }
}

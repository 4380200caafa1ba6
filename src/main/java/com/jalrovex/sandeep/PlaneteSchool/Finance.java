/*
 * Shows a student's fee payments as a list, either fetched from the school web service or, with no
 * connection, read from a local SQLite cache. When online, two AsyncTasks run: one fills the name,
 * class and photo header, the other downloads the payment list, replaces the StudentFinance table
 * with it and binds it to the ListView. Offline, the header comes from shared preferences and the
 * list from the cached table. The list, its adapters and the row click handlers all share the
 * myFinance list, and tapping a row opens FinanceDetails for that payment.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * Fragment that also serves as the click listener for its two navigation buttons, dispatched by
 * view id in onClick.
 */
public class Finance extends Fragment implements View.OnClickListener{
    public static final String MyPREFERENCES = "MyPrefs" ;
    TextView txtName,txtClass;
    ImageView imgStudent;

    Button btnDetails1,btnAttendance;
    SQLiteDatabase db;
    SharedPreferences sharedpreferences;

    ListView list;
    JsonParser jsonparser;
    JSONObject jobj;
    ProgressBar webservicePG;
    /**
     * Student id and session, read from shared preferences by the background tasks and
     * concatenated into the web service query strings.
     */
    String id;
    String CurrentSession;

    /**
     * Backing list for the ListView adapters and for the row click handlers; each path fills it
     * before creating an adapter over it, and a row position indexes it directly.
     */
    private List<FinanceClass> myFinance = new ArrayList<FinanceClass>();
    String FinanceData=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myFragmentFinanceView = inflater.inflate(R.layout.fragment_finance, container, false);

        txtName=(TextView) myFragmentFinanceView.findViewById(R.id.tvname);
        txtClass=(TextView) myFragmentFinanceView.findViewById(R.id.tvclass);
        imgStudent=(ImageView) myFragmentFinanceView.findViewById(R.id.imageView2);

        btnDetails1= (Button) myFragmentFinanceView.findViewById(R.id.btnDetails);
        btnAttendance= (Button) myFragmentFinanceView.findViewById(R.id.btnAttendance);
        webservicePG = (ProgressBar) myFragmentFinanceView.findViewById(R.id.progressBar1);
        list = (ListView)myFragmentFinanceView.findViewById(R.id.listView);

        getActivity().setTitle("Finance");
        btnDetails1.setOnClickListener(this);
        btnAttendance.setOnClickListener(this);

        jsonparser = new JsonParser();
        webservicePG.setVisibility(View.INVISIBLE);
        jobj=new JSONObject();

        // Opens the app-private database that holds both the profile cache and the fee cache; the
        // online path writes to it and the offline path reads from it through this handle.
        db=getActivity().openOrCreateDatabase("Studentdb", getActivity().MODE_PRIVATE, null);
        webservicePG.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);

        ConnectionDetector cd = new ConnectionDetector(getActivity());
        Boolean  isInternetPresent = cd.isConnectingToInternet();
        // Online: the header task and the fee list task are started independently, and each
        // handles its own errors in onPostExecute.
        if (isInternetPresent){
            LoadJS js= new LoadJS();
            js.execute("");

            LoadFinanceDateJS lfinancedates = new LoadFinanceDateJS();
            lfinancedates.execute("");
        }else{
            // Offline header: the name and class were saved earlier under these keys; a missing
            // key gives null, which setText shows as empty text.
            SharedPreferences sp = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            txtName.setText(sp.getString("nameKey", null));
            txtClass.setText(sp.getString("ClassKey", null));

            // Runs Profile's table statement so that the query below finds a table even before any
            // profile has been cached.
            db.execSQL(Profile.CREATE_PROFILE_TABLE);
            Cursor resultSet = db.rawQuery("Select * from studentprofileData", null);
            if (resultSet != null && resultSet.moveToFirst())
            {
                resultSet.moveToFirst();
                resultSet.getString(14);
                // Offline there is no photo URL to load, so the bundled logo is shown, and only
                // when a cached profile row exists.
                Glide.with(getActivity().getApplicationContext()).load(R.drawable.logo).placeholder(R.drawable.logo).crossFade().into(imgStudent);
            }
            resultSet.close();

            // Same schema as the online refresh in populateList; creating the table here keeps the
            // select from failing on a first offline launch.
            db.execSQL("CREATE TABLE IF NOT EXISTS StudentFinance(Submitdate VARCHAR(500),AmountPaid VARCHAR(500),id VARCHAR(500));");
            Cursor resultSet1 = db.rawQuery("Select * from StudentFinance", null);

            // An empty cache leaves nothing to show offline, so the user is asked to connect
            // instead.
            if (resultSet1 == null || !resultSet1.moveToFirst())
            {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_LONG).show();
            }
            else{
                resultSet1.moveToFirst();
                BindOfflineData bddata= new BindOfflineData();
                bddata.BindData();
            }
            resultSet1.close();
        }
        return myFragmentFinanceView;
    }

    @Override
    public void onClick(View v) {
        // Each button swaps this fragment out of fragment_container and adds the change to the
        // back stack, so Back returns to the finance list.
        switch (v.getId()) {
            case R.id.btnDetails:
                Profile fragment = new Profile();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.btnAttendance:
                Attendance fragment1 = new Attendance();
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
     * Downloads the fee payments for the stored student and session, then on the UI thread
     * rebuilds both the in-memory list and the StudentFinance cache from the response.
     */
    private class LoadFinanceDateJS extends AsyncTask<String, String, String> {

        String resultedData=null;
        @Override
        protected String doInBackground(String... params)
        {
            try{

                SharedPreferences sp = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                id=sp.getString("idKey", null);
                CurrentSession=sp.getString("SessionKey", null);
                String h="http://webservice.school.example/classes.asmx/GetFeesData?studentid="+id+"&session="+CurrentSession;

                resultedData=jsonparser.getJSON(h);
            }
            catch (Exception e)
            {

                // On any failure the result becomes a plain message; it is not JSON, so
                // populateList's parse fails and shows its error toast, leaving the list and the
                // cache as they were.
                resultedData="There's an error, that's all I know right now.. :(";
            }
            return resultedData;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            // Hides the spinner that LoadJS showed in its onPreExecute; this task shows nothing of
            // its own before starting.
            webservicePG.setVisibility(View.INVISIBLE);
            // The steps run in this order because the list must be filled before an adapter wraps
            // it, and the click handler reads that same list.
            try{
                populateList();
                populateListView();
                registerClickCallback();
            }
            catch (Exception e)
            {

            }
        }
        private void populateList() {
            try
            {
                // Strip the XML wrapper the web service puts around the JSON payload
                String jsonString = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                jsonString = jsonString.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                jsonString = jsonString.replace("</string>", " ");

                // Parsing comes before the clear and the table drop, so a response that is not a
                // JSON array leaves the previous list and cache intact.
                JSONArray ja = new JSONArray(jsonString);
                myFinance.clear();
                // Dropping and recreating replaces the whole cache with this response; the schema
                // matches the one the offline path reads.
                db.execSQL("DROP TABLE IF EXISTS StudentFinance");
                db.execSQL("CREATE TABLE IF NOT EXISTS StudentFinance(Submitdate VARCHAR(500),AmountPaid VARCHAR(500),id VARCHAR(500));");
                if(ja!=null)
                {
                    int len=ja.length();
                    for (int i=0;i<len;i++)
                    {
                        // Each JSON object gives date, amount and id; the amount is prefixed for
                        // display and the same prefixed text is cached, so "amount":"1500" shows
                        // as Rs. 1500 both online and offline.
                        myFinance.add(new FinanceClass(ja.getJSONObject(i).getString("created_on"),"Rs. "+ja.getJSONObject(i).getString("amount"),ja.getJSONObject(i).getString("id")));
                        db.execSQL("INSERT INTO StudentFinance VALUES(?,?,?);", new Object[]{ja.getJSONObject(i).getString("created_on"), "Rs. "+ja.getJSONObject(i).getString("amount"), ja.getJSONObject(i).getString("id")});
                    }

                }
            }
            catch (Exception e)
            {
                Toast.makeText(getActivity(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
            }
        }
        private void populateListView() {
            ArrayAdapter<FinanceClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                    // The position indexes myFinance, the same list the adapter shows, so the
                    // tapped row and the item match.
                    FinanceClass clickedItem=myFinance.get(position);

                    Intent objIntent = new Intent(getActivity(), FinanceDetails.class);
                    // These extra keys are the ones FinanceDetails reads in onCreate to label the
                    // screen and fetch the breakdown.
                    objIntent.putExtra("Feesid", clickedItem.getId());
                    objIntent.putExtra("SubmitDate", clickedItem.getFeesDate());
                    startActivity(objIntent);
                }
            });
        }
        /**
         * Adapter over myFinance itself, so it shows that list's contents at the time each row is
         * drawn.
         */
        private class MyListAdapter extends ArrayAdapter<FinanceClass> {

            public MyListAdapter() {
                super(getActivity(), R.layout.finance_view, myFinance);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Reuses a recycled row view when the ListView offers one and inflates
                // finance_view only when none is available.
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.finance_view, parent, false);
                }

                FinanceClass currentItem=myFinance.get(position);

                TextView txtFeesDate = (TextView) itemView.findViewById(R.id.txtFeesDate);
                txtFeesDate.setText(currentItem.getFeesDate());

                TextView txtFeesAmount = (TextView) itemView.findViewById(R.id.txtFeesAmount);
                txtFeesAmount.setText(currentItem.getAmountPaid());

                return  itemView;
            }
        }

    }

    /**
     * Fills myFinance from the cached StudentFinance table when there is no connection; the caller
     * has already checked that the table has at least one row.
     */
    private class BindOfflineData
    {
        public void BindData()
        {
            Cursor resultSetDetails = db.rawQuery("Select * from StudentFinance", null);
            // Cleared first so rows from an earlier bind are not repeated.
            myFinance.clear();

            if(resultSetDetails!=null)
            {
                if (resultSetDetails != null)
                {
                    resultSetDetails.moveToFirst();
                    while (!resultSetDetails.isAfterLast())
                    {
                        // Columns are read by position, in the order the table was created:
                        // Submitdate, AmountPaid, id.
                        myFinance.add(new FinanceClass(resultSetDetails.getString(0),resultSetDetails.getString(1),resultSetDetails.getString(2)));
                        // The adapter and click handler are set again for each row; after the last
                        // row the ListView holds an adapter over the full list.
                        populateListView1();
                        registerClickCallback1();
                        resultSetDetails.moveToNext();
                    }
                    resultSetDetails.close();
                }
            }
        }

        private void populateListView1() {
            ArrayAdapter<FinanceClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }
        private void registerClickCallback1() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                    FinanceClass clickedItem=myFinance.get(position);

                    Intent objIntent = new Intent(getActivity(), FinanceDetails.class);
                    objIntent.putExtra("Feesid", clickedItem.getId());
                    objIntent.putExtra("SubmitDate", clickedItem.getFeesDate());
                    startActivity(objIntent);
                }
            });
        }
        /**
         * Same row binding as the online adapter: both inflate finance_view and fill the date and
         * amount fields.
         */
        private class MyListAdapter extends ArrayAdapter<FinanceClass> {
            public MyListAdapter() {
                super(getActivity(), R.layout.finance_view, myFinance);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.finance_view, parent, false);
                }

                FinanceClass currentItem=myFinance.get(position);

                TextView txtFeesDate = (TextView) itemView.findViewById(R.id.txtFeesDate);
                txtFeesDate.setText(currentItem.getFeesDate());

                TextView txtFeesAmount = (TextView) itemView.findViewById(R.id.txtFeesAmount);
                txtFeesAmount.setText(currentItem.getAmountPaid());

                return  itemView;
            }
        }
    }

    /**
     * Fetches the student's profile and fills the header text and photo; it shows the spinner,
     * which the fee task later hides.
     */
    private class LoadJS extends AsyncTask<String, String, String> {
        String resultedData=null;

        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sp = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                id=sp.getString("idKey", null);

                String h= "http://webservice.school.example/Classes.asmx/GetStudentDetails?id="+id;
                resultedData = jsonparser.getJSON(h);

            } catch (Exception e) {
                // A failed request leaves a non-JSON message, which the parse in onPostExecute
                // rejects and reports with a toast.
                resultedData="There's an error, that's all I know right now.. :(";
            }
            return resultedData;
        }
        @Override
        protected void onPreExecute() {
            webservicePG.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String  r){
            try{

                String jsonString = resultedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                jsonString = jsonString.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                jsonString = jsonString.replace("</string>", " ");

                JSONArray ja = new JSONArray(jsonString);
                // Only the first array element is used; the class line joins course and section
                // with a dash, so course "X" and section "A" give X-A.
                String studentClass=ja.getJSONObject(0).getString("course_name")+"-"+ja.getJSONObject(0).getString("section");
                txtName.setText(ja.getJSONObject(0).getString("Name"));
                txtClass.setText(studentClass);
                /*Image*/
                String Image = ja.getJSONObject(0).getString("image");
                // The image field holds a file name appended to the image folder URL; Glide shows
                // the logo as placeholder until the download finishes.
                String photo_url_str="http://portal.school.example/StudentInfo/StudentImages/"+Image;
                Glide.with(getActivity().getApplicationContext()).load(photo_url_str).placeholder(R.drawable.logo).crossFade().into(imgStudent);
            }
            catch (Exception e){
                // Takes the toast's context from the header view rather than from the activity.
                Toast.makeText(txtName.getContext(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
            }
        }
    }
}

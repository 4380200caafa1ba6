/*
 * Shows the category-by-category breakdown of one fee payment, identified by the Feesid extra that
 * the finance list passes when a row is tapped. Online, a background task downloads the breakdown,
 * replaces that payment's rows in the StudentFeesDetails cache and binds them to the ListView;
 * offline, the cached rows for the same id are shown instead. The cache table holds rows for many
 * payments, keyed by its feesid column, so each refresh only touches its own id. Rows here are
 * display-only: both click handlers are empty.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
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

public class FinanceDetails extends AppCompatActivity {

    /**
     * Backing list for the adapters; it starts empty for each activity instance and is only ever
     * appended to.
     */
    private List<FinanceDetailsClass> myfinancedetails = new ArrayList<FinanceDetailsClass>();

    public static final String MyPREFERENCES = "MyPrefs" ;
    ProgressBar progressBarshow1;
    JsonParser jsonparser;
    JSONObject jobj;
    SharedPreferences sharedpreferences;
    SQLiteDatabase db;
    /**
     * Payment id taken from the launching intent; it selects both the web request and the cached
     * rows.
     */
    String Feesid;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finance_detaileddata);
        ActionBar actionBar = getSupportActionBar();
        // Enables the Up arrow, which onOptionsItemSelected handles by closing the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        list = (ListView)findViewById(R.id.listView);

        TextView txtFeesDate= (TextView) findViewById(R.id.txtFeesSubmitDate);
        // getExtras() must be non-null here, so the activity expects to be started with the
        // SubmitDate and Feesid extras, as the finance list does.
        txtFeesDate.setText(getIntent().getExtras().getString("SubmitDate"));

        Feesid = getIntent().getExtras().getString("Feesid");
        progressBarshow1=(ProgressBar)findViewById(R.id.progressBar);
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);


        jsonparser = new JsonParser();
        jobj=new JSONObject();
        progressBarshow1.setVisibility(View.INVISIBLE);
        setTitle("Fee Details");
        // Same database file the finance list opens, so the fee caches live side by side.
        db=this.openOrCreateDatabase("Studentdb", MODE_PRIVATE, null);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean  isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent)
        {
            LoadFeedetailsJS objLoad= new LoadFeedetailsJS();
            objLoad.execute();
        }
        else
        {
            // Creating the table here keeps the offline select from failing before any breakdown
            // has been cached.
            db.execSQL("CREATE TABLE IF NOT EXISTS StudentFeesDetails(category VARCHAR(500),amount VARCHAR(500),feesid Varchar(500));");
            // Cached rows are filtered by the payment id concatenated into the SQL text.
            Cursor resultSet1 = db.rawQuery("Select * from StudentFeesDetails Where feesid="+Feesid, null);

            // No cached rows for this payment means there is nothing to show offline.
            if (resultSet1 == null || !resultSet1.moveToFirst())
            {
                Toast.makeText(getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();
            }
            else{
                resultSet1.moveToFirst();
                BindOfflineData bddata= new BindOfflineData();
                bddata.BindData();
            }
            resultSet1.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item, here the Up arrow, finishes the activity and returns to the
        // previous screen.
        finish();
        return true;
    }

    private class LoadFeedetailsJS extends AsyncTask<String, String, String> {
        String FinanceDetailedData=null;

        @Override
        protected String doInBackground(String... params) {
            try {
                String h = "http://webservice.school.example/Classes.asmx/GetFeesDataDetails?feesid=" + Feesid;
                FinanceDetailedData = jsonparser.getJSON(h);

            } catch (Exception e) {
                // A failed request returns text that is not JSON, so populateList's parse fails
                // and its toast shows the same message.
                FinanceDetailedData = "No data Found";
            }
            return FinanceDetailedData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            try {
                // The spinner shown in onPreExecute is hidden before binding whatever was parsed.
                progressBarshow1.setVisibility(View.INVISIBLE);
                populateList();
                populateListView();
                registerClickCallback();
            } catch (Exception e) {
            }
        }

        private void populateList() {
            try {

                // Strip the XML wrapper the web service puts around the JSON payload
                String jsonString = FinanceDetailedData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                jsonString = jsonString.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                jsonString = jsonString.replace("</string>", " ");

                // Parsing comes before the delete, so a failed response keeps the old cached rows
                // for this payment.
                JSONArray ja = new JSONArray(jsonString);

                db.execSQL("CREATE TABLE IF NOT EXISTS StudentFeesDetails(category VARCHAR(500),amount VARCHAR(500),feesid Varchar(500));");
                // Removes only this payment's rows before the loop reinserts them, so other
                // payments' caches stay; refreshing payment 7 with two categories leaves exactly
                // two rows with feesid 7.
                db.execSQL("Delete From StudentFeesDetails WHERE feesid=?", new Object[]{Feesid});
                if (ja != null) {
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        // Category and Amount (capitalised in the response) are stored together
                        // with the payment id so the offline query can find them.
                        db.execSQL("INSERT INTO StudentFeesDetails VALUES(?,?,?);", new Object[]{ja.getJSONObject(i).getString("category"), ja.getJSONObject(i).getString("Amount"), Feesid});
                        myfinancedetails.add(new FinanceDetailsClass(ja.getJSONObject(i).getString("category"), ja.getJSONObject(i).getString("Amount")));

                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "No data Found", Toast.LENGTH_LONG).show();
            }
        }

        private void populateListView() {
            ArrayAdapter<FinanceDetailsClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        /**
         * Breakdown rows have no further screen, so the listener does nothing.
         */
        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                }
            });
        }
        /**
         * Adapter over myfinancedetails; the row layout's date field is reused here to show the
         * category.
         */
        private class MyListAdapter extends ArrayAdapter<FinanceDetailsClass> {

            public MyListAdapter() {
                super(getApplicationContext(), R.layout.finance_detailed_view, myfinancedetails);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A recycled row view is reused when offered; a new one is inflated only when none
                // is available.
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.finance_detailed_view, parent, false);
                }

                FinanceDetailsClass currentItem = myfinancedetails.get(position);

                TextView txtFeesDate = (TextView) itemView.findViewById(R.id.txtFeesDate);
                txtFeesDate.setText(currentItem.getCategory());

                TextView txtFeesAmount = (TextView) itemView.findViewById(R.id.txtFeesAmount);
                txtFeesAmount.setText(currentItem.getAmountPaid());

                return itemView;
            }
        }
    }

    /**
     * Offline binding from the StudentFeesDetails cache; the caller has already found at least one
     * row for this payment.
     */
    private class BindOfflineData
    {
        public void BindData()
        {
            Cursor resultSetDetails = db.rawQuery("Select * from StudentFeesDetails Where feesid="+Feesid, null);

            if(resultSetDetails!=null)
            {
                if (resultSetDetails != null)
                {
                    resultSetDetails.moveToFirst();
                    while (!resultSetDetails.isAfterLast())
                    {
                        // Columns 0 and 1 are category and amount in table order; the third
                        // column, the payment id, is not needed for display.
                        myfinancedetails.add(new FinanceDetailsClass(resultSetDetails.getString(0),resultSetDetails.getString(1)));
                        // Adapter and listener are set again for each row; the last pass leaves
                        // the list bound to all rows.
                        populateListView1();
                        registerClickCallback1();
                        resultSetDetails.moveToNext();
                    }
                    resultSetDetails.close();
                }
            }
        }

        private void populateListView1() {
            ArrayAdapter<FinanceDetailsClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }
        private void registerClickCallback1() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                }
            });
        }
        private class MyListAdapter extends ArrayAdapter<FinanceDetailsClass> {
            public MyListAdapter() {
                super(getApplicationContext(), R.layout.finance_detailed_view, myfinancedetails);
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View itemView = convertView;
                if (itemView == null) {
                    itemView = getLayoutInflater().inflate(R.layout.finance_detailed_view, parent, false);
                }

                FinanceDetailsClass currentItem=myfinancedetails.get(position);

                TextView txtFeesDate = (TextView) itemView.findViewById(R.id.txtFeesDate);
                txtFeesDate.setText(currentItem.getCategory());

                TextView txtFeesAmount = (TextView) itemView.findViewById(R.id.txtFeesAmount);
                txtFeesAmount.setText(currentItem.getAmountPaid());

                return  itemView;
            }
        }
    }
}

/*
 * Shows the holiday list for the session saved in shared preferences, fetched only from the
 * network; with no connection it shows a toast and leaves the list empty. LoadHolidaysJs fetches
 * the reply in the background, then on the UI thread strips the XML wrapper, parses the JSON array
 * into myHolidays and binds MyListAdapter. The adapter groups consecutive rows of the same month
 * by showing the month label only on the first row of each run and moving the date up on the rows
 * that follow.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Holidays extends Fragment {


    ProgressBar progressBarshow1;
    /**
     * Backing list for the adapter, which holds this same list; populateList clears and refills
     * it.
     */
    private List<Holidayclass> myHolidays  = new ArrayList<Holidayclass>();
    JSONObject jobj;
    JsonParser jsonparser;
    String Holidaydata=null;
    ListView list;
    String id;
    SharedPreferences sharedpreferences;
    SQLiteDatabase db;
    String CurrentSession;
    public static final String MyPREFERENCES = "MyPrefs" ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View myFragmentViewholiday = inflater.inflate(R.layout.fragment_holidays, container, false);

        list = (ListView) myFragmentViewholiday.findViewById(R.id.listViewHolidays);

        progressBarshow1 = (ProgressBar)myFragmentViewholiday.findViewById(R.id.progressBar);

        jsonparser = new JsonParser();

        jobj = new JSONObject();

        getActivity().setTitle("Holidays");

        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);

        db = getActivity().openOrCreateDatabase("Studentdb", getActivity().MODE_PRIVATE, null);

        ConnectionDetector cd = new ConnectionDetector(getActivity());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // Unlike the gallery screen there is no cached copy, so the offline branch only shows a
        // toast.
        if (isInternetPresent)
        {

            LoadHolidaysJs objHoliday=new LoadHolidaysJs();
            objHoliday.execute("");

        }
        else{

            Toast.makeText(getActivity().getApplicationContext(), "Check Internet Connection", Toast.LENGTH_LONG).show();

        }



        return myFragmentViewholiday;
    }

    private class LoadHolidaysJs extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            try
            {
                // Reset at the start of each run so an earlier reply can't be parsed again if this
                // run fails.
                Holidaydata = null;
                SharedPreferences sp = getActivity().getSharedPreferences(MyPREFERENCES, getActivity().MODE_PRIVATE);
                id = sp.getString("idKey", null);
                CurrentSession  = sp.getString("SessionKey",null);
                // A missing session key gives null, which string concatenation turns into the text
                // "null" in the query.
                String h = "http://portal.example/Classes.asmx/GetAllHolidays?Session="+CurrentSession;

                Holidaydata = jsonparser.getJSON(h);
            }
            catch(Exception e){

                // This message is not JSON, so populateList fails to parse it and shows the same
                // text as a toast.
                Holidaydata = "There's an error, that's all I know right now.. :(";
            }

            return Holidaydata;
        }

        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(String result) {
            // Exceptions are swallowed, so a failure just leaves the list as it was.
            try
            {
                progressBarshow1.setVisibility(View.INVISIBLE);
                populateList();
                populateListView();

            }
            catch(Exception e){

            }
        }

        /**
         * The XML wrapper strings are replaced with spaces so only the JSON array text remains for
         * JSONArray to parse. myHolidays is cleared only after the parse succeeds, so a bad reply
         * keeps the rows already shown. A row missing a key stops the loop and keeps the rows
         * added before it.
         */
        private void populateList() {
            try {
                // The service wraps the JSON array in an XML string element
                String xmlStripped = Holidaydata.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
                String jsonString = xmlStripped.replace("<string xmlns=\"http://tempuri.org/\">", " ");
                String jsonString2 = jsonString.replace("</string>", " ");

                JSONArray ja = new JSONArray(jsonString2);
                myHolidays.clear();
                if( ja != null ) {
                    int len = ja.length();

                    for (int i = 0; i < len; i++) {

                        // The arguments follow the constructor order: month, day name, date,
                        // description.
                        myHolidays.add(new Holidayclass(ja.getJSONObject(i).getString("month_name"),
                                ja.getJSONObject(i).getString("DayName"),
                                ja.getJSONObject(i).getString("holiday_date"),
                                ja.getJSONObject(i).getString("description")));
                    }
                }
            }
            catch(Exception e){
                Toast.makeText(getActivity(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
            }
        }

        private void populateListView() {
            ArrayAdapter<Holidayclass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private class MyListAdapter extends ArrayAdapter<Holidayclass> {
            public MyListAdapter() {
                super(getActivity(), R.layout.holiday_view, myHolidays);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //Make sure we have a view to work with (may have been given one)
                View itemView = convertView;
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.holiday_view, parent, false);
                }
                Holidayclass currentItem = myHolidays.get(position);

                // Stays null for row 0, so the equals test below is false there and the first row
                // always shows its month.
                String OldMonth= null;
                if (position>0){
                    Holidayclass PreviousMonth =myHolidays.get(position-1);
                    OldMonth=PreviousMonth.getHolidayMonth();
                }
                //Fill the view
                TextView txtHolidayMonth = (TextView) itemView.findViewById(R.id.txtHolidayMonth);
                txtHolidayMonth.setText(currentItem.getHolidayMonth());

                //Fill the view
                TextView txtHolidayDate = (TextView) itemView.findViewById(R.id.txtHolidayDate);
                txtHolidayDate.setText(currentItem.getHolidayDate());

                TextView txtHolidayDay = (TextView) itemView.findViewById(R.id.txtHolidayDay);
                txtHolidayDay.setText(currentItem.getHolidayDay());

                TextView txtDescription = (TextView) itemView.findViewById(R.id.txtHolidayDescription);
                txtDescription.setText(currentItem.getDescription());

                // Hide the month header when it repeats the previous row's month
                if (currentItem.getHolidayMonth().equals(OldMonth)){
                    txtHolidayMonth.setVisibility(View.GONE);
                    // The second call is the one that sticks, so the label ends up INVISIBLE,
                    // still taking up its space.
                    txtHolidayMonth.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Margins are in pixels (left, top, right, bottom): 30, 0, 10, 0 here, while a
                    // row that starts a new month uses a top of 100 and a bottom of 20 to leave
                    // room for the month label.
                    params.setMargins(30, 0, 10, 0);
                    txtHolidayDate.setLayoutParams(params);

                }else{
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    params.setMargins(30, 100, 10, 20);
                    txtHolidayDate.setLayoutParams(params);
                    // Needed for recycled views whose label an earlier row had hidden.
                    txtHolidayMonth.setVisibility(View.VISIBLE);

                }

                return itemView;
            }
        }
    }
}

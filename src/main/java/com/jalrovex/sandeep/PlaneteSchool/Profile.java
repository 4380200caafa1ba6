/*
 * Shows the signed-in student's profile and links to the attendance and finance screens. When a
 * connection is reported, LoadJS fetches the student record by the stored id, fills every view,
 * loads the photo from the image folder URL and rewrites a one-row SQLite cache. When offline,
 * name and class come from shared preferences and the other fields from that cached row, read by
 * column index. The cache therefore only has data after at least one successful online load.
 * Button clicks replace the hosting container's fragment and push onto the back stack.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile extends Fragment implements View.OnClickListener{
    JsonParser jsonparser;
    JSONObject jobj;
    TextView txtAdmisionNumber,txtAdmisionDate,txtName,txtClass,txtvdob,tvaddress1,txtfatherName,txtMotherName,txtEmail,txtPhone,txtGender,txtCity,txtTransportroute,txtState,txtSession,txtedustarid;
    ImageView imgStudentProfile;
    Button btnattendance,btnFinance;
    String id,Name;
    SQLiteDatabase db;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * Cache of the last fetched profile. Column order matters: the offline branch reads columns by
     * index 0 to 14 and the INSERT in LoadJS binds values by position. A new or moved column must
     * be changed in the table, the insert and the offline reads together.
     */
    public static final String CREATE_PROFILE_TABLE = "CREATE TABLE IF NOT EXISTS studentprofileData(admission_number VARCHAR(500),admission_date VARCHAR(500),dob VARCHAR(500),Address1 VARCHAR(500),father_name VARCHAR(500),mother_name VARCHAR(500),phone_number VARCHAR(500),City VARCHAR(500),State VARCHAR(500),Session VARCHAR(500),email VARCHAR(500),transport VARCHAR(500),edustarid VARCHAR(500),gender VARCHAR(500),Photo VARCHAR(500));";
    ProgressBar webservicePG;
    public View onCreateView(LayoutInflater inflater,ViewGroup container,
                             Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_profile,container,false);
        txtAdmisionNumber=(TextView) myFragmentView.findViewById(R.id.tvadmissionno);
        txtAdmisionDate=(TextView) myFragmentView.findViewById(R.id.tvadmsnDate);
        txtName=(TextView) myFragmentView.findViewById(R.id.tvname);
        txtClass=(TextView) myFragmentView.findViewById(R.id.tvclass);
        imgStudentProfile=(ImageView) myFragmentView.findViewById(R.id.imageView2);
        txtvdob=(TextView) myFragmentView.findViewById(R.id.txtvdob);
        tvaddress1=(TextView) myFragmentView.findViewById(R.id.tvaddress1);
        txtfatherName=(TextView) myFragmentView.findViewById(R.id.txtfatherName);
        txtMotherName=(TextView) myFragmentView.findViewById(R.id.txtMotherName);
        txtEmail=(TextView) myFragmentView.findViewById(R.id.txtEmail);
        txtPhone=(TextView) myFragmentView.findViewById(R.id.txtPhone);
        txtGender=(TextView) myFragmentView.findViewById(R.id.txtGender);
        txtCity=(TextView) myFragmentView.findViewById(R.id.txtCity);
        txtState=(TextView) myFragmentView.findViewById(R.id.txtState);
        txtSession=(TextView) myFragmentView.findViewById(R.id.txtSession);
        txtedustarid=(TextView) myFragmentView.findViewById(R.id.txtedustarid);
        txtTransportroute=(TextView) myFragmentView.findViewById(R.id.txtTransportroute);
        getActivity().setTitle("Profile");
        webservicePG=(ProgressBar) myFragmentView.findViewById(R.id.progressBar1);
        // The spinner starts hidden and is shown only while LoadJS runs.
        webservicePG.setVisibility(View.INVISIBLE);

        btnattendance = (Button) myFragmentView.findViewById(R.id.btnAttendance);
        btnFinance = (Button) myFragmentView.findViewById(R.id.btnFinance);
        // Both buttons route to onClick below, which tells them apart by view id.
        btnattendance.setOnClickListener(this);
        btnFinance.setOnClickListener(this);

        webservicePG.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);
        jsonparser = new JsonParser();
        jobj = new JSONObject();
        // Opens or creates the app-private Studentdb database used as the offline profile cache.
        db=getActivity().openOrCreateDatabase("Studentdb",Context.MODE_PRIVATE, null);
        ConnectionDetector cd = new ConnectionDetector(getActivity());

        Boolean isInternetPresent = cd.isConnectingToInternet();
        // Online, fetch and refresh the cache; offline, fill the views from preferences and the
        // cached row.
        if(isInternetPresent)
        {
            LoadJS js = new LoadJS();
            js.execute("");
        }
        else
        {
            SharedPreferences sp =getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
           // Name and class are not in the cache table, so offline they come from shared
           // preferences and show empty when the keys are absent.
           txtName.setText(sp.getString("nameKey", null));
            txtClass.setText(sp.getString("ClassKey", null));
            // Creating the table first keeps the SELECT from failing on a device that has never
            // loaded the profile online.
            db.execSQL(CREATE_PROFILE_TABLE);
            Cursor resultSet;
            resultSet = db.rawQuery("Select * from studentprofileData", null);
            // no cached profile yet
            if(resultSet==null || !resultSet.moveToFirst())
            {
                // moveToFirst returns false for an empty table, so only the toast appears and the
                // detail fields stay blank.
                Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_LONG).show();

            }
            else {
                // Indices follow CREATE_PROFILE_TABLE's column order, not the on-screen order,
                // e.g. index 9 is Session and index 10 is email.
                txtAdmisionNumber.setText(resultSet.getString(0));
                txtAdmisionDate.setText(resultSet.getString(1));
                txtvdob.setText(resultSet.getString(2));
                tvaddress1.setText(resultSet.getString(3));
                txtfatherName.setText(resultSet.getString(4));
                txtMotherName.setText(resultSet.getString(5));
                txtPhone.setText(resultSet.getString(6));
                txtCity.setText(resultSet.getString(7));
                txtState.setText(resultSet.getString(8));
                txtSession.setText(resultSet.getString(9));
                txtEmail.setText(resultSet.getString(10));
                txtTransportroute.setText(resultSet.getString(11));
                txtedustarid.setText(resultSet.getString(12));
                txtGender.setText(resultSet.getString(13));
                String Photo = resultSet.getString(14);
                Glide.with(getActivity().getApplicationContext())
                        .load(R.drawable.logo)
                        .placeholder(R.drawable.logo)
                        .crossFade()
                        .into(imgStudentProfile);
            }
            // Closes the cursor on both branches once its values have been copied into the views.
            resultSet.close();
        }


        return myFragmentView;
    }
    /**
     * Swaps the fragment in fragment_container for Attendance or Finance. addToBackStack lets Back
     * return to this profile. Clicks from any other view do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnAttendance:
                Fragment fragment = new Attendance();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.btnFinance:
                Fragment fragment1 = new Finance();
                FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                fragmentTransaction1.replace(R.id.fragment_container, fragment1);
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commit();
                break;

        }

    }
    /**
     * Fetches the student record off the main thread, then fills the views and rewrites the cache
     * on the main thread.
     */
    private class LoadJS extends AsyncTask<String, String, String> {
        /**
         * Raw service reply, or an error sentence when the fetch throws. onPostExecute reads this
         * field instead of its parameter.
         */
        String resultedData = null;

        protected void onPreExecute() {
            webservicePG.setVisibility(View.VISIBLE);
        }
        protected String doInBackground(String... args) {
            try {
                SharedPreferences sp =getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                id=sp.getString("idKey",null);
                // The id is the only query parameter. A missing preference becomes the text "null"
                // in the URL.
                String h = "http://portal-api.example/Classes.asmx/GetStudentDetails?id="+id;
                resultedData = jsonparser.getJSON(h);

            } catch (Exception e) {
                // This sentence is not JSON, so parsing in onPostExecute throws and the catch
                // block shows the toast.
                resultedData = "There's an error, that's all I know right now.. :(";
            }
            return resultedData;
        }
        protected void onPostExecute(String r) {
            try {
                String jsonString=resultedData;
                // Replaces the XML declaration and the string tags with spaces, leaving the JSON
                // array text for JSONArray.
                jsonString=jsonString.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>"," ");
                jsonString=jsonString.replace("<string xmlns=\"http://tempuri.org/\">"," ");
                jsonString=jsonString.replace("</string>"," ");
                JSONArray ja = new JSONArray(jsonString);
                // The spinner is hidden here only after a successful parse. The catch block hides
                // it on every failure path.
                webservicePG.setVisibility(View.INVISIBLE);
                // Only the first array element is used, and an empty array throws here and goes to
                // the catch. Class is course and section joined by a hyphen, e.g. "10" and "B"
                // give "10-B".
                String studentClass=ja.getJSONObject(0).getString("course_name")+"-"+ja.getJSONObject(0).getString("section");
                txtName.setText(ja.getJSONObject(0).getString("Name"));
                txtClass.setText(studentClass);
                txtAdmisionNumber.setText(ja.getJSONObject(0).getString("admission_number"));
                txtAdmisionDate.setText(ja.getJSONObject(0).getString("admission_date"));
                txtvdob.setText(ja.getJSONObject(0).getString("dob"));
                tvaddress1.setText(ja.getJSONObject(0).getString("Address1"));
                txtfatherName.setText(ja.getJSONObject(0).getString("father_name"));
                txtMotherName.setText(ja.getJSONObject(0).getString("mother_name"));
                txtEmail.setText(ja.getJSONObject(0).getString("email"));
                txtPhone.setText(ja.getJSONObject(0).getString("phone_number"));
                txtGender.setText(ja.getJSONObject(0).getString("gender"));
                txtCity.setText(ja.getJSONObject(0).getString("City"));
                txtState.setText(ja.getJSONObject(0).getString("State"));
                txtedustarid.setText(ja.getJSONObject(0).getString("edustarid"));
                txtSession.setText(ja.getJSONObject(0).getString("session"));
                txtTransportroute.setText(ja.getJSONObject(0).getString("transport"));
                String Image=ja.getJSONObject(0).getString("image");
                // Image holds a file name appended to the fixed image folder URL. This full URL is
                // also what the cache stores in its Photo column.
                String photo_url_str = "http://portal.example/StudentInfo/StudentImages/"+ Image;
                Glide.with(getActivity().getApplicationContext())
                        .load(photo_url_str)
                        .placeholder(R.drawable.logo)
                        .crossFade()
                        .into(imgStudentProfile);


                        // Re-reads the fields that go into the cache. Name, course and section are
                        // not cached.
                        final String admission_number=ja.getJSONObject(0).getString("admission_number");
                        final String admission_date=ja.getJSONObject(0).getString("admission_date");
                        final String dob=ja.getJSONObject(0).getString("dob");
                        final String Address1=ja.getJSONObject(0).getString("Address1");
                        final String father_name=ja.getJSONObject(0).getString("father_name");
                        final String mother_name=ja.getJSONObject(0).getString("mother_name");
                        final String email=ja.getJSONObject(0).getString("email");
                        final String phone_number=ja.getJSONObject(0).getString("phone_number");
                        final String Studentgender=ja.getJSONObject(0).getString("gender");
                        final String City=ja.getJSONObject(0).getString("City");
                        final String State=ja.getJSONObject(0).getString("State");
                        final String transport=ja.getJSONObject(0).getString("transport");
                        final String edustarid=ja.getJSONObject(0).getString("edustarid");
                        final String session=ja.getJSONObject(0).getString("session");

                // Creating, clearing and then inserting keeps the table at no more than one row,
                // the latest profile.
                db.execSQL(CREATE_PROFILE_TABLE);
                db.execSQL("DELETE FROM studentprofileData");
                // Values are bound by position in the table's column order, so session comes
                // before email and the photo URL comes last.
                db.execSQL("INSERT INTO studentprofileData VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new Object[]{admission_number,admission_date,dob,Address1,father_name,mother_name,phone_number,City,State,session,email,transport,edustarid,Studentgender,photo_url_str});

            } catch (Exception e) {
                // Any failure in parsing, filling views or caching lands here. Views set before
                // the failure keep their new text while the toast shows.
                webservicePG.setVisibility(View.INVISIBLE);
                Toast.makeText(webservicePG.getContext(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();

            }
        }
    }
}

/*
 * Shows the student's notifications in a list. When the device is online it fetches them from the
 * school web service, and otherwise it reads them from a local SQLite cache. Online,
 * LoadNotificationJS downloads the JSON in the background. Back on the UI thread it parses the
 * JSON into myNotifications, rewrites the studentnotifications table with the same rows, binds an
 * adapter and installs a click handler. Offline, BindOfflineData reads that table back into
 * myNotifications and binds its own matching adapter and handler. Both paths share the list, the
 * ListView and the database handle set up in onCreateView, and a click routes each row to a screen
 * chosen by its type string.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class Notification extends Fragment {
    JsonParser jsonparser;
    JSONObject jobj;
    String id;
    String CurrentSession;
    /**
     * Backing list for both the adapter and the click handler, which each index it by list
     * position, so it must hold the same rows the adapter shows. Whichever load path runs clears
     * and refills it.
     */
    private List<NotificationClass> myNotifications = new ArrayList<NotificationClass>();
    ListView list;
    ProgressBar progressBarshow1;
    /**
     * Raw response written by doInBackground and read later by populateList on the UI thread. It
     * holds plain error text instead of JSON when the request throws.
     */
    String NotificationData = null;
    SQLiteDatabase db;
    /** Shared Preferences**/
    SharedPreferences sharedpreferences;
    /**
     * Preference file from which doInBackground reads the student id and session under idKey and
     * SessionKey. If either key is missing, getString returns null and the query string carries
     * the text null.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;

    /**
     * Builds the view, opens the shared Studentdb database and picks the load path from
     * connectivity. The view is returned at once, while any network load finishes later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myFragmentViewNotification = inflater.inflate(R.layout.fragment_notification, container, false);
        list = (ListView)myFragmentViewNotification.findViewById( R.id.listView2 );
        progressBarshow1 = (ProgressBar)myFragmentViewNotification.findViewById(R.id.progressBar);
        jsonparser = new JsonParser();
        jobj = new JSONObject();
        getActivity().setTitle("Notification");
        // Tints the indeterminate spinner by multiplying its drawable with a fixed ARGB color.
        progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, android.graphics.PorterDuff.Mode.MULTIPLY);
         // The handle stays in db for both the cache write in populateList and the cache read in
         // BindData.
         db = getActivity().openOrCreateDatabase("Studentdb", Context.MODE_PRIVATE, null);
        /** Checking whether device is connected to internet or not**/
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        Boolean isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            LoadNotificationJS ldnotification =  new LoadNotificationJS();
            ldnotification.execute("");
        } else {
            // Creating the table first means a first run with no connection queries an empty table
            // rather than failing on a missing one. The column order here is the one the INSERT
            // and BindData's index reads depend on.
            db.execSQL("CREATE TABLE IF NOT EXISTS studentnotifications(id Varchar(500),DATE Varchar(500),TYPE Varchar(500),URL Varchar(500),Description Varchar(500),FileName Varchar(500),created_on VARCHAR(500),Heading VARCHAR(500));");
            Cursor resultSet1 = db.rawQuery("Select * from studentnotifications", null);
            // An empty cache, where moveToFirst returns false, leaves the list empty and only asks
            // the user to connect.
            if (resultSet1== null || !resultSet1.moveToFirst()) {
                Toast.makeText(getActivity(), "Check Internet Connection",Toast.LENGTH_LONG).show();
            }else {
                BindOfflineData bddata = new BindOfflineData();
                bddata.BindData();
            }
            resultSet1.close();
        }
        return myFragmentViewNotification;
    }

    /**
     * Downloads notifications off the UI thread, then fills the list and the cache on it. The
     * string passed to execute is ignored.
     */
    private class LoadNotificationJS extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sp = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                id = sp.getString("idKey", null);
                CurrentSession = sp.getString("SessionKey", null);
                String h = "http://school-portal.example/classes.asmx/GetStudentAllNotifications?session=" + CurrentSession + "&id=" + id;
                NotificationData = jsonparser.getJSON(h);
            } catch (Exception e) {
                // The stored text is not valid JSON, so populateList later throws when parsing it
                // and shows its own toast.
                NotificationData = "No data Found";
            }
            return NotificationData;
        }

        @Override
        protected void onPreExecute() {
            progressBarshow1.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r) {
            try {
                progressBarshow1.setVisibility(View.INVISIBLE);
                populateList();
                populateListView();
                registerClickCallback();

            } catch (Exception e) {
            }
        }

        private void populateList() {
            try {
                // The service wraps its JSON in an XML declaration and a string element. Replacing
                // those three pieces with spaces leaves roughly " [{...}] ", which JSONArray
                // accepts because surrounding whitespace is ignored.
                String jsonString = NotificationData.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ").replace("<string xmlns=\"http://tempuri.org/\">", " ").replace("</string>", " ");
                // Parsing happens before the list is cleared and the table dropped, so a response
                // that is not a JSON array keeps both the previous list and the previous cache.
                JSONArray ja = new JSONArray(jsonString);
                myNotifications.clear();
                // Dropping and recreating the table replaces the whole cache with this response
                // instead of merging it, so rows the server no longer returns also vanish offline.
                db.execSQL("DROP TABLE IF EXISTS studentnotifications");
                db.execSQL("CREATE TABLE IF NOT EXISTS studentnotifications(id Varchar(500),DATE Varchar(500),TYPE Varchar(500),URL Varchar(500),Description Varchar(500),FileName Varchar(500),created_on VARCHAR(500),Heading VARCHAR(500));");
                if (ja != null) {
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        // Each object must carry all eight keys. getString throws on a missing
                        // key, which ends the loop, keeps the rows added so far in both list and
                        // table, and shows the toast.
                        myNotifications.add(new NotificationClass(ja.getJSONObject(i).getString("id"),
                                ja.getJSONObject(i).getString("DATE"),
                                ja.getJSONObject(i).getString("TYPE"),
                                ja.getJSONObject(i).getString("URL"),
                                ja.getJSONObject(i).getString("Description"),
                                ja.getJSONObject(i).getString("FileName"),
                                ja.getJSONObject(i).getString("created_on"),
                                ja.getJSONObject(i).getString("Heading"))
                        );
                        // Values are bound in the same column order as the CREATE statement, which
                        // BindData reads back by index 0 to 7.
                        db.execSQL("INSERT INTO studentnotifications VALUES(?,?,?,?,?,?,?,?);", new Object[]{ja.getJSONObject(i).getString("id"), ja.getJSONObject(i).getString("DATE"), ja.getJSONObject(i).getString("TYPE"), ja.getJSONObject(i).getString("URL"), ja.getJSONObject(i).getString("Description"), ja.getJSONObject(i).getString("FileName"), ja.getJSONObject(i).getString("created_on"), ja.getJSONObject(i).getString("Heading")});
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "No data Found",Toast.LENGTH_LONG).show();
            }
        }

        private void populateListView() {
            // A fresh adapter over myNotifications on each load, so the ListView reflects the list
            // as just filled.
            ArrayAdapter<NotificationClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        private void registerClickCallback() {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Dispatches on the exact, case-sensitive type text, and a type matching none of
                // the branches does nothing on click.
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                    NotificationClass clickedItem = myNotifications.get(position);
                    String Type = clickedItem.getType();
                    if (Type.equals("Photo Gallery")) {
                        Intent objIntent = new Intent(getActivity(), ImageActivity.class);
                        // Gallery rows pass the item id and heading to the image screen.
                        objIntent.putExtra("Galleryid", clickedItem.getId());
                        objIntent.putExtra("EventName", clickedItem.getHeading());
                        startActivity(objIntent);
                    } else if (Type.equals("Homework")) {
                        Intent objIntent = new Intent(getActivity(), HomeworkDetail.class);
                        objIntent.putExtra("UploadedDate", clickedItem.getDate());
                        // The Heading extra receives the type text, not getHeading().
                        objIntent.putExtra("Heading", clickedItem.getType());
                        objIntent.putExtra("Description", clickedItem.getDescription());
                        objIntent.putExtra("fileattached", clickedItem.getUrl());
                        objIntent.putExtra("filename", clickedItem.getFilename());
                        startActivity(objIntent);
                    } else if (Type.equals("Attendance")) {
                        // Attendance and Messages swap the fragment inside R.id.fragment_container
                        // instead of starting an activity, so the host activity's layout must
                        // contain that container.
                        Attendance fragment = new Attendance();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                        fragmentTransaction.commit();
                    } else if (Type.equals("Documents")) {
                        Intent objIntent = new Intent(getActivity(), docDetails.class);
                        objIntent.putExtra("UploadedDate", clickedItem.getDate());
                        objIntent.putExtra("Description", clickedItem.getDescription());
                        objIntent.putExtra("fileattached", clickedItem.getUrl());
                        objIntent.putExtra("filename", clickedItem.getFilename());
                        startActivity(objIntent);
                    } else if (Type.equals("Messages")) {
                        Messages fragment = new Messages();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                        fragmentTransaction.commit();
                    }else if (Type.equals("Announcement")) {
                        // Announcements reuse the homework detail screen with the same extras as
                        // Homework.
                        Intent objIntent = new Intent(getActivity(), HomeworkDetail.class);
                        objIntent.putExtra("UploadedDate", clickedItem.getDate());
                        objIntent.putExtra("Heading", clickedItem.getType());
                        objIntent.putExtra("Description", clickedItem.getDescription());
                        objIntent.putExtra("fileattached", clickedItem.getUrl());
                        objIntent.putExtra("filename", clickedItem.getFilename());
                        startActivity(objIntent);
                    }
                }
            });
        }

        /**
         * Row adapter reading myNotifications by position, the same list the click handler reads.
         */
        private class MyListAdapter extends ArrayAdapter<NotificationClass> {
            public MyListAdapter() {
                super(getActivity(), R.layout.notification_view, myNotifications);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Make sure we have a view to work with (may have been given null)
                View itemView = convertView;
                // Inflates only when the ListView offers no recycled row to reuse.
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.notification_view, parent, false);
                }
                NotificationClass currentItem = myNotifications.get(position);
                ImageView imageView = (ImageView)itemView.findViewById(R.id.imageView4);
                TextView txtHeading = (TextView) itemView.findViewById(R.id.txtHeading);
                // The heading line shows the type text, not the item's heading field.
                txtHeading.setText(currentItem.getType());
                String Type = currentItem.getType();
                // Each known type gets its own text color and icon. Any other type, Documents and
                // Announcement included, falls to the last branch and gets the document icon.
                if (Type.equals("Photo Gallery")) {
                    txtHeading.setTextColor(Color.parseColor("#FF4000"));
                    imageView.setImageResource(R.drawable.gallerynotify);
                }else if (Type.equals("Homework")) {
                    txtHeading.setTextColor(Color.parseColor("#2E64FE"));
                    imageView.setImageResource(R.drawable.homeworknotify);
                }  else if (Type.equals("Attendance")) {
                    txtHeading.setTextColor(Color.parseColor("#9F81F7"));
                    imageView.setImageResource(R.drawable.attendancenotify);
                } else if (Type.equals("Messages")) {
                    txtHeading.setTextColor(Color.parseColor("#FE2E64"));
                    imageView.setImageResource(R.drawable.messagenotify);
                } else {
                    txtHeading.setTextColor(Color.parseColor("#2E64FE"));
                    imageView.setImageResource(R.drawable.documentnotify);
                }

                TextView txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtDate.setText(currentItem.getDate());
                TextView txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
                txtDescription.setText(currentItem.getDescription());

                return itemView;
            }
        }
    }

    /**
     * Offline path that rebuilds myNotifications from the cached table and binds an adapter and
     * click handler mirroring the online ones.
     */
    private class BindOfflineData {
        public void BindData() {
            // Only called from onCreateView after a query there found at least one row, so
            // moveToFirst lands on a row.
            Cursor resultSetDetails = db.rawQuery("Select * from studentnotifications",null);
            myNotifications.clear();
            if (resultSetDetails != null) {
                if (resultSetDetails != null) {
                    resultSetDetails.moveToFirst();
                    while (!resultSetDetails.isAfterLast()) {
                        // Columns are read by position in the CREATE order: id, DATE, TYPE, URL,
                        // Description, FileName, created_on, Heading.
                        myNotifications.add(new NotificationClass(resultSetDetails.getString(0),
                                        resultSetDetails.getString(1),resultSetDetails.getString(2),
                                        resultSetDetails.getString(3),resultSetDetails.getString(4),
                                        resultSetDetails.getString(5),resultSetDetails.getString(6),
                                        resultSetDetails.getString(7)
                                )
                        );
                        populateListView1();
                        registerClickCallback1();
                        resultSetDetails.moveToNext();
                    }
                    resultSetDetails.close();
                }
            }
        }

        private void populateListView1() {
            ArrayAdapter<NotificationClass> adapter = new MyListAdapter();
            list.setAdapter(adapter);
        }

        /**
         * Same type dispatch as the online handler, so the two must change together when a type is
         * added or renamed.
         */
        private void registerClickCallback1() {

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                    NotificationClass clickedItem = myNotifications.get(position);
                    String Type = clickedItem.getType();
                    if (Type.equals("Photo Gallery")) {
                        Intent objIntent = new Intent(getActivity(), ImageActivity.class);
                        objIntent.putExtra("Galleryid", clickedItem.getId());
                        objIntent.putExtra("EventName", clickedItem.getHeading());
                        startActivity(objIntent);
                    } else if (Type.equals("Homework")) {
                        Intent objIntent = new Intent(getActivity(), HomeworkDetail.class);
                        objIntent.putExtra("UploadedDate", clickedItem.getDate());
                        objIntent.putExtra("Heading", clickedItem.getType());
                        objIntent.putExtra("Description", clickedItem.getDescription());
                        objIntent.putExtra("fileattached", clickedItem.getUrl());
                        objIntent.putExtra("filename", clickedItem.getFilename());
                        startActivity(objIntent);
                    } else if (Type.equals("Attendance")) {
                        Attendance fragment = new Attendance();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                        fragmentTransaction.commit();
                    } else if (Type.equals("Documents")) {
                        Intent objIntent = new Intent(getActivity(), docDetails.class);
                        objIntent.putExtra("UploadedDate", clickedItem.getDate());
                        objIntent.putExtra("Description", clickedItem.getDescription());
                        objIntent.putExtra("fileattached", clickedItem.getUrl());
                        objIntent.putExtra("filename", clickedItem.getFilename());
                        startActivity(objIntent);
                    } else if (Type.equals("Messages")) {
                        Messages fragment = new Messages();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                        fragmentTransaction.commit();
                    }else if (Type.equals("Announcement")) {
                        Intent objIntent = new Intent(getActivity(), HomeworkDetail.class);
                        objIntent.putExtra("UploadedDate", clickedItem.getDate());
                        objIntent.putExtra("Heading", clickedItem.getType());
                        objIntent.putExtra("Description", clickedItem.getDescription());
                        objIntent.putExtra("fileattached", clickedItem.getUrl());
                        objIntent.putExtra("filename", clickedItem.getFilename());
                        startActivity(objIntent);
                    }
                }
            });
        }

        /**
         * Same row rendering as the online adapter, so keep the two in step.
         */
        private class MyListAdapter extends ArrayAdapter<NotificationClass> {
            public MyListAdapter() {
                super(getActivity(), R.layout.notification_view, myNotifications);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                // Inflates only when there is no recycled row to reuse.
                if (itemView == null) {
                    itemView = getActivity().getLayoutInflater().inflate(R.layout.notification_view, parent, false);
                }
                NotificationClass currentItem = myNotifications.get(position);

                ImageView imageView = (ImageView)itemView.findViewById(R.id.imageView4);
                TextView txtHeading = (TextView) itemView.findViewById(R.id.txtHeading);
                txtHeading.setText(currentItem.getType());
                String Type = currentItem.getType();
                if (Type.equals("Photo Gallery")) {
                    txtHeading.setTextColor(Color.parseColor("#FF4000"));
                    imageView.setImageResource(R.drawable.gallerynotify);
                }else if (Type.equals("Homework")) {
                    txtHeading.setTextColor(Color.parseColor("#2E64FE"));
                    imageView.setImageResource(R.drawable.homeworknotify);
                }  else if (Type.equals("Attendance")) {
                    txtHeading.setTextColor(Color.parseColor("#9F81F7"));
                    imageView.setImageResource(R.drawable.attendancenotify);
                }  else if (Type.equals("Messages")) {
                    txtHeading.setTextColor(Color.parseColor("#FE2E64"));
                    imageView.setImageResource(R.drawable.messagenotify);
                } else {
                    txtHeading.setTextColor(Color.parseColor("#2E64FE"));
                    imageView.setImageResource(R.drawable.documentnotify);
                }

                TextView txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtDate.setText(currentItem.getDate());
                TextView txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
                txtDescription.setText(currentItem.getDescription());

                return itemView;
            }
        }
    }
}

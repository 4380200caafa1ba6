/*
 * Shows the signed-in student's homework as a list, filling it from a web service when a
 * connection is detected and from a local SQLite cache otherwise. The online path runs
 * LoadHomeworkJS, which fetches and unwraps the JSON, replaces the studenthomework table with the
 * fresh rows and fills myHomework. The offline path reads that table back through BindOfflineData.
 * Both paths feed the same myHomework list to an adapter backed by it, plus a click handler that
 * opens HomeworkDetail with the tapped item's fields.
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

public class Homework extends Fragment {
	/**
	 * Shared by both loading paths, the adapters and the click handlers. The adapters wrap this
	 * exact list, so a list position is also an index into it.
	 */
	private List<Homeworkclass> myHomework = new ArrayList<Homeworkclass>();
	/**
	 * Raw service reply, written by doInBackground and read by populateList; the value passed to
	 * onPostExecute is not used.
	 */
	String Homeworkdata = null;
	JsonParser jsonparser;
	JSONObject jobj;
	SQLiteDatabase db;
	ProgressBar progressBarshow1;
	ListView list;
	/**
	 * Student id and session, read from preferences in doInBackground and put into the request
	 * URL.
	 */
	String id;
	String CurrentSession;
	SharedPreferences sharedpreferences;
	/**
	 * Name of the preferences file that holds idKey and SessionKey.
	 */
	public static final String MyPREFERENCES = "MyPrefs" ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View myFragmentViewhomework = inflater.inflate(
				R.layout.fragment_homework, container, false);
		list = (ListView) myFragmentViewhomework
				.findViewById(R.id.listView2);
		progressBarshow1 = (ProgressBar) myFragmentViewhomework
				.findViewById(R.id.progressBar);
		
		jsonparser = new JsonParser();
		jobj = new JSONObject();
		getActivity().setTitle("Homework");
		// Tints the indeterminate spinner by multiplying its drawable with a fixed colour.
		progressBarshow1.getIndeterminateDrawable().setColorFilter(0xFF0066FF, PorterDuff.Mode.MULTIPLY);
		// The same database name is opened on both paths, so rows cached while online are what the
		// offline path reads later.
		db = getActivity().openOrCreateDatabase("Studentdb",
				Context.MODE_PRIVATE, null);
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		// With a connection the table is not read here; LoadHomeworkJS refreshes both the table
		// and the list.
		if (isInternetPresent) {
			
			LoadHomeworkJS ldhomework = new LoadHomeworkJS();
			ldhomework.execute("");
		} else {
		   
				// Creates the table on a first offline start, so the query below returns an empty
				// cursor instead of failing. Column order must match the Homeworkclass
				// constructor, because BindData reads columns by index 0 to 4.
				db.execSQL("CREATE TABLE IF NOT EXISTS studenthomework(assignment_date VARCHAR(500),assignment VARCHAR(500),ImageUrl VARCHAR(500),type VARCHAR(500),homework_Image VARCHAR(500));");
				
		
		// Cursor to get user data       
				Cursor resultSet1 = db.rawQuery(
					"Select * from studenthomework", null);
		// An empty cache, for example when the app has never loaded online, leaves the list blank
		// and shows this toast instead.
		if (resultSet1 == null || !resultSet1.moveToFirst()) {
			Toast.makeText(getActivity(), "Check Internet Connection",
					Toast.LENGTH_LONG).show();
		} else {					
			BindOfflineData bddata = new BindOfflineData();
			bddata.BindData();
		}
		resultSet1.close();
		}
		return myFragmentViewhomework;

	}

	private class LoadHomeworkJS extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() { // show progress while loading

			progressBarshow1.setVisibility(View.VISIBLE);

		}

		@Override
		// Do Background
		protected String doInBackground(String... params) {
			try {
				Homeworkdata = null;
				SharedPreferences sp = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
					// Both values default to null when the keys are absent; string concatenation
					// then puts the text null into the URL.
					id=sp.getString("idKey", null);
					CurrentSession=sp.getString("SessionKey", null);
				
				
				
				
				// For example, id 42 and session S1 give the query ?id=42&session=S1.
				String h = "http://school-portal.example/Classes.asmx/GetStudentHomework?id="+id+"&session="+CurrentSession;
				
				Homeworkdata = jsonparser.getJSON(h);

			} catch (Exception e) {
				// Any failure leaves this non-JSON text in the field. populateList's parse then
				// throws and shows its toast, and the list is bound with the earlier contents of
				// myHomework, which are empty on a fresh fragment.
				Homeworkdata = "There's an error, that's all I know right now.. :(";
			}
			return Homeworkdata;
		}

		@Override
		// change UI after do in
		protected void onPostExecute(String Homeworkdata1) {
			// Order matters here: populateList must fill myHomework before the adapter is built,
			// and the listener reads that same list. Exceptions from any of the three steps are
			// swallowed.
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

				// The service wraps its JSON in an XML declaration and a string element. These
				// three replacements turn each wrapper piece into a space, so only the JSON array
				// text stays for the parser.
				String jsonString = Homeworkdata.replace(
						"<?xml version=\"1.0\" encoding=\"utf-8\"?>", " ");
				jsonString = jsonString.replace(
						"<string xmlns=\"http://tempuri.org/\">", " ");

				jsonString = jsonString.replace("</string>", " ");
				
				// Parsing happens before the clear and the table drop, so a reply that is not a
				// JSON array keeps both the old list and the old cache.
				JSONArray ja = new JSONArray(jsonString);
				myHomework.clear();
				// insert in data base from here
				db.execSQL("DROP TABLE IF EXISTS studenthomework");
				db.execSQL("CREATE TABLE IF NOT EXISTS studenthomework(assignment_date VARCHAR(500),assignment VARCHAR(500),ImageUrl VARCHAR(500),type VARCHAR(500),homework_Image VARCHAR(500));");
				
				if (ja != null) {
					int len = ja.length();

					for (int i = 0; i < len; i++) {
						// JSON fields map to constructor arguments in order: assignment_date to
						// date, assignment to description, ImageUrl to attached file, type to
						// heading and homework_Image to file name. A missing key throws, which
						// ends the loop with the toast; rows already handled stay in both the list
						// and the table.
						myHomework.add(new Homeworkclass(ja.getJSONObject(i)
								.getString("assignment_date"), ja
								.getJSONObject(i).getString("assignment"), ja
								.getJSONObject(i).getString("ImageUrl"), ja
								.getJSONObject(i).getString("type"), ja
								.getJSONObject(i).getString("homework_Image")));

						// Bound values follow the table's column order, so BindData can rebuild
						// items by column index.
						db.execSQL("INSERT INTO studenthomework VALUES(?,?,?,?,?);",
								new Object[] {
								ja.getJSONObject(i)
										.getString("assignment_date"),
								ja.getJSONObject(i).getString("assignment"),
								ja.getJSONObject(i).getString("ImageUrl"),
								ja.getJSONObject(i).getString("type"),
								ja.getJSONObject(i).getString("homework_Image") });
					}
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "There's an error, that's all I know right now.. :(", Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * bind the details to list view
		 */
		private void populateListView() {
			ArrayAdapter<Homeworkclass> adapter = new MyListAdapter();
			list.setAdapter(adapter);
		}

		/**
		 * on click listiner to view the details of selected item
		 */
		private void registerClickCallback() {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View viewClicked,
						int position, long id) {
					// The position maps straight into myHomework because the adapter is backed by
					// that list.
					Homeworkclass clickedItem = myHomework.get(position);

					Intent objIntent = new Intent(getActivity(),
							HomeworkDetail.class);
					// Every field of the item is passed as a string extra under these keys.
					objIntent.putExtra("UploadedDate",
							clickedItem.getHomeworkDate());
					objIntent.putExtra("Heading", clickedItem.getHeading());
					objIntent.putExtra("Description",
							clickedItem.getHomeworkDescription());
					objIntent.putExtra("fileattached", clickedItem.getAttachedFile());
					objIntent.putExtra("filename", clickedItem.getfilename());
					startActivity(objIntent);
				}
			});
		}

		/**
		 * class to implement the list adapter for listview to bind on UI
		 *
		 */
		private class MyListAdapter extends ArrayAdapter<Homeworkclass> {
			public MyListAdapter() {
				// Backed by myHomework itself, so the adapter's count follows that list's size.
				super(getActivity(), R.layout.homework_view, myHomework);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View homeworkListItemView = convertView;

				// Inflates a row only when no recycled view is offered; a reused row just has its
				// three texts overwritten.
				if (homeworkListItemView == null) {
					homeworkListItemView = getActivity().getLayoutInflater()
							.inflate(R.layout.homework_view, parent, false);
				}
				// Find homework item to work with
				Homeworkclass currentItem = myHomework.get(position);

				TextView txtvhomeworkDate = (TextView) homeworkListItemView
						.findViewById(R.id.txtvhomeworkDate);

				txtvhomeworkDate.setText(currentItem.getHomeworkDate());

				TextView txtHdescription = (TextView) homeworkListItemView
						.findViewById(R.id.txtHdescription);
				txtHdescription.setText(currentItem.getHomeworkDescription());

				TextView txtHeading = (TextView) homeworkListItemView
						.findViewById(R.id.txtHeading);

				txtHeading.setText(currentItem.getHeading());
				return homeworkListItemView;
			}
		}
	}

	/**
	 * Rebuilds myHomework from the cached table when there is no connection, using the same
	 * adapter and click handling as the online path.
	 */
	private class BindOfflineData {
		public void BindData() {
			// Cursor to get user data
			Cursor resultSetDetails = db.rawQuery("Select * from studenthomework",
					null);
			// Cleared first so cached rows are not appended to a list that is already filled.
			myHomework.clear();

			// Check if we got results
			if (resultSetDetails != null) {
				if (resultSetDetails != null) {
					// On an empty cursor moveToFirst leaves it after the last row, so the loop
					// body never runs.
					resultSetDetails.moveToFirst();
					while (resultSetDetails.isAfterLast() == false) {
						// Columns 0 to 4 follow the table definition, which gives the same field
						// mapping as the online path.
						myHomework.add(new Homeworkclass(resultSetDetails
								.getString(0), resultSetDetails.getString(1),
								resultSetDetails.getString(2), resultSetDetails
										.getString(3), resultSetDetails
										.getString(4)));
						// The adapter and listener are set again for each row read; the last call
						// leaves them over the complete list.
						populateListView1();
						registerClickCallback1();
						resultSetDetails.moveToNext();
					}
					resultSetDetails.close();

				}

			}
		}

		/**
		 * bind the details to list view
		 */
		private void populateListView1() {
			ArrayAdapter<Homeworkclass> adapter = new MyListAdapter();
			list.setAdapter(adapter);
		}

		/**
		 * on click listiner to view the details of homework
		 */
		private void registerClickCallback1() {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View viewClicked,
						int position, long id) {
					Homeworkclass clickedItem = myHomework.get(position);

					Intent objIntent = new Intent(getActivity(),
							HomeworkDetail.class);
					objIntent.putExtra("UploadedDate",
							clickedItem.getHomeworkDate());
					objIntent.putExtra("Heading", clickedItem.getHeading());
					objIntent.putExtra("Description",
							clickedItem.getHomeworkDescription());
					objIntent.putExtra("fileattached", clickedItem.getAttachedFile());
					objIntent.putExtra("filename", clickedItem.getfilename());
					startActivity(objIntent);

				}
			});
		}

		/**
		 * class to implement the list adapter for listview to bind on UI
		 *
		 */
		private class MyListAdapter extends ArrayAdapter<Homeworkclass> {
			public MyListAdapter() {
				super(getActivity(), R.layout.homework_view, myHomework);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View homeworkListItemView = convertView;

				if (homeworkListItemView == null) {
					homeworkListItemView = getActivity().getLayoutInflater()
							.inflate(R.layout.homework_view, parent, false);
				}
				// Find homework item to work with
				Homeworkclass currentItem = myHomework.get(position);
				TextView txtvhomeworkDate = (TextView) homeworkListItemView
						.findViewById(R.id.txtvhomeworkDate);

				txtvhomeworkDate.setText(currentItem.getHomeworkDate());

				TextView txtHdescription = (TextView) homeworkListItemView
						.findViewById(R.id.txtHdescription);
				txtHdescription.setText(currentItem.getHomeworkDescription());

				TextView txtHeading = (TextView) homeworkListItemView
						.findViewById(R.id.txtHeading);

				txtHeading.setText(currentItem.getHeading());
				return homeworkListItemView;
			}
		}

	}
}

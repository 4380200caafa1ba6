/*
 * Shows one event's photo album in a two-column grid and opens a slideshow dialog when a photo is
 * tapped. onCreate reads the event name and gallery id from the launching intent, builds the
 * service URL, wires the RecyclerView to a GalleryAdapter over the images list, then calls
 * fetchImages. The response handler refills that same list, expanding each JSON record into up to
 * ten Image entries, and tells the adapter to redraw. The click handler hands the whole list and
 * the tapped position to SlideshowDialogFragment.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageActivity extends AppCompatActivity {

    /**
     * Log tag, built from MainActivity's simple name, so messages from this screen appear under
     * that tag.
     */
    private String TAG = MainActivity.class.getSimpleName();

    private ProgressDialog pDialog;
    /**
     * Shared by the adapter, the response handler and the click handler. It is refilled in place
     * and never replaced, so the adapter keeps seeing the current list.
     */
    private ArrayList<Image> images;
    private GalleryAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Album URL, built once in onCreate and used by fetchImages.
     */
    String endpoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitymain2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both extras are read directly, so the launching intent has to supply EventName and
        // Galleryid.
        String EventName = getIntent().getExtras().getString("EventName");
        String Galleryid = getIntent().getExtras().getString("Galleryid");
        // For example, Galleryid 7 gives GetEventImages?id=7.
        endpoint = "http://school-portal.example/classes.asmx/GetEventImages?id=" + Galleryid;
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        setTitle(EventName);
        pDialog = new ProgressDialog(this);

        images = new ArrayList<>();
        // The adapter and the layout manager get the application context, not this activity.
        mAdapter = new GalleryAdapter(getApplicationContext(), images);

        // A span count of 2 gives two columns.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The touch listener turns taps into onClick with the item position; long presses do
        // nothing.
        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new GalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The fragment receives the complete list and the start index, so it gets every
                // photo of the album, not just the tapped one.
                bundle.putSerializable("images", images);
                bundle.putInt("position", position);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                // Shown as a dialog under the tag slideshow through this transaction.
                newFragment.show(ft, "slideshow");

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        fetchImages();
    }

    /**
     * Any menu item, including the up arrow enabled in onCreate, closes the screen; returning true
     * marks it as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // close this activity and return to previous activity (if there is any)
        finish();

        return true;
    }

    private void fetchImages() {

        // The dialog stays up until a response or an error arrives; both listeners hide it.
        pDialog.setMessage("Loading Album...");
        pDialog.show();
        JsonRequestForGallery req = new JsonRequestForGallery(endpoint,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        pDialog.hide();
                        // Cleared on each response, so a repeat fetch replaces the entries instead
                        // of duplicating them.
                        images.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject object = response.getJSONObject(i);

                                // Image1 is always added, even when it is empty. Small, medium and
                                // large all get the same URL, and each entry carries the record's
                                // EventName and Eventdate.
                                Image image = new Image();
                                image.setName(object.getString("EventName"));

                                image.setSmall(object.getString("Image1"));
                                image.setMedium(object.getString("Image1"));
                                image.setLarge(object.getString("Image1"));
                                image.setTimestamp(object.getString("Eventdate"));

                                images.add(image);
                                // Image2 to Image10 are added only when they are non-empty. For
                                // example, a record with Image1 and Image2 set and the rest empty
                                // yields two entries, and a record with all ten set yields ten.
                                if (!object.getString("Image2").equals("")) {
                                    image = new Image();
                                    image.setName(object.getString("EventName"));

                                    image.setSmall(object.getString("Image2"));
                                    image.setMedium(object.getString("Image2"));
                                    image.setLarge(object.getString("Image2"));
                                    image.setTimestamp(object.getString("Eventdate"));

                                    images.add(image);
                                }
                                if (!object.getString("Image3").equals("")) {
                                    image = new Image();
                                    image.setName(object.getString("EventName"));

                                    image.setSmall(object.getString("Image3"));
                                    image.setMedium(object.getString("Image3"));
                                    image.setLarge(object.getString("Image3"));
                                    image.setTimestamp(object.getString("Eventdate"));

                                    images.add(image);
                                }
                                if (!object.getString("Image4").equals("")) {
                                    image = new Image();
                                    image.setName(object.getString("EventName"));

                                    image.setSmall(object.getString("Image4"));
                                    image.setMedium(object.getString("Image4"));
                                    image.setLarge(object.getString("Image4"));
                                    image.setTimestamp(object.getString("Eventdate"));

                                    images.add(image);
                                }
                                if (!object.getString("Image5").equals("")) {
                                    image = new Image();
                                    image.setName(object.getString("EventName"));

                                    image.setSmall(object.getString("Image5"));
                                    image.setMedium(object.getString("Image5"));
                                    image.setLarge(object.getString("Image5"));
                                    image.setTimestamp(object.getString("Eventdate"));

                                    images.add(image);
                                }
                                if (!object.getString("Image6").equals("")) {
                                    image = new Image();
                                    image.setName(object.getString("EventName"));

                                    image.setSmall(object.getString("Image6"));
                                    image.setMedium(object.getString("Image6"));
                                    image.setLarge(object.getString("Image6"));
                                    image.setTimestamp(object.getString("Eventdate"));

                                    images.add(image);
                                }
                                if (!object.getString("Image7").equals("")) {
                                    image = new Image();
                                    image.setName(object.getString("EventName"));

                                    image.setSmall(object.getString("Image7"));
                                    image.setMedium(object.getString("Image7"));
                                    image.setLarge(object.getString("Image7"));
                                    image.setTimestamp(object.getString("Eventdate"));

                                    images.add(image);
                                }
                                if (!object.getString("Image8").equals("")) {
                                    image = new Image();
                                    image.setName(object.getString("EventName"));

                                    image.setSmall(object.getString("Image8"));
                                    image.setMedium(object.getString("Image8"));
                                    image.setLarge(object.getString("Image8"));
                                    image.setTimestamp(object.getString("Eventdate"));

                                    images.add(image);
                                }
                                if (!object.getString("Image9").equals("")) {
                                    image = new Image();
                                    image.setName(object.getString("EventName"));

                                    image.setSmall(object.getString("Image9"));
                                    image.setMedium(object.getString("Image9"));
                                    image.setLarge(object.getString("Image9"));
                                    image.setTimestamp(object.getString("Eventdate"));

                                    images.add(image);
                                }
                                if (!object.getString("Image10").equals("")) {
                                    image = new Image();
                                    image.setName(object.getString("EventName"));

                                    image.setSmall(object.getString("Image10"));
                                    image.setMedium(object.getString("Image10"));
                                    image.setLarge(object.getString("Image10"));
                                    image.setTimestamp(object.getString("Eventdate"));

                                    images.add(image);
                                }
                            } catch (JSONException e) {
                                // A missing key throws, which stops only the current record.
                                // Entries already added from that record stay, and the loop goes
                                // on with the next record.
                                Log.e(TAG, "Json parsing error: " + e.getMessage());

                            }
                        }

                        // One refresh after all records, so the grid redraws once per response.
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays as it was, which is empty on a first load, and only
                // the dialog is hidden.
                Log.e(TAG, "Error: " + error.getMessage());
                pDialog.hide();
            }
        });

        // The request is queued through the app-wide controller; the listeners above run once it
        // completes.
        AppController.getInstance().addToRequestQueue(req);
    }

}

/*
 * Checks the gallery and notification sections. An event row leads to its photo grid, and a tap on
 * a photo opens the slideshow at that photo. Each notification type leads to its own screen or
 * section. The photo tap goes through GalleryAdapter.RecyclerTouchListener, so it is sent as raw
 * touch events rather than a click. Offline, the gallery still lists its cached events but opens
 * none of them, while a cached document notification still opens.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class GalleryAndNotificationsTest extends AppTestBase {

    @Test
    public void eventOpensItsPhotosAndATapOpensTheSlideshowThere() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_gallery, "Gallery");
        ListView list = comeBack(main, "Gallery", R.id.listView2, 2);
        assertEquals("Annual Day|Uploaded on:20/12/2016", row(list, 0));
        tapRow(list, 0);
        ImageActivity album = waitForTitle(launch(main, ImageActivity.class), "Annual Day");
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.recycler_view);
        // The grid fills only after the album's photos arrive, four of them for this event.
        waitFor(() -> grid.getAdapter().getItemCount() == 4);

        // The grid is measured and laid out by hand at 480 by 800 pixels so that item 3 has bounds
        // to aim the touch at.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        View photo = grid.findViewHolderForAdapterPosition(3).itemView;
        float x = (photo.getLeft() + photo.getRight()) / 2f;
        float y = (photo.getTop() + photo.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 10 ms apart at the photo's centre make a quick tap, which
        // the gesture detector turns into onClick with position 3.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> album.getSupportFragmentManager().findFragmentByTag("slideshow") != null);

        View slideshow = album.getSupportFragmentManager().findFragmentByTag("slideshow").getView();
        // The slideshow opens on the tapped photo, index 3, and shows the event name and its
        // upload date.
        assertEquals(3, ((ViewPager) slideshow.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Annual Day", ((TextView) slideshow.findViewById(R.id.title)).getText().toString());
        assertEquals("20/12/2016", ((TextView) slideshow.findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void offlineGalleryListsCachedEventsButOpensNoPhotos() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_gallery, "Gallery");
        waitForRows(main, R.id.listView2, 2);
        // The first visit cached the list, so reopening offline lists the same two events.
        reopenOffline(main, R.id.nav_gallery, "Gallery");
        ListView list = waitForRows(main, R.id.listView2, 2);
        assertEquals("Sports Meet|Uploaded on:05/11/2016", row(list, 1));
        tapRow(list, 1);
        // Opening photos needs the network, so an offline tap only shows the toast.
        assertEquals("No Internet Connection", lastToast());
    }

    @Test
    public void aTapOnANotificationLeadsWhereItsTypeSays() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_notifications, "Notification");
        // Six notifications are listed, each row showing its type, date and text.
        ListView list = comeBack(main, "Notification", R.id.listView2, 6);
        assertEquals("Photo Gallery|20/12/2016|Photos of the annual day are up.", row(list, 0));

        // A gallery notification starts the album activity and passes the gallery id and event
        // name as extras.
        tapRow(list, 0);
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("901", album.getStringExtra("Galleryid"));
        assertEquals("Annual Day", album.getStringExtra("EventName"));

        // Homework and announcement notifications both open HomeworkDetail, while a document
        // notification opens docDetails, which has no heading line.
        tapRow(list, 1);
        HomeworkDetail homework = launch(main, HomeworkDetail.class);
        assertEquals("21/11/2016|Homework|Exercise 4.2, questions 1 to 10|fractions.pdf", texts(homework.findViewById(android.R.id.content)));
        tapRow(list, 3);
        docDetails document = launch(main, docDetails.class);
        assertEquals("01/11/2016|Term 1 report card|report-term1.pdf", texts(document.findViewById(android.R.id.content)));
        tapRow(list, 5);
        HomeworkDetail announcement = launch(main, HomeworkDetail.class);
        assertEquals("28/11/2016|Announcement|School closes for winter from 24 December.", texts(announcement.findViewById(android.R.id.content)));

        // Attendance and message notifications switch the main screen's section instead of
        // starting an activity, so the list is reopened between those two taps.
        tapRow(list, 2);
        waitForTitle(main, "Attendance");
        open(main, R.id.nav_notifications, "Notification");
        tapRow(waitForRows(main, R.id.listView2, 6), 4);
        waitForTitle(main, "Messages");

        // Offline, the document notification still opens its detail from cache.
        reopenOffline(main, R.id.nav_notifications, "Notification");
        list = waitForRows(main, R.id.listView2, 6);
        tapRow(list, 3);
        assertEquals("01/11/2016|Term 1 report card|report-term1.pdf", texts(launch(main, docDetails.class).findViewById(android.R.id.content)));
    }
}

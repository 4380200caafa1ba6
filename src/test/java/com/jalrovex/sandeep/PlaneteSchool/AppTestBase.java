package com.jalrovex.sandeep.PlaneteSchool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import school.SchoolWebService;
import school.StartApp;

/** Starts the stand-in school service for each test and drives the app as its user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new service is made before each test and stopped after it.
     */
    protected SchoolWebService school;

    @Before
    public void startSchool() throws Exception {
        school = new SchoolWebService();
        school.useAsProxy();
    }

    @After
    public void stopSchool() {
        school.stop();
    }

    /** Signs in on the launcher screen and opens the main screen it starts. */
    protected MainActivity signIn(String username, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etusername)).setText(username);
        ((TextView) login.findViewById(R.id.etpassword)).setText(password);
        login.findViewById(R.id.btlogin).performClick();
        // The sign-in answer arrives later, so this waits until login has started the next
        // activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return launch(login, MainActivity.class);
    }

    /** Signs the parent "verma" in, and waits for the profile of the first child, Asha. */
    protected MainActivity signIn() throws Exception {
        MainActivity main = waitForTitle(signIn("verma", "asha2016"), "Profile");
        waitFor(() -> text(main, R.id.tvname).equals("Asha Verma"));
        return main;
    }

    /** Opens the activity that the given one started last, checking its class. */
    protected <T extends Activity> T launch(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns. Launching twice for one start
        // fails with "nothing was started".
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so the new activity receives its extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Chooses a section in the main screen's menu and waits for its title. */
    protected MainActivity open(MainActivity main, int menuItem, String title) throws Exception {
        shadowOf(main).clickMenuItem(menuItem);
        return waitForTitle(main, title);
    }

    /** Goes offline and chooses the section again, so that it shows what it cached. */
    protected MainActivity reopenOffline(MainActivity main, int menuItem, String title) throws Exception {
        // Going offline only changes later connectivity checks. The section must be chosen again
        // to make it read its cache.
        goOffline();
        return open(main, menuItem, title);
    }

    /**
     * Waits for the shown section's list, leaves it for the profile and comes back with the back key, so that its view
     * is made again, and waits for the list to hold the same rows once more.
     */
    protected ListView comeBack(MainActivity main, String title, int listId, int rows) throws Exception {
        // Waits for the first load to finish before leaving. Otherwise the list rebuilt on return
        // could be checked against a load still in progress.
        waitForRows(main, listId, rows);
        open(main, R.id.nav_profile, "Profile");
        main.onBackPressed();
        return waitForRows(waitForTitle(main, title), listId, rows);
    }

    protected <T extends Activity> T waitForTitle(T activity, String title) throws Exception {
        waitFor(() -> title.equals(String.valueOf(activity.getTitle())));
        return activity;
    }

    /** Waits for a list of the shown screen to hold the given number of rows. */
    protected ListView waitForRows(Activity activity, int listId, int rows) throws Exception {
        waitFor(() -> {
            ListView list = (ListView) activity.findViewById(listId);
            // The list or its adapter may not exist yet while the section is still loading.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
        });
        return (ListView) activity.findViewById(listId);
    }

    /** The texts of a row's views, joined by '|'. */
    protected static String row(ListView list, int position) {
        // Passing a null convertView builds a fresh row, so the row need not be on screen or laid
        // out.
        return texts(list.getAdapter().getView(position, null, list));
    }

    protected static String texts(View view) {
        return StartApp.texts(view, "|");
    }

    protected static void tapRow(ListView list, int position) {
        // Passes a freshly built row view and uses the position as the item id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what ConnectionDetector reads as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // StartApp.waitFor returns false when the condition never became true in time.
        if (!StartApp.waitFor(condition)) {
            fail("timed out");
        }
    }
}

/*
 * Robolectric tests of student sign-in. Each test either drives LoginActivity's fields and button
 * or builds MainActivity, then checks the toast shown, the activity started, the values saved in
 * the "MyPrefs" preferences or the profile texts. The sign-in, toast, wait and offline helpers and
 * the school field come from AppTestBase, and school.fail must be called before the sign-in whose
 * request it is meant to break.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppTestBase {

    @Test
    public void signInRemembersTheStudentAndOpensTheMainScreen() throws Exception {
        signIn();
        // The keys read here must match the app's spelling exactly, mixed case included, and the
        // null default makes a missing key fail the assertion instead of throwing.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals("101", prefs.getString("idKey", null));
        assertEquals("Asha Verma", prefs.getString("nameKey", null));
        assertEquals("V-A", prefs.getString("ClassKey", null));
        assertEquals("2016-17", prefs.getString("SessionKey", null));
        assertEquals("asha2016", prefs.getString("PasswordKey", null));
    }

    @Test
    public void profileShowsTheStudentsRecord() throws Exception {
        MainActivity main = signIn();
        assertEquals("V-A", text(main, R.id.tvclass));
        assertEquals("ADM-1042", text(main, R.id.tvadmissionno));
        assertEquals("14/06/2006", text(main, R.id.txtvdob));
        assertEquals("Route 4 - Lake Road", text(main, R.id.txtTransportroute));
        assertEquals("2016-17", text(main, R.id.txtSession));
    }

    @Test
    public void emptyFieldsAreRefusedWithoutAsking() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etusername)).setText("verma");
        login.findViewById(R.id.btlogin).performClick();
        // This is checked at once with no wait, because an empty field is refused before anything
        // is asked, so the toast is already there.
        assertEquals("Please Enter Password", lastToast());
        ((TextView) login.findViewById(R.id.etusername)).setText("");
        ((TextView) login.findViewById(R.id.etpassword)).setText("asha2016");
        login.findViewById(R.id.btlogin).performClick();
        assertEquals("Please Enter Username", lastToast());
        // Neither refusal may start an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etusername)).setText("verma");
        ((TextView) login.findViewById(R.id.etpassword)).setText("wrong");
        login.findViewById(R.id.btlogin).performClick();
        // A wrong password is refused only after the credentials are checked, so the test polls
        // for the toast instead of asserting at once.
        waitFor(() -> "Invalid credentials".equals(lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aProfileTheSchoolFailsToSendEndsItsProgressAndSaysSo() throws Exception {
        school.fail("GetStudentDetails");
        MainActivity main = waitForTitle(signIn("verma", "asha2016"), "Profile");
        waitFor(() -> "There's an error, that's all I know right now.. :(".equals(lastToast()));
        // After the failed load the progress bar must be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void offlineProfileShowsWhatWasCachedOnline() throws Exception {
        // Signing in online first fills the cache that the fresh MainActivity, built after
        // goOffline, must show, including the father's name that the online test never checks.
        signIn();
        goOffline();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Asha Verma", text(offline, R.id.tvname));
        assertEquals("ADM-1042", text(offline, R.id.tvadmissionno));
        assertEquals("Rajesh Verma", text(offline, R.id.txtfatherName));
    }
}

package com.jalrovex.sandeep.PlaneteSchool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppTestBase {

    @Test
    public void signInRemembersTheStudentAndShowsTheProfile() throws Exception {
        MainActivity main = signIn();
        assertEquals("101", RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("idKey", null));
        waitFor(() -> text(main, R.id.tvname).equals("Asha Verma"));
        assertEquals("V-A", text(main, R.id.tvclass));
        assertEquals("ADM-1042", text(main, R.id.tvadmissionno));
        assertEquals("Route 4 - Lake Road", text(main, R.id.txtTransportroute));
        assertEquals("2016-17", text(main, R.id.txtSession));
    }

    @Test
    public void emptyFieldsAreRefusedWithoutAsking() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etusername)).setText("verma");
        login.findViewById(R.id.btlogin).performClick();
        assertEquals("Please Enter Password", lastToast());
        ((TextView) login.findViewById(R.id.etusername)).setText("");
        ((TextView) login.findViewById(R.id.etpassword)).setText("asha2016");
        login.findViewById(R.id.btlogin).performClick();
        assertEquals("Please Enter Username", lastToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etusername)).setText("verma");
        ((TextView) login.findViewById(R.id.etpassword)).setText("wrong");
        login.findViewById(R.id.btlogin).performClick();
        waitFor(() -> "Invalid credentials".equals(lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void offlineProfileShowsWhatWasCachedOnline() throws Exception {
        MainActivity main = signIn();
        waitFor(() -> text(main, R.id.tvadmissionno).equals("ADM-1042"));
        goOffline();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Asha Verma", text(offline, R.id.tvname));
        assertEquals("ADM-1042", text(offline, R.id.tvadmissionno));
        assertEquals("Rajesh Verma", text(offline, R.id.txtfatherName));
    }
}

/*
 * Drives the account screens end to end against the school service that the base class starts:
 * changing the password, switching session and child, and sending leave requests. Each test signs
 * in through the login screen and acts through real views. It then checks what the screen shows
 * and what the app stored in the MyPrefs preferences or sent to the school. Checks that depend on
 * a network round trip go through waitFor, while toasts raised by validation are read at once
 * after the click.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestBase {

    /**
     * This is the app's own preference file, where the current password and the selected student's
     * id are kept.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Fills the three fields of the Update Password section and presses its button, so that
     * section must already be open in main.
     */
    private static void changePassword(MainActivity main, String old, String fresh, String confirm) {
        ((EditText) main.findViewById(R.id.txtoldPassword)).setText(old);
        ((EditText) main.findViewById(R.id.txtNewPassword)).setText(fresh);
        ((EditText) main.findViewById(R.id.txtConfirmPassword)).setText(confirm);
        main.findViewById(R.id.btnupdatepassword).performClick();
    }

    @Test
    public void changedPasswordIsTheOneSignInChecksFromThenOn() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_changepassword, "Update Password");
        changePassword(main, "asha2016", "monsoon7", "monsoon7");
        // The success toast only comes after the update reaches the school, so it is polled rather
        // than read at once.
        waitFor(() -> "Password Updated Successfully".equals(lastToast()));
        assertEquals("monsoon7", prefs().getString("PasswordKey", null));
        // A fresh sign-in that reaches Profile with the new password shows that sign-in now
        // accepts it, not only that the stored copy changed.
        waitForTitle(signIn("verma", "monsoon7"), "Profile");
    }

    @Test
    public void passwordIsKeptOnAWrongOldPasswordAMismatchedConfirmationOrAFailedUpdate() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_changepassword, "Update Password");
        // These first two rejections are decided on the click itself, so their toasts are read
        // without waiting.
        changePassword(main, "guess", "monsoon7", "monsoon7");
        assertEquals("Old Password is incorrect", lastToast());
        changePassword(main, "asha2016", "monsoon7", "monsoon8");
        assertEquals("New password and confirm password doesnt Match", lastToast());
        // With UpdatePassword set to fail, the app reports no connection, and both the stored
        // password and the one sign-in accepts must stay as they were.
        school.fail("UpdatePassword");
        changePassword(main, "asha2016", "monsoon7", "monsoon7");
        waitFor(() -> "No Internet Connection".equals(lastToast()));
        assertEquals("asha2016", prefs().getString("PasswordKey", null));
        waitForTitle(signIn("verma", "asha2016"), "Profile");
    }

    @Test
    public void anotherSessionShowsThatYearsRecords() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_changesession, "Change Session");
        // Two sessions are listed, and row 1 holds the earlier one.
        ListView sessions = comeBack(main, "Change Session", R.id.listView2, 2);
        assertEquals("2015-16", row(sessions, 1));
        tapRow(sessions, 1);
        waitForTitle(main, "Profile");
        // Choosing that session stores its student id, 102, in place of the 101 that the default
        // sign-in uses. The profile and homework then show that year's class and records.
        assertEquals("102", prefs().getString("idKey", null));
        waitFor(() -> text(main, R.id.tvclass).equals("IV-B"));
        assertEquals("2015-16", text(main, R.id.txtSession));
        open(main, R.id.nav_homework, "Homework");
        assertEquals("14/12/2015|Science|Draw the parts of a plant", row(waitForRows(main, R.id.listView2, 1), 0));
    }

    @Test
    public void switchingChildShowsTheOtherChildsRecords() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_switchuser, "Switch User");
        ListView children = comeBack(main, "Switch User", R.id.listView2, 2);
        // The current child's row carries an extra -Selected text, so its joined texts have two
        // parts.
        assertEquals("Asha Verma|-Selected", row(children, 0));
        assertEquals("Rohan Verma", row(children, 1));
        tapRow(children, 1);
        waitForTitle(main, "Profile");
        waitFor(() -> text(main, R.id.tvname).equals("Rohan Verma"));
        assertEquals("II-C", text(main, R.id.tvclass));
        // Switching stores the other child's id, 201, and sections opened later, such as Messages,
        // load for that id.
        assertEquals("201", prefs().getString("idKey", null));
        open(main, R.id.nav_messages, "Messages");
        assertEquals("Messages|25/11/2016|The class picnic is on 2 December.", row(waitForRows(main, R.id.listView2, 1), 0));
    }

    /**
     * Sets a date field through the real picker dialog, as a user would.
     */
    private static void pickDate(LeaveRequest leave, int field, int year, int month, int day) {
        leave.findViewById(field).performClick();
        // The dialog fragment is added through an asynchronous fragment transaction, so the main
        // looper must be idled before it can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) leave.getFragmentManager().findFragmentByTag("DatePickerDialog");
        // The month argument is zero-based, so the caller's 11 shows as 12 in the field text.
        picker.onDayOfMonthSelected(year, month, day);
        // Selecting a day does not report it by itself; this call delivers the date to the
        // screen's listener, which fills the field.
        picker.notifyOnDateListener();
        picker.dismiss();
    }

    @Test
    public void leaveRequestWithPickedDatesReachesTheSchool() throws Exception {
        MainActivity main = signIn();
        // Leave request starts its own activity instead of changing the main screen's section, so
        // it is reached through the started intent rather than by waiting for a title.
        shadowOf(main).clickMenuItem(R.id.nav_leaverequest);
        LeaveRequest leave = launch(main, LeaveRequest.class);
        pickDate(leave, R.id.in_date, 2016, 11, 26);
        pickDate(leave, R.id.in_EndDate, 2016, 11, 28);
        assertEquals("26/12/2016", text(leave, R.id.in_date));
        assertEquals("28/12/2016", text(leave, R.id.in_EndDate));
        ((EditText) leave.findViewById(R.id.edtreason)).setText("Family wedding");
        leave.findViewById(R.id.buttonSubmit).performClick();
        waitFor(() -> text(leave, R.id.txtViewLeaveRequest).equals("Leave Request Submitted Succesfully"));
        // A successful submit clears the reason field, and the school records exactly one request,
        // tied to the first child's id 101 and carrying the dates as shown.
        assertEquals("", text(leave, R.id.edtreason));
        assertEquals(1, school.leaveRequests().length());
        JSONObject request = school.leaveRequests().getJSONObject(0);
        assertEquals("101", request.getString("studentid"));
        assertEquals("26/12/2016", request.getString("startdate"));
        assertEquals("28/12/2016", request.getString("enddate"));
        assertEquals("Family wedding", request.getString("reason"));
    }

    @Test
    public void aLeaveRequestTheSchoolFailsIsNotReportedAsSubmittedAndKeepsTheForm() throws Exception {
        school.fail("SaveLeaveRequest");
        // The screen is built directly without signing in, and the date fields are set as plain
        // text instead of through the picker, since only the failure path is checked here.
        LeaveRequest leave = Robolectric.buildActivity(LeaveRequest.class).setup().get();
        ((TextView) leave.findViewById(R.id.in_date)).setText("26/12/2016");
        ((TextView) leave.findViewById(R.id.in_EndDate)).setText("28/12/2016");
        ((EditText) leave.findViewById(R.id.edtreason)).setText("Family wedding");
        leave.findViewById(R.id.buttonSubmit).performClick();
        // On failure the status line shows the error text and the reason stays filled in.
        waitFor(() -> text(leave, R.id.txtViewLeaveRequest).equals("There's an error, that's all I know right now.. :("));
        assertEquals("Family wedding", text(leave, R.id.edtreason));
    }

    @Test
    public void leaveRequestAsksForEachEmptyField() throws Exception {
        LeaveRequest leave = Robolectric.buildActivity(LeaveRequest.class).setup().get();
        // Fields are checked in order: start date, then end date, then reason. Each submit stops
        // at the first empty field.
        leave.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please Select Leave From Date", lastToast());
        ((TextView) leave.findViewById(R.id.in_date)).setText("26/12/2016");
        leave.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please Select Leave End Date", lastToast());
        ((TextView) leave.findViewById(R.id.in_EndDate)).setText("28/12/2016");
        leave.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("Please Enter Reason For Leave", lastToast());
        // None of the rejected submits changed the status line or sent anything to the school.
        assertEquals("", text(leave, R.id.txtViewLeaveRequest));
        assertEquals(0, school.leaveRequests().length());
    }
}

/*
 * Signs in and visits each section of the main screen. For each one it checks the rows shown, the
 * detail screen a row opens and, after reopening offline, the rows kept from the first visit.
 * Online checks come before goOffline in every test, because no step here turns the network back
 * on. comeBack is called first so that the list is also checked after its view is rebuilt. Detail
 * screens are separate activities, reached by tapping a row and launching the intent the main
 * screen started.
 */
package com.jalrovex.sandeep.PlaneteSchool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Each section reached from the main screen, online and then offline from what it cached. */
public class SectionsTest extends AppTestBase {

    @Test
    public void attendanceCountsAbsencesAndListsTheirDaysOnlineAndOffline() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_attendance, "Attendance");
        // There are four rows: a header row and one row per absent day.
        ListView list = waitForRows(main, R.id.listView, 4);
        // The present count is the total less the absences: 120 minus 3 gives 117.
        waitFor(() -> text(main, R.id.txtvabsent).equals("3"));
        assertEquals("120", text(main, R.id.txtvAttenedence));
        assertEquals("117", text(main, R.id.txPresent));
        assertEquals("Absent Date|Day", row(list, 0));
        assertEquals("12/08/2016|Friday", row(list, 1));
        // The class label joins the class and the session in brackets and is filled separately, so
        // it is waited for.
        waitFor(() -> text(main, R.id.tvclass).equals("V-A (2016-17)"));
        comeBack(main, "Attendance", R.id.listView, 4);

        // Offline the same header and three absent days come back from cache, with the last day in
        // row 3.
        reopenOffline(main, R.id.nav_attendance, "Attendance");
        list = waitForRows(main, R.id.listView, 4);
        assertEquals("Absent Date|Day", row(list, 0));
        assertEquals("19/10/2016|Wednesday", row(list, 3));
        assertEquals("3", text(main, R.id.txtvabsent));
    }

    @Test
    public void feesListPaymentsAndAPaymentOpensItsLinesOnlineAndOffline() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_finance, "Finance");
        ListView list = comeBack(main, "Finance", R.id.listView, 2);
        // Each payment row shows its date and total: 18500 is the sum of its two lines, 15000 and
        // 3500.
        assertEquals("10/04/2016|Rs. 18500", row(list, 0));
        tapRow(list, 0);
        FinanceDetails details = launch(main, FinanceDetails.class);
        ListView lines = waitForRows(details, R.id.listView, 2);
        assertEquals("10/04/2016", text(details, R.id.txtFeesSubmitDate));
        assertEquals("Tuition Fee|15000", row(lines, 0));
        assertEquals("Transport Fee|3500", row(lines, 1));

        // Offline the second payment is still listed, and the first one still opens its lines.
        reopenOffline(main, R.id.nav_finance, "Finance");
        list = waitForRows(main, R.id.listView, 2);
        assertEquals("10/10/2016|Rs. 12000", row(list, 1));
        tapRow(list, 0);
        details = launch(main, FinanceDetails.class);
        assertEquals("Transport Fee|3500", row(waitForRows(details, R.id.listView, 2), 1));
    }

    @Test
    public void homeworkRowOpensItsDetailWhoseAttachmentIsViewedOnlineAndOffline() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_homework, "Homework");
        ListView list = comeBack(main, "Homework", R.id.listView2, 2);
        assertEquals("21/11/2016|Mathematics|Exercise 4.2, questions 1 to 10", row(list, 0));
        tapRow(list, 0);
        HomeworkDetail detail = launch(main, HomeworkDetail.class);
        assertEquals("21/11/2016|Mathematics|Exercise 4.2, questions 1 to 10|fractions.pdf", texts(detail.findViewById(android.R.id.content)));
        // Tapping the file name starts a view intent whose URI ends in the Homework folder and the
        // file name.
        detail.findViewById(R.id.txtFileName).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://portal.example/Homework/fractions.pdf"), view.getData());

        reopenOffline(main, R.id.nav_homework, "Homework");
        list = waitForRows(main, R.id.listView2, 2);
        // The second homework has no attachment, so its detail shows no file name text and that
        // view is gone.
        tapRow(list, 1);
        detail = launch(main, HomeworkDetail.class);
        assertEquals("22/11/2016|English|Write a paragraph on your favourite festival", texts(detail.findViewById(android.R.id.content)));
        assertEquals(View.GONE, detail.findViewById(R.id.txtFileName).getVisibility());
    }

    @Test
    public void documentRowOpensItsDetailWithoutHeadingOnlineAndOffline() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_documents, "Documents");
        ListView list = comeBack(main, "Documents", R.id.listView2, 2);
        assertEquals("01/11/2016|Term 1 report card", row(list, 0));
        tapRow(list, 0);
        docDetails detail = launch(main, docDetails.class);
        // docDetails reuses the homework detail with its own title and no heading, so only the
        // date, title and file name remain.
        assertEquals("Document Details", detail.getTitle().toString());
        assertEquals("01/11/2016|Term 1 report card|report-term1.pdf", texts(detail.findViewById(android.R.id.content)));
        detail.findViewById(R.id.txtFileName).performClick();
        // Document files are fetched from a Documents folder instead of the Homework one.
        assertEquals(Uri.parse("http://portal.example/Documents/report-term1.pdf"), shadowOf(detail).getNextStartedActivity().getData());

        reopenOffline(main, R.id.nav_documents, "Documents");
        assertEquals("15/07/2016|Annual day consent form", row(waitForRows(main, R.id.listView2, 2), 1));
    }

    @Test
    public void holidaysOfTheSessionHideAMonthThatRepeatsTheRowBefore() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_holidays, "Holidays");
        // Three holidays are listed, and each row carries the month, day, weekday and name.
        ListView list = comeBack(main, "Holidays", R.id.listViewHolidays, 3);
        assertEquals("August|15|Monday|Independence Day", row(list, 0));
        // The second holiday falls in the same month as the first, so its month text is left out
        // and only three texts are joined.
        assertEquals("25|Thursday|Janmashtami", row(list, 1));
        // A new month shows its name again.
        assertEquals("October|11|Tuesday|Dussehra", row(list, 2));
    }

    @Test
    public void examsOpenTheMarksAndGradeOfTheirOwnTypeOnlineAndOffline() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_examination, "Examination");
        // Six exam types are listed, each row showing the type name and its weight.
        ListView list = comeBack(main, "Examination", R.id.listView2, 6);
        assertEquals("FA1|10%", row(list, 0));
        // Each pair holds an exam's heading and the first mark row of its detail: subject, grade
        // and mark.
        String[][] expected = {{"FA1", "Mathematics|A1|18"}, {"FA2", "Mathematics|A2|17"}, {"SA1", "Mathematics|A2|72"},
                {"FA3", "Mathematics|B1|16"}, {"FA4", "Mathematics|A1|19"}, {"SA2", "Mathematics|B1|66"}};
        // Every row must open ExaminationDetail for its own type; a wrong index would show another
        // type's grade and mark.
        for (int i = 0; i < expected.length; i++) {
            tapRow(list, i);
            ExaminationDetail detail = launch(main, ExaminationDetail.class);
            assertEquals(expected[i][0], text(detail, R.id.txtHeading));
            assertEquals(expected[i][1], row(waitForRows(detail, R.id.listView2, 2), 0));
        }

        // Offline, each type still opens the marks cached for it.
        reopenOffline(main, R.id.nav_examination, "Examination");
        list = waitForRows(main, R.id.listView2, 6);
        for (int i = 0; i < expected.length; i++) {
            tapRow(list, i);
            ExaminationDetail detail = launch(main, ExaminationDetail.class);
            assertEquals(expected[i][1], row(waitForRows(detail, R.id.listView2, 2), 0));
        }
    }

    @Test
    public void classTestSubjectOpensItsResultsOnlineAndOffline() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_classtest, "ClassTest");
        ListView list = comeBack(main, "ClassTest", R.id.listView2, 2);
        // Subject rows show a short letter and the full name, and tapping one opens that subject's
        // test results.
        assertEquals("M|Mathematics", row(list, 0));
        tapRow(list, 0);
        ClassResultTestDetails results = launch(main, ClassResultTestDetails.class);
        assertEquals("Mathematics", text(results, R.id.txtSubjectFullName));
        ListView rows = waitForRows(results, R.id.listView2, 2);
        assertEquals("08/07/2016|91|22|25|3|24|9|88", row(rows, 0));

        // Offline, the subject's second result row comes back from cache.
        reopenOffline(main, R.id.nav_classtest, "ClassTest");
        tapRow(waitForRows(main, R.id.listView2, 2), 0);
        results = launch(main, ClassResultTestDetails.class);
        assertEquals("12/08/2016|80|19|25|6|25|7|76", row(waitForRows(results, R.id.listView2, 2), 1));
    }

    @Test
    public void periodicTestSubjectOpensItsResults() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_periodictest, "Periodic Test");
        ListView list = comeBack(main, "Periodic Test", R.id.listView2, 2);
        // The second subject row opens PeriodicTestDetails with that subject's results.
        assertEquals("S|Social Studies", row(list, 1));
        tapRow(list, 1);
        PeriodicTestDetails results = launch(main, PeriodicTestDetails.class);
        assertEquals("Social Studies", text(results, R.id.txtSubjectFullName));
        assertEquals("03/10/2016|70|37|50|9|47|15|74", row(waitForRows(results, R.id.listView2, 2), 0));
    }

    @Test
    public void messagesOfTheStudentOnlineAndOffline() throws Exception {
        MainActivity main = open(signIn(), R.id.nav_messages, "Messages");
        ListView list = comeBack(main, "Messages", R.id.listView2, 2);
        assertEquals("Messages|18/11/2016|The PTM is on Saturday at 10 am.", row(list, 0));

        // Offline, the second message is read from cache.
        reopenOffline(main, R.id.nav_messages, "Messages");
        assertEquals("Messages|25/11/2016|Please return the library book by Friday.", row(waitForRows(main, R.id.listView2, 2), 1));
    }

    @Test
    public void offlineWithNothingCachedAttendanceAndFeesAskForAConnection() throws Exception {
        // With the student details call failing, nothing is cached, so after sign-in only the
        // title is waited for.
        school.fail("GetStudentDetails");
        MainActivity main = waitForTitle(signIn("verma", "asha2016"), "Profile");
        goOffline();
        open(main, R.id.nav_attendance, "Attendance");
        // A section with nothing cached asks for a connection instead of showing an empty list.
        assertEquals("Check Internet Connection", lastToast());
        // Clearing the toasts makes sure the next check sees the Finance toast, not the one left
        // by Attendance.
        ShadowToast.reset();
        open(main, R.id.nav_finance, "Finance");
        assertEquals("Check Internet Connection", lastToast());
    }

    @Test
    public void mainMenuReachesEverySection() throws Exception {
        MainActivity main = signIn();
        // Fifteen menu items, each paired by index with the title it must give the main screen.
        int[] items = {R.id.nav_attendance, R.id.nav_finance, R.id.nav_homework, R.id.nav_documents, R.id.nav_gallery,
                R.id.nav_holidays, R.id.nav_examination, R.id.nav_classtest, R.id.nav_periodictest, R.id.nav_messages,
                R.id.nav_notifications, R.id.nav_changepassword, R.id.nav_changesession, R.id.nav_switchuser, R.id.nav_profile};
        String[] titles = {"Attendance", "Finance", "Homework", "Documents", "Gallery", "Holidays", "Examination", "ClassTest",
                "Periodic Test", "Messages", "Notification", "Update Password", "Change Session", "Switch User", "Profile"};
        for (int i = 0; i < items.length; i++) {
            open(main, items[i], titles[i]);
        }
        // Leave request is the one menu item that starts a separate activity, so it is checked
        // through the started intent.
        shadowOf(main).clickMenuItem(R.id.nav_leaverequest);
        launch(main, LeaveRequest.class);
    }
}

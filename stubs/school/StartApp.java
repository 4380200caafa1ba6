/*
 * Stand-in for the device and its user: runs the app on its host, Robolectric, with the stand-in school service
 * (SchoolWebService) running, signs in on the launcher screen with the username and password given on the command
 * line, and prints the title and the texts of the screen that opens, or the message that refuses the sign-in.
 *   mvn -q test-compile exec:exec -Dusername=verma -Dpassword=asha2016
 */
package school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovex.sandeep.PlaneteSchool.LoginActivity;
import com.jalrovex.sandeep.PlaneteSchool.MainActivity;
import com.jalrovex.sandeep.PlaneteSchool.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        // the test below runs in Robolectric's own class loader: the credentials reach it as system properties
        System.setProperty("school.username", args[0]);
        System.setProperty("school.password", args[1]);
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void signIn() throws Exception {
        SchoolWebService school = new SchoolWebService();
        school.useAsProxy();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((TextView) login.findViewById(R.id.etusername)).setText(System.getProperty("school.username"));
            ((TextView) login.findViewById(R.id.etpassword)).setText(System.getProperty("school.password"));
            login.findViewById(R.id.btlogin).performClick();
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
            Intent started = shadowOf(login).getNextStartedActivity();
            if (started == null) {
                System.out.println(ShadowToast.getTextOfLatestToast());
                return;
            }
            Activity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
            waitFor(() -> ((TextView) main.findViewById(R.id.tvname)).getText().length() > 0);
            System.out.println(main.getTitle());
            System.out.println(texts(main.findViewById(android.R.id.content), "\n"));
        } finally {
            school.stop();
        }
    }

    /** The texts of the visible text views under a view, in order, joined by the separator. */
    public static String texts(View view, String separator) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i), separator);
            if (!text.isEmpty()) {
                all.append(all.length() == 0 ? "" : separator).append(text);
            }
        }
        return all.toString();
    }

    /** Runs the main thread's due work until the condition holds (at most ten seconds), while background work goes on. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }
}

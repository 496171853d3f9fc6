/*
 * Checks the login screen. A right password saves the school code, user and id and opens the menu.
 * A wrong password or a blank field gets its message, and an unknown school or a stopped server
 * reports no connection. One test rebuilds the screen while the request is held, showing that the
 * reply starts nothing and that a fresh tap logs in.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppRun {

    @Test
    public void rightPasswordSavesTheUserOpensTheMenuAndIsRememberedAtTheNextStart() {
        // The school code is typed in lower case here and saved in upper case below.
        MainActivity login = logIn("demo", "ravi", "ravi@123");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(nextpage.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The login screen finishes itself after starting the menu.
        assertTrue(login.isFinishing());
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(login);
        assertEquals("ravi", saved.getString("AUSER", null));
        assertEquals("DEMO", saved.getString("SCODE", null));
        assertEquals("1", saved.getString("UID", null));

        // The next login screen fills in the saved school code, locked against editing, and the
        // user name.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText schoolCode = next.findViewById(R.id.scode);
        assertEquals("DEMO", schoolCode.getText().toString());
        assertFalse(schoolCode.isEnabled());
        assertEquals("ravi", ((EditText) next.findViewById(R.id.uname)).getText().toString());
    }

    @Test
    public void aScreenTurnedWhileLoggingInLeavesTheOldReplyAndLogsInAtTheNextTap() {
        PausedExecutorService requests = holdRequests();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        logIn(controller.get(), "DEMO", "ravi", "ravi@123");
        // recreate replaces the screen that sent the request with a new one before the held
        // request runs.
        controller.recreate();
        assertEquals(1, send(requests));
        MainActivity turned = controller.get();
        // The reply to the old screen's request starts nothing from the new screen.
        assertNull(shadowOf(turned).peekNextStartedActivity());

        turned.findViewById(R.id.button).performClick();
        // The second tap sends its own request, and this time the menu opens.
        assertEquals(1, send(requests));
        assertEquals(nextpage.class.getName(), shadowOf(turned).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() {
        MainActivity login = logIn("DEMO", "ravi", "ravi@124");
        waitFor(() -> "Username and password doesn't match".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void eachEmptyFieldShowsItsMessageAndSendsNothing() {
        logIn("", "ravi", "ravi@123");
        assertEquals("Please Enter the SCHOOL CODE", ShadowToast.getTextOfLatestToast());
        logIn("DEMO", "", "ravi@123");
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        logIn("DEMO", "ravi", "");
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        // None of the blank-field taps opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownSchoolOrStoppedServerMeansNoConnection() throws Exception {
        String noConnection = "Internet Connection Not Available ! \n Can not Login !";
        // An unknown school code and a stopped server give the same message.
        logIn("NOSCHOOL", "ravi", "ravi@123");
        waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        Launch.stopServer();
        try {
            // Clearing toasts makes the wait need a new toast rather than the one left by the
            // unknown school.
            ShadowToast.reset();
            logIn("DEMO", "ravi", "ravi@123");
            waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarting in finally leaves the server running even when the check fails.
            Launch.startServer();
        }
    }
}

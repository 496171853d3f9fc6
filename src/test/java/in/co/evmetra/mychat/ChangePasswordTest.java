/*
 * Checks the change-password screen against the server that is reset before each test. A right
 * current password changes it for the next login, and a wrong one is refused. Blank or mismatched
 * fields are refused on the screen itself.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends AppRun {

    /**
     * Saves the sample user's login before building the screen, then fills the current, new and
     * confirm fields and taps the button.
     */
    private changePassword change(String current, String password, String confirm) {
        loggedIn();
        changePassword screen = Robolectric.buildActivity(changePassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.uname)).setText(current);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.password1)).setText(confirm);
        screen.findViewById(R.id.button).performClick();
        return screen;
    }

    private static String text(changePassword screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void rightCurrentPasswordChangesItForTheNextLogin() {
        changePassword screen = change("ravi@123", "bus#2027", "bus#2027");
        waitFor(() -> "Password Changed Successfully !".equals(ShadowToast.getTextOfLatestToast()));
        // On success all three fields are emptied; joining them lets one assertion check that each
        // is blank.
        assertEquals("", text(screen, R.id.uname) + text(screen, R.id.password) + text(screen, R.id.password1));

        // A fresh login with the new password shows the change reached the server; the wait passes
        // once that login screen starts another activity.
        MainActivity login = logIn("DEMO", "ravi", "bus#2027");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    @Test
    public void wrongCurrentPasswordIsRefused() {
        change("ravi@124", "bus#2027", "bus#2027");
        waitFor(() -> "Current Password Does Not Match !".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void missingOrUnconfirmedPasswordsShowTheirMessageAndSendNothing() {
        change("", "bus#2027", "bus#2027");
        // These refusals are checked without waiting, since the toast is already shown when
        // performClick returns.
        assertEquals("Please Enter Current Password", ShadowToast.getTextOfLatestToast());
        change("ravi@123", "", "");
        assertEquals("Please Enter New Password", ShadowToast.getTextOfLatestToast());
        change("ravi@123", "bus#2027", "bus#2028");
        assertEquals("New Password / Confirm Password do not Match", ShadowToast.getTextOfLatestToast());
        // None of the three refused taps opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}

/*
 * Checks that each of the menu's four buttons starts its own screen, paired by index, and that the
 * support screen shows the support_text string.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppRun {

    @Test
    public void eachButtonOpensItsScreen() {
        nextpage menu = Robolectric.buildActivity(nextpage.class).setup().get();
        int[] buttons = {R.id.support, R.id.ansquery, R.id.cpassword, R.id.trans};
        Class<?>[] screens = {support.class, answer_query.class, changePassword.class, bus_main.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each turn reads only the
            // one its own click started.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void supportShowsItsText() {
        support screen = Robolectric.buildActivity(support.class).setup().get();
        assertEquals(screen.getString(R.string.support_text),
                ((TextView) screen.findViewById(R.id.support_text)).getText().toString());
    }
}

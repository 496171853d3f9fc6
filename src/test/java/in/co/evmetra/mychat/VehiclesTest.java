/*
 * Checks the vehicle screen. After the sample login, it loads the user's vehicles into the sclass
 * spinner. Date and time pickers then fill four buttons, and each show button opens its screen
 * with the chosen vehicle and range. Missing choices are asked for one at a time: vehicle, from
 * date, from time, to date, to time. A user without vehicles gets a toast. The screen is kept in a
 * field so the helpers act on the one open.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VehiclesTest extends AppRun {

    private bus_main screen;

    /**
     * Waits for three spinner entries; the tests use positions 1 and 2 as Bus 1 and Bus 2.
     */
    private bus_main open() {
        loggedIn();
        screen = Robolectric.buildActivity(bus_main.class).setup().get();
        Spinner vehicles = screen.findViewById(R.id.sclass);
        waitFor(() -> vehicles.getCount() == 3);
        return screen;
    }

    private void chooseVehicle(int position) {
        ((Spinner) screen.findViewById(R.id.sclass)).setSelection(position);
        // Idling lets the selection listener run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The month is zero-based as in DatePickerDialog, so 11 is December; the button then shows
     * day/month/year, e.g. 2026, 11, 1 gives "01/12/2026".
     */
    private String pickDate(int button, int year, int month, int day) {
        screen.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Button) screen.findViewById(button)).getText().toString();
    }

    /**
     * The button shows two-digit hours and minutes, e.g. 7, 5 gives "07:05".
     */
    private String pickTime(int button, int hour, int minute) {
        screen.findViewById(button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Button) screen.findViewById(button)).getText().toString();
    }

    @Test
    public void listsTheUsersVehiclesAndOpensEachScreenWithTheChosenRange() {
        open();
        Spinner vehicles = screen.findViewById(R.id.sclass);
        // Each entry is the vehicle name, three spaces and its status.
        assertEquals("Bus 1   ONLINE", vehicles.getItemAtPosition(1));
        assertEquals("Bus 2   OFFLINE", vehicles.getItemAtPosition(2));
        chooseVehicle(1);
        assertEquals("01/12/2026", pickDate(R.id.button1, 2026, 11, 1));
        assertEquals("07:05", pickTime(R.id.button2, 7, 5));
        // button4 and button5 hold the end of the range, as button1 and button2 hold its start.
        assertEquals("02/12/2026", pickDate(R.id.button4, 2026, 11, 2));
        assertEquals("18:00", pickTime(R.id.button5, 18, 0));

        int[] buttons = {R.id.showlocation, R.id.showhistory, R.id.showhistory1, R.id.showhistory2};
        Class<?>[] screens = {MapsActivity.class, HMapsActivity.class, answer_query.class, answer_query2.class};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals("101", opened.getStringExtra("id"));
            assertEquals("Bus 1", opened.getStringExtra("nam"));
            // The live location screen, index 0, is checked only for id and name. The three
            // history screens also get the range, with the date turned into year-month-day, so
            // 01/12/2026 becomes "2026-12-01".
            if (i > 0) {
                assertEquals("2026-12-01 07:05 2026-12-02 18:00", opened.getStringExtra("fdate") + " "
                        + opened.getStringExtra("ftime") + " " + opened.getStringExtra("tdate") + " " + opened.getStringExtra("ttime"));
            }
        }
    }

    @Test
    public void eachMissingChoiceIsAskedForInTurn() {
        open();
        // Both showlocation and showhistory ask for a vehicle first.
        screen.findViewById(R.id.showlocation).performClick();
        assertEquals("Please Select The BUS / VEHICLE", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.showhistory).performClick();
        assertEquals("Please Select The BUS / VEHICLE", ShadowToast.getTextOfLatestToast());
        chooseVehicle(2);
        // With a vehicle chosen, history asks for each part of the range in turn; Bus 2 being
        // offline does not change that order.
        screen.findViewById(R.id.showhistory).performClick();
        assertEquals("Please Select 'From Date'", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.button1, 2026, 11, 1);
        screen.findViewById(R.id.showhistory).performClick();
        assertEquals("Please Select 'From Time'", ShadowToast.getTextOfLatestToast());
        pickTime(R.id.button2, 7, 0);
        screen.findViewById(R.id.showhistory).performClick();
        assertEquals("Please Select 'To Date'", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.button4, 2026, 11, 1);
        screen.findViewById(R.id.showhistory).performClick();
        assertEquals("Please Select 'To Time'", ShadowToast.getTextOfLatestToast());
        // None of the refused taps started a screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aUserWithoutVehiclesIsToldSo() {
        loggedIn();
        // User id 3 replaces the sample user's id; the server lists no vehicles for it, so the
        // spinner stays empty.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("UID", "3").apply();
        screen = Robolectric.buildActivity(bus_main.class).setup().get();
        waitFor(() -> "Data Not Available ! \n Please Try Later !".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((Spinner) screen.findViewById(R.id.sclass)).getCount());
    }
}

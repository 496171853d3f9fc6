/*
 * Checks the three history screens on the sample range of Bus 1, 07:00 to 08:00. The map screen
 * shows end markers, arrows, camera and track. The list screen shows rows whose addresses come
 * from the server or the geocoder, and the distance screen shows one summary row. A day with no
 * fixes gets a toast instead. Rows are read from the msgview list once it holds exactly the
 * expected count.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HistoryTest extends AppRun {

    /** Bus 1 from 07:00 to 08:00 on the sample day: its five morning fixes. */
    private static Intent range(Class<?> screen, String day) {
        // vehicle also saves the sample login; from and to are the same day, so only the day
        // changes between the fix-laden 2026-12-01 and the empty 2026-12-02.
        return vehicle(screen, "101", "Bus 1").putExtra("fdate", day).putExtra("ftime", "07:00")
                .putExtra("tdate", day).putExtra("ttime", "08:00");
    }

    /**
     * Waits for exactly count rows, so a list that stays short fails by timeout before any row is
     * read.
     */
    private static List<String> rows(Activity screen, int count) {
        ListView list = screen.findViewById(R.id.msgview);
        waitFor(() -> list.getCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }

    @Test
    public void mapMarksBothEndsAndDrawsTheTrackSegmentBySegment() {
        HMapsActivity screen = Robolectric.buildActivity(HMapsActivity.class, range(HMapsActivity.class, "2026-12-01")).setup().get();
        GoogleMap map = map(screen);
        // Waiting for the fourth polyline lets the track finish drawing before markers are read.
        waitFor(() -> map.getPolylines().size() == 4);
        List<Marker> ends = new ArrayList<>(), arrows = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            (marker.getTitle() == null ? arrows : ends).add(marker);
        }
        // The first end is the 07:30 fix although the range starts at 07:00, because the first fix
        // in range is at 07:30.
        assertEquals("Bus 1 (2026-12-01 07:30:00)", ends.get(0).getTitle());
        assertEquals("Bus 1 (2026-12-01 07:50:00)", ends.get(1).getTitle());
        assertEquals(28.6358, ends.get(1).getPosition().latitude, 1e-9);
        assertEquals(4, arrows.size());
        assertTrue(arrows.get(3).getIcon().bitmap.getWidth() > 0);
        // The last arrow sits on the last fix, latitude 28.6358, the same point as the closing end
        // marker.
        assertEquals(28.6358, arrows.get(3).getPosition().latitude, 1e-9);

        CameraPosition camera = map.getCameraPosition();
        // The camera centres between the extreme fixes: latitude (28.6129 + 28.6358) / 2 =
        // 28.62435 and longitude (77.2167 + 77.2295) / 2 = 77.2231, each within 0.001.
        assertEquals((28.6129 + 28.6358) / 2, camera.target.latitude, 1e-3);
        assertEquals((77.2167 + 77.2295) / 2, camera.target.longitude, 1e-3);
        assertTrue(camera.zoom > 10);

        // The last polyline is the red one; it carries eight points, the eighth at longitude
        // 77.2245.
        PolylineOptions track = map.getPolylines().get(3);
        assertEquals(Color.RED, track.getColor());
        assertEquals(8, track.getPoints().size());
        LatLng end = track.getPoints().get(7);
        assertEquals(77.2245, end.longitude, 1e-9);
    }

    @Test
    public void mapOfARangeWithoutFixesSaysSo() {
        Robolectric.buildActivity(HMapsActivity.class, range(HMapsActivity.class, "2026-12-02")).setup();
        // The expected toast starts with a space, and the comparison is exact.
        waitFor(() -> " Can not Fetch Latest Position !".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listShowsEachFixWithItsAddressOrTheGeocodersOne() throws Exception {
        // The screen is only created here, so the geocoder it holds can be given a canned address
        // before start and the remaining lifecycle steps run.
        ActivityController<answer_query> controller = Robolectric.buildActivity(answer_query.class, range(answer_query.class, "2026-12-01")).create();
        answer_query screen = controller.get();
        Field field = answer_query.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        Address found = new Address(Locale.ENGLISH);
        found.setAddressLine(0, "Tolstoy Marg");
        found.setAddressLine(1, "Connaught Place");
        found.setSubAdminArea("New Delhi");
        found.setAdminArea("Delhi");
        // From now on every lookup on that geocoder returns this one address.
        shadowOf((Geocoder) field.get(screen)).setFromLocation(Collections.singletonList(found));
        controller.start().postCreate(null).resume().visible();
        List<String> rows = rows(screen, 5);
        // A row is "Date & Time : ", the fix time, a blank line, then "Address : " and the
        // address. Row 0 uses the address from the server. Row 1 has none from the server and is
        // filled from the geocoder's address lines, followed by the sub-admin and admin areas on
        // their own lines.
        assertEquals("Date & Time : 2026-12-01 07:30:00\n\nAddress : India Gate, Rajpath, New Delhi", rows.get(0));
        assertEquals("Date & Time : 2026-12-01 07:35:00\n\nAddress : Tolstoy Marg, Connaught Place, \nNew Delhi\nDelhi", rows.get(1));
        assertEquals("Date & Time : 2026-12-01 07:50:00\n\nAddress : Minto Road, New Delhi", rows.get(4));
    }

    @Test
    public void listKeepsEveryFixWhenTheGeocoderFindsNoAddress() {
        answer_query screen = Robolectric.buildActivity(answer_query.class, range(answer_query.class, "2026-12-01")).setup().get();
        List<String> rows = rows(screen, 5);
        // Without a geocoder result, a fix with no server address keeps its row with an empty
        // address, so all five rows still appear.
        assertEquals("Date & Time : 2026-12-01 07:35:00\n\nAddress : ", rows.get(1));
        assertEquals("Date & Time : 2026-12-01 07:50:00\n\nAddress : Minto Road, New Delhi", rows.get(4));
    }

    @Test
    public void distanceIsTheServersSumOverTheRange() {
        answer_query2 screen = Robolectric.buildActivity(answer_query2.class, range(answer_query2.class, "2026-12-01")).setup().get();
        // The single row holds the vehicle name, the from and to date-times, and the server's
        // distance for the range as "3.42 KM".
        assertEquals("Bus 1\nFrom : 2026-12-01 07:00\nTo : 2026-12-01 08:00\nDistance : 3.42 KM", rows(screen, 1).get(0));
    }
}

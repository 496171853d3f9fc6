/*
 * Checks the live map screens against a running server. holdRequests keeps each position request
 * until send runs it, so each step can count exactly one request per five-second poll. addFix
 * appends a line to the copied server data, and the next poll returns it, moving the single marker
 * and updating the speed and info window. After a pause and resume, polling goes on. A vehicle
 * without fixes gets a toast and is polled again.
 */
package in.co.evmetra.mychat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.List;

public class LiveMapTest extends AppRun {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Name, time and address as the marker's info window shows them. */
    private static String infoWindow(Marker marker) {
        // The window is read after showInfoWindow; vno, time and location are joined with "|" so
        // one comparison covers all three, and an empty address leaves nothing after the last bar.
        View window = marker.getInfoWindow();
        return text(window, R.id.vno) + "|" + text(window, R.id.time) + "|" + text(window, R.id.location);
    }

    private static void addFix(String line) throws Exception {
        // Appends to DEMO's fixes.txt under DATA, which startServer copies afresh before each
        // test, so added fixes never carry over. As the assertions read it, the fields are id,
        // time, latitude, longitude, speed and address.
        Files.write(Launch.DATA.resolve("DEMO/fixes.txt"), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }

    private static void fiveSecondsPass() {
        // Moves the main looper clock by five seconds, the poll period these tests rely on, so the
        // next request gets queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void followsTheVehicleWithOneRequestEveryFiveSeconds() throws Exception {
        PausedExecutorService requests = holdRequests();
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, vehicle(MapsActivity.class, "101", "Bus 1")).setup();
        MapsActivity screen = controller.get();
        GoogleMap map = map(screen);
        // The first poll sends one request, and its reply places the marker on the vehicle's
        // latest sample fix.
        assertEquals(1, send(requests));
        Marker marker = map.getMarkers().get(0);
        assertEquals(28.6129, marker.getPosition().latitude, 1e-9);
        // Speed is shown with two decimals, so 12 becomes "12.00 km/h".
        assertEquals("Speed : 12.00 km/h", text(screen.getWindow().getDecorView(), R.id.speedtxt));
        marker.showInfoWindow();
        assertEquals("Bus 1|2026-12-01 14:30:00|India Gate, Rajpath, New Delhi", infoWindow(marker));

        // The server has no address for the new fix, and the geocoder finds none either.
        addFix("101|2026-12-01 14:35:00|28.6200|77.2300|30|");
        fiveSecondsPass();
        assertEquals(1, send(requests));
        // Waits until the marker reaches the new fix; 28.6200 from the file compares equal to
        // 28.62.
        waitFor(() -> marker.getPosition().latitude == 28.62);
        assertEquals(77.23, marker.getPosition().longitude, 1e-9);
        // The marker is moved rather than a second one added.
        assertEquals(1, map.getMarkers().size());
        assertEquals("Speed : 30.00 km/h", text(screen.getWindow().getDecorView(), R.id.speedtxt));
        // The blue trail runs from the first fix to the new one.
        PolylineOptions trail = map.getPolylines().get(0);
        assertEquals(Color.BLUE, trail.getColor());
        List<LatLng> points = trail.getPoints();
        assertEquals(28.6129, points.get(0).latitude, 1e-9);
        assertEquals(28.62, points.get(1).latitude, 1e-9);
        marker.showInfoWindow();
        assertEquals("Bus 1|2026-12-01 14:35:00|", infoWindow(marker));

        // After a pause and resume, the next five seconds bring exactly one request, so resuming
        // neither stops the poll nor doubles it.
        controller.pause().resume();
        fiveSecondsPass();
        assertEquals(1, send(requests));

        // Buttons and expected map types are paired by index, ending back on the normal type.
        int[] buttons = {R.id.rb_satellite, R.id.rb_terrain, R.id.rb_normal};
        int[] types = {GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NORMAL};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(types[i], map.getMapType());
        }
    }

    @Test
    public void aVehicleWithoutFixesHasNoPositionYetAndIsAskedForAgain() {
        PausedExecutorService requests = holdRequests();
        map(Robolectric.buildActivity(MapsActivity.class, vehicle(MapsActivity.class, "102", "Bus 2")).setup().get());
        assertEquals(1, send(requests));
        // Bus 2 has no fix, so the first reply gives the toast, yet each of the next two
        // five-second rounds still sends one request.
        assertEquals(" Can not Fetch Latest Position !", ShadowToast.getTextOfLatestToast());
        for (int round = 0; round < 2; round++) {
            fiveSecondsPass();
            assertEquals(1, send(requests));
        }
    }

    @Test
    public void olderScreenShowsTheVehicleWithItsInfoWindowOpenAndGoesOnAfterAPause() throws Exception {
        PausedExecutorService requests = holdRequests();
        ActivityController<MapsActivityold> controller = Robolectric.buildActivity(MapsActivityold.class, vehicle(MapsActivityold.class, "201", "Van 1")).setup();
        GoogleMap map = map(controller.get());
        assertEquals(1, send(requests));
        Marker marker = map.getMarkers().get(0);
        // This screen titles the marker with the vehicle id rather than its name and centres the
        // camera on it.
        assertEquals("201", marker.getTitle());
        assertEquals(28.5672, marker.getPosition().latitude, 1e-9);
        assertEquals(28.5672, map.getCameraPosition().target.latitude, 1e-9);
        // No showInfoWindow call comes first, since this screen already has the window open.
        assertEquals("Van 1|2026-12-01 08:20:00|Mayur Vihar, Delhi", infoWindow(marker));

        addFix("201|2026-12-01 08:30:00|28.5800|77.3100|20|");
        fiveSecondsPass();
        assertEquals(1, send(requests));
        // After the new fix, the first marker is at 28.58 and its window shows the new time with
        // an empty address.
        assertEquals(28.58, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals("Van 1|2026-12-01 08:30:00|", infoWindow(map.getMarkers().get(0)));

        controller.pause().resume();
        fiveSecondsPass();
        assertEquals(1, send(requests));
    }
}

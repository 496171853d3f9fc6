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
        View window = marker.getInfoWindow();
        return text(window, R.id.vno) + "|" + text(window, R.id.time) + "|" + text(window, R.id.location);
    }

    @Test
    public void followsTheVehicleEveryFiveSeconds() throws Exception {
        MapsActivity screen = Robolectric.buildActivity(MapsActivity.class, vehicle(MapsActivity.class, "101", "Bus 1")).setup().get();
        GoogleMap map = map(screen);
        waitFor(() -> map.getMarkers().size() == 1);
        Marker marker = map.getMarkers().get(0);
        assertEquals(28.6129, marker.getPosition().latitude, 1e-9);
        assertEquals("Speed : 12.00 km/h", text(screen.getWindow().getDecorView(), R.id.speedtxt));

        Files.write(Launch.DATA.resolve("DEMO/fixes.txt"), "101|2026-12-01 14:35:00|28.6200|77.2300|30|Mandi House, New Delhi\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> marker.getPosition().latitude == 28.62);
        assertEquals(77.23, marker.getPosition().longitude, 1e-9);
        assertEquals(1, map.getMarkers().size());
        assertEquals("Speed : 30.00 km/h", text(screen.getWindow().getDecorView(), R.id.speedtxt));
        PolylineOptions trail = map.getPolylines().get(0);
        assertEquals(Color.BLUE, trail.getColor());
        List<LatLng> points = trail.getPoints();
        assertEquals(28.6129, points.get(0).latitude, 1e-9);
        assertEquals(28.62, points.get(1).latitude, 1e-9);

        marker.showInfoWindow();
        assertEquals("Bus 1|2026-12-01 14:35:00|Mandi House, New Delhi", infoWindow(marker));

        int[] buttons = {R.id.rb_satellite, R.id.rb_terrain, R.id.rb_normal};
        int[] types = {GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NORMAL};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(types[i], map.getMapType());
        }
    }

    @Test
    public void aVehicleWithoutFixesHasNoPosition() {
        Robolectric.buildActivity(MapsActivity.class, vehicle(MapsActivity.class, "102", "Bus 2")).setup();
        waitFor(() -> " Can not Fetch Latest Position !".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void olderScreenShowsTheVehicleWithItsInfoWindowOpen() {
        MapsActivityold screen = Robolectric.buildActivity(MapsActivityold.class, vehicle(MapsActivityold.class, "201", "Van 1")).setup().get();
        GoogleMap map = map(screen);
        waitFor(() -> map.getMarkers().size() == 1);
        Marker marker = map.getMarkers().get(0);
        assertEquals("201", marker.getTitle());
        assertEquals(28.5672, marker.getPosition().latitude, 1e-9);
        assertEquals(28.5672, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("Van 1|2026-12-01 08:20:00|Mayur Vihar, Delhi", infoWindow(marker));
    }
}

/*
 * Shows a vehicle's recorded track for a chosen time window on a Google map. onCreate reads the
 * device id, name and date/time range from the launching intent and the school code from
 * preferences, then waits for the map. onMapReady posts the history request through SigninActivity
 * and shows a progress dialog. The broadcast receiver, registered only between onResume and
 * onPause, reads the reply from mysign.webresult, collects the fixes into arrayPoints, marks the
 * first and last fix and fits the camera. A Handler then draws one segment per step, each with an
 * arrowhead from drawArrowHead, whose heading comes from getBearing.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Multiplier used by getBearing to turn its radian result into degrees (π radians → 180).
     */
    private final double degreesPerRadian = 180.0 / Math.PI;
    private GoogleMap mMap;
    /**
     * These hold the fix most recently parsed in the receiver's loop and are overwritten on each
     * pass; address is reset to "" for every fix.
     */
    LatLng position;
    String address;
    Double lati, longi;
    private Marker marker;
    private SigninActivity mysign;
    private ProgressDialog progressDialog;
    private Geocoder geocoder;
    private BroadcastReceiver receiver;

    /**
     * Filled in onCreate from the intent extras and the SCODE preference; vtime holds the current
     * fix's time while the reply is parsed.
     */
    String vno, vname, fdate, ftime, tdate, ttime, vaddress, vtime, s_code;
    /**
     * Every fix of the reply in server order; the drawing Runnable reads segments from it by
     * index.
     */
    private ArrayList<LatLng> arrayPoints = new ArrayList<LatLng>();
    /**
     * Index of the start of the next segment to draw; the end is start_point + 1.
     */
    private int start_point;
    /**
     * One PolylineOptions is kept across all segments, and add() appends to its point list, so
     * each addPolyline call draws a line through every point added so far.
     */
    PolylineOptions polylineOptions = new PolylineOptions();
    float zoomLevel = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // SCODE is written by the login screen on a successful login; with none saved this is "",
        // which yields a host with an empty first label.
        SharedPreferences saveprefn = PreferenceManager.getDefaultSharedPreferences(this);
        s_code = saveprefn.getString("SCODE", "");
        geocoder = new Geocoder(this);
        // These extras are sent to the server as the query's device id and its from/to date and
        // time; none is checked for null here.
        vno = getIntent().getStringExtra("id");
        vname = getIntent().getStringExtra("nam");
        fdate = getIntent().getStringExtra("fdate");
        ftime = getIntent().getStringExtra("ftime");
        tdate = getIntent().getStringExtra("tdate");
        ttime = getIntent().getStringExtra("ttime");
        setTitle("History of " + vname);
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later, and it starts the history request, so nothing is fetched
        // until the map exists.
        mapFragment.getMapAsync(this);
        RadioGroup rg_views = findViewById(R.id.rg_views);
        rg_views.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // mMap is assigned in onMapReady; a map type chosen before then is ignored.
                if (mMap == null) return;
                if (checkedId == R.id.rb_normal) {

                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                } else if (checkedId == R.id.rb_satellite) {

                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                } else if (checkedId == R.id.rb_terrain) {

                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
            }
        });

        // Runs on the main thread for each local broadcast with the filter action registered in
        // onResume, and treats mysign.webresult as the server reply.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads mysign.webresult, which is only assigned in onMapReady; a screen made anew
                // (e.g. turned) while the old one's request ran has none yet, and that reply is not
                // its own.
                if (mysign == null) return;
                // "Nonet", "Error" and "NO" are failure markers; any other text is parsed as JSON,
                // and every branch dismisses the progress dialog.
                if (mysign.webresult.equals("Nonet")) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                } else if (!mysign.webresult.equals("Error")) {
                    if (!mysign.webresult.equals("NO")) {
                        try {
                            // Expects an object whose "result" array holds fixes with numeric
                            // "latitude" and "longitude" and a string "fixtime"; a missing key
                            // throws into the catch below.
                            JSONObject json = new JSONObject(mysign.webresult);
                            JSONArray array = json.getJSONArray("result");
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject fix = array.getJSONObject(i);
                                lati = fix.getDouble("latitude");
                                longi = fix.getDouble("longitude");
                                vtime = fix.getString("fixtime");
                                position = new LatLng(lati, longi);

                                arrayPoints.add(position);
                                builder.include(position);
                                address = "";
                                // Only the first and last fix are reverse-geocoded and get a
                                // marker; for a one-fix reply both tests hold at i = 0, so it gets
                                // a single marker.
                                if (i == 0 || i == array.length() - 1) {
                                    try {
                                        // If the geocoder returns no address, get(0) throws and
                                        // the empty catch keeps whatever address text was built so
                                        // far, so the marker is still added.
                                        List<Address> addresses = geocoder.getFromLocation(position.latitude, position.longitude, 1);
                                        String city = addresses.get(0).getSubAdminArea();
                                        String state = addresses.get(0).getAdminArea();
                                        address = addresses.get(0).getAddressLine(0);
                                        if (addresses.get(0).getAddressLine(1) != null)
                                            address = address + ", " + addresses.get(0).getAddressLine(1);
                                        address = address + ", " + ", " + city + ", " + state;
                                    } catch (Exception e) {
                                    }
                                    // The title pairs the vehicle name with this fix's time;
                                    // marker keeps only the last marker added.
                                    marker = mMap.addMarker(new MarkerOptions()
                                            .position(position).title(vname + " (" + vtime + ")")
                                            .snippet(address));

                                }
                            }
                            // build() throws when no point was included, so an empty result array
                            // falls into the outer catch, skips the camera move and tells the user.
                            LatLngBounds bounds = builder.build();
                            // Padding is 10% of the screen width, e.g. a 1080 px wide screen gives
                            // 108 px on each side of the bounds.
                            double padding = getResources().getDisplayMetrics().widthPixels * 0.10;
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
                                    bounds,
                                    getResources().getDisplayMetrics().widthPixels,
                                    getResources().getDisplayMetrics().heightPixels,
                                    (int) padding);
                            // The bounds cover every fix, not just the marked ones, so the whole
                            // track fits on screen.
                            mMap.animateCamera(cu);
                            // Reset so the animation starts with the segment from fix 0 to fix 1.
                            start_point = 0;
                            final Handler handler = new Handler();
                            // The Handler is made on the main thread, so each run executes there
                            // and can touch mMap; the Runnable re-posts itself until every segment
                            // is handled.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A track with a single point has no segment to draw
                                    if ((start_point + 1) >= arrayPoints.size()) {
                                        return;
                                    }
                                    LatLng start = arrayPoints.get(start_point);
                                    LatLng end = arrayPoints.get(start_point + 1);

                                    float[] results = new float[5];
                                    // results[0] receives the distance in metres between the two
                                    // fixes.
                                    Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);

                                    //stabilize
                                    if (results[0] >= 1) {
                                        // Segments shorter than one metre are skipped, so a parked
                                        // vehicle's repeated fixes add no line and no arrowhead,
                                        // but start_point still advances.
                                        polylineOptions.add(start, end).color(Color.RED).width(2);
                                        mMap.addPolyline(polylineOptions);
                                        drawArrowHead(mMap,start, end);
                                    }

                                    start_point++;

                                    if ((start_point + 1) < arrayPoints.size()) {
                                        // A 10 ms delay between segments makes the track appear
                                        // step by step; with n fixes there are n − 1 runs.
                                        handler.postDelayed(this, 10);
                                    }


                                }
                            });
                        } catch (Exception e) {
                            Toast.makeText(context, " Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                        }
                        // Reached whether parsing succeeded or threw, so the dialog closes in both
                        // cases.
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(context, " Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Error Connecting Server ! \n Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A fixed start view at zoom 5 is shown until the reply moves the camera to the track's
        // bounds.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.6139, 77.2090), 5.0f));
        // Rotation is off, which keeps north up.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        String params = "";  // Values to be sent to server
        try {
            // Builds a form-encoded string of deviceid, fromd, fromt, tod and tot; if an extra is
            // null, encode throws and the empty catch leaves params with only the pairs built
            // before it.
            params = URLEncoder.encode("deviceid", "UTF-8") + "=" + URLEncoder.encode(vno, "UTF-8");
            params += "&" + URLEncoder.encode("fromd", "UTF-8") + "=" + URLEncoder.encode(fdate, "UTF-8");
            params += "&" + URLEncoder.encode("fromt", "UTF-8") + "=" + URLEncoder.encode(ftime, "UTF-8");
            params += "&" + URLEncoder.encode("tod", "UTF-8") + "=" + URLEncoder.encode(tdate, "UTF-8");
            params += "&" + URLEncoder.encode("tot", "UTF-8") + "=" + URLEncoder.encode(ttime, "UTF-8");
        } catch (Exception e) {
        }
        // The request host is built from the saved school code; the reply comes back through the
        // broadcast handled by receiver.
        mysign = new SigninActivity(HMapsActivity.this, 1, "https://" + s_code + ".schoolhost.example/get_history_app.php", params);
        mysign.execute("aaa", "bbb");
        // The receiver runs on the main thread, so it cannot run before this method returns, and
        // progressDialog is set by the time any reply is read.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is in the foreground, so a reply broadcast while paused
        // is not handled here.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
    /**
     * Puts an arrow marker at the segment's end: it picks an arrow image from the segment heading
     * rounded to 3 degrees, downloads it, shifts it inside a canvas twice its size by an offset
     * that depends on the heading, and adds it as a marker centred on the end point.
     */
    private void drawArrowHead(GoogleMap mMap, LatLng from, LatLng to) {
        // Draw the GMaps standard arrowhead on the end point
        // Get the head position
        double heading = getBearing(from, to);
        // 3 = round to the closest 3 deg chunk
        double rounding_angle = 3;
        // Round the heading
        long rounded_heading = Math.round(heading / rounding_angle) * (long) rounding_angle;
        // Brings the rounded heading below 120 by repeated subtraction, e.g. 47.4° → 48, while
        // 250° → 250 → 130 → 10, and that value names the image file.
        while (rounded_heading >= 120) {
            rounded_heading -= 120;
        }
        // Open stream and download arrow image
        Bitmap arrowBitmap = null;
        // Lifts the thread policy so the download below can run on the main thread, where the
        // Handler calls this method; otherwise the default policy rejects network access there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            // The image is fetched anew for each segment drawn; a failed download leaves
            // arrowBitmap null.
            URL url = new URL("https://www.google.com/intl/en_ALL/mapfiles/dir_" + rounded_heading + ".png");
            try (InputStream in = url.openConnection().getInputStream()) {
                arrowBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
        }

        // With no image, no arrow is drawn, but the segment line is already on the map.
        if (arrowBitmap != null) {
            // Work out the slide compensation  needed
            int sx = 24;
            int sy = 12;
            // The heading falls into 45° sectors, each with its own x/y shift of 0, 12 or 24 px,
            // e.g. heading 180° gives sx = 12, sy = 0; headings under 22.5° land in the final
            // else.
            if (heading >= 292.5 && heading < 335.5) {
                sy = 24;

            } else if (heading >= 247.5 && heading < 292.5) {
                // Keep the default offset
            } else if (heading >= 202.5 && heading < 247.5) {
                sy = 0;
            } else if (heading >= 157.5 && heading < 202.5) {
                sx = 12;
                sy = 0;
            } else if (heading >= 112.5 && heading < 157.5) {
                sx = 0;
                sy = 0;

            } else if (heading >= 67.5 && heading < 112.5) {
                sx = 0;
            } else if (heading >= 22.5 && heading < 67.5) {
                sx = 0;
                sy = 24;

            } else {
                sx = 12;
                sy = 24;
            }
            // Write the shifted arrow into a canvas twice its size
            Bitmap bmOverlay = Bitmap.createBitmap(2 * arrowBitmap.getWidth(), 2 * arrowBitmap.getHeight(), arrowBitmap.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            Rect src = new Rect(0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight());
            Rect dst = new Rect(src);
            dst.offset(sx, sy);
            // copy source bitmap to target canvas
            canvas.drawBitmap(arrowBitmap, src, dst, null);

            // Anchor (0.5, 0.5) puts the centre of the enlarged bitmap on the segment's end point.
            mMap.addMarker(new MarkerOptions()
                    .position(to)
                    .icon(BitmapDescriptorFactory.fromBitmap(bmOverlay))
                    .anchor(0.5f, 0.5f));
        }
    }
    /**
     * Returns the bearing in degrees between two points on a sphere.
     *
     * @param A the origin point
     * @param B the end point
     * @return Returns the bearing in degrees
     */
    private double getBearing(LatLng A, LatLng B) {

        // Inputs go to radians; the atan2 below uses sin(lon1 − lon2), whose sign is then flipped
        // by the leading minus, which gives the usual bearing from A toward B.
        double lat1 = A.latitude * Math.PI / 180.0;
        double lon1 = A.longitude * Math.PI / 180.0;
        double lat2 = B.latitude * Math.PI / 180.0;
        double lon2 = B.longitude * Math.PI / 180.0;

        // Compute the angle.
        double angle = -Math.atan2(
                Math.sin(lon1 - lon2) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon1 - lon2));

        // atan2 returns −π..π; adding 2π maps the result to 0..2π, e.g. due west −π/2 becomes
        // 3π/2, which is 270° below.
        if (angle < 0.0)
            angle += Math.PI * 2.0;

        // Due east along the equator gives π/2 here, i.e. 90°.
        angle = angle * degreesPerRadian;


        return angle;
    }

}

/*
 * Shows one vehicle's live position on a Google map and polls the server for it every 5 seconds.
 * onMapReady sends the first POST through a SigninActivity task held in mysign. When that task
 * broadcasts CUSTOM_INTENT, the receiver reads mysign.webresult and parses the result array into
 * points. For each point it moves and turns a single marker, extends a blue trail and follows it
 * with the camera. It then starts a 5-second timer whose finish sends the next request. The
 * receiver is registered only between onResume and onPause, and onPause cancels the timer, so
 * polling stops while the screen is hidden; marker, lastPosition, oldbearing and polylineOptions
 * carry state from one reply to the next.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback, so the getMapAsync call in onCreate delivers the map to
 * onMapReady, which starts the polling.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * vno is both the value posted as vno and the marker title; vname, vtime and vaddress are read
     * by the info window adapter each time the window is drawn, so they show the newest point
     * handled.
     */
    String vno,vaddress,vtime,vname;
    private Geocoder geocoder;
    Double lati,longi,speed;
    LatLng position;
    private SigninActivity mysign;
    private BroadcastReceiver receiver;
    CountDownTimer timer;
    private ProgressDialog progressDialog;
    private UiSettings mUiSettings;
    /**
     * Heading last given to the marker, in degrees; rotateMarker turns from it and
     * changeMarkerPosition reapplies it when the vehicle barely moves. Starts at 0.
     */
    private double oldbearing = 0d;
    String s_code;
    /**
     * Never reset, so it collects every segment since the activity was created, and each
     * addPolyline call draws the whole trail so far.
     */
    PolylineOptions polylineOptions = new PolylineOptions();
    private Marker marker = null;
    /**
     * Previous point drawn, kept across replies, so the first point of a new reply joins the last
     * point of the reply before.
     */
    LatLng lastPosition=null;
    float zoomLevel = 16;
    Boolean isMarkerRotating = true;
    /**
     * Static, so it is shared by every instance of this activity; it holds the last rotation set
     * through changeMarkerPosition.
     */
    private static float angle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity is in front, so the live view does not time
        // out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_maps);
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // s_code becomes the first label of the request host in onMapReady and in the timer; it is
        // empty if never stored.
        s_code=sharedpreferences.getString(QuickstartPreferences.SCODE,"");
        geocoder = new Geocoder(this);
        // vno comes from the extra id and is encoded into every request body; if it is missing,
        // encoding fails and the body is sent empty.
        vno=getIntent().getStringExtra("id");
        vname=getIntent().getStringExtra("nam");
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later on the main thread; until then mMap is null.
        mapFragment.getMapAsync(this);

        RadioGroup rgViews = findViewById(R.id.rg_views);
        // mMap is assigned only in onMapReady, so a map type chosen before the map is ready is
        // ignored.
        rgViews.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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

        // Runs when SigninActivity broadcasts the custom intent. The intent carries no data, so
        // the result is read from the task held in mysign, which must be the task that just
        // finished. A screen made anew (e.g. turned) has none until onMapReady sends its own.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // mysign is first created in onMapReady, so once this check passes mMap is already
                // set for the drawing below.
                if (mysign == null) return;
                // webresult is Nonet when the request threw, Error on a non-200 status, and
                // otherwise the first line of the reply body.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")) {
                    Toast.makeText(context, "Error Connecting Server ! \n Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                } else {
                    if (mysign.webresult.equals("NO")) {
                        Toast.makeText(context, " Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                    } else {
                    try {
                        // An empty or non-JSON reply throws here; the catch below drops it
                        // silently and polling still continues.
                        JSONObject object = new JSONObject(mysign.webresult);
                        JSONArray jsonArray = object.getJSONArray("result");
                        // Elements are handled from last to first, so element 0 is drawn last and
                        // leaves the marker, info and camera on its position. Any exception stops
                        // the loop, and earlier points stay drawn.
                        for (int i = jsonArray.length()-1; i>= 0; i--) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            lati= jsonObj.getDouble("lati");
                            longi=jsonObj.getDouble("longi");
                            speed=jsonObj.getDouble("speed");
                            String add=jsonObj.get("address").toString();
                            // With org.json, getString turns a JSON null into "null". A null
                            // address and the literal text "null" both fall back to reverse
                            // geocoding; a point the geocoder finds no address for is still drawn,
                            // with none.
                            if(jsonObj.getString("address").equals("null")){
                                add="";
                                try {
                                    List<Address> addresses = geocoder.getFromLocation(lati,longi, 1);
                                    String city = addresses.get(0).getSubAdminArea();
                                    String state = addresses.get(0).getAdminArea();
                                    // The result reads "line0, line1, \ncity\nstate", without
                                    // ", line1" when the address has a single line.
                                    String addline=addresses.get(0).getAddressLine(0)+(addresses.get(0).getAddressLine(1)==null ? "" : ", "+addresses.get(0).getAddressLine(1));
                                    add=addline+", \n"+city+"\n"+state;
                                } catch (Exception e) {
                                }
                            }
                            vaddress=add;
                            vtime=jsonObj.getString("ltime");
                            position = new LatLng(lati,longi);
                            ((TextView) findViewById(R.id.speedtxt)).setText("Speed : " + String.format("%.2f", speed) + " km/h");
                            // A new adapter is set for every point. It reads vname, vtime and
                            // vaddress only when the window is shown, so it shows the latest
                            // point. Returning null from getInfoWindow keeps the default frame
                            // around getInfoContents.
                            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                @Override
                                public View getInfoWindow(Marker marker) {
                                    return null;
                                }

                                @Override
                                public View getInfoContents(Marker marker) {
                                    View myContentView = getLayoutInflater().inflate(
                                            R.layout.info_window, null);

                                    TextView tvTitle = myContentView.findViewById(R.id.vno);
                                    tvTitle.setText(vname);

                                    TextView tvSnippet = myContentView.findViewById(R.id.time);
                                    tvSnippet.setText(vtime);

                                    TextView tvLocation = myContentView.findViewById(R.id.location);
                                    tvLocation.setText(vaddress);

                                    return myContentView;
                                }


                            });
                            // The first point only places the marker. Rotation and trail start
                            // from the second point, once lastPosition is known.
                            if (marker != null ) {
                                if (lastPosition != null) {
                                    // Bearing from the previous point to this one, 0 up to 360
                                    // degrees clockwise from north.
                                    double bearing = bearingBetweenLocations(lastPosition, position);
                                    float[] results = new float[5];
                                    // results[0] receives the distance in metres.
                                    Location.distanceBetween(lastPosition.latitude,lastPosition.longitude,position.latitude,position.longitude,results);
                                    // A move under 1 m keeps the previous heading rather than
                                    // turning toward a point that is almost the same.
                                    if(results[0] >= 1){
                                        // rotateMarker captures oldbearing as its start before it
                                        // is overwritten below, so the turn begins from the
                                        // previous heading.
                                        rotateMarker((float) bearing);
                                        oldbearing = bearing;
                                    }else{
                                        changeMarkerPosition(oldbearing);
                                    }
                                    // Both ends are added for every segment, so the shared list
                                    // grows by two points per point drawn and each new polyline
                                    // repeats the earlier segments.
                                    polylineOptions.add(lastPosition, position).color(Color.BLUE).width(2);
                                    mMap.addPolyline(polylineOptions);
                                }
                            }
                                // options is used only when the marker does not yet exist; later
                                // points move the existing marker, so its title and snippet keep
                                // the first point's values.
                                MarkerOptions options = new MarkerOptions();
                                options.position(position).title(vno);
                                options.snippet(vtime+" "+vaddress);
                                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.mkr));
                                if(marker == null) {
                                    marker = mMap.addMarker(options);
                                }
                                else{
                                    // Slides the marker from where it is now to position over 900
                                    // ms, leaving it visible.
                                    animateMarker(position,false);
                                }
                            // Each point re-centres the camera at zoomLevel with a 30-degree tilt;
                            // a later animateCamera in the same reply replaces the running one.
                            CameraPosition cameraPosition = CameraPosition.builder().target(position).zoom(zoomLevel).tilt(30).build();
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                // lastPosition feeds the bearing and the trail segment for the next point.
                                lastPosition=position;
                        }
                    }catch (Exception e){
                    }
                }
                }
                // Whatever the reply, schedules the next request 5 seconds from now.
                againStartGPSAndSendFile();
            }
        };
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setBuildingsEnabled(true);
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setCompassEnabled(true);//on/off compass
        mUiSettings.setMapToolbarEnabled(true);
        // Starting view at zoom 5 until the first reply moves the camera to the vehicle.
        LatLng newDelhi=new LatLng(28.6139, 77.209);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newDelhi,5));
        String data = "";
        try {
            // If encoding throws, data stays empty and the request is still sent.
            data = URLEncoder.encode("vno", "UTF-8") + "=" + URLEncoder.encode(vno, "UTF-8");
        }
        catch(Exception e){}
        // Held in mysign so the receiver can read this task's webresult when its broadcast
        // arrives.
        mysign = new SigninActivity(this,1,"https://"+s_code+".tracker-host.example/get_data_app.php",data);
        // The two arguments reach doInBackground, which does not read them; the task uses only the
        // link and data given to its constructor.
        mysign.execute("aaa","bbb");
    }

    /**
     * One-shot 5000 ms countdown. onTick does nothing and the request is sent in onFinish. The
     * next timer is started by the receiver once for each reply, and by onResume after a pause. A
     * timer still pending is cancelled first, so only one request chain runs.
     */
    public void againStartGPSAndSendFile(){
        if(timer!=null){
            timer.cancel();
        }
        timer = new CountDownTimer(5000,1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                String data="";
                try {
                    data = URLEncoder.encode("vno", "UTF-8") + "=" + URLEncoder.encode(vno, "UTF-8");
                }
                catch(Exception e){}
                // Replaces mysign, so the receiver will read this new task's result; the body is
                // built the same way as in onMapReady.
                mysign = new SigninActivity(MapsActivity.this,1,"https://"+s_code+".tracker-host.example/get_data_app.php",data);
                mysign.execute("aaa","bbb");
            }
        }.start();
    }

    @Override
    protected void onResume(){
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // onPause sets timer to null, so returning restarts polling. Until onMapReady has sent the
        // first request, mysign is null and nothing is added.
        if(timer==null && mysign!=null){
            againStartGPSAndSendFile();
        }
    }

    @Override
    protected void onPause(){
        // Unregistering first means a reply arriving while paused is dropped and cannot start a
        // new timer; onResume then restarts the chain.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        super.onPause();
    }

    /**
     * Reapplies a heading without animation. A bearing of exactly 360 keeps the last stored angle;
     * any other value is applied and stored in angle.
     */
    private void changeMarkerPosition(double bearing) {
        if ((float) bearing == 360.0) {
            marker.setRotation(angle);
        } else {
            marker.setRotation((float) bearing);
            angle = (float) bearing;
        }
    }

    /**
     * Initial great-circle bearing from latLng1 to latLng2. Example: (0,0) to (0,1) gives dLon >
     * 0, y > 0 and x = 0, so atan2 yields 90, due east.
     */
    private double bearingBetweenLocations(LatLng latLng1,LatLng latLng2) {

        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        // atan2 returns -180 to 180 degrees; adding 360 and taking the remainder maps that to 0 up
        // to 360, so -90 becomes 270.
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     * Turns the marker from oldbearing to toRotation over 400 ms, in steps about 16 ms apart, on
     * the thread that calls it.
     */
    public void rotateMarker(final float toRotation) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float startRotation = (float) oldbearing;
        final long duration = 400;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Capped at 1, as the last frame mostly comes after the duration has passed.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                        / duration));

                // Linear blend of start and target: turning from 90 to 180, at 200 ms t is 0.5 and
                // rot is 135.
                float rot = t * toRotation + (1 - t) * startRotation;

                marker.setRotation(-rot > 180 ? rot /2 : rot);
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Moves the marker in a straight line in latitude and longitude from its current place to
     * toPosition over 900 ms, then sets its visibility from hideMarker.
     */
    public void animateMarker(final LatLng toPosition, final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // Round trip through screen pixels: the start becomes the point under the marker's pixel
        // in the current projection.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 900;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Capped at 1, as the last frame mostly comes after the duration has passed.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                        / duration));
                // Both coordinates blend linearly. From (10,20) to (12,24), at 450 ms t is 0.5 and
                // the marker sits at (11,22).
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

}

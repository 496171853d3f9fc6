/*
 * Shows one vehicle's latest position on a Google map and refreshes it by polling the server every
 * 5 seconds. onMapReady sends the first POST through a SigninActivity task kept in mysign. That
 * task's CUSTOM_INTENT broadcast reaches the receiver, which reads mysign.webresult and parses the
 * result array. For each point it clears the map, adds a fresh marker with its info window open
 * and moves the camera. The receiver then starts a 5-second timer that sends the next request.
 * onPause unregisters the receiver and cancels the timer; onResume registers it again and restarts
 * the timer once a request has been made.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsActivityold extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * vno is posted as vno and used as the marker title; vname, vtime and vaddress are read by the
     * info window each time it is drawn.
     */
    String vno,vaddress,vtime,vname;
    private Geocoder geocoder;
    Double lati,longi;
    LatLng position;
    private SigninActivity mysign;
    private BroadcastReceiver receiver;
    CountDownTimer timer;
    private ProgressDialog progressDialog;
    private UiSettings mUiSettings;
    String s_code;
    /**
     * Zoom used each time the camera follows a point.
     */
    float zoomLevel = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // s_code becomes the first label of the request host; it is empty if never stored.
        s_code=sharedpreferences.getString(QuickstartPreferences.SCODE,"");
        geocoder = new Geocoder(this);
        vno=getIntent().getStringExtra("id");
        vname=getIntent().getStringExtra("nam");
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady later sets mMap and sends the first request, so mysign stays null until then.
        mapFragment.getMapAsync(this);

        // The intent carries no data. The result is read from the task in mysign, which must be
        // the one that just finished. A screen made anew (e.g. turned) has none until onMapReady.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                   // mysign is created only in onMapReady, so past this check mMap is set too.
                   if (mysign == null) return;
                   // webresult is Nonet after an exception, Error for a non-200 status, or else
                   // the first line of the body.
                   if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")) {
                    Toast.makeText(context, "Error Connecting Server ! \n Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                } else {
                    if (mysign.webresult.equals("NO")) {
                        Toast.makeText(context, " Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                    } else {
                    try {
                        // An empty or non-JSON reply throws here and is dropped by the catch
                        // below; the timer is still restarted.
                        JSONObject object = new JSONObject(mysign.webresult);
                        JSONArray jsonArray = object.getJSONArray("result");
                        // Handled from the last element to the first, so element 0 is the one left
                        // on the map. An exception ends the loop early.
                        for (int i = jsonArray.length()-1; i>= 0; i--) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            lati= jsonObj.getDouble("lati");
                            longi=jsonObj.getDouble("longi");
                            String add=jsonObj.get("address").toString();
                            // A JSON null address also reads as "null" here and is replaced by a
                            // reverse-geocoded one, or by none when the geocoder finds none.
                            if(jsonObj.getString("address").equals("null")){
                                add="";
                                try {
                                    List<Address> addresses = geocoder.getFromLocation(lati,longi, 1);
                                    String city = addresses.get(0).getSubAdminArea();
                                    String state = addresses.get(0).getAdminArea();
                                    String addline=addresses.get(0).getAddressLine(0)+(addresses.get(0).getAddressLine(1)==null ? "" : ", "+addresses.get(0).getAddressLine(1));
                                    add=addline+", \n"+city+"\n"+state;
                                } catch (Exception e) {
                                }
                            }
                            vaddress=add;

                            vtime=jsonObj.getString("ltime");
                            position = new LatLng(lati,longi);
                            // The adapter is set again for each point and reads the fields when
                            // the window is drawn, so it shows the newest values; the null from
                            // getInfoWindow keeps the default frame.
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
                                // Clearing removes the previous marker and anything else on the
                                // map, so only one marker remains.
                                mMap.clear();
                                // showInfoWindow opens the window at once, drawn through the
                                // adapter above.
                                mMap.addMarker(new MarkerOptions()
                                        .position(position)
                                        .title(vno).snippet(vtime+" "+vaddress)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.mkr))).showInfoWindow();
                                // Centres on the point at zoomLevel; a later call in the same
                                // reply replaces this animation.
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
                        }
                    }catch (Exception e){
                    }
                }
                }
                // Whatever the reply, schedules the next request 5 seconds later.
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

        // Starting view at zoom 5 until the first reply arrives.
        LatLng newDelhi=new LatLng(28.6139, 77.209);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newDelhi,5));
        String data="";
        try {
        // If encoding throws, data stays empty and the request is still sent.
        data = URLEncoder.encode("vno", "UTF-8") + "=" + URLEncoder.encode(vno, "UTF-8");
        }
        catch(Exception e){}
        // Kept in mysign so the receiver can read this task's webresult; the task does not read
        // the two execute arguments.
        mysign = new SigninActivity(this,1,"https://"+s_code+".tracker-host.example/get_data_app.php",data);
        mysign.execute("aaa","bbb");

    }

    /**
     * One-shot 5000 ms countdown. Only onFinish does work. Each new timer comes from the receiver
     * after a reply, or from onResume after a pause; a timer still pending is cancelled first.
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
                        // Replaces mysign with the new task, whose result the receiver will read.
                        mysign = new SigninActivity(MapsActivityold.this,1,"https://"+s_code+".tracker-host.example/get_data_app.php",data);
                        mysign.execute("aaa","bbb");
                }
        }.start();
    }

    @Override
    protected void onResume(){
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        // onPause cancels the timer, so returning restarts polling. Until onMapReady has sent the
        // first request, mysign is null and nothing is added.
        if(timer==null && mysign!=null){
            againStartGPSAndSendFile();
        }
    }

    @Override
    protected void onPause(){
        // Unregistered before the timer stops, so a reply that lands during the pause is dropped
        // and starts nothing.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if(timer!=null){
            timer.cancel();
            timer=null;
        }

        super.onPause();
    }
}

/*
 * Shows the location history of one vehicle between the From and To date-times passed in the
 * starting intent. onCreate builds a form-encoded request from those extras, hands it to a
 * SigninActivity that is executed at once, and shows a wait dialog. The result comes back through
 * a local broadcast, whose receiver reads the reply text from that same SigninActivity's webresult
 * field. Each fix in the reply's result array becomes one text row in the list, with a street
 * address filled in by reverse geocoding when the server sent none.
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
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class answer_query extends AppCompatActivity {
	private SigninActivity mysign;
	String vno,vname,fdate,ftime,tdate,ttime;
	private String uname;
	private String s_code;
	/**
	 * Set up in onCreate. It reacts to any broadcast with the CUSTOM_INTENT action and reads
	 * nothing from the intent itself, only from mysign.
	 */
	private BroadcastReceiver receiver; 
	/**
	 * Backing list of the ListView's adapter, where each entry is one finished row of text; every
	 * change to it must be followed by notifyDataSetChanged to show up.
	 */
	private  ArrayList<String>  rows = new ArrayList<String> ();
	private ProgressDialog progressDialog;
	private Geocoder geocoder;
@Override protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.write_to_us);
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	uname = prefs.getString("AUSER", "");
	s_code = prefs.getString("SCODE","");
	geocoder = new Geocoder(this);
	Intent it = getIntent();
	vno = it.getStringExtra("id");
	vname = it.getStringExtra("nam");	
	fdate = it.getStringExtra("fdate");
	ftime = it.getStringExtra("ftime");
	tdate = it.getStringExtra("tdate");
	ttime = it.getStringExtra("ttime");
	setTitle("History of " + vname);
	ListView lv1 = findViewById(R.id.msgview);
	MessageAdapter1 adapter = new MessageAdapter1(this, rows);
	lv1.setAdapter(adapter);
	lv1.setSelection(adapter.getCount() - 1);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			}
		});

		receiver = new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) {
				// Nonet, Error and NO are reply values that carry no data: only Nonet shows a
				// message, the other two just close the dialog. Anything else is parsed as JSON.
				if (mysign.webresult.equals("Nonet")) {
					Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch School Answers !", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				} else if (mysign.webresult.equals("Error")) {
					progressDialog.dismiss();
				} else if (mysign.webresult.equals("NO")) {
					progressDialog.dismiss();
				} else {
					try{
						JSONObject jObject = new JSONObject(mysign.webresult);
						JSONArray fixes = jObject.getJSONArray("result");
						for (int i = 0; i < fixes.length(); i++) {
							JSONObject c = fixes.getJSONObject(i);
							String mAdd=c.get("address").toString();
							// No stored address: look it up from the coordinates
							if(c.getString("address").equals("null")) {
								// Geocoding runs on the main thread, once per row whose address is
								// null, so a long history can stall the UI. When the geocoder finds
								// no address or fails, the row keeps an empty one.
								mAdd = "";
								try {
									// Coordinates arrive as strings and go through
									// Double.parseDouble; a value that does not parse also leaves
									// the address empty.
									List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(c.getString("latitude")), Double.parseDouble(c.getString("longitude")), 1);
									String cityname = addresses.get(0).getSubAdminArea();
									String statename = addresses.get(0).getAdminArea();
									// Address line 1 may be absent; then only line 0 is shown.
									String address = addresses.get(0).getAddressLine(0) + (addresses.get(0).getAddressLine(1) == null ? "" : ", " + addresses.get(0).getAddressLine(1));
									mAdd = address + ", \n" + cityname + "\n" + statename;
								} catch (Exception e) {
								}
							}
							// Example row: "Date & Time : " plus the fixtime text exactly as the
							// server sent it, a blank line, then "Address : " plus the stored or
							// looked-up address.
							rows.add("Date & Time : " + c.getString("fixtime") + "\n\nAddress : " + mAdd);
						}
						((MessageAdapter1) lv1.getAdapter()).notifyDataSetChanged();
						// Scrolls to the newest fix.
						lv1.setSelection(fixes.length() - 1);
					} catch (Exception e) {
						// The rows read before the reply broke off are shown, and the user is told.
						((MessageAdapter1) lv1.getAdapter()).notifyDataSetChanged();
						Toast.makeText(context, "Can not Fetch Full History !", Toast.LENGTH_SHORT).show();
					}
					// Reached after both a full and a partial parse, so the dialog closes in
					// either case.
					progressDialog.dismiss();
				}
			}
		};
		String cres="";
		try {
			// Builds an application/x-www-form-urlencoded body with the keys deviceid, fromd,
			// fromt, tod and tot; for example ftime 09:30 is sent as fromt=09%3A30. If encoding
			// throws, cres keeps whatever was built before the throw.
			cres = URLEncoder.encode("deviceid", "UTF-8") + "=" + URLEncoder.encode(vno,"UTF-8");
			cres += "&" + URLEncoder.encode("fromd", "UTF-8") + "=" + URLEncoder.encode(fdate,"UTF-8");
			cres += "&" + URLEncoder.encode("fromt", "UTF-8") + "=" + URLEncoder.encode(ftime,"UTF-8");
			cres += "&" + URLEncoder.encode("tod", "UTF-8") + "=" + URLEncoder.encode(tdate,"UTF-8");
			cres += "&" + URLEncoder.encode("tot", "UTF-8") + "=" + URLEncoder.encode(ttime,"UTF-8");
		} catch (Exception e) {
		}
		// The host's first label is the SCODE preference read above; the 1 and the two execute
		// strings go to SigninActivity as they stand.
		mysign = new SigninActivity(this, 1,"https://" + s_code + ".fleet-tracker.example/get_history_app.php",cres);
    mysign.execute("aaa","bbb");
	// Created after the task starts; the reply can only be handled once onResume has registered
	// the receiver, which is after onCreate returns.
	progressDialog = new ProgressDialog(this,R.style.MyTheme);
	progressDialog.setIndeterminate(true);
	progressDialog.setMessage("Please Wait...");
	progressDialog.show();
}
@Override protected void onResume() {
	  super.onResume();
	// Listens only while the screen is resumed, on the action string the sender of the broadcast
	// must use.
	LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
}
@Override protected void onPause() {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
      super.onPause();
 } 
}

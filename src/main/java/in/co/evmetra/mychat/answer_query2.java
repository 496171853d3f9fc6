/*
 * Shows the travel distance of one vehicle over the From and To date-times passed in the starting
 * intent. It sends the same five form fields as the history list to a distance endpoint through a
 * SigninActivity and shows a wait dialog. When the local broadcast arrives, the receiver reads the
 * reply text from that SigninActivity's webresult field. A reply other than the no-data values is
 * not parsed: it becomes the Distance line of one summary row.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

public class answer_query2 extends AppCompatActivity {
	private SigninActivity mysign;
	String vno,vname,fdate,ftime,tdate,ttime;
	private String uname;
	private String s_code;
	private BroadcastReceiver receiver; 
	/**
	 * Backing list of the ListView's adapter. Each accepted reply appends one row and nothing here
	 * removes rows.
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
				// Nonet shows a message; Error and NO close the dialog with no message and add no
				// row.
				if (mysign.webresult.equals("Nonet")) {
					Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch School Answers !", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				} else if (mysign.webresult.equals("Error")) {
					progressDialog.dismiss();
				} else if (mysign.webresult.equals("NO")) {
					progressDialog.dismiss();
				} else {
                   // The row reads the vehicle name, then "From : " with fdate and ftime, "To : "
                   // with tdate and ttime, and "Distance : " followed by the whole reply, so the
                   // units and format are whatever the server sends.
                   String row=vname+"\nFrom : " + fdate+ " " + ftime + "\nTo : " + tdate+ " " + ttime + "\nDistance : " + mysign.webresult;
                    rows.add(row);
						((MessageAdapter1) lv1.getAdapter()).notifyDataSetChanged();
						progressDialog.dismiss();
				}
			}
		};
		String cres="";
		try {
			// The same five form-encoded fields as the history request, so both endpoints take
			// identical input; if encoding throws, cres keeps what was built before the throw.
			cres = URLEncoder.encode("deviceid", "UTF-8") + "=" + URLEncoder.encode(vno,"UTF-8");
			cres += "&" + URLEncoder.encode("fromd", "UTF-8") + "=" + URLEncoder.encode(fdate,"UTF-8");
			cres += "&" + URLEncoder.encode("fromt", "UTF-8") + "=" + URLEncoder.encode(ftime,"UTF-8");
			cres += "&" + URLEncoder.encode("tod", "UTF-8") + "=" + URLEncoder.encode(tdate,"UTF-8");
			cres += "&" + URLEncoder.encode("tot", "UTF-8") + "=" + URLEncoder.encode(ttime,"UTF-8");
		} catch (Exception e) {
		}
		// The host's first label is the SCODE preference; only the script name differs from the
		// history list.
		mysign = new SigninActivity(this, 1,"https://" + s_code + ".fleet-tracker.example/get_history_distance_app.php",cres);
    mysign.execute("aaa","bbb");
	// Created after the task starts; the reply is handled only once onResume has registered the
	// receiver.
	progressDialog = new ProgressDialog(this,R.style.MyTheme);
	progressDialog.setIndeterminate(true);
	progressDialog.setMessage("Please Wait...");
	progressDialog.show();
}
@Override protected void onResume() {
	  super.onResume();
	// Receives only while resumed, on the same action string the other screens listen for.
	LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
}
@Override protected void onPause() {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
      super.onPause();
 } 
}

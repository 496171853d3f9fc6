/*
 * Vehicle picker and date-time range form that starts the live map, map history, text history and
 * distance screens. onCreate asks the get_devices endpoint for the vehicles of the user in the UID
 * preference; the local broadcast receiver turns the JSON reply into spinner entries and keeps the
 * raw array in vehicles. The spinner position is kept in ctr, and the date and time pickers write
 * both a display label on a button and a request-format value into fdate, ftime, tdate or ttime.
 * Each launch method maps ctr back into vehicles and passes the vehicle id and name, plus the
 * range where needed, as intent extras.
 */
package in.co.evmetra.mychat;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bus_main extends AppCompatActivity {
	/**
	 * Spinner entries: the placeholder first, then one "name   STATUS" string per vehicle, in the
	 * same order as vehicles.
	 */
	private ArrayList<String> results = new ArrayList<String>();
	/**
	 * Values handed to the history screens: dates as yyyy-MM-dd and times as HH:mm with leading
	 * zeros. Each stays null until its picker is confirmed.
	 */
	String fdate, tdate, ftime, ttime;
	/**
	 * ctr is the spinner position. Position 0 is the "Select Vehicle" placeholder, so vehicle n is
	 * vehicles[ctr - 1]. sel picks which pair of buttons a picker writes to: 0 means From, 1 means
	 * To.
	 */
	private int ctr, year, month, day, sel = 0;
	private Spinner cspinner;
	private Calendar calendar;
	String uid;
	private Button b1, b2, b3, b4;
	private ProgressDialog progressDialog;
	String s_code;
	private TimePicker timePicker1;
	private BroadcastReceiver receiver;
	/**
	 * Raw result array from the last device list reply; the launch methods read it at index ctr -
	 * 1.
	 */
	private JSONArray vehicles;
	private SigninActivity mysign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busmain);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Today's date seeds the date picker; the time picker always opens at 00:00.
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		s_code = prefs.getString("SCODE", "");
		uid = prefs.getString("UID", "");
		b1 = findViewById(R.id.button1);
		b2 = findViewById(R.id.button2);
		b3 = findViewById(R.id.button4);
		b4 = findViewById(R.id.button5);
		cspinner = findViewById(R.id.sclass);
		// Every reply first closes the wait dialog; then Nonet, Error and NO each show their own
		// message and leave the list unchanged.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progressDialog.dismiss();
				if (mysign.webresult.equals("Nonet")) {
					Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch / Put  Data !", Toast.LENGTH_SHORT).show();
				} else if (mysign.webresult.equals("Error")) {
					Toast.makeText(context, "Internet Connection Error ! \n Can not Fetch / Put  Data !", Toast.LENGTH_SHORT).show();
				} else if (mysign.webresult.equals("NO")) {
					Toast.makeText(context, "Data Not Available ! \n Please Try Later !", Toast.LENGTH_SHORT).show();
				} else {
					// Take Info..
					try {
						// The list is rebuilt each time. It keeps the placeholder first so that
						// spinner positions stay one ahead of indices in vehicles.
						results.clear();
						results.add("Select Vehicle");
						JSONObject jObject = new JSONObject(mysign.webresult);
						vehicles = null;
						vehicles = jObject.getJSONArray("result");
						for (int i = 0; i < vehicles.length(); i++) {
							JSONObject c = vehicles.getJSONObject(i);
							// Status is shown upper-cased, and any value other than ONLINE, for
							// example idle, is shown as OFFLINE.
							String status=c.getString("status").toUpperCase();
							if(!status.equals("ONLINE")) status="OFFLINE";
							results.add(c.getString("name") + "   " + status);
						}
						((ArrayAdapter) cspinner.getAdapter()).notifyDataSetChanged();
						// Returns the spinner to the placeholder, so the user has to pick a
						// vehicle again after each list reply.
						cspinner.setSelection(0);
					} catch (JSONException e) {
						// The vehicles read before the list broke off are shown, and the user is told.
						((ArrayAdapter) cspinner.getAdapter()).notifyDataSetChanged();
						Toast.makeText(context, "Data Not Available ! \n Please Try Later !", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		// The adapter wraps results itself, so the receiver only has to change that list and call
		// notifyDataSetChanged.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, results);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cspinner.setAdapter(adapter);
		cspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				ctr = arg2;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		String cres = "";
		try {
			// The only request field is userid, taken from the UID preference; if encoding throws,
			// the body stays empty.
			cres = URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(uid, "UTF-8");
		} catch (Exception e) {

		}
		// The host's first label is the SCODE preference; the reply arrives through the receiver
		// set up above.
		mysign = new SigninActivity(this, 1, "https://" + s_code + ".fleet-tracker.example/get_devices.php", cres);
		mysign.execute("aaa", "bbb");
		progressDialog = new ProgressDialog(this, R.style.MyTheme);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Please Wait...");
		progressDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed, so the device list reply is handled after onCreate
		// returns.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onPause();
	}

	/**
	 * Starts the map history screen. The checks run in order and stop at the first missing input:
	 * vehicle, From date, From time, To date, To time.
	 */
	public void showhistory(View v) {
		if (ctr == 0) {
			Toast.makeText(getApplication(), "Please Select The BUS / VEHICLE", Toast.LENGTH_LONG).show();
			return;
		}
		// A button whose text, upper-cased, is still DATE has never been set by onDateSet, which
		// always writes digits; the TIME checks work the same way with onTimeSet.
		if (b1.getText().toString().toUpperCase().equals("DATE")) {
			Toast.makeText(getApplication(), "Please Select 'From Date'", Toast.LENGTH_LONG).show();
			return;
		}
		if (b2.getText().toString().toUpperCase().equals("TIME")) {
			Toast.makeText(getApplication(), "Please Select 'From Time'", Toast.LENGTH_LONG).show();
			return;
		}
		if (b3.getText().toString().toUpperCase().equals("DATE")) {
			Toast.makeText(getApplication(), "Please Select 'To Date'", Toast.LENGTH_LONG).show();
			return;
		}
		if (b4.getText().toString().toUpperCase().equals("TIME")) {
			Toast.makeText(getApplication(), "Please Select 'To Time'", Toast.LENGTH_LONG).show();
			return;
		}
		String sid = "", sname = "";
		try {
			// Spinner position ctr maps to index ctr - 1 in vehicles. If the lookup throws, sid
			// and sname stay empty strings and the screen still starts.
			JSONObject c = vehicles.getJSONObject(ctr - 1);
			sid = c.getString("id");
			sname = c.getString("name");
		} catch (Exception e) {
		}
		Intent newIntent = new Intent(bus_main.this, HMapsActivity.class);
		newIntent.putExtra("id", sid);
		newIntent.putExtra("nam", sname);
		newIntent.putExtra("fdate", fdate);
		newIntent.putExtra("ftime", ftime);
		newIntent.putExtra("tdate", tdate);
		newIntent.putExtra("ttime", ttime);
		startActivity(newIntent);
	}

	/**
	 * Starts the live map screen. It needs only a vehicle, so no date or time is checked and no
	 * range is passed.
	 */
	public void showlocation(View v) {
		if (ctr == 0) {
			Toast.makeText(getApplication(), "Please Select The BUS / VEHICLE", Toast.LENGTH_LONG).show();
			return;
		}
		String sid = "", sname = "";
		try {
			JSONObject c = vehicles.getJSONObject(ctr - 1);
			sid = c.getString("id");
			sname = c.getString("name");
		} catch (Exception e) {
		}
		Intent newIntent = new Intent(bus_main.this, MapsActivity.class);
		newIntent.putExtra("id", sid);
		newIntent.putExtra("nam", sname);
		startActivity(newIntent);
	}

	@SuppressWarnings("deprecation")
	public void setDate(View v) {
		// showDialog builds each dialog id once through onCreateDialog and reuses it, so From and
		// To share one date dialog and one time dialog, and sel tells the listener which pair to
		// fill. Setting sel after showDialog still works, because the listener runs only when the
		// user confirms.
		showDialog(999);
		sel = 0;
	}

	@SuppressWarnings("deprecation")
	public void setTime(View v) {
		showDialog(909);
		sel = 0;
	}

	@SuppressWarnings("deprecation")
	public void setDate1(View v) {
		showDialog(999);
		// Same shared date dialog; sel 1 sends the result to b3 and tdate.
		sel = 1;
	}

	@SuppressWarnings("deprecation")
	public void setTime1(View v) {
		showDialog(909);
		// Same shared time dialog; sel 1 sends the result to b4 and ttime.
		sel = 1;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// 999 is the date dialog and 909 the time dialog; any other id gives no dialog.
		if (id == 999) {
			return new DatePickerDialog(this, myDateListener, year, month, day);
		}
		if (id == 909) {
			// Opens at 00:00 in 24-hour mode.
			return new TimePickerDialog(this, myTimeListener, 0, 0, true);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
			if (sel == 0) {
				// arg1 is the year, arg2 the zero-based month and arg3 the day. Example: arg2 2
				// and arg3 5 show 05/03/ plus the year on the button and store the year plus
				// -03-05 in fdate.
				b1.setText(new StringBuilder().append(String.format("%02d", arg3)).append("/").append(String.format("%02d",arg2 + 1)).append("/").append(arg1));
				fdate = arg1 + "-" + String.format("%02d", (arg2 + 1)) + "-" + String.format("%02d", arg3);
			} else {
				b3.setText(new StringBuilder().append(String.format("%02d", arg3)).append("/").append(String.format("%02d",arg2 + 1)).append("/").append(arg1));
				tdate = arg1 + "-" + String.format("%02d", (arg2 + 1)) + "-" + String.format("%02d", arg3);
			}
		}
	};
	private TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
			if (sel == 0) {
				// Example: hour 9 and minute 5 are shown and stored as 09:05.
				b2.setText(new StringBuilder().append(String.format("%02d", hourOfDay)).append(":").append(String.format("%02d", minute)));
				ftime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
			} else {
				b4.setText(new StringBuilder().append(String.format("%02d", hourOfDay)).append(":").append(String.format("%02d", minute)));
				ttime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
			}
		}
	};
	/**
	 * Same checks and lookup as showhistory, but opens the text history list.
	 */
	public void showhistory1(View v) {
		if (ctr == 0) {
			Toast.makeText(getApplication(), "Please Select The BUS / VEHICLE", Toast.LENGTH_LONG).show();
			return;
		}
		if (b1.getText().toString().toUpperCase().equals("DATE")) {
			Toast.makeText(getApplication(), "Please Select 'From Date'", Toast.LENGTH_LONG).show();
			return;
		}
		if (b2.getText().toString().toUpperCase().equals("TIME")) {
			Toast.makeText(getApplication(), "Please Select 'From Time'", Toast.LENGTH_LONG).show();
			return;
		}
		if (b3.getText().toString().toUpperCase().equals("DATE")) {
			Toast.makeText(getApplication(), "Please Select 'To Date'", Toast.LENGTH_LONG).show();
			return;
		}
		if (b4.getText().toString().toUpperCase().equals("TIME")) {
			Toast.makeText(getApplication(), "Please Select 'To Time'", Toast.LENGTH_LONG).show();
			return;
		}
		String sid = "", sname = "";
		try {
			JSONObject c = vehicles.getJSONObject(ctr - 1);
			sid = c.getString("id");
			sname = c.getString("name");
		} catch (Exception e) {
		}
		// answer_query reads these six extras by the same keys.
		Intent newIntent = new Intent(bus_main.this, answer_query.class);
		newIntent.putExtra("id", sid);
		newIntent.putExtra("nam", sname);
		newIntent.putExtra("fdate", fdate);
		newIntent.putExtra("ftime", ftime);
		newIntent.putExtra("tdate", tdate);
		newIntent.putExtra("ttime", ttime);
		startActivity(newIntent);
	}
	/**
	 * Same checks and lookup again, then opens the distance summary.
	 */
	public void showhistory2(View v) {
		if (ctr == 0) {
			Toast.makeText(getApplication(), "Please Select The BUS / VEHICLE", Toast.LENGTH_LONG).show();
			return;
		}
		if (b1.getText().toString().toUpperCase().equals("DATE")) {
			Toast.makeText(getApplication(), "Please Select 'From Date'", Toast.LENGTH_LONG).show();
			return;
		}
		if (b2.getText().toString().toUpperCase().equals("TIME")) {
			Toast.makeText(getApplication(), "Please Select 'From Time'", Toast.LENGTH_LONG).show();
			return;
		}
		if (b3.getText().toString().toUpperCase().equals("DATE")) {
			Toast.makeText(getApplication(), "Please Select 'To Date'", Toast.LENGTH_LONG).show();
			return;
		}
		if (b4.getText().toString().toUpperCase().equals("TIME")) {
			Toast.makeText(getApplication(), "Please Select 'To Time'", Toast.LENGTH_LONG).show();
			return;
		}
		String sid = "", sname = "";
		try {
			JSONObject c = vehicles.getJSONObject(ctr - 1);
			sid = c.getString("id");
			sname = c.getString("name");
		} catch (Exception e) {
		}
		// answer_query2 builds its request from these same six extras.
		Intent newIntent = new Intent(bus_main.this, answer_query2.class);
		newIntent.putExtra("id", sid);
		newIntent.putExtra("nam", sname);
		newIntent.putExtra("fdate", fdate);
		newIntent.putExtra("ftime", ftime);
		newIntent.putExtra("tdate", tdate);
		newIntent.putExtra("ttime", ttime);
		startActivity(newIntent);
	}
}

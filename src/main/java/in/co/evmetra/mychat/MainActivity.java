/*
 * Login screen that collects a school code, username and password and sends them through
 * SigninActivity. logIn checks the fields, builds the form-encoded request to a host named by the
 * school code, starts it and shows a progress dialog. The reply arrives as a local broadcast,
 * handled by a receiver registered only while the screen is resumed, which reads mysign.webresult.
 * On success it saves the user name, school code and returned id to preferences, opens nextpage
 * and closes this screen. A school code saved earlier is pre-filled and locked on later launches.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

public class MainActivity extends AppCompatActivity {
    /**
     * mysign is set only by logIn, so until the first login attempt the receiver ignores
     * broadcasts.
     */
    private SigninActivity mysign;
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;
    private EditText uname, pword, scode;
    /**
     * Set from the fields in logIn and saved to preferences by the receiver after a successful
     * login.
     */
    private String username, s_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A screen made anew (e.g. turned) while the old one's request ran has sent none:
                // that reply is not its own. Otherwise the dialog is dismissed before the result is
                // checked, so every reply path closes it.
                if (mysign == null) return;
                progressDialog.dismiss();
                // "Nonet", "Error" and "NO" mark failures; any other reply text counts as success
                // and is stored as the user id.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Login !", Toast.LENGTH_SHORT).show();
                } else if (!mysign.webresult.equals("Error")) {
                    if (!mysign.webresult.equals("NO")) {
                    // AUSER pre-fills the username on the next launch, SCODE locks the school-code
                    // field and forms the host for later requests, and UID holds the reply text.
                    SharedPreferences saveprefn = PreferenceManager.getDefaultSharedPreferences(context);
                    saveprefn.edit().putString("AUSER", username).apply();
                    saveprefn.edit().putString("SCODE", s_code).apply();
                    saveprefn.edit().putString("UID", mysign.webresult).apply();
                    // finish() removes the login screen, so Back from nextpage does not return to
                    // it.
                    Intent i = new Intent(context, nextpage.class);
                    startActivity(i);
                    finish();
                    } else {
                        Toast.makeText(getApplication(), "Username and password doesn't match", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplication(), "Connection Error !" + mysign.webresult, Toast.LENGTH_SHORT).show();
                }
            }
        };
        uname = findViewById(R.id.uname);
        pword = findViewById(R.id.password);
        scode = findViewById(R.id.scode);
        // Missing preferences come back as "", which leaves the fields empty and the school code
        // editable.
        SharedPreferences saveprefn = PreferenceManager.getDefaultSharedPreferences(this);
        String auname = saveprefn.getString("AUSER", "");
        s_code = saveprefn.getString("SCODE", "");

        // Once a login has saved a school code, the field is filled and disabled, so later logins
        // go to the same host.
        if(!s_code.isEmpty()) {
            scode.setText(s_code);
            scode.setEnabled(false);
        }
        uname.setText(auname);
        final Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logIn();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    private void logIn() {
        // Fields are checked in this order and only the first empty one is reported; the request
        // runs only when all three are non-empty.
        username = uname.getText().toString();
        String password = pword.getText().toString();
        // Upper-cased before use and before saving, e.g. "abc" becomes "ABC" in both the host and
        // the SCODE preference.
        s_code = scode.getText().toString().toUpperCase();
        if (s_code.equals("")) {
            Toast.makeText(getApplication(), "Please Enter the SCHOOL CODE", Toast.LENGTH_SHORT).show();
        } else if (username.equals("")) {
            Toast.makeText(getApplication(), "Please Enter Username", Toast.LENGTH_SHORT).show();
        } else if (password.equals("")) {
            Toast.makeText(getApplication(), "Please Enter Password", Toast.LENGTH_SHORT).show();
        } else {
            String params = ""; // Values to be sent to server
            try {
                // Sends the username as rno and the password as pass, form-encoded in UTF-8.
                params = URLEncoder.encode("rno", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
                params += "&" + URLEncoder.encode("pass", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
            } catch (Exception e) {
            }
            // The host is built from the entered school code; the reply is delivered through the
            // broadcast handled by receiver.
            mysign = new SigninActivity(MainActivity.this, 1, "https://" + s_code + ".schoolhost.example/logon_admin.php", params);
            mysign.execute(username, password);
            // Shown after the request starts; the receiver dismisses it first thing on any reply.
            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait while Authenticating ...");
            progressDialog.show();
        }
    }
}

/*
 * Lets a signed-in user change their password. The button's handler checks the three fields,
 * URL-encodes the old and new passwords with the stored user name, and hands them to a
 * SigninActivity request whose host is built from the stored SCODE. A progress dialog stays up
 * until a local broadcast with the CUSTOM_INTENT action arrives. The receiver then reads that
 * request's webresult and shows a toast. The receiver is registered only between onResume and
 * onPause, so a broadcast that arrives while the screen is paused is not seen here.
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

public class changePassword extends AppCompatActivity {
    /**
     * Replaced on each attempt by sendPasswordChange, so the receiver always reads the webresult
     * of the most recent request.
     */
    private SigninActivity mysign;
    private ProgressDialog progressDialog;
    private EditText currentField;
    private EditText newField;
    private EditText confirmField;
    /**
     * Read once in onCreate from the SCODE preference, and empty if unset; it becomes the first
     * label of the request's host name.
     */
    String s_code;
    private BroadcastReceiver receiver;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_password);

// Initializing a new BroadcastReceiver
    this.receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // progressDialog and mysign are set by sendPasswordChange; a screen made anew (e.g.
            // turned) while the old one's request ran has neither, and that reply is not its own.
            if (mysign == null) return;
            progressDialog.dismiss();
            // Results are checked in the order Nonet, Error, NO; any other value, such as OK,
            // counts as success and clears all three fields.
            if (mysign.webresult.equals("Nonet")) {
                Toast.makeText(context, "Internet Connection Not Available ! \n Can not Login !", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mysign.webresult.equals("Error")){
                Toast.makeText(getApplication(), "Connection Error !", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mysign.webresult.equals("NO")){
                Toast.makeText(getApplication(), "Current Password Does Not Match !", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplication(), "Password Changed Successfully !", Toast.LENGTH_SHORT).show();
            currentField.setText("");
            newField.setText("");
            confirmField.setText("");
        }
    };

    currentField= findViewById(R.id.uname);
    newField= findViewById(R.id.password);
    confirmField= findViewById(R.id.password1);
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    s_code = settings.getString("SCODE", "");
    Button go= findViewById(R.id.button);
    go.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            sendPasswordChange();

        }
    });
}
    private void sendPasswordChange() {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String user = settings.getString("AUSER", "");
        String currentPassword = currentField.getText().toString();
        String newPassword = newField.getText().toString();
        String confirmPassword = confirmField.getText().toString();
        // The empty-new check runs before the match check, so blank new and confirm fields are
        // never accepted as a matching pair.
        if (currentPassword.equals("")) {
            Toast.makeText(getApplication(), "Please Enter Current Password", Toast.LENGTH_SHORT).show();
            return;
        }
        if (newPassword.equals("")) {
            Toast.makeText(getApplication(), "Please Enter New Password", Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison is exact: a confirm of abc with a trailing space does not match abc.
        if (!confirmPassword.equals(newPassword)) {
            Toast.makeText(getApplication(), "New Password / Confirm Password do not Match", Toast.LENGTH_SHORT).show();
            return;
        }
        String params = "";
        try {
            // Builds a form-encoded body; for example, current a b, new x&y and user u give
            // opass=a+b&pass=x%26y&user=u.
            params = URLEncoder.encode("opass", "UTF-8") + "=" + URLEncoder.encode(currentPassword, "UTF-8");
            params += "&" + URLEncoder.encode("pass", "UTF-8") + "=" + URLEncoder.encode(newPassword, "UTF-8");
            params += "&" + URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(user, "UTF-8");
        } catch (Exception e) {
        }

        // The literal 1 is passed through unchanged; the typed passwords also go to execute,
        // alongside the encoded params.
        mysign = new SigninActivity(this, 1, "https://"+s_code+".schoolportal.example/password_app.php", params);
        mysign.execute(currentPassword,newPassword);
        // Shown after the request has started; only the receiver dismisses it.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Authenticating ...");
        progressDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Register the broadcast receiver on activity resume
        LocalBroadcastManager.getInstance(this).registerReceiver(
                this.receiver, new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT")
        );
    }

    @Override
    protected void onPause() {

        // Unregistered before super.onPause so that each resume and pause pair adds and removes
        // the same receiver exactly once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        super.onPause();
    }

}

/*
 * Acts as a menu screen: each of four public View handlers starts support, answer_query,
 * changePassword or bus_main with an explicit intent, leaving this screen on the back stack
 * beneath it. onCreate loads the stored AUSER name into uname.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class nextpage extends AppCompatActivity {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private String uname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nextpage);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
         uname = settings.getString("AUSER", "");

    }
    /**
     * Public with a single View parameter, which is the signature Android requires for a handler
     * named in a layout's onClick attribute.
     */
    public void support(View v)
    {
        Intent intent = new Intent(nextpage.this, support.class);
        startActivity(intent);
    }
    public void ansquery(View v)
    {
        Intent intent = new Intent(nextpage.this, answer_query.class);
        startActivity(intent);
    }
    public void cpassword(View v)
    {
        Intent intent = new Intent(nextpage.this, changePassword.class);
        startActivity(intent);
    }
    public void trans(View v)
    {
        Intent intent = new Intent(nextpage.this, bus_main.class);
        startActivity(intent);
    }

    /**
     * Returns true only on SUCCESS. Otherwise it shows Google's resolution dialog with request
     * code 9000 when the user can fix the problem, or finishes this activity when they cannot, and
     * returns false in both cases.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode))
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            else
                finish();
            return false;
        }
        return true;
    }
}

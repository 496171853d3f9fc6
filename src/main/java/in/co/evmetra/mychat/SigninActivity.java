/*
 * Sends one form POST in the background and reports the outcome by broadcast. doInBackground
 * writes data to link and stores a status code or the first reply line in the public webresult.
 * onPostExecute then sends CUSTOM_INTENT through LocalBroadcastManager with no extras, so
 * listeners read webresult from the task object itself.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class SigninActivity extends AsyncTask<String, Void, String> {

    private Context context;
    private String link;
    private String data;
    /**
     * Stays empty until doInBackground finishes; it is then set to Error, Nonet or the first reply
     * line.
     */
    public String webresult = "";

    public SigninActivity(Context context1, int activity, String link1, String value1) {
        context = context1;
        link = link1;
        data = value1;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {
            URL url = new URL(link);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Waits up to 15 s to connect and 60 s for data to arrive; a timeout throws and sets
            // Nonet.
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            StringBuilder sb = new StringBuilder();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line of the response is used
                String line = br.readLine();
                if (line != null) {
                    sb.append(line);
                }
                br.close();
                webresult = sb.toString();
            } else {
                webresult = "Error";
            }
            conn.disconnect();
            // onPostExecute ignores this returned string, so only webresult reaches listeners.
            return sb.toString();
        } catch (Exception e) {
            // Any failure here, from a bad URL to a timeout, is reported as Nonet.
            webresult = "Nonet";
            return "Exception: " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Intent intent = new Intent("in.co.evmetra.mychat.CUSTOM_INTENT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}

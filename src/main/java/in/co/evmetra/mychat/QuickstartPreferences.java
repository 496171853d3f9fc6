/*
 * Holds string constants shared across the app: keys for the default SharedPreferences and a host
 * fragment in url_name.
 */
package in.co.evmetra.mychat;

public class QuickstartPreferences {

    public static final String url_name="tracker-host.example/";

    public static final String STUDENTNAME="SNAME";

    public static final String DISC="DISC";

    public static final String USERNAME="UNAME";

    public static final String APNO="APNO";

    public static final String AUSER="AUSER";

    public static final String UID ="UID";

    public static final String TAG ="TAG";

    public static final String REG_ID_MY ="Token";

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    /**
     * Key holding the server code that both map activities read to build the request host.
     */
    public static final String SCODE="SCODE";

}

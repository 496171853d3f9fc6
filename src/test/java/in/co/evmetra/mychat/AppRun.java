package in.co.evmetra.mychat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Runs the app against the tracking server stand-in, reset to its sample data before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    @Before
    public void startServer() throws Exception {
        // Runs before every test, and startServer copies the sample data again each time, so
        // appended fixes or changed passwords never reach the next test.
        Launch.startServer();
    }

    /** Lets requests in flight finish, then drops r7's static LocalBroadcastManager with its receivers. */
    @After
    public void forgetReceivers() throws Exception {
        // Replies are posted to the main looper only when a background request ends, so the pool
        // must have nothing running before the looper is drained.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0);
        // Delivers those replies while their receivers still exist.
        shadowOf(Looper.getMainLooper()).idle();
        // The manager is a process-wide singleton that Robolectric does not reset. Receivers that
        // one test's activities register would otherwise still get the next test's broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper, its clock moving 20 ms a turn, until done holds; fails after 20 s. */
    static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, not looper time.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The looper clock moves about as fast as real time, so the app's delayed posts, such
            // as a 5 s repeat, fire during a long wait. The sleep gives background requests time
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Holds each request that the app starts from now on until send runs it. */
    static PausedExecutorService holdRequests() {
        PausedExecutorService requests = new PausedExecutorService();
        // Only tasks started after this call are held, so call it before building the screen whose
        // first request is wanted.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        return requests;
    }

    /** Sends the requests held so far, lets the app take their replies, and counts them. */
    static int send(PausedExecutorService requests) {
        // runAll returns how many tasks it ran; tests assert 1 to catch duplicate or missing
        // polls.
        int sent = requests.runAll();
        // Runs the completions the requests posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    /** Types the three fields of a new login screen and taps its button. */
    static MainActivity logIn(String schoolCode, String user, String password) {
        // setup takes the activity through create, start, resume and visible.
        return logIn(Robolectric.buildActivity(MainActivity.class).setup().get(), schoolCode, user, password);
    }

    static MainActivity logIn(MainActivity login, String schoolCode, String user, String password) {
        ((EditText) login.findViewById(R.id.scode)).setText(schoolCode);
        ((EditText) login.findViewById(R.id.uname)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click only starts the request; callers must waitFor or send before the reply shows.
        login.findViewById(R.id.button).performClick();
        return login;
    }

    /** The preferences that a login of the sample school's user id 1, ravi, saves. */
    static void loggedIn() {
        Context context = RuntimeEnvironment.getApplication();
        // apply updates the in-memory preferences at once, so a screen built right after reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("SCODE", "DEMO").putString("AUSER", "ravi").putString("UID", "1").apply();
    }

    /** The intent that opens screen for a vehicle of the logged-in user, as bus_main's show* targets do. */
    static Intent vehicle(Class<?> screen, String id, String name) {
        loggedIn();
        // "id" and "nam" are the extra keys the screens read.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id).putExtra("nam", name);
    }

    static GoogleMap map(FragmentActivity activity) {
        // One-slot array, because the lambda cannot assign a local. The map arrives through the
        // main looper, hence the wait.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }
}

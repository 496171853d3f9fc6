package in.co.evmetra.mychat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The app's start under Robolectric, its host here: starts the tracking server stand-in, then
 * launches the manifest's launcher activity as Android would and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /** The data of the running stand-in: a fresh copy of stubs/server/data. */
    public static final Path DATA = Paths.get("target/server-data");
    /**
     * One process is shared by every test in the JVM; startServer reuses it while it lives.
     */
    private static Process server;

    @Test
    public void launch() throws Exception {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so this follows whichever activity is
        // declared the launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println(activity.getTitle());
        print(activity.findViewById(android.R.id.content));
    }

    /** Prints each view under root with its id and text. */
    private static void print(View root) {
        // getResourceEntryName throws for NO_ID, hence the empty id.
        String id = root.getId() == View.NO_ID ? "" : root.getResources().getResourceEntryName(root.getId());
        String text = root instanceof TextView ? " \"" + ((TextView) root).getText() + "\"" : "";
        System.out.println(root.getClass().getSimpleName() + " " + id + text);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                print(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /**
     * Copies the sample data afresh into DATA and, unless it is already running, starts the stand-in
     * on it and waits until it takes connections.
     */
    public static synchronized void startServer() throws Exception {
        // Both paths are relative to the working directory the tests run in.
        Path sample = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Walk lists each directory before its contents, so the directory exists before
                // its files are copied.
                Path copy = DATA.resolve(sample.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    // Changed files are overwritten; files that exist only under DATA stay.
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The copy comes first, so a server that is already running gets fresh sample data too.
        if (server != null && server.isAlive()) {
            return;
        }
        // Runs the single-file source with this JVM's java; its output goes to target/server.log.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/TrackingServer.java", DATA.toString())
                .redirectErrorStream(true).redirectOutput(Paths.get("target/server.log").toFile()).start();
        // Kills the process when the JVM exits, so it does not outlive the run.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 200 ms for up to 60 s.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            // A connection that succeeds means the server is listening on loopback port 443.
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                // Fails at once if the process has exited, instead of waiting out the full 60 s.
                if (!server.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the tracking server stand-in did not start", e);
                }
            }
        }
    }

    /** Stops the stand-in; the next startServer starts it again. */
    public static synchronized void stopServer() throws InterruptedException {
        // Requires an earlier startServer; server is null before that.
        server.destroy();
        // Waits for the exit, so the next isAlive check sees the process as dead.
        server.waitFor();
    }
}

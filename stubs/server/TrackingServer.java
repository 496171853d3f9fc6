/*
 * Stand-in for the school's tracking server, which can't be had here: a small HTTPS server on
 * 127.0.0.1:443 that answers the app's six scripts from plain files, and serves a placeholder
 * arrow image (arrow.png) for the history map's arrow heads.
 *
 * Run from the project's root: java stubs/server/TrackingServer.java <data folder>
 * The school code is the first label of the host name that the app calls; that school's data is
 * in <data folder>/<SCHOOL CODE>/, one record a line, fields split by '|':
 *   users.txt     user id | user name | password
 *   vehicles.txt  user id | vehicle id | name | online or offline
 *   fixes.txt     vehicle id | yyyy-MM-dd HH:mm:ss | latitude | longitude | speed km/h | address
 *                 (an empty address is sent as null)
 * The files are read at each request, so a fix appended while it runs is in the next reply; a
 * changed password is written back to users.txt.
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrackingServer {
    private static final Path HOME = Paths.get("stubs/server");
    private static final String ARROWS = "/intl/en_ALL/mapfiles/dir_";

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0]);
        char[] password = "tracker".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(HOME.resolve("tracker.p12").toFile())) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            byte[] reply;
            if (path.startsWith(ARROWS)) {
                reply = Files.readAllBytes(HOME.resolve("arrow.png"));
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String answer = answer(data.resolve(host.split("\\.")[0]), path.substring(1), form(body));
                reply = answer == null ? null : (answer + "\n").getBytes(StandardCharsets.UTF_8);
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Tracking server stand-in on https://127.0.0.1:443, data in " + data);
    }

    /** The reply line to one script, or null for an unknown school or script. */
    static String answer(Path school, String script, Map<String, String> form) throws IOException {
        if (!Files.isDirectory(school)) {
            return null;
        }
        switch (script) {
            case "logon_admin.php":
                for (String[] user : read(school, "users.txt")) {
                    if (user[1].equals(form.get("rno")) && user[2].equals(form.get("pass"))) {
                        return user[0];
                    }
                }
                return "NO";
            case "password_app.php":
                List<String> lines = new ArrayList<>();
                boolean changed = false;
                for (String[] user : read(school, "users.txt")) {
                    if (user[1].equals(form.get("user")) && user[2].equals(form.get("opass"))) {
                        user[2] = form.get("pass");
                        changed = true;
                    }
                    lines.add(String.join("|", user));
                }
                if (!changed) {
                    return "NO";
                }
                Files.write(school.resolve("users.txt"), lines, StandardCharsets.UTF_8);
                return "YES";
            case "get_devices.php":
                List<String> vehicles = new ArrayList<>();
                for (String[] vehicle : read(school, "vehicles.txt")) {
                    if (vehicle[0].equals(form.get("userid"))) {
                        vehicles.add("{\"id\":" + quote(vehicle[1]) + ",\"name\":" + quote(vehicle[2])
                                + ",\"status\":" + quote(vehicle[3]) + "}");
                    }
                }
                return result(vehicles);
            case "get_history_app.php":
                List<String> track = new ArrayList<>();
                for (String[] fix : fixes(school, form)) {
                    track.add("{\"fixtime\":" + quote(fix[1]) + ",\"latitude\":" + fix[2]
                            + ",\"longitude\":" + fix[3] + ",\"address\":" + quote(fix[5]) + "}");
                }
                return result(track);
            case "get_history_distance_app.php":
                double km = 0;
                String[] last = null;
                for (String[] fix : fixes(school, form)) {
                    if (last != null) {
                        km += kilometres(last, fix);
                    }
                    last = fix;
                }
                return String.format("%.2f KM", km);
            case "get_data_app.php":
                String[] newest = null;
                for (String[] fix : read(school, "fixes.txt")) {
                    if (fix[0].equals(form.get("vno")) && (newest == null || fix[1].compareTo(newest[1]) > 0)) {
                        newest = fix;
                    }
                }
                if (newest == null) {
                    return "NO";
                }
                return result(List.of("{\"lati\":" + newest[2] + ",\"longi\":" + newest[3] + ",\"speed\":"
                        + newest[4] + ",\"address\":" + quote(newest[5]) + ",\"ltime\":" + quote(newest[1]) + "}"));
            default:
                return null;
        }
    }

    /** The vehicle's fixes from fromd fromt to tod tot, both minutes included, in time order. */
    private static List<String[]> fixes(Path school, Map<String, String> form) throws IOException {
        List<String[]> fixes = new ArrayList<>();
        String from = form.get("fromd") + " " + form.get("fromt") + ":00";
        String to = form.get("tod") + " " + form.get("tot") + ":59";
        for (String[] fix : read(school, "fixes.txt")) {
            if (fix[0].equals(form.get("deviceid")) && fix[1].compareTo(from) >= 0 && fix[1].compareTo(to) <= 0) {
                fixes.add(fix);
            }
        }
        fixes.sort((a, b) -> a[1].compareTo(b[1]));
        return fixes;
    }

    /** Great-circle distance between two fixes, on a sphere of the Earth's mean radius. */
    private static double kilometres(String[] a, String[] b) {
        double lat1 = Math.toRadians(Double.parseDouble(a[2])), lat2 = Math.toRadians(Double.parseDouble(b[2]));
        double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(b[3]) - Double.parseDouble(a[3]));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private static String result(List<String> items) {
        return items.isEmpty() ? "NO" : "{\"result\":[" + String.join(",", items) + "]}";
    }

    private static List<String[]> read(Path school, String file) throws IOException {
        List<String[]> records = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(school.resolve(file), StandardCharsets.UTF_8)) {
                if (!line.isBlank()) {
                    records.add(line.split("\\|", -1));
                }
            }
        } catch (NoSuchFileException e) {
            // A school without that file has no such records.
        }
        return records;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** A JSON string, or null for an empty text. */
    private static String quote(String text) {
        if (text.isEmpty()) {
            return "null";
        }
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }
}

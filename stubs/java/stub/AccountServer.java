package stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the account side of the backend. The licence endpoints (go_android_local.php,
 * check_mac.php, checkout.php, deactivate.php) always refuse: every device is one without a
 * licence. The data endpoints work from their input: the uploaded playlists are kept per user,
 * check_plist.php tells whether a user has one, lock_mac.php keeps a MAC lock per device.
 */
public final class AccountServer {

    /** Playlists uploaded per user, in upload order. */
    public static final Map<String, List<String>> playlists = new ConcurrentHashMap<>();
    /** MAC locks: device MAC to PIN. */
    public static final Map<String, String> macLocks = new ConcurrentHashMap<>();

    private AccountServer() {
    }

    static void register() {
        StubServer.register("go_android_local.php", request -> StubServer.Reply.text(
                new JSONObject().put("user", "default").put("status", "").put("newVersion", "0").toString()));
        StubServer.register("check_mac.php", request -> StubServer.Reply.text("unregistered"));
        StubServer.register("checkout.php", request -> StubServer.Reply.text("Purchase not verified"));
        StubServer.register("deactivate.php", request -> StubServer.Reply.text("Refused"));
        StubServer.register("process_upload_blob.php", AccountServer::upload);
        StubServer.register("check_plist.php", request -> StubServer.Reply.text(
                playlists.containsKey(new JSONObject(request.text()).optString("user")) ? "1" : "0"));
        StubServer.register("lock_mac.php", AccountServer::lockMac);
        StubServer.register("policy.html", request -> StubServer.Reply.html(
                "<html><body><h1>Privacy Policy</h1><p>The player keeps its settings on the device.</p></body></html>"));
        StubServer.register("portal.example/", request -> StubServer.Reply.html(
                "<html><body><h1>My list</h1><form method=\"post\" enctype=\"multipart/form-data\">"
                        + "<input type=\"file\" name=\"playlist\"><input type=\"submit\"></form></body></html>"));
    }

    /** The body is the JSON header {user, serial, keep, urls} and then each playlist after "\n#EXTPLIST\n". */
    private static StubServer.Reply upload(StubServer.Request request) throws Exception {
        String body = request.text();
        int end = headerEnd(body);
        JSONObject header = new JSONObject(body.substring(0, end));
        List<String> lists = new ArrayList<>();
        for (String list : body.substring(end).split("\n#EXTPLIST\n")) {
            if (!list.trim().isEmpty()) lists.add(list);
        }
        playlists.put(header.getString("user"), lists);
        return StubServer.Reply.text("OK");
    }

    /** Where the leading JSON object ends (braces outside strings). */
    private static int headerEnd(String body) {
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("no JSON header");
    }

    /** PIN "0000" releases the device's lock; any other PIN sets it. */
    private static StubServer.Reply lockMac(StubServer.Request request) throws Exception {
        JSONObject lock = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        String mac = lock.optString("mac");
        String pin = lock.optString("pin");
        if (pin.equals("0000")) {
            macLocks.remove(mac);
        } else {
            macLocks.put(mac, pin);
        }
        return StubServer.Reply.text("OK");
    }
}

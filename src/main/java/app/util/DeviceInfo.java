package app.util;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import ixnolix.app.common.App;

/**
 * Collects the device identity (MAC, serial, model and related values) as a
 * JSON object.
 *
 * When no usable MAC is found, a MAC clone is set, or the SDK level is 33 or
 * higher, a persisted UUID stands in for the MAC. Otherwise the MAC is cached
 * in "macOld" so that it can be reported later when the identity changes.
 */
public abstract class DeviceInfo {

    /**
     * These addresses are treated as unusable, the same as a null or empty MAC.
     */
    private static final String[] blockedMacs = {
            "02:00:00:00:00:00",
            "00:15:18:01:81:31",
            "02:03:05:07:34:2A",
            "08:00:27:0E:38:B3",
            "36:C9:E3:F1:B8:05"
    };

    private static boolean isBlockedMac(String mac) {
        if (mac == null || mac.isEmpty()) return true;
        for (String blocked : blockedMacs) {
            if (blocked.equals(mac)) return true;
        }
        return false;
    }

    public static JSONObject buildDeviceInfo() {
        String serial;
        String phone = "1";
        int random = 0;
        boolean useUuid = false;
        int sdkVer = App.sdkVersion;
        int build_ver = App.sdkVersion;

        String macOld = "";
        String macNew = "";
        String udid = "";
        String extUrl = FileStore.readFile("extUrl");
        String clone = "0";

        // --- MAC address discovery ---
        // The first non-blocked MAC of the candidate interfaces is used; when
        // none is found the identity falls back to a UUID below.

        String macedInterface = getNetworkInterfaceName();
        // Order sets priority: the detected interface first, then wlan0, then eth0. A null name
        // from detection is skipped.
        String[] ifaceTry = {macedInterface, "wlan0", "eth0"};
        for (int i = 0; i < ifaceTry.length; i++) {
            String iface = ifaceTry[i];
            if (iface != null) {
                macNew = NetUtils.getMacAddress(iface);
                if (!macNew.isEmpty() && !isBlockedMac(macNew)) {
                    break;
                }
            }
            // This is reached only when the last candidate also failed, because a usable MAC
            // breaks out of the loop earlier.
            if (i >= ifaceTry.length - 1) {
                macNew = "";
                useUuid = true;
            }
        }

        // The eth0 MAC is reported as macOld unless it is blocked or equals
        // the chosen MAC.
        String ethFromMac = NetUtils.getMacAddress("eth0");
        // eth0 is reported separately only when it is a real, different address from the chosen
        // MAC.
        if (!ethFromMac.isEmpty() && !isBlockedMac(ethFromMac) && !ethFromMac.equals(macNew)) {
            macOld = ethFromMac;
        }

        // Any non-empty macClone file forces the UUID path and adds "clone" to the output.
        if (FileStore.fileExists("macClone")) {
            clone = "1";
            useUuid = true;
        }

        // --- Device identity resolution ---
        // Below SDK 33 with a valid MAC and no clone, the MAC is used and cached
        // as macOld. Otherwise a stored UUID is used, or a new one is created
        // from the app's custom id or at random.

        if (build_ver >= 33 || sdkVer >= 33 || useUuid) {
            // SDK 33+, no valid MAC or a MAC clone - use UUID
            if (FileStore.fileExists("uuid")) {
                udid = FileStore.readFile("uuid");
                // The stored format decides the conversion. A colon form is used as-is, a dashed
                // UUID is converted from its last group, and anything else is treated as hex and
                // padded.
                if (udid.contains(":")) {
                    macNew = udid;
                } else if (udid.contains("-")) {
                    macNew = dashedIdToMac(udid);
                } else {
                    macNew = formatMacAddress(udid);
                }
            } else {
                // No UUID stored yet: use the app's custom id if present,
                // otherwise create a random one.
                if (App.customUid != null && !App.customUid.isEmpty()) {
                    udid = App.customUid;
                    macNew = formatMacAddress(udid);
                    random = 1;
                } else {
                    udid = UUID.randomUUID().toString();
                    macNew = dashedIdToMac(udid);
                    random = 2;
                }
                // The id is persisted, so later calls read it back and the reported identity stays
                // stable.
                FileStore.writeFile("uuid", udid);
            }

            // Report a cached earlier MAC as macOld when it differs.
            if (FileStore.fileExists("macOld")) {
                String macOldFromFile = FileStore.readFile("macOld");
                // A cached MAC from an earlier pre-33 run is reported so the server can link the
                // old identity to the new one.
                if (!macOldFromFile.equals(macNew)) {
                    macOld = macOldFromFile;
                }
            }
        } else {
            // Below SDK 33 with a valid MAC - cache it
            FileStore.writeFile("macOld", macNew);
        }

        // On SDK 26–28 getSerial needs a permission. Without it, the MAC hex digits stand in for
        // the serial and phone becomes "2".
        if (sdkVer >= 26 && sdkVer <= 28) {
            try {
                serial = Build.getSerial();
            } catch (SecurityException ex) {
                ErrorLog.logException(ex);
                serial = macNew.replace(":", "");
                phone = "2";
            }
        } else {
            serial = Build.SERIAL;
            // Placeholder or empty serials are replaced by the MAC digits with colons removed.
            if (serial == null ||
                    serial.trim().isEmpty() ||
                    serial.trim().equalsIgnoreCase("unknown") ||
                    serial.trim().equalsIgnoreCase("unavailable") ||
                    serial.equals("1234567890") ||
                    serial.equals("0123456789ABCDEF")
            ) {
                serial = macNew.replace(":", "");
            }
            phone = "0";
        }

        serial = serial.toUpperCase();
        String mac = macNew.toLowerCase();
        macOld = macOld.toLowerCase();
        String model = Build.MODEL;
        String source = App.source;
        String manuf = "Android";
        try {
            // extUrl is URL-encoded before it goes into the JSON. If encoding fails, the raw value
            // is kept.
            extUrl = URLEncoder.encode(extUrl, "UTF-8");
        } catch (UnsupportedEncodingException ue) {
            ErrorLog.logException(ue);
        }

        JSONObject deviceInfo = new JSONObject();
        try {
            // Construct JSON
            deviceInfo.put("mac", mac);
            if (!macOld.isEmpty()) deviceInfo.put("macOld", macOld);
            if (!udid.isEmpty()) deviceInfo.put("udid", udid);
            if (FileStore.fileExists("uid")) {
                String uid = FileStore.readFile("uid");
                deviceInfo.put("uid", uid);
            }
            deviceInfo.put("manuf", manuf);
            deviceInfo.put("serial", serial);
            deviceInfo.put("model", model);
            deviceInfo.put("sdk", sdkVer);
            deviceInfo.put("extUrl", extUrl);
            deviceInfo.put("source", source);
            deviceInfo.put("appid", "app.example.android");
            deviceInfo.put("build", 401);
            deviceInfo.put("phone", phone);
            // 0 means a MAC or a stored uuid, 1 means the app's custom id, and 2 means a freshly
            // generated random UUID.
            deviceInfo.put("random", random == 0 ? "0" : random == 1 ? "1" : "2");
            if (!clone.equals("0")) {
                deviceInfo.put("clone", clone);
            }
            Map info = App.extraParams;
            if (info != null) {
                // Extra params are added last, so a key that matches a built-in one overwrites it.
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) info).entrySet()) {
                    deviceInfo.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            ErrorLog.logException(e);
        }
        return deviceInfo;
    }

    /** Formats a raw MAC or hex string into colon-separated MAC address notation. */
    public static String formatMacAddress(String uuid) {
        StringBuilder mac = new StringBuilder();

        if (uuid.length() < 12) {
            // Short input is left-padded with zeros: "abc" becomes "000000000abc", which gives
            // "00:00:00:00:0a:bc". Input longer than 12 characters keeps only its first 12.
            uuid = String.format("%1$" + 12 + "s", uuid);
            uuid = uuid.replace(' ', '0');
        }
        int i = 0;
        while (i < 12) {
            mac.append(uuid.substring(i, i + 2));
            if (i != 10) {
                mac.append(":");
            }
            i += 2;
        }
        return mac.toString();

    }

    /** Converts a UUID string (with dashes) to a colon-separated MAC-like string. */
    public static String dashedIdToMac(String uuid) {
        String[] parts = uuid.split("-");
        String lastPart = parts[parts.length-1];
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < lastPart.length(); i++) {
            // A colon goes after each odd index except the last. The 12-character group
            // "446655440000" becomes "44:66:55:44:00:00".
            if (i > 0 && i % 2 != 0 && i != lastPart.length() - 1) {
                mac.append((lastPart.charAt(i)));
                mac.append(":");
            } else {
                mac.append((lastPart.charAt(i)));
            }
        }
        return mac.toString();
    }

    /**
     * Finds the first active non-loopback network interface with a hardware
     * address whose name starts with "eth" or "wlan".
     */
    public static String getNetworkInterfaceName() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                return null;
            }

            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                String name = intf.getName();
                // Interfaces that are down, loopback or have no hardware address are skipped. If
                // none match, the result is null.
                if (!intf.isUp() || intf.isLoopback()) continue;
                if (intf.getHardwareAddress() == null) continue;

                if (name.startsWith("eth") || name.startsWith("wlan")) {
                    return name;
                }
            }
        } catch (SocketException ex) {
            ErrorLog.logException(ex);
        }
        return null;
    }
}

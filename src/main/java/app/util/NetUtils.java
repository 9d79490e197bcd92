/*
 * Formats a network interface's hardware address as colon-separated hex for use as a device
 * identity.
 */
package app.util;

import java.net.NetworkInterface;
import java.net.SocketException;

/** Network helpers for the device identity. */
public abstract class NetUtils {

    /** The hardware address of the named interface as "AA:BB:CC:DD:EE:FF", or "" when it has none. */
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface intf = NetworkInterface.getByName(interfaceName);
            byte[] address = intf == null ? null : intf.getHardwareAddress();
            // A missing interface and an interface with no hardware address both give "".
            if (address == null) return "";
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                if (mac.length() > 0) mac.append(':');
                // %02X prints a byte unsigned with two digits, so -1 gives "FF" and 10 gives "0A".
                mac.append(String.format("%02X", b));
            }
            return mac.toString();
        } catch (SocketException ex) {
            ErrorLog.logException(ex);
            return "";
        }
    }
}

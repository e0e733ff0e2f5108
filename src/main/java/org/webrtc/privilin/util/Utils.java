package org.webrtc.privilin.util;

import android.os.Looper;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class Utils {
    public static String objectId(Object value) {
        try {
            // Gives the identity hash, not hashCode, so it stays stable for objects that override
            // hashCode.
            return value != null ? System.identityHashCode(value) + "" : "null";
        } catch (Exception e) {
            return "Exception."  + "null";
        }
    }

    public static String toSocketString(Socket socket) {
        if (socket == null) {
            return "NULL";
        }

        // These getters may return null for an unconnected socket, hence the NULL placeholders
        // below.
        InetAddress localAddress = socket.getLocalAddress();
        InetAddress inetAddress = socket.getInetAddress();
        SocketAddress localSocketAddress = socket.getLocalSocketAddress();
        SocketAddress remoteSocketAddress = socket.getRemoteSocketAddress();

        return String.format("--- Socket-%s: %s localAddr: %s, inetAddr: %s, localSockAddr: %s, remotSockAddr: %s, connected: %s, closed: %s ---",

                objectId(socket),
                socket.toString(),
                localAddress != null ? localAddress.toString() : "NULL",
                inetAddress != null ? inetAddress.toString() : "NULL",
                localSocketAddress != null ? localSocketAddress.toString() : "NULL",
                remoteSocketAddress != null ? remoteSocketAddress.toString() : "NULL",
                socket.isConnected(),
                socket.isClosed()
        );
    }

    public static String toSocketString(String localAddr, InetAddress inetAddress, SocketAddress remoteSocketAddress) {

        return String.format("---  localIp: %s, inetAddr: %s, remotSockAddr: %s,  ---", localAddr == null ? "NULL" : localAddr,
                inetAddress != null ? inetAddress.toString() : "NULL",
                remoteSocketAddress != null ? remoteSocketAddress.toString() : "NULL"
        );
    }

    public static String safeToSocketString(Socket socket) {

        try {
            return toSocketString(socket);
        } catch (Exception e) {
            return e.toString();
        }

    }

    public static String safeToSocketString(String localIp, InetAddress inetAddress, SocketAddress remoteSocketAddress) {
        try {
            return toSocketString(localIp, inetAddress, remoteSocketAddress);
        } catch (Exception e) {
            return e.toString();
        }
    }

    public static String exceptionStackTrace(final Exception exception) {

        try {
            if (exception == null) {
                return "Null Exception";
            }

            StringBuilder sb = new StringBuilder();

            sb.append(exception.toString()).append("\n");

            if (exception.getStackTrace() != null) {
                StackTraceElement[] ses = exception.getStackTrace();

                for (StackTraceElement se : ses) {
                    sb.append(se.toString()).append("\n");
                }
            }

            // The whole trace is URL-encoded so that newlines survive as a single-line value.
            return URLEncoder.encode(sb.toString(), "utf-8");
        } catch (Exception e) {

        }

        // Reached only if encoding throws.
        return "BAD Exception";
    }

    public static boolean isInMainThread() {

        try {
            return Looper.getMainLooper().getThread() == Thread.currentThread();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isIpv4Address(String ipv4Address) {

        try {
            // Only a rough shape check: four dot-separated parts and no colon. The text is not
            // validated as numbers, and null input returns false through the catch.
            return ipv4Address.split("\\.").length == 4 && !ipv4Address.contains(":");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isIpv4AddressWithPort(String ipv4AddressWithPort) {

        if (TextUtils.isEmpty(ipv4AddressWithPort)) {
            return false;
        }

        // Accepts four dot-separated parts with either no colon or exactly one.
        return ipv4AddressWithPort.split("\\.").length == 4 && (ipv4AddressWithPort.split(":").length == 2 || !ipv4AddressWithPort.contains(":"));
    }

    public static String getIpv6AddressStyle(String ipv6Address) {
        if (TextUtils.isEmpty(ipv6Address)) {
            return ipv6Address;
        }
        // Brackets an IPv6 literal so a port can follow it.
        return "[" + ipv6Address + "]";
    }

    public static void removeFromMap(String publishId, Map<String, ? extends Object> darksInfoMap) {

        // The map must support removal through its key-set iterator.
        if (darksInfoMap != null && darksInfoMap.containsKey(publishId)) {
            Iterator<String> publishIterator = darksInfoMap.keySet().iterator();

            while (publishIterator.hasNext()) {

                if (TextUtils.equals(publishId, publishIterator.next())) {
                    publishIterator.remove();
                    // Redundant after the iterator removal, and harmless; the return avoids using
                    // the iterator afterward.
                    darksInfoMap.remove(publishId);
                    return;
                }

            }

        }

    }

}

package org.pelrevik.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

public class CommonUtils {

    /** The device's first non-loopback IPv4 address, as text; "" when it has none. */
    public static String networkDetect(Context context) throws SocketException {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    /** Seconds from start to end, both "dd-MM-yyyy HH:mm:ss"; 0 when either cannot be read. */
    public static long findDifference(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        try {
            return (format.parse(end).getTime() - format.parse(start).getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** The text with the characters from start (inclusive) to end (exclusive) replaced by maskChar. */
    public static String maskString(String text, int start, int end, char maskChar) {
        StringBuilder masked = new StringBuilder(text);
        for (int i = start; i < Math.min(end, text.length()); i++) {
            masked.setCharAt(i, maskChar);
        }
        return masked.toString();
    }
}

package com.tordevio.core.util;

import java.util.regex.Pattern;

public class IPUtils {

    private static final Pattern IPV4 = Pattern.compile("\\b(\\d{1,3})\\.(\\d{1,3})\\.\\d{1,3}\\.\\d{1,3}\\b");

    /**
     * Masks the last two parts of each IPv4 address in a message shown to the user.
     */
    public static String getDealMsg(String msg) {
        if (msg == null) {
            return null;
        }
        return IPV4.matcher(msg).replaceAll("$1.$2.*.*");
    }
}

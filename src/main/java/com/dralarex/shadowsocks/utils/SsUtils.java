/*
 * Passes the Lollipop (API 21) check through to SystemUtils.
 */
package com.dralarex.shadowsocks.utils;

import com.tordevio.core.util.SystemUtils;

public class SsUtils {
    public static boolean isLollipopOrAbove() {
        return SystemUtils.isLollipopOrAbove();
    }
}

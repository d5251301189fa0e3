package com.dralarex.shadowsocks;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}

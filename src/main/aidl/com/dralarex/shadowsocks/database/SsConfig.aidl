package com.dralarex.shadowsocks.database;

parcelable SsConfig;

package com.dralarex.shadowsocks.database;

parcelable VpnLiveInfo;

package com.dralarex.shadowsocks.database;

parcelable TrafficUploadInfo;

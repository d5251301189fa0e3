/*
 * String names of entries in the AppPreferences store. Where a name has a V2 variant,
 * AppPreferences reads and writes only the V2 one.
 */
package com.dralarex.shadowsocks.pref

object Key {

    const val userId = "userId"
    const val tokenType = "tokenType"
    const val accessToken = "accessToken"
    /**
     * Renaming any constant changes the stored entry's name, so values saved under the old name
     * are no longer found.
     */
    const val clearRewardTime = "clearRewardTime"
    const val clearRewardTimeV2 = "clearRewardTimeV2"
    const val serverIp = "serverIp"
    const val localIp = "localIp"
    const val lineName = "lineName"
    const val localRewardTime = "localRewardTime"
    const val localRewardTimeV2 = "localRewardTimeV2"
    const val httpSuccess = "httpSuccess"
    const val httpSuccessV2 = "httpSuccessV2"
    const val httpDuration = "httpDuration"
    const val dnsSuccess = "dnsSuccess"
    const val dnsDuration = "dnsDuration"
    const val countryCode = "countryCode"
    const val icmpLoss = "icmpLoss"
    const val icmpDelay = "icmpDelay"
    const val bandwidth = "bandwidth"
    const val serverId = "serverId"
    const val protoConnected = "protoConnected"
    const val protoNameConnected = "protoNameConnected"
    const val durationTimeForOv = "durationTimeForOv"
    const val firstLocalRewardTime = "firstLocalRewardTime"
    const val deviceId = "deviceId"


    /**
     * None of the names from here down is referenced by AppPreferences.
     */
    const val isNeedUploadConnectionInfo= "isNeedUploadConnectionInfo"
    const val connectionLog= "connectionLog"
    const val bandwidthLog= "bandwidthLog"
    const val adConsumerLog= "adConsumerLog"
    const val adProducerLog= "adProducerLog"
}

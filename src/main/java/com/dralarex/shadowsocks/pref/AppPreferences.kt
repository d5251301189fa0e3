/*
 * Typed properties over a DPreference store named after the package plus "_app_preferences". Each
 * property reads and writes one entry with a default. Names come from Key, except the last three,
 * which use literal strings. Some values are stored in another form: token carries its type
 * prefix, and icmpLoss and localRewardTime are kept as strings. Reading icmpLoss throws if the
 * stored string isn't numeric, while localRewardTime falls back to 0.
 */
package com.dralarex.shadowsocks.pref

import android.content.Context
import android.text.TextUtils
import com.dralarex.shadowsocks.utils.Parser
import com.dralarex.shadowsocks.utils.getUUid
import me.dozen.dpreference.DPreference

class AppPreferences(private val context: Context,private val parser: Parser) : DPreference(context, "${context.packageName}_app_preferences") {

    var userId: Int
        get() = getPrefInt(Key.userId, 0)
        set(value) = setPrefInt(Key.userId, value)
    /**
     * The token setter reads this at write time, so set the type first. For example, token = "abc"
     * with the default type stores "Bearer abc", and changing the type later does not rewrite a
     * stored token.
     */
    var tokenType: String
        get() = getPrefString(Key.tokenType, "Bearer")
        set(value) = setPrefString(Key.tokenType, if (value.isEmpty()) "Bearer" else value)
    // stored with the token type as prefix; an empty token clears it
    var token: String?
        get() = getPrefString(Key.accessToken, null)
        set(value) = setPrefString(Key.accessToken, if (value.isNullOrEmpty()) null else "$tokenType $value")
    /**
     * Read from the V2 key, not Key.clearRewardTime, and true when nothing is stored.
     */
    var clearRewardTime: Boolean
        get() = getPrefBoolean(Key.clearRewardTimeV2, true)
        set(value) = setPrefBoolean(Key.clearRewardTimeV2, value)
    var serverIp: String
        get() = getPrefString(Key.serverIp, "")
        set(value) = setPrefString(Key.serverIp, value)

    var localIp: String
        get() = getPrefString(Key.localIp, "")
        set(value) = setPrefString(Key.localIp, value)



    var lineName: String
        get() = getPrefString(Key.lineName, "").toString()
        set(value) = setPrefString(Key.lineName, value)

    var protoConnected: String
        get() = getPrefString(Key.protoConnected, "").toString()
        set(value) = setPrefString(Key.protoConnected, value)

    var protoNameConnected: String
        get() = getPrefString(Key.protoNameConnected, "").toString()
        set(value) = setPrefString(Key.protoNameConnected, value)


    var serverId: Int
        get() = getPrefInt(Key.serverId, 0)
        set(value) = setPrefInt(Key.serverId, value)

    /**
     * Returns -1 when nothing has been stored under the V2 key; httpDuration likewise defaults to
     * -1.
     */
    var httpSuccess: Int
        get() = getPrefInt(Key.httpSuccessV2, -1)
        set(value) = setPrefInt(Key.httpSuccessV2, value)

    var httpDuration: Long
        get() = getPrefLong(Key.httpDuration, -1L)
        set(value) = setPrefLong(Key.httpDuration, value)

    var dnsSuccess: Boolean
        get() = getPrefBoolean(Key.dnsSuccess, false)
        set(value) = setPrefBoolean(Key.dnsSuccess, value)

    var dnsDuration: Long
        get() = getPrefLong(Key.dnsDuration, 0L)
        set(value) = setPrefLong(Key.dnsDuration, value)


    var countryCode: String
        get() = getPrefString(Key.countryCode, "")
        set(value) = setPrefString(Key.countryCode, value)

    // stored as a string
    var icmpLoss: Float
        get() = getPrefString(Key.icmpLoss, "0").toFloat()
        set(value) = setPrefString(Key.icmpLoss, value.toString())

    var icmpDelay: Long
        get() = getPrefLong(Key.icmpDelay, 0L)
        set(value) = setPrefLong(Key.icmpDelay, value)


    var bandwidth: Long
        get() = getPrefLong(Key.bandwidth, 0L)
        set(value) = setPrefLong(Key.bandwidth, value)

   /**
    * Both accessors lock on this instance, so a read and a write from different threads cannot
    * interleave.
    */
   var localRewardTime: Long
       get() = synchronized(this) {
           // A stored string that isn't a number, such as "abc", reads as 0, which
           // checkAndShowMsgNotification treats as no reward time.
           getPrefString(Key.localRewardTimeV2, "0").toLongOrNull() ?: 0L
       }
       set(value) {
           synchronized(this) {
               // An IllegalArgumentException from the store is logged, so the setter never throws,
               // but the new value is then not saved.
               try {
                   setPrefString(Key.localRewardTimeV2, value.toString())
               }catch (e:IllegalArgumentException){
                   e.printStackTrace()
               }
           }
       }

    /**
     * The default is 1000 * 3600 * 2 = 7,200,000 ms, which is two hours.
     */
    var firstLocalRewardTime: Long
        get() = getPrefLong(Key.firstLocalRewardTime, 1000L* 3600 * 2)
        set(value) = setPrefLong(Key.firstLocalRewardTime, value)

    var deviceId: String?
        get() {
            // An empty or missing id is generated with getUUid and written back through the
            // setter, so later reads return the same value.
            var temp: String? = getPrefString(Key.deviceId, "")
            if (TextUtils.isEmpty(temp)){
                temp = context.getUUid()
                deviceId = temp
            }

            return temp
        }
        set(value) = setPrefString(Key.deviceId, value)

    /**
     * Takes the value on first access and keeps it for this instance's lifetime; later writes to
     * deviceId do not show up here.
     */
    val deviceIdLazy: String? by lazy {
         deviceId
    }

   var durationTimeForOv: Long
       get() = getPrefLong(Key.durationTimeForOv, 0L)
       set(value) = setPrefLong(Key.durationTimeForOv, value)



    // the clash side's keys, shared with the app's preferences in the same file
    var remoteConfig: String
        get() = getPrefString("remote_config", "")
        set(value) = setPrefString("remote_config", value)

    var currentClashGroupName: String
        get() = getPrefString("currentClashGroupName", "")
        set(value) = setPrefString("currentClashGroupName", value)

    var serverName: String
        get() = getPrefString("serverName", "").toString()
        set(value) = setPrefString("serverName", value)
}

/*
 * Checks network health around a VPN connection and saves the results to preferences and to
 * LogManager key values. connectTest sends parallel HTTP requests to two outside hosts, races them
 * against a 10100 ms watchdog, and reports one outcome through a callback. channelsTest starts one
 * Available check per line on a bounded thread pool, and Boolean/Int pairs arriving on RxBus are
 * sorted into the good and bad line id lists. Smaller helpers time a DNS lookup, ping a gateway,
 * fetch the local IP and country code, record peak bandwidth, and resolve the API hosts to IPs.
 * State is shared through AppPreferences and BackgroundApp's appPref, which later readers of these
 * values see.
 */
package fast.free.vpn.unblock.speedvpn.manager

import android.annotation.SuppressLint
import android.os.Build
import com.dralarex.shadowsocks.network.ApiConstants
import com.github.kr328.clash.service.BackgroundApp
import com.orhanobut.logger.Logger
import fast.free.vpn.unblock.speedvpn.App
import fast.free.vpn.unblock.speedvpn.BuildConfig
import fast.free.vpn.unblock.speedvpn.event.RxBus
import fast.free.vpn.unblock.speedvpn.event.registerInBus
import fast.free.vpn.unblock.speedvpn.log.LogManager
import fast.free.vpn.unblock.speedvpn.log.LoggerInterceptor
import fast.free.vpn.unblock.speedvpn.network.available.Available
import fast.free.vpn.unblock.speedvpn.network.ping.Ping
import fast.free.vpn.unblock.speedvpn.network.ping.PingBean
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.repo.FeedbackRepository
import fast.free.vpn.unblock.speedvpn.repo.model.IpResponse
import fast.free.vpn.unblock.speedvpn.utils.emptyMutableList
import fast.free.vpn.unblock.speedvpn.utils.parseHostGetIPAddress
import fast.free.vpn.unblock.speedvpn.utils.runOnCanceled
import io.reactivex.schedulers.Schedulers
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import unnamed.logd

class ConnectionTestManager(val appPreferences: AppPreferences,
                            private val feedbackRepository: FeedbackRepository,
                            private val logManager: LogManager
) {
    /**
     * Pool sizing follows the CPU count. With 4 cores the pool keeps 5 core threads and grows to
     * at most 9, and threads above the core count are dropped after 10 idle seconds.
     */
    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
    private val CORE_POOL_SIZE = CPU_COUNT + 1
    private val MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1
    private val KEEP_ALIVE: Long = 10

    private val TAG = ConnectionTestManager::class.simpleName

    /**
     * Set by channelsTest to the total number of lines across all channels it was given.
     */
    var allLinesSize = 0
    var successCount = AtomicInteger(0)
    var failCount = AtomicInteger(0)

    /**
     * channelsTest sets this to false before gathering lines and to true just before the per-line
     * checks start.
     */
    var isStartLineCheck = AtomicBoolean(false)
    var isStartLoadLineList = AtomicBoolean(false)
    var isLoadLineListSuccess = AtomicBoolean(false)
    var loadLineListFailedInfo = ""

    /**
     * Both clients are built once, when the manager is constructed, so every request shares the
     * same timeouts and logging interceptor.
     */
    private val client: OkHttpClient = getOkHttpClient()
    private val clientProxy: OkHttpClient = getOkHttpClient(true)
    /**
     * Result handling and callbacks run in this main-thread scope, so connectTestResults is only
     * changed from the main thread even though requests run on IO.
     */
    private val mainScope = MainScope()
    private val ioScope = CoroutineScope(Dispatchers.IO)



    /**
     * callTimeout limits the whole call to 10000 ms. Connect and read are each limited to 10 s, so
     * a stalled call fails after at most about 10 s.
     */
    fun getOkHttpClient(
        isProxy: Boolean = false
    ): OkHttpClient {
        // 创建 OkHttp client
        val clientBuild = OkHttpClient.Builder()
            .callTimeout(10000, TimeUnit.MILLISECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(createHttpLoggingInterceptor())

        return clientBuild.build()
    }
    /**
     * Holds one entry per request that has finished in the current connectTest run; it is cleared
     * at the start of each run.
     */
    private var connectTestResults: MutableList<Boolean> = emptyMutableList()

    /**
     * The callback receives success, elapsed ms and an optional error text. It reports the first
     * success, or a failure once every request has failed, or "timeout" if the watchdog fires
     * before any request completes.
     */
    fun connectTest(callback: (Boolean, Long, String?) -> Unit) {
        val testUrls = arrayOf(
            "https://www.google.com",
            "https://www.facebook.com/favicon.ico"
        ).map { testUrl(it) }
        connectTestResults.clear()
        // Written by whichever path reports last: the watchdog, or the handler for each finished
        // request.
        val checkvpnConnectionDuration = AtomicLong(0)
        val isTimeout = AtomicBoolean(false)
        try {
            // The requests start 200 ms after this timer. With their 10000 ms call timeout they
            // would give up around 10200 ms, so when every request hangs, the watchdog at 10100 ms
            // reports the timeout first.
            val timeoutJob = mainScope.launch {
                val startTime = System.currentTimeMillis()
                logd("testConnectTest", "test timeout start")
                // 设置一个超时时间，这里是 10100 毫秒
                delay(10100)
                isTimeout.set(true)
                checkvpnConnectionDuration.set(System.currentTimeMillis() - startTime)
                logd("testConnectTest", "test timeout checkvpnConnectionDuration:${checkvpnConnectionDuration.get()}}")
                dealResult(callback,checkvpnConnectionDuration,false,"timeout")
            }
            // timeoutJob 被取消时打印日志
            timeoutJob.runOnCanceled(scope = mainScope){
                logd("testConnectTest", "timeout countdown canceled ")
            }

            mainScope.launch {
                delay(200)
                val startTime = System.currentTimeMillis()
                testUrls.mapIndexed { index, url ->
                    async(Dispatchers.IO) {
                        logd("testConnectTest", "request ---> $index ")
                        val request = Request.Builder().url(url).build()
                        val result = try {
                            val response = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                && appPreferences.protoConnected != "Openvpn"
                                && appPreferences.protoConnected != "GTS") {
                                logd("testclientProxy", "clientProxy")
                                client.newCall(request).execute()
                            } else {
                                logd("testclientProxy", "client")
                                client.newCall(request).execute()
                            }
                            // The pair carries true and the Response on success, or false and the
                            // exception message on failure. The type of the second value decides
                            // the branch taken below.
                            true to response
                        } catch (e: Exception) {
                            logd("testTimeout","Exception--->${e.message}")
                            e.printStackTrace()
                            false to e.message
                        }
                        // Once the 10100 ms timer has fired and reported a timeout, late results
                        // are dropped (their response closed), so the callback runs at most once
                        // from each path.
                        if (isTimeout.get()) return@async (result.second as? Response)?.close()
                        // 取消 timeoutJob
                        timeoutJob.cancel()
                        // Moves back to the main scope so the results list and the callback are
                        // handled on one thread.
                        mainScope.launch {
                            checkvpnConnectionDuration.set(System.currentTimeMillis() - startTime)
                            val isSuccessful = result.second is Response
                            var contentLength = ""
                            if (isSuccessful) {
                                // Prefers the Content-Length header of the network response. If it
                                // is missing, the body is read in full on IO and its character
                                // count is used instead, so a 1234-char body records "1234".
                                contentLength = (result.second as Response).networkResponse?.header("Content-Length") ?: ""
                                if (contentLength.isEmpty() && (result.second as Response).body != null) {
                                    contentLength = withContext(Dispatchers.IO) { (result.second as Response).body?.string()?.length.toString() }
                                }
                                // put into run kv
                                logManager.updateKv(
                                    LogManager.CONTENT_LENGTH,
                                    contentLength
                                )
                            }
                            // Success needs a Response with an HTTP 2xx code. A 404 or 500 is
                            // still a Response but is counted as a failure here.
                            if (result.first && result.second is Response && (result.second as Response).isSuccessful) {
                                logd("testTimeout", "check ok}")
                                connectTestResults.add(true)
                                dealPeerResult(checkvpnConnectionDuration,url,true)
                                // The success callback fires on the first success, whether or not
                                // a failure was recorded before it.
                                if (connectTestResults.count { it } == 1) {
                                        logd("testConnectTest", "test ok checkvpnConnectionDuration:${checkvpnConnectionDuration.get()}}")
                                        dealResult(callback,checkvpnConnectionDuration,true)
                                }
                            } else {
                                //全部不通过时才走失败 callback，否则只打印错误信息
                                val result2 = result.second
                                val errorMsg = if (result2 is String) result2 else ""
                                logd("testTimeout", "errorMsg--->${errorMsg}")
                                connectTestResults.add(false)
                                dealPeerResult(checkvpnConnectionDuration,url,false, errorMsg)
                                // The failure callback waits until every URL has reported. If
                                // Google fails and then Facebook fails, the size reaches 2 with no
                                // true entry, so the callback reports failure. If one of them
                                // succeeds, the failure is only logged.
                                if (connectTestResults.size == testUrls.size) {
                                    if(connectTestResults.none { it }){
                                        logd("testConnectTest", "test failed checkvpnConnectionDuration:${checkvpnConnectionDuration.get()} errorMsg: $errorMsg}")
                                        dealResult(callback,checkvpnConnectionDuration,false,errorMsg)
                                    }
                                }
                            }
                            (result.second as? Response)?.close()
                        }

                    }
                }.awaitAll()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Besides the callback, saves httpSuccess as 1 or 0 and the measured duration to
     * BackgroundApp's preferences.
     */
    private fun dealResult(callback: (Boolean, Long, String?) -> Unit, checkvpnConnectionDuration: AtomicLong, result:Boolean, errorMsg: String? = null){
        callback.invoke(result, checkvpnConnectionDuration.get(), errorMsg)
        BackgroundApp.backgroundApp.appPref.httpSuccess = if(result)1 else 0
        BackgroundApp.backgroundApp.appPref.httpDuration = checkvpnConnectionDuration.get()
    }

    private fun dealPeerResult(checkvpnConnectionDuration: AtomicLong,url:String,result:Boolean, errorMsg: String? = null){
        if(url.contains("www.google.com")){
            logManager.updateKv(
                LogManager.GOOGLE_RESULT,
                if (result) "1" else "0"
            )
            logManager.updateKv(
                LogManager.GOOGLE_TIME,
                checkvpnConnectionDuration.get().toString()
            )
            if(errorMsg != null){
                logManager.updateKv(
                    LogManager.GOOGLE_INFO,
                    errorMsg
                )
            }
        }else if(url.contains("www.facebook.com")){
            logManager.updateKv(
                LogManager.FACEBOOK_RESULT,
                if (result) "1" else "0"
            )
            logManager.updateKv(
                LogManager.FACEBOOK_TIME,
                checkvpnConnectionDuration.get().toString()
            )
            if(errorMsg != null){
                logManager.updateKv(
                    LogManager.FACEBOOK_INFO,
                    errorMsg
                )
            }
        }
    }

    /**
     * The queue holds at most 128 waiting checks. When it is full and all threads are busy,
     * DiscardOldestPolicy drops the oldest queued check so the new one can enter.
     */
    private var sPoolWorkQueue: BlockingQueue<Runnable> = LinkedBlockingQueue<Runnable>(128)

    // 线程工厂指定线程的名字
    private var sThreadFactory: ThreadFactory = object : ThreadFactory {
        private val mCount = AtomicInteger(1)
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "PingTask #" + mCount.getAndIncrement())
        }
    }

    // 当出现线程超出 maximumPoolSize 情况的时候,废弃最旧的任务,等待队列中新来的 Runnable 会被执行
    private val availableExecutor: ExecutorService = ThreadPoolExecutor(
        CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
        TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory,
        ThreadPoolExecutor.DiscardOldestPolicy()
    )

    private val availableList = CopyOnWriteArrayList<Available>()
    /**
     * Clears both id lists and subscribes to the bus before any check starts, so results posted by
     * the checks land in the fresh lists. Checks are then queued in channel order.
     */
    fun channelsTest(channels: List<fast.free.vpn.unblock.speedvpn.repo.model.Region>) {
        isStartLineCheck.set(false)
        badLineIds.clear()
        availableLineIds.clear()
        // Each Pair on the bus is read as a Boolean flag plus an Int line id. True adds the id to
        // availableLineIds and false adds it to badLineIds.
        RxBus.rxBus.ofType(Pair::class.java).subscribe {
            if (it.first as Boolean) {
                "available line id: $it"
                availableLineIds.add(it.second as Int)
            } else {
                "bad line id: $it"
                badLineIds.add(it.second as Int)
            }
        }.registerInBus(this)
        val lines = ArrayList<fast.free.vpn.unblock.speedvpn.repo.model.Line>()
        for (channel in channels) {
            lines.addAll(channel.lines)
        }
        allLinesSize = lines.size
        "lines size: ${lines.size}"
        isStartLineCheck.set(true)
        for (line in lines) {
            checkAvailable(line)
        }
    }

    /**
     * Keeps each Available in availableList so cancelAllChannelsTest can close it later.
     */
    fun checkAvailable(line: fast.free.vpn.unblock.speedvpn.repo.model.Line) {
        val available = Available(line, availableExecutor)
        available.connect()
        availableList.add(available)
    }

    /**
     * Copy-on-write lists allow ids to be added from the bus subscription while other code
     * iterates over them.
     */
    val badLineIds = CopyOnWriteArrayList<Int>()
    val availableLineIds = CopyOnWriteArrayList<Int>()

    /**
     * 添加失败节点
     */
    fun addBadLineIds(badLines: List<Int>) {
        // Appends to the saved list without removing duplicates. A saved "3,5" plus [5,7] is
        // stored as "3,5,5,7".
        val list = getSavedBadLineIds().toMutableList()
        list.addAll(badLines)
        appPreferences.badLineIds = list.joinToString(separator = ",")
    }

    fun clearBadLineIds() {
        appPreferences.badLineIds = ""
    }

    /**
     * 取消所有检测
     */
    fun cancelAllChannelsTest() {
        // Closes every started check, then forgets them. Checks already closed are not tracked
        // after this.
        for (available in availableList) {
            available.close()
        }
        availableList.clear()
    }

    fun getSavedBadLineIds(): List<Int> {
        val badLineIds = appPreferences.badLineIds
        // Any piece that is not a number makes the whole result empty. For example, "3,x,5" yields
        // an empty list instead of [3,5].
        return try {
            badLineIds.splitToSequence(",").toList().map {
                it.toInt()
            }

        } catch (e: NumberFormatException) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun getDomainIpList(): List<String> {
        // Splits the stored value on commas without filtering, so blank entries pass through as
        // they are.
        return appPreferences.domainIpList.split(",")
    }

    /*
    * 获取日志拦截器
    * */
    fun createHttpLoggingInterceptor(): LoggerInterceptor {
        // Log lines are tagged "OkHttp" under the current process id. Packet contents are printed
        // only when the build enables network logging.
        val loggerInterceptor = LoggerInterceptor(android.os.Process.myPid(),
            { s -> Logger.t("OkHttp").i(s) })
        loggerInterceptor.isPrintPacket = BuildConfig.IS_ENABLE_NETWORK_LOG
        return loggerInterceptor
    }

    /**
     * Times a single resolution of the test host on IO, then saves success and duration in ms to
     * BackgroundApp's preferences. Only an unknown-host error counts as a failed lookup.
     */
    fun testDnsLookUp() {
        ioScope.launch {
            logd(TAG, "testDnsLookUp")
            val start = System.currentTimeMillis()
            val result = try {
                InetAddress.getByName(testUrl("https://www.google.com").toHttpUrl().host)
                true
            } catch (e: UnknownHostException) {
                false
            }
            val duration = System.currentTimeMillis() - start
            logd(TAG, "dnsSuccess: $result")
            logd(TAG, "dnsDuration: $duration")
            BackgroundApp.backgroundApp.appPref.dnsSuccess = result
            BackgroundApp.backgroundApp.appPref.dnsDuration = duration

        }
    }

    fun updateDomainIpListAsync() {

            // Resolves every API base URL host, merges all addresses, drops nulls, and overwrites
            // the stored comma-joined list. Hosts that do not resolve add nothing to the list.
            ioScope.launch {
                // Host part of each API base URL
                val hosts = ApiConstants.BASE_API_URL.map { url ->
                    url.toHttpUrl().host
                }

                val ipList = mutableListOf<String?>()
                hosts.forEach { host ->
                    ipList.addAll(host.parseHostGetIPAddress()?.toList()?: emptyList())
                }
                val newIpList = ipList.filterNotNull().toList()
                logd(TAG, "getDomainIpListAsync: $newIpList")
                appPreferences.domainIpList = newIpList.joinToString(separator = ",")
            }
    }
    fun pingTest(gateway:String?){
        // Returns without pinging when no gateway is given. Otherwise the ping runs on the network
        // IO executor, and its listener saves the results.
        if(gateway == null || gateway.isEmpty())return
        logd("testTimeout", "testping gateway: $gateway")
        val ping = Ping(
            gateway,
            "gtsPing",
            60,
            10,
            10F,
            object : Ping.PingListener {
                override fun onResult(pingBean: PingBean) {

                    // A successful result with both average RTT and loss rate at zero is treated
                    // as carrying no data, and the previous values are kept.
                    if (pingBean.isSuccess && !(pingBean.rttAvg == 0F && pingBean.lossRate == 0F)) {
                        logd("testTimeout", "pingBean.rttAvg:${pingBean.rttAvg}")
                        logd("testTimeout", "pingBean.lossRate:${pingBean.lossRate}")
                        BackgroundApp.backgroundApp.appPref.icmpLoss = pingBean.lossRate
                        // toLong truncates, so an average of 23.8 is stored as 23.
                        BackgroundApp.backgroundApp.appPref.icmpDelay = pingBean.rttAvg.toLong()
                    }
                }

                override fun onCancel() {

                }


            })
        App.app.appExecutors.networkIO().execute(ping)
    }
    /**
     * Fetches only while the stored local IP is empty. When it is already set, this returns at
     * once and the callback is not invoked.
     */
    fun checkAndUpdateLocalIp(callback: (() -> Unit)? = null){
        //本地 IP 已有值时不再重新获取
        val oriLocalIp = BackgroundApp.backgroundApp.appPref.localIp
        if(oriLocalIp != "") return
        getLocalIp(callback)
    }
    @SuppressLint("CheckResult")
    fun getLocalIp(callback: (() -> Unit)? = null) {
        logd("testgetLocalIp", "getLocalIp")
        // On a failed response an empty IP is stored, which lets a later checkAndUpdateLocalIp try
        // again. The country code changes only on success.
        feedbackRepository.getIp().subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe {
            val ip = if(it.success){
                appPreferences.countryCode = (it.data as IpResponse?)?.country_code?:""
                logd("testgetLocalIp", "countryCode:${appPreferences.countryCode}")
                (it.data as IpResponse?)?.ip?:""
            }else{
                ""
            }
            BackgroundApp.backgroundApp.appPref.localIp = ip
            logd("testgetLocalIp", "ip:${ip}")
            callback?.invoke()
        }
    }
    /**
     * Scales by integer division first, then multiplies by 8. For example, 10000 gives 9 × 8 = 72,
     * and any value below 1024 gives 0. Only a value above the stored bandwidth replaces it, so
     * the preference keeps the peak.
     */
    fun setBandWidth(maxSpeed: Long) {
        var speed = maxSpeed
        speed = (speed / 1024 * 8)
        logd("setBandWidth", "nowSpeed:$speed")
        if (speed > BackgroundApp.backgroundApp.appPref.bandwidth) {
            BackgroundApp.backgroundApp.appPref.bandwidth = speed
        }
    }

    /**
     * The outside test hosts are reached directly, or, with the setting connection.test.url (a
     * base URL on this machine), as paths under it: https://www.google.com becomes
     * <base>www.google.com.
     */
    private fun testUrl(url: String): String =
        System.getProperty("connection.test.url")?.let { it + url.substringAfter("://") } ?: url
}

package fast.free.vpn.unblock.speedvpn

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dralarex.shadowsocks.FobSs
import com.dralarex.shadowsocks.log.CommonLog
import com.dralarex.shadowsocks.network.ApiConstants
import com.github.kr328.clash.service.BackgroundApp
import com.google.gson.Gson
import com.tordevio.core.util.excutor.ExecutorCenter
import fast.free.vpn.unblock.speedvpn.ads.WaterfallAdManager
import fast.free.vpn.unblock.speedvpn.cache.AppCache
import fast.free.vpn.unblock.speedvpn.clash.MainApplication
import fast.free.vpn.unblock.speedvpn.log.AdLog
import fast.free.vpn.unblock.speedvpn.log.LogManager
import fast.free.vpn.unblock.speedvpn.manager.ConnectionTestManager
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.repo.ApiService
import fast.free.vpn.unblock.speedvpn.repo.ChannelRepository
import fast.free.vpn.unblock.speedvpn.repo.FeedbackRepository
import fast.free.vpn.unblock.speedvpn.repo.UserRepository
import fast.free.vpn.unblock.speedvpn.ui.home.HomeActivity
import fast.free.vpn.unblock.speedvpn.utils.Parser
import io.reactivex.Completable
import io.reactivex.Flowable
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's Application: the core's start (FobApp), the clash side's (MainApplication), then the
 * app's own: Koin, the two service libraries' holders and the account.
 */
class App : MainApplication() {
    companion object {
        lateinit var app: App
    }

    /** Network work runs on the core's executor pool. */
    class AppExecutors {
        fun networkIO(): Executor = Executor { ExecutorCenter.getInstance().post(it) }
    }

    val appExecutors = AppExecutors()

    override fun getAppName(): String = getString(R.string.app_name)

    override fun getAppId(): String = packageName

    override fun onCreate() {
        app = this
        super.onCreate()
        // one Koin per process; a new Application in the same process (tests) starts it again
        stopKoin()
        startKoin { modules(appModule(this@App)) }
        val paramMap = mapOf(
            "app_version" to "2.0.2", // the values the app's BaseRequest sends
            "org" to if (BuildEnv.isUseSVPNBeta()) "svpn-beta" else "svpn"
        )
        // FobSs first: BackgroundApp's notification reads FobSs.sMainCls
        FobSs(this, HomeActivity::class.java, HomeActivity::class.java, paramMap, false)
        val bootIntent = PendingIntent.getActivity(
            this, 0, Intent(this, HomeActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        BackgroundApp(this, HomeActivity::class.java, HomeActivity::class.java, bootIntent, paramMap)
    }

    /**
     * The account, set up by the launcher when the app's screens start (not by every process's
     * Application): a new user registers, then logs in with what registration returns; a user
     * with a token is done. A new user gets the guide.
     */
    fun initAccount(): Completable {
        val koin = GlobalContext.get()
        val appPreferences = koin.get<AppPreferences>()
        val userRepository = koin.get<UserRepository>()
        if (appPreferences.token != null) return Completable.complete()
        return userRepository.register()
            .flatMap { res ->
                val username = res.data?.username
                val password = res.data?.password
                if (!res.success || username == null || password == null) {
                    Flowable.error(IllegalStateException("register: ${res.getErrorMessage(this)}"))
                } else {
                    userRepository.saveLoginInfo(username, password)
                    userRepository.login(username, password)
                }
            }
            .doOnNext { res ->
                val login = res.data
                if (!res.success || login == null) throw IllegalStateException("login: ${res.getErrorMessage(this)}")
                userRepository.saveAndUpdateAccount(login)
                appPreferences.isNeedShowGuide = true
            }
            .ignoreElements()
    }
}

/** The app's API on the base URL of the setting api.base.url, with the account's token. */
fun createApiService(appPreferences: AppPreferences): ApiService {
    val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .addInterceptor(Interceptor { chain ->
            val request = chain.request().newBuilder()
            appPreferences.token?.let { request.header("Authorization", it) }
            chain.proceed(request.build())
        })
        .build()
    return Retrofit.Builder()
        .baseUrl(ApiConstants.BASE_API_URL[0])
        .client(client)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .build()
        .create(ApiService::class.java)
}

fun appModule(context: Context) = module {
    single { Parser(Parser.KEY) }
    single { AppPreferences(context, get()) }
    single { createApiService(get()) }
    single { LogManager(context, get()) }
    single { UserRepository(get(), get(), get()) }
    single { FeedbackRepository(get()) }
    single { ChannelRepository(get()) }
    single { AppCache(get(), context, get()) }
    single { get<AppCache>().channelManager }
    single { CommonLog(false) }
    single { AdLog(get<AppPreferences>().isEnableAliyunLog, get(), get(), context) }
    single { WaterfallAdManager(get()) }
    single { ConnectionTestManager(get(), get(), get()) }
}

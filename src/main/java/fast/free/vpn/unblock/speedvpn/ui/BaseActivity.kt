package fast.free.vpn.unblock.speedvpn.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dralarex.shadowsocks.log.CommonLog
import com.dralarex.shadowsocks.repo.resource.Resource
import com.tordevio.core.activity.ActivityStack
import fast.free.vpn.unblock.speedvpn.cache.AppCache
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.repo.UserRepository
import io.reactivex.FlowableTransformer
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.koin.core.context.GlobalContext

/** The base of every screen: the app's objects from Koin, its dialogs, requests bound to its life. */
abstract class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    val TAG: String = javaClass.simpleName
    val context: Context get() = this

    val appPreferences: AppPreferences by lazy { GlobalContext.get().get() }
    val appCache: AppCache by lazy { GlobalContext.get().get() }
    val userRepository: UserRepository by lazy { GlobalContext.get().get() }
    val commonLog: CommonLog by lazy { GlobalContext.get().get() }

    /** The screen's open dialogs, dismissed with it. */
    val dialogList = mutableListOf<Dialog>()

    private val destroyed = PublishProcessor.create<Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTranslucent()
    }

    open fun setTranslucent() {
        window.setTranslucent()
    }

    /** The request runs on the IO threads, answers on the main thread and ends with the screen. */
    fun <T> bind(): FlowableTransformer<T, T> = FlowableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(Schedulers.from(ContextCompat.getMainExecutor(this))).takeUntil(destroyed)
    }

    fun checkAndTipErrorInfo(res: Resource<*>) {
        Toast.makeText(this, res.getErrorMessage(this), Toast.LENGTH_SHORT).show()
    }

    /**
     * The screen's title bar: under the translucent status bar when immersive, with its shadow
     * when asked, and a tap on the title going back when it has a back button.
     */
    fun setToolbar(
        toolbar: View?,
        frameTitle: View?,
        isImmersive: Boolean = true,
        appbarLayout: View? = null,
        isShowBackBtn: Boolean = false,
        isShowLeftButton: Boolean = false,
        isShowElevation: Boolean = false,
        showBack: Boolean = false,
        swipeRefreshLayout: View? = null
    ) {
        val bar = appbarLayout ?: swipeRefreshLayout ?: toolbar
        if (isImmersive && bar != null) {
            bar.setPadding(bar.paddingLeft, bar.paddingTop + getStatusBarHeight(), bar.paddingRight, bar.paddingBottom)
        }
        bar?.elevation = if (isShowElevation) 4 * resources.displayMetrics.density else 0f
        if (isShowBackBtn || isShowLeftButton || showBack) {
            frameTitle?.setOnClickListener { onBackPressed() }
        }
    }

    override fun onStop() {
        super.onStop()
        // none of the app's screens is started (the core's ActivityStack counts them): the app went to the
        // background, and the home page that brings it back to the front asks for the back-home ad
        if (ActivityStack.getInstance().startActivityNum == 0) appCache.isShowBackHomeAdOnHomePageResume = true
    }

    override fun onDestroy() {
        destroyed.onNext(Unit)
        dialogList.forEach { if (it.isShowing) it.dismiss() }
        dialogList.clear()
        cancel()
        super.onDestroy()
    }
}

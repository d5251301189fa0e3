/*
 * Reads the last connection from the preferences and shows its server name, its IP and the ad-free
 * time left. The time is stored in milliseconds; it is clamped at zero and turned into seconds for
 * TimeUtil. Below ten minutes left, the time-up-soon dialog opens, and its confirm button plays a
 * reward video through WaterfallAdManager, with a toast when no ad is there.
 */
package fast.free.vpn.unblock.speedvpn.ui.connection_result

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.AppBarLayout
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.ads.WaterfallAdManager
import fast.free.vpn.unblock.speedvpn.ui.BaseActivity
import fast.free.vpn.unblock.speedvpn.utils.TimeUtil
import org.koin.core.context.GlobalContext

/**
 * The last connection's result: its server and IP and the ad-free time left; when that time is
 * nearly up, the time-up-soon dialog offers a reward video for more.
 */
class ConnectionResultActivity : BaseActivity(), ConnectionResultAction {
    companion object {
        /**
         * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
         */
        const val TIME_UP_SOON_MS = 10 * 60 * 1000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_result)
        setToolbar(
            findViewById<ConstraintLayout>(R.id.toolbar),
            findViewById<FrameLayout>(R.id.frameTitle),
            appbarLayout = findViewById<AppBarLayout>(R.id.appbar_layout),
            isShowBackBtn = true
        )
        findViewById<TextView>(R.id.tv_result_server).text = appPreferences.serverName
        findViewById<TextView>(R.id.tv_result_ip).text = appPreferences.getConnectedIp
        // Example: 125500 ms left gives 125 seconds, and a negative value gives 0.
        val remain = maxOf(appPreferences.adsRemainTime, 0) / 1000
        findViewById<TextView>(R.id.tv_result_time).text = TimeUtil.getTimeString(remain)
        // The raw value is compared, so a zero or negative time also opens the dialog.
        if (appPreferences.adsRemainTime < TIME_UP_SOON_MS) {
            // The first callback writes the same seconds into the dialog's countdown text, and
            // they are not updated after that.
            showTimeUpSoonDialog({ countDownTv.text = TimeUtil.getTimeString(remain) }, onConfirmCb = {
                GlobalContext.get().get<WaterfallAdManager>().showFullScreenAds("reward_concurrent", "connect_reward_video", this) {
                    if (it == WaterfallAdManager.ShowResult.NO_AD) Toast.makeText(this, R.string.no_ad_to_show, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}

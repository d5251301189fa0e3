/*
 * Handles the outcome of a rewarded video. A success flag in the launching intent starts a server
 * check that polls with a 2-second delay until the reward is confirmed or the retry counter runs
 * out. Once confirmed, the activity refreshes the user's ad-free time, adds the granted time to
 * the countdown of whichever service the saved protocol selects, and shows a dialog whose confirm
 * button finishes the activity. Each failure path ends in a failure or error dialog instead.
 */
package fast.free.vpn.unblock.speedvpn.ui.reward_video_result

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import com.dralarex.shadowsocks.FobSs
import com.github.kr328.clash.service.BackgroundApp
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.repo.model.Proto
import fast.free.vpn.unblock.speedvpn.repo.model.GetGoogleRewardResponse
import fast.free.vpn.unblock.speedvpn.repo.model.UserMiscInfoGetResponse
import com.dralarex.shadowsocks.repo.resource.Resource
import fast.free.vpn.unblock.speedvpn.ui.BaseActivity
import fast.free.vpn.unblock.speedvpn.ui.home.HomeActivity
import fast.free.vpn.unblock.speedvpn.ui.home.LocalRewardAction
import fast.free.vpn.unblock.speedvpn.ui.setTranslucent
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.RewardInProcessDialog
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.RewardObtainedDialog
import fast.free.vpn.unblock.speedvpn.utils.TimeUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.logd

class RewardVideoResultActivity : BaseActivity(), LocalRewardAction {
    companion object {
        /**
         * Intent key for the boolean video outcome; if it is absent, onCreate treats it as false.
         */
        const val REWARD_RESULT = "reward_result"
        /**
         * Intent key for the string that is sent unchanged to the server check.
         */
        const val EXTRA_RESULT = "extra_result"
    }

    override var rewardInProcessDialog: RewardInProcessDialog? = null
    /**
     * Shared retry counter. It starts at 3, and a retry happens while it is still at least 0, so
     * there are up to four retries and five requests in all.
     */
    override var pollTime = 3

    override fun setTranslucent() {
        // Only the third option is set explicitly; the others keep their defaults
        window.setTranslucent(navigationBar = false)
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_video_result)
        // The dialog is created first because both branches below, and the polling callbacks, use
        // it.
        rewardInProcessDialog = RewardInProcessDialog(this)

        var isRewardSuccess = intent.getBooleanExtra(REWARD_RESULT, false)
        if (isRewardSuccess) {
            // A missing extra becomes the text "null" here rather than a Kotlin null.
            var extraResult = intent.getStringExtra(EXTRA_RESULT).toString()
            rewardInProcessDialog?.show()

            // 上报给服务器，查询是否奖励成功
            checkAndShowRewardResult(extraResult)
        } else {
            showRewardAccessFailedDialog()
        }
    }

    // 轮询查询服务器给用户发放奖励是否成功
    @SuppressLint("CheckResult")
    fun checkAndShowRewardResult(extraResult: String) {
        userRepository.getGoogleReward(extraResult)
            .compose(bind())
            .subscribe {
                if (it.success) {
                    logd(TAG, "谷歌广告奖励查询成功")
                    // The nullable cast plus the safe call below make a missing payload count as
                    // "not rewarded yet" and trigger a retry.
                    val data = it.data as GetGoogleRewardResponse?
                    if (data?.data?.rewarded == true) {
                        logd(TAG, "谷歌激励视频广告奖励成功")
                        updateUserInfo()
                        rewardInProcessDialog?.dismiss()
                        appCache.isNotRefreshResult = false
                        appCache.isRewardVideoTimeAndNeedAutoConnect = true
                        // the granted time, to the countdown of the service that connects (both keep it in one preference)
                        val addTime = data.data!!.service_second * 1000L
                        if (appPreferences.protoConnect == Proto.gts) FobSs.backgroundAdRewardManager.addLocalRewardTime(addTime)
                        else BackgroundApp.backgroundApp.backgroundAdRewardManager.addLocalRewardTime(addTime)

                        val count = TimeUtil.getTimeString((it.data as GetGoogleRewardResponse).data!!.service_second)
                        showRewardObtainedDialog(count)
                    } else {
                        if (pollTime >= 0) {
                            // 下次是否还继续重连
                            launch {
                                delay(2000)
                                // The counter is lowered only after the delay, right before the
                                // next request.
                                pollTime--
                                checkAndShowRewardResult(extraResult)
                            }
                        } else {
                            showRewardAccessFailedDialog()
                            rewardInProcessDialog?.dismiss()
                        }
                    }
                } else {
                    // A failed request does not retry; it only shows the error dialogs.
                    networkConnectFailedTipsDialog()
                    checkAndTipErrorInfo(it)
                }
            }

    }

    fun showRewardObtainedDialog(count: String) {
        // 正在 finish 时不进行任何操作
        if (isFinishing) return

        dialogList.add(RewardObtainedDialog(this) {
            // Confirming the dialog closes the whole activity, not just the dialog.
            confirmCb = {
                finish()
            }
            val second = findViewById<TextView>(R.id.tv_count_down)
            second.text = count
            show()
        })
    }

    // 更新用户时长，主要是更新广告免广告的时长
    @SuppressLint("CheckResult")
    fun updateUserInfo() {
        userRepository.getUserInfo()
            .compose(this.bind())
            .subscribe {
                if (it.success) {
                    val data = it.data as? UserMiscInfoGetResponse
                    data?.let {
                        // The server's expiry is an absolute time in seconds. An expiry one hour
                        // away gives 3,600,000 ms, and an expiry already past gives a negative
                        // value.
                        appPreferences.adsRemainTime = ((data.ads_expire_at_time * 1000L) - System.currentTimeMillis()).toInt()
                    }
                }
            }
    }
}

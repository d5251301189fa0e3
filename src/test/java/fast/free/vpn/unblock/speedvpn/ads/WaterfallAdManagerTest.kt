/*
 * Robolectric tests of the home screen's ad requests against a recording mock API. One test taps
 * the reward button and confirms the dialog. The other sends the home screen to the background and
 * back. Both then wait until the ad logs appear among the uploads the server recorded. The server
 * is stopped after each test, which also clears the connection-test property it set.
 */
package fast.free.vpn.unblock.speedvpn.ads

import android.view.View
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import com.tordevio.core.activity.ActivityStack
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.RecordingApi
import fast.free.vpn.unblock.speedvpn.launchHome
import fast.free.vpn.unblock.speedvpn.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WaterfallAdManagerTest {
    /**
     * With no answers given, every path gets a body with code 0.
     */
    private val api = RecordingApi(emptyMap())

    @After
    fun tearDown() = api.stop()

    @Test
    fun aRewardAdRequestedOnTheHomeScreenFailsAtEverySourceAndBothAdLogsRecordIt() {
        val home = launchHome()
        home.findViewById<View>(R.id.bt_get_more_time).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_ok).performClick()
        // waitFor moves the main looper in 10 ms steps for up to 20 s of real time, until both log
        // stores have uploads.
        waitFor { api.logs("ad_producer_log").isNotEmpty() && api.logs("ad_consumer_log").isNotEmpty() }
        // single() also fails if more than one consumer log was uploaded.
        val consumer = api.logs("ad_consumer_log").single()
        assertEquals("connect_reward_video", consumer["ad_place"])
        assertEquals("REGISTER_LOGIN_FAILED", consumer["empty_log_type"]) // no cached ad, and no account on this server
        val producer = api.logs("ad_producer_log").single()
        // the nine sources of reward_concurrent, each failed
        assertEquals("9", producer["total_request_size"])
        assertEquals("9", producer["failed_request_size"])
        assertEquals("0", producer["succeed_request_size"])
        assertEquals("reward_video", producer["ad_type"])
    }

    @Test
    fun theHomeScreenBackFromTheBackgroundRequestsTheBackHomeAd() {
        val home = launchHome()
        ActivityStack.getInstance().mStartActivityNum = 1 // the home screen alone (earlier tests' screens stay started)
        // A stop and then a resume are what the app sees when it comes back from the background.
        getInstrumentation().callActivityOnStop(home)
        getInstrumentation().callActivityOnResume(home)
        waitFor { api.logs("ad_consumer_log").any { it["ad_place"] == "backend_frontend" } }
    }
}

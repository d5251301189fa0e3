/*
 * Checks the reward result screen's failure paths against a RecordingApi whose dispatcher answers
 * google-reward checks by custom_id. Every other path gets an ads expiry two hours ahead. An id
 * that is never confirmed is polled until the screen gives up with RewardAccessFailedDialog. A 503
 * on the check brings RewardAdFailedDialog after a single try. The checks counter runs across both
 * screens of the test and counts every reward check the server received.
 */
package fast.free.vpn.unblock.speedvpn.ui.reward_video_result

import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.RecordingApi
import fast.free.vpn.unblock.speedvpn.waitFor
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.RewardAccessFailedDialog
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.RewardAdFailedDialog
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RewardVideoResultActivityTest {
    /**
     * Epoch seconds two hours after the test starts, returned on every path other than the reward
     * check.
     */
    private val expireAt = System.currentTimeMillis() / 1000 + 7200
    /**
     * Not reset between the two screens, so the second screen's checks add to the first screen's
     * five.
     */
    private var checks = 0

    /** The server confirms the reward id "watched" only. */
    private val api = RecordingApi().apply {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                if (url.encodedPath.endsWith("google-reward")) {
                    checks++
                    if (url.queryParameter("custom_id") == "server-down") return MockResponse().setResponseCode(503)
                    val rewarded = url.queryParameter("custom_id") == "watched"
                    // A rewarded answer grants 7200 seconds; any other id gets rewarded false and
                    // 0 seconds.
                    return MockResponse().setBody("""{"code":0,"data":{"rewarded":$rewarded,"period_count":1,"service_second":${if (rewarded) 7200 else 0}}}""")
                }
                return MockResponse().setBody("""{"code":0,"ads_expire_at_time":$expireAt}""")
            }
        }
    }

    @After
    fun tearDown() = api.stop()

    /**
     * Builds the screen with the same two extras the home screen's reward entry passes, with
     * customId in place of the ads id.
     */
    private fun open(customId: String) = Robolectric.buildActivity(RewardVideoResultActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), RewardVideoResultActivity::class.java)
            .putExtra(RewardVideoResultActivity.REWARD_RESULT, true)
            .putExtra(RewardVideoResultActivity.EXTRA_RESULT, customId)).setup().get()

    /** Runs the screen (its 2 s polls in the looper's time) until a dialog of the type shows. */
    private fun <T : Dialog> dialog(type: Class<T>): T {
        waitFor(step = Duration.ofMillis(500)) { type.isInstance(ShadowDialog.getLatestDialog()) }
        // The cast cannot fail, because waitFor only returned once the latest dialog was of this
        // type.
        return type.cast(ShadowDialog.getLatestDialog())!!
    }

    @Test
    fun anUnconfirmedRewardFailsAfterItsPollsAndAFailedCheckAtOnce() {
        val result = open("never-watched")
        val dialog = dialog(RewardAccessFailedDialog::class.java)
        // Five checks are made before the screen gives up on an id that is never confirmed.
        assertEquals(5, checks)
        dialog.findViewById<TextView>(R.id.bt_ok).performClick()
        assertTrue(result.isFinishing)

        val failed = open("server-down")
        val networkDialog = dialog(RewardAdFailedDialog::class.java)
        // Exactly one more check: the 503 ends polling at once, so 5 + 1 = 6.
        assertEquals(6, checks)
        networkDialog.findViewById<TextView>(R.id.get_it_now).performClick()
        // get_it_now closes the failure dialog and finishes the screen as well.
        assertTrue(failed.isFinishing)
    }
}

/*
 * Clicks each home-screen entry button in turn and checks that the intent it starts names the
 * expected activity class. The reward-result entry must also carry REWARD_RESULT set to true and
 * the stored ads extension id as EXTRA_RESULT. A RecordingApi lives for one test and is stopped
 * afterwards.
 */
package fast.free.vpn.unblock.speedvpn.ui

import android.view.View
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.RecordingApi
import fast.free.vpn.unblock.speedvpn.launchHome
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.ui.channel_list.ChannelListActivity
import fast.free.vpn.unblock.speedvpn.ui.connection_result.ConnectionResultActivity
import fast.free.vpn.unblock.speedvpn.ui.feedback.FeedbackActivity
import fast.free.vpn.unblock.speedvpn.ui.reward_video_result.RewardVideoResultActivity
import fast.free.vpn.unblock.speedvpn.ui.setting.SettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home screen's way into each of the other screens. */
@RunWith(RobolectricTestRunner::class)
class ScreenEntriesTest {
    /**
     * Built with the test instance and stopped in tearDown, so its lifetime spans exactly one
     * test.
     */
    private val api = RecordingApi()

    @After
    fun tearDown() = api.stop()

    @Test
    fun eachHomeEntryOpensItsScreen() {
        val home = launchHome()
        // Set after launch but before any click, so the reward entry reads "ad-1" when it builds
        // its intent. The extra check below depends on this value.
        GlobalContext.get().get<AppPreferences>().adsExtId = "ad-1"
        val entries = mapOf(
            R.id.bt_server_list to ChannelListActivity::class.java,
            R.id.bt_settings to SettingActivity::class.java,
            R.id.bt_protocol to ProtocolActivity::class.java,
            R.id.bt_feedback to FeedbackActivity::class.java,
            R.id.bt_connection_result to ConnectionResultActivity::class.java,
            R.id.bt_reward_result to RewardVideoResultActivity::class.java
        )
        // The map is walked entry by entry, one click per button. Each click is checked against
        // the intent it started before the next button is pressed.
        for ((id, screen) in entries) {
            home.findViewById<View>(id).performClick()
            // nextStartedActivity takes the oldest unread started intent off the queue. Each click
            // must therefore start exactly one activity. If none starts, the component!! below
            // throws; if two start, the next iteration compares against the wrong intent.
            val intent = shadowOf(home).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            // Only the reward entry is checked for extras. The other screens are checked by class
            // name alone.
            if (screen == RewardVideoResultActivity::class.java) {
                assertTrue(intent.getBooleanExtra(RewardVideoResultActivity.REWARD_RESULT, false))
                assertEquals("ad-1", intent.getStringExtra(RewardVideoResultActivity.EXTRA_RESULT))
            }
        }
    }
}

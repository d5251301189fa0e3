/*
 * Checks the connection result screen. It shows the stored server name and IP, and with little
 * AppPreferences.adsRemainTime left it opens a TimeUpSoonDialog counting that time down. With two
 * hours left no dialog appears. With no ad loaded, the dialog's earn-more-time button shows the
 * no_ad_to_show toast and closes the dialog.
 */
package fast.free.vpn.unblock.speedvpn.ui.connection_result

import android.os.Looper
import android.widget.TextView
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.TimeUpSoonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConnectionResultActivityTest {
    /**
     * A getter, so the values written before buildActivity land in the same preferences the screen
     * reads during setup.
     */
    private val prefs get() = GlobalContext.get().get<AppPreferences>()

    @Test
    fun showsTheResultAndOffersMoreTimeWhenItIsNearlyUp() {
        prefs.serverName = "Local"
        prefs.getConnectedIp = "127.0.0.1"
        // Five minutes in milliseconds, 300,000, which the dialog renders as 00 h 05 m 00 s.
        prefs.adsRemainTime = 5 * 60 * 1000
        val result = Robolectric.buildActivity(ConnectionResultActivity::class.java).setup().get()
        assertEquals("Local", result.findViewById<TextView>(R.id.tv_result_server).text.toString())
        assertEquals("127.0.0.1", result.findViewById<TextView>(R.id.tv_result_ip).text.toString())
        val dialog = ShadowDialog.getLatestDialog() as TimeUpSoonDialog
        assertEquals("00 h 05 m 00 s", dialog.countDownTv.text.toString())

        dialog.findViewById<TextView>(R.id.earn_two_hours).performClick()
        // The click's effects are posted, so the looper is drained before the toast and the
        // dismissal are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(result.getString(R.string.no_ad_to_show), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun enoughTimeLeftShowsNoDialog() {
        // Two hours in milliseconds, 7,200,000: enough time left that the screen shows no dialog.
        prefs.adsRemainTime = 2 * 3600 * 1000
        Robolectric.buildActivity(ConnectionResultActivity::class.java).setup()
        // null means no dialog was shown at all during this screen's setup.
        assertNull(ShadowDialog.getLatestDialog())
    }
}

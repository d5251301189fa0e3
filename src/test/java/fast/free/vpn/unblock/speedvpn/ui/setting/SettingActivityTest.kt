/*
 * Tests the settings screen, built in the fields so each test instance starts from a fresh
 * SettingActivity. One helper taps a view and drains the main looper. Another takes the next
 * started intent, checks its target class and builds that activity from it. The tests cover the
 * protocol dialog writing protoConnect and the shown label, the language screen storing its code
 * with the row updating on resume, and navigation to about, home and back.
 */
package fast.free.vpn.unblock.speedvpn.ui.setting

import android.os.Looper
import android.view.View
import android.widget.TextView
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.ui.about.AboutActivity
import fast.free.vpn.unblock.speedvpn.ui.home.HomeActivity
import fast.free.vpn.unblock.speedvpn.ui.language.SetLanguageActivity
import fast.free.vpn.unblock.speedvpn.ui.widget.dialog.ProtocolDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    /**
     * A getter, so each access looks the preferences up in the Koin container current at that
     * time.
     */
    private val prefs get() = GlobalContext.get().get<AppPreferences>()
    /**
     * JUnit creates a new instance for each test, so this controller and its activity are new for
     * every test.
     */
    private val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
    private val settings = controller.get()

    private fun click(view: View) {
        view.performClick()
        // Handlers may post their work; idling runs it before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(id: Int) = settings.findViewById<TextView>(id).text.toString()

    /** Follows the screen that the settings started. */
    private fun <T : android.app.Activity> opened(cls: Class<T>): T {
        // Takes the next started intent off the queue and fails if it targets another class.
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun protocolDialogStoresEachTappedRowAndItsOkRowClosesIt() {
        click(settings.findViewById(R.id.cl_protocol))
        val dialog = ShadowDialog.getLatestDialog() as ProtocolDialog
        // Each row stores its value at once: openvpn stores Openvpn and tcp stores SS, and the
        // settings row's label follows each one.
        click(dialog.findViewById(R.id.openvpn))
        assertEquals("Openvpn", prefs.protoConnect)
        assertEquals(settings.getString(R.string.openvpn_title), text(R.id.protocol_selected))
        click(dialog.findViewById(R.id.tcp))
        assertEquals("SS", prefs.protoConnect)
        assertEquals(settings.getString(R.string.tcp), text(R.id.protocol_selected))

        // The OK row closes the dialog and restarts settings: this screen finishes and a new
        // SettingActivity is started.
        click(dialog.findViewById(R.id.cl_protocol_title_ok))
        assertFalse(dialog.isShowing)
        assertTrue(settings.isFinishing)
        opened(SettingActivity::class.java)
    }

    @Test
    fun chosenLanguageIsStoredAndShownInItsRow() {
        click(settings.findViewById(R.id.cl_language))
        val language = opened(SetLanguageActivity::class.java)
        click(language.findViewById(R.id.tv_language_hi))
        assertEquals("hi", prefs.selectCode)
        assertTrue(language.isFinishing)
        // The language row is refreshed on resume, so a pause and resume is needed before it shows
        // the new choice.
        controller.pause().resume()
        assertEquals("हिंदी (Hindi)", text(R.id.tv_language_flag))
    }

    @Test
    fun aboutOpensAndGoesBackAndTheTitleLeadsHome() {
        click(settings.findViewById(R.id.cl_about))
        val about = opened(AboutActivity::class.java)
        click(about.findViewById(R.id.frameTitle))
        assertTrue(about.isFinishing)

        // The toolbar starts HomeActivity, and a back press then finishes settings.
        click(settings.findViewById(R.id.toolbar_view))
        assertEquals(HomeActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
    }
}

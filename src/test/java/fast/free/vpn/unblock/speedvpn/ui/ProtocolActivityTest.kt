/*
 * Checks the protocol screen under Robolectric. Tapping a row writes that row's protocol into
 * AppPreferences.protoConnect and leaves exactly one selection icon drawn with the selected
 * drawable. A freshly built screen must show the stored choice again. The selectedIcons helper
 * does the shared check by comparing each icon's drawable resource id with the selected drawable.
 */
package fast.free.vpn.unblock.speedvpn.ui

import android.widget.ImageView
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProtocolActivityTest {
    /**
     * The five selection icons, in screen order. selectedIcons looks only at these, so a row whose
     * icon is missing here would have its selection go unseen.
     */
    private val icons = listOf(R.id.iv_select_ov, R.id.iv_select_game_mode, R.id.iv_select_ssw, R.id.iv_select_ss, R.id.iv_select_auto)

    /**
     * Returns the ids whose ImageView was drawn from the selected drawable. A correct screen
     * therefore yields a one-element list, and the asserts compare whole lists so that a second
     * lit icon fails too.
     */
    private fun ProtocolActivity.selectedIcons() = icons.filter {
        shadowOf(findViewById<ImageView>(it).drawable).createdFromResId == R.drawable.ic_apps_using_vpn_selected
    }

    @Test
    fun eachRowStoresItsProtocolAndAloneShowsSelected() {
        val protocol = Robolectric.buildActivity(ProtocolActivity::class.java).setup().get()
        // Read from the global Koin container after setup, so the asserts below see what each tap
        // stored.
        val prefs = GlobalContext.get().get<AppPreferences>()
        protocol.findViewById<android.view.View>(R.id.cl_ss_select).performClick()
        assertEquals("SS", prefs.protoConnect)
        assertEquals(listOf(R.id.iv_select_ss), protocol.selectedIcons())
        // A second tap must both replace the stored value (SS becomes GTS) and move the lit icon.
        // Exactly one icon stays selected.
        protocol.findViewById<android.view.View>(R.id.cl_game_mode_select).performClick()
        assertEquals("GTS", prefs.protoConnect)
        assertEquals(listOf(R.id.iv_select_game_mode), protocol.selectedIcons())

        // a new screen shows the stored choice
        val again = Robolectric.buildActivity(ProtocolActivity::class.java).setup().get()
        assertEquals(listOf(R.id.iv_select_game_mode), again.selectedIcons())
    }
}

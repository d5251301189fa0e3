/*
 * Drives the channel list screen against a RecordingApi that answers /api/2/channels with five
 * regions: a Smart one, two in Asia, a free one and a paid one in Europe. The helpers build the
 * screen and wait for the free tab to fill, lay out a tab's RecyclerView to read its row texts,
 * and click a row by name before draining the main looper. Together they check that only the
 * current channel's group starts open, that tapping a group head toggles it, and that picking a
 * row stores its regionId, finishes the screen and becomes ChannelManager's current channel.
 */
package fast.free.vpn.unblock.speedvpn.ui.channel_list

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.RecordingApi
import fast.free.vpn.unblock.speedvpn.waitFor
import fast.free.vpn.unblock.speedvpn.manager.ChannelManager
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelListActivityTest {
    private lateinit var api: RecordingApi
    /**
     * A getter, so every use looks the preferences up in the Koin container at that moment.
     */
    private val prefs get() = GlobalContext.get().get<AppPreferences>()

    /**
     * Builds one region's JSON with an empty lines array. regionId and rawRegionId are the same
     * number, so the stored channelId can be checked against the id given here. free is the only
     * flag varied between regions.
     */
    private fun region(id: Int, name: String, group: String, free: Boolean = true) =
        """{"code":"ZZ","free":$free,"iconUrl":"","lines":[],"region":"$name","regionId":$id,"rawRegionId":$id,"groupName":"$group"}"""

    @Before
    fun setUp() {
        val channels = listOf(region(1, "Smart", "Smart"), region(2, "Tokyo", "Asia"), region(3, "Seoul", "Asia"),
            region(4, "Paris", "Europe"), region(5, "London", "Europe", free = false))
        // Only this path gets a canned body: the five regions joined into one JSON array.
        api = RecordingApi(mapOf("/api/2/channels" to MockResponse().setBody(channels.joinToString(",", "[", "]"))))
    }

    @After
    fun tearDown() = api.stop()

    /**
     * Each call builds a new activity. The second open in the test therefore reads prefs.channelId
     * afresh, after the first pick stored 4.
     */
    private fun open(): ChannelListActivity {
        val list = Robolectric.buildActivity(ChannelListActivity::class.java).setup().get()
        waitFor { list.viewPagerAdapter.getFragment(ChannelListActivity.FREE)!!.dslAdapter.itemCount > 1 } // more than the footer
        return list
    }

    /** The rows of a tab as shown: their names. */
    private fun ChannelListActivity.rows(type: String): List<String> {
        val recycler = viewPagerAdapter.getFragment(type)!!.requireView() as RecyclerView
        // A RecyclerView has no children until it is measured and laid out. The 1000x5000 box is
        // tall enough for every row of these short lists to be attached, so childCount equals the
        // number of shown items.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 5000)
        // A row is read as a group head (tv_group_name), then as a channel (tv_channel_name), else
        // as a bare TextView such as the end footer, in that order.
        return (0 until recycler.childCount).map { i ->
            val row = recycler.getChildAt(i)
            (row.findViewById<TextView>(R.id.tv_group_name) ?: row.findViewById(R.id.tv_channel_name) ?: row as TextView).text.toString()
        }
    }

    private fun ChannelListActivity.tap(type: String, name: String) {
        val recycler = viewPagerAdapter.getFragment(type)!!.requireView() as RecyclerView
        // Called only for its layout side effect, so the tab's children exist before the search
        // below. first throws if no row carries the name.
        rows(type)
        (0 until recycler.childCount).map { recycler.getChildAt(it) }.first { row ->
            listOf(R.id.tv_group_name, R.id.tv_channel_name).any { row.findViewById<TextView>(it)?.text == name }
        }.performClick()
        // Work posted by the click runs here, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listsTheTabsInGroupsThatOpenAndCloseAndAPickIsTheNextConnectsChannel() {
        // Channel 3 is Seoul in Asia. Only the Asia group should start open, so Europe's Paris is
        // hidden in the first row list.
        prefs.channelId = 3
        val list = open()
        val end = list.getString(R.string.channel_list_end)
        // the current channel's group opens
        assertEquals(listOf(list.getString(R.string.global_smart), "Asia", "Tokyo", "Seoul", "Europe", end), list.rows(ChannelListActivity.FREE))
        assertEquals(listOf(list.getString(R.string.global_smart), end), list.rows(ChannelListActivity.PAID))
        // Tapping a group head toggles it: Asia closes and Europe opens, leaving Smart, Asia,
        // Europe, Paris and the footer.
        list.tap(ChannelListActivity.FREE, "Asia")
        list.tap(ChannelListActivity.FREE, "Europe")
        assertEquals(listOf(list.getString(R.string.global_smart), "Asia", "Europe", "Paris", end), list.rows(ChannelListActivity.FREE))

        // Picking a channel row stores its regionId (Paris is 4), finishes the screen and updates
        // ChannelManager's current channel.
        list.tap(ChannelListActivity.FREE, "Paris")
        assertEquals(4, prefs.channelId)
        assertTrue(list.isFinishing)
        assertEquals("Paris", GlobalContext.get().get<ChannelManager>().getCurrentChannel()!!.region)

        val again = open()
        // Tapping the paid tab's Smart row stores 5, the id of London, the one region built with
        // free = false.
        again.tap(ChannelListActivity.PAID, again.getString(R.string.global_smart))
        assertEquals(5, prefs.channelId)
        // The loading indicator must be hidden once the list is shown.
        assertEquals(View.GONE, again.findViewById<View>(R.id.loading_state_ll).visibility)
    }
}

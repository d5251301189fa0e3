/*
 * Hosts the server list as two ViewPager tabs, each a ChannelListFragment keyed by its type
 * string. When the channel cache is empty, or when the refresh button is tapped, the loading view
 * is shown and vm.flushChannel runs. loadData then makes each added fragment read its tab from the
 * cache. Each fragment also reads its tab itself when its view is created. A pick stores the
 * channel id in the preferences and closes the screen.
 */
package fast.free.vpn.unblock.speedvpn.ui.channel_list

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.ui.BaseActivity
import fast.free.vpn.unblock.speedvpn.ui.channel_list.fragment.ChannelListFragment
import fast.free.vpn.unblock.speedvpn.utils.throttleClicks

/** The server list: a tab of free and one of paid servers, refreshed from the API. */
class ChannelListActivity : BaseActivity() {
    companion object {
        const val FREE = "FREE SERVERS"
        const val PAID = "VIP SERVERS"
    }

    /**
     * Built when the activity is constructed, before onCreate, with the activity as its owner; the
     * fragments reach it through their host.
     */
    val vm = ChannelListVM(this)
    lateinit var viewPagerAdapter: ViewPagerAdapter

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible tab reach the resumed state.
     */
    inner class ViewPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * The list order is the tab order: position 0 is FREE and position 1 is PAID.
         */
        val types = listOf(FREE, PAID)
        private val fragments = mutableMapOf<String, ChannelListFragment>()

        override fun getCount() = types.size

        override fun getItem(position: Int) = ChannelListFragment.newInstance(types[position])

        override fun getPageTitle(position: Int) = types[position]

        /**
         * getItem runs only when the FragmentManager has no fragment for the position, so a
         * restored fragment can come back from super instead of a new one. The map records
         * whichever fragment is actually used, so getFragment finds the live one.
         */
        override fun instantiateItem(container: android.view.ViewGroup, position: Int): Any =
            (super.instantiateItem(container, position) as ChannelListFragment).also { fragments[types[position]] = it }

        fun getFragment(type: String): ChannelListFragment? = fragments[type]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_list)
        setToolbar(
            findViewById<ConstraintLayout>(R.id.toolbar),
            findViewById<FrameLayout>(R.id.frameTitle),
            appbarLayout = findViewById<AppBarLayout>(R.id.appbar_layout),
            isShowBackBtn = true
        )
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = viewPagerAdapter
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
        findViewById<View>(R.id.bt_refresh).throttleClicks { refresh() }
        // Only an empty cache triggers a fetch on open; otherwise the tabs show what the cache
        // already holds.
        if (vm.channelManager.getChannels().isEmpty()) refresh()
    }

    private fun refresh() {
        findViewById<View>(R.id.loading_state_ll).visibility = View.VISIBLE
        vm.flushChannel()
    }

    /** Shows the channels held in each tab. */
    fun loadData() {
        // A tab whose fragment is not yet instantiated or not added is skipped, because it loads
        // itself from the cache in onViewCreated.
        viewPagerAdapter.types.forEach { type ->
            viewPagerAdapter.getFragment(type)?.let { if (it.isAdded) vm.loadChannelListFromCache(it, type) }
        }
    }

    /** The picked channel is the one the next connect uses. */
    fun selectChannel(channelId: Int) {
        appPreferences.channelId = channelId
        // Closing goes back to the screen below; HomeActivity.onResume rereads the current
        // channel's name.
        finish()
    }
}

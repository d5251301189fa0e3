/*
 * One tab of the server list. newInstance stores the tab's type in the arguments, so the type
 * survives a recreation. onViewCreated attaches a vertical RecyclerView to the fragment's
 * DslAdapter, then asks the host's view model to fill it from the cache.
 */
package fast.free.vpn.unblock.speedvpn.ui.channel_list.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.dsladapter.DslAdapter
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.ui.channel_list.ChannelListActivity

/** One tab of the server list (its type: free or paid servers). */
class ChannelListFragment : Fragment() {
    companion object {
        fun newInstance(type: String) = ChannelListFragment().apply {
            arguments = Bundle().apply { putString("type", type) }
        }
    }

    /**
     * Created with the fragment, not the view, so the items the view model put in it stay when the
     * view is rebuilt.
     */
    val dslAdapter = DslAdapter()

    /**
     * A missing argument gives an empty type rather than null.
     */
    val type: String get() = requireArguments().getString("type").orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_channel_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = dslAdapter
        (requireActivity() as ChannelListActivity).vm.loadChannelListFromCache(this, type)
    }
}

/*
 * Shows one tab of servers, free or paid as chosen by the is_free argument, from a view model
 * shared with the host activity. Tapping a row returns that server to the caller as JSON and
 * finishes the activity. Swiping down reloads through loadServers. While the view is at least
 * STARTED, three collectors feed the list, the delay map and the refresh spinner. The binding
 * exists only between onCreateView and onDestroyView.
 */
package nodelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrolia.app.ui.node.ProxyListViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentProxyListBinding
import kotlinx.coroutines.launch
import live.qelky.chilvi.R

@AndroidEntryPoint
class ProxyListFragment : Fragment() {

    private var isFree: Boolean = true
    /**
     * Scoped to the activity, so both pager tabs share one instance and a refresh from either tab
     * updates both lists.
     */
    private val viewModel: ProxyListViewModel by activityViewModels()
    private lateinit var adapter: ServerNodeAdapter
    private var binding: FragmentProxyListBinding? = null

    companion object {
        private const val ARG_IS_FREE = "is_free"

        fun newInstance(isFree: Boolean): ProxyListFragment {
            val fragment = ProxyListFragment()
            val args = Bundle()
            args.putBoolean(ARG_IS_FREE, isFree)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing or absent argument falls back to the free list.
            isFree = it.getBoolean(ARG_IS_FREE, true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_proxy_list, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.recycler_view)}")
        // The inflated root must itself be the SwipeRefreshLayout, otherwise this cast throws; it
        // is passed to the binding both as root and as the refresh layout.
        val swipeRefreshLayout = view as SwipeRefreshLayout
        binding = FragmentProxyListBinding(swipeRefreshLayout, recyclerView, swipeRefreshLayout)
        return swipeRefreshLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = ServerNodeAdapter { server ->
            // 点击服务器后将其作为结果返回并关闭页面
            val intent = android.content.Intent()
            // The reader of this result must use the same "selected_server" key and parse the Gson
            // JSON back.
            intent.putExtra(
                "selected_server",
                com.google.gson.Gson().toJson(server)
            )
            requireActivity().setResult(android.app.Activity.RESULT_OK, intent)
            requireActivity().finish()
        }

        binding!!.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@ProxyListFragment.adapter
        }

        binding!!.swipeRefreshLayout.setOnRefreshListener {
            viewModel.loadServers()
        }

        // Picked once per view, since isFree is fixed from the arguments in onCreate.
        val flowToObserve = if (isFree) viewModel.freeServers else viewModel.paidServers

        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors are cancelled when the view drops below STARTED and relaunched on
            // return, so no updates are applied while it is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    flowToObserve.collect { serverList ->
                        adapter.submitList(serverList)
                    }
                }

                launch {
                    viewModel.serverDelays.collect { delays ->
                        adapter.delays = delays
                        adapter.refreshDelays()
                    }
                }

                launch {
                    viewModel.isRefreshing.collect { isRefreshing ->
                        binding!!.swipeRefreshLayout.isRefreshing = isRefreshing
                    }
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the destroyed view tree is not retained; the collectors above are tied to the
        // view lifecycle, so they stop before this runs.
        binding = null
    }
}

/*
 * Shows a pull-to-refresh list of recommended apps in two groups. On view creation it wires a
 * RecommendAdapter whose clicks go to AppClickHandler, then loads data. Loading sends a request
 * with fixed mod and code parameters, parses the JSON reply with Gson and turns it into header and
 * app rows. Injected fields are filled in onAttach, before onViewCreated and loadData use them.
 */
package app.ui.recommend

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.ApiRepository
import com.lorrolia.app.data.model.AppDetail
import com.lorrolia.app.data.model.RecommendData
import com.lorrolia.app.data.model.RecommendResponse
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.FragmentComponentManager
import javax.inject.Inject
import kotlinx.coroutines.launch
import live.qelky.chilvi.R
import live.qelky.chilvi.databinding.FragmentRecommendAppBinding
import recommend.RecommendInjector
import timber.log.Timber

@AndroidEntryPoint
internal class RecommendAppFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the !! uses assume the view exists.
     */
    private var binding: FragmentRecommendAppBinding? = null

    @Inject
    lateinit var apiRepository: ApiRepository

    @Inject
    lateinit var gson: Gson

    private lateinit var adapter: RecommendAdapter

    /**
     * Fills apiRepository and gson through the generated component cast to RecommendInjector.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (FragmentComponentManager(this).generatedComponent() as RecommendInjector).injectFragment(this)
    }

    /** 构建 RecyclerView 数据列表 */
    private fun buildItems(data: RecommendData): MutableList<RecommendItem> {
        // Groups come in the order own, then publicApps, each with a header only when it has apps;
        // e.g. two own apps and an empty public list give header, app, app.
        val items = mutableListOf<RecommendItem>()

        data.app?.let { appGroup ->
            // 第一组：自有应用
            appGroup.own?.let { group1 ->
                if (group1.isNotEmpty()) {
                    items.add(RecommendItem.HeaderItem(getString(R.string.app_group_1)))
                    group1.forEach { app ->
                        items.add(RecommendItem.AppItem(app))
                    }
                }
            }

            // 第二组：公共应用
            appGroup.publicApps?.let { group2 ->
                if (group2.isNotEmpty()) {
                    items.add(RecommendItem.HeaderItem(getString(R.string.app_group_2)))
                    group2.forEach { app ->
                        items.add(RecommendItem.AppItem(app))
                    }
                }
            }
        }

        return items
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 设置 RecyclerView
        adapter = RecommendAdapter(AppClickHandler(this))
        binding!!.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding!!.recyclerView.adapter = adapter

        // 设置下拉刷新
        binding!!.swipeRefresh.setOnRefreshListener { loadData() }

        // 加载数据
        loadData()
    }

    private fun loadData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The spinner shows for the first load and for pulls alike; finally hides it after
            // success, failure or cancellation, with safe calls in case the binding is already
            // cleared.
            binding!!.swipeRefresh.isRefreshing = true
            try {
                val builder = apiRepository.requestBuilder
                val params = builder.buildBaseParams()
                params.put("mod", "index")
                params.put("code", "getAdApp")

                val requestParams = builder.buildRequestParams(params)
                val result = apiRepository.execute(requestParams)

                // A failed or empty reply, or one without data, only logs and leaves the current
                // list as it was.
                if (result.success && !result.data.isNullOrEmpty()) {
                    val apiResponse = gson.fromJson(result.data, RecommendResponse::class.java)
                    val recommendData = apiResponse?.data
                    if (recommendData != null) {
                        adapter.setItems(buildItems(recommendData))
                    }
                } else {
                    Timber.w("Failed to load recommend apps: ${result.errorMsg}")
                }
            } catch (e: Exception) {
                Timber.e(e, "Error loading recommend apps")
            } finally {
                binding?.swipeRefresh?.isRefreshing = false
            }
        }
    }

    /** 打开落地页 */
    internal fun openDetail(app: AppDetail) {
        // httpUrlNew is used whenever it is non-null, even if empty, in which case nothing opens.
        val url = app.httpUrlNew ?: app.httpUrl
        if (url.isNullOrEmpty()) return
        try {
            val intent = Intent(
                "android.intent.action.VIEW",
                Uri.parse(url)
            )
            // If no activity can handle the URL, the exception is caught and a short toast is
            // shown.
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "无法打开链接", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_recommend_app, container, false)
        binding = FragmentRecommendAppBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is no longer referenced.
        binding = null
    }

    companion object {
        const val DEFAULT_ID = 0
    }
}

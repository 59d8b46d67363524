/*
 * Shows purchasable products in a swipe-to-refresh list. Each load runs a LoadProductsCoroutine in
 * the activity's lifecycle scope, and product taps go through ProductClickHandler. Both receive
 * this activity, whose repository, Gson, binding and adapter fields are public or internal. The
 * binding and productAdapter are lateinit, so onCreate must set them before its first loadProducts
 * call.
 */
package com.lorrolia.app.ui.recharge

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.listeners.ScreenClickListener
import app.network.ApiRepository
import app.ui.inject.Hilt_BuyFlowActivity
import app.ui.inject.LoadProductsCoroutine
import app.ui.inject.ProductAdapter
import app.ui.inject.ProductClickHandler
import com.google.gson.Gson
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityBuyFlowBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

/** Price plans as cards; choosing one opens its payment page (ProductClickHandler -> PayCoroutine). */
@AndroidEntryPoint
class BuyFlowActivity : Hilt_BuyFlowActivity() {

    @Inject
    lateinit var apiRepository: ApiRepository

    @Inject
    lateinit var gson: Gson

    lateinit var binding: ActivityBuyFlowBinding

    internal lateinit var productAdapter: ProductAdapter

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBuyFlowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.ivBack.setOnClickListener(ScreenClickListener(5, this))
        // A payment problem is reported from here
        binding.tvPayProblem.setOnClickListener { startActivity(Intent(this, RechargeFeedbackActivity::class.java)) }

        // The click handler is fixed when the adapter is built. It must be created before
        // loadProducts runs, since the load coroutine receives this activity and its adapter field
        // is lateinit.
        productAdapter = ProductAdapter(ProductClickHandler(this))
        binding.rvProducts.layoutManager = LinearLayoutManager(this)
        binding.rvProducts.adapter = productAdapter
        // A pull starts another load without cancelling one that is still running. Every load runs
        // in lifecycleScope and is cancelled when the activity is destroyed.
        binding.swipeRefresh.setOnRefreshListener { loadProducts() }
        loadProducts()
    }

    private fun loadProducts() {
        lifecycleScope.launch { LoadProductsCoroutine(this@BuyFlowActivity).run() }
    }
}

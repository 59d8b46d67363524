/*
 * Displays one web page in a WebView under a title bar. Callers start it through Navigator.open,
 * which puts the URL and title into the intent, and onCreate reads them back to fill the title and
 * load the page. The screen's resources follow the in-app language through LocaleHelper, and the
 * back key walks the WebView's history before it closes the activity.
 */
package com.lorrolia.app.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.lorrolia.app.util.LocaleHelper
import databinding.ActivityWebBinding

/** Shows one web page (help page, announcement, payment page) under its title. */
class WebActivity : AppCompatActivity() {

    lateinit var binding: ActivityWebBinding

    /**
     * This runs before onCreate, so layout inflation and string lookups already use the wrapped
     * locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvTitle.text = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        binding.ivBack.setOnClickListener { finish() }
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) binding.webView.goBack() else super.onBackPressed()
    }

    companion object Navigator {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        fun open(context: Context, url: String, title: String) {
            context.startActivity(
                Intent(context, WebActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title)
            )
        }
    }
}

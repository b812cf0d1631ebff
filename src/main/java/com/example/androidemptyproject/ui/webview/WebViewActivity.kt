/*
 * Displays one web page inside the app under a toolbar title. start() packs the URL and title into
 * the intent, and onCreate reads them back. A chrome client drives a progress bar that hides once
 * loading reaches 100.
 */
package com.example.androidemptyproject.ui.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.google.android.material.appbar.MaterialToolbar

/** Shows one web page (the agreements) under its title. */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            // A missing title extra falls back to the default string resource.
            title = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.webview_default_title)
            setNavigationOnClickListener { finish() }
        }
        val progress = findViewById<ProgressBar>(R.id.progress_bar)
        findViewById<WebView>(R.id.web_view).apply {
            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webViewClient = WebViewClient()
            webChromeClient = object : WebChromeClient() {
                // Progress runs 0–100. The bar is visible below 100 and gone at exactly 100.
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progress.progress = newProgress
                    progress.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
                }
            }
            loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
        }
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        /**
         * This starts the activity directly rather than returning an Intent.
         */
        fun start(context: Context, url: String, title: String) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title),
            )
        }
    }
}

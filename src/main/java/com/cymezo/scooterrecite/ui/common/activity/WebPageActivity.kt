/*
 * Opens a WebView on the url extra, with JavaScript and DOM storage on and the page scaled to the
 * screen width. A WebViewClient puts each finished page's title into the TitleView, and a
 * WebChromeClient drives the progress bar, hiding it at 100. The back key walks the WebView
 * history before it closes the screen.
 */
package com.cymezo.scooterrecite.ui.common.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.view.TitleView

/** Shows one web page (a banner's link or a bundled agreement) with the page's title above it. */
class WebPageActivity : BaseActivity<BaseViewModel>() {

    companion object {
        fun actionStart(context: Context?, url: String) {
            // A null context is ignored, so callers may pass a nullable context without checking
            // it.
            context ?: return
            val intent = Intent(context, WebPageActivity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    /**
     * A getter, so each use calls findViewById again instead of keeping a reference.
     */
    private val webView: WebView get() = findViewById(R.id.webView)

    override fun layoutId(): Int = R.layout.common_activity_webpage

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        webView.settings.run {
            javaScriptEnabled = true
            // A wide viewport together with overview mode shows pages zoomed out to fit the screen
            // width.
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Without a page title WebView reports the URL, which is not shown.
                if (view.title != null && view.title != url)
                    findViewById<TitleView>(R.id.titleView).setTitleText(view.title)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                val progress = findViewById<ProgressBar>(R.id.webView_progress)
                // Hidden once a load reaches 100 and shown again when the next load reports
                // progress, for example after following a link.
                progress.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
                progress.progress = newProgress
            }
        }
        // Without a url extra nothing is loaded and the page stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun initData() {
    }

    override fun createObserver() {
    }

    // Back steps through the page history first.
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}

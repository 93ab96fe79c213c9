/*
 * Hosts a WebView that loads the configured verification URL, lets the page run JavaScript and
 * call back through this activity under the name "android", and hands a nonempty result from
 * smsVerify to the "verification" ElegantBus channel before closing. initView sets up the WebView:
 * it applies the settings, attaches both clients and starts the load. The WebViewClient sets the
 * title and routes links, the WebChromeClient drives the progress bar, and back presses step
 * through WebView history before leaving. A result is posted only when the page currently shown
 * has the same scheme, host and port as the configured URL.
 */
package com.cymezo.scooterrecite.ui.me.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import cody.bus.ElegantBus

import com.blankj.utilcode.util.LogUtils
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.config.Config

import kotlinx.android.synthetic.main.common_activity_webpage.*

class VerifyActivity : BaseActivity<BaseViewModel>() {

    private var mTitle: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        webView.settings.run {
            javaScriptEnabled = true//设置js
            useWideViewPort = true//调整到适合webView的大小
            loadWithOverviewMode = true //设置WebView是否使用预览模式加载界面
            domStorageEnabled = true //开启本地DOM存储
        }
        // Both client properties are declared further down, but they are set during construction,
        // so they already exist when initView runs.
        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient

        // Page scripts can call only the methods marked @JavascriptInterface, which here is just
        // smsVerify.
        webView.addJavascriptInterface(
            this,
            "android"
        ) //JavaScriptInterface中定义webview应该怎么做出相应
        // When the configured URL is null or empty nothing is loaded, and the WebView stays blank.
        val verfUrl = Config.VERFING_URL
        if(!TextUtils.isEmpty(verfUrl))
        verfUrl?.let {
            webView.loadUrl("$it")
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // The fixed title is applied only when the page's title differs from its URL;
            // otherwise the title view keeps its previous text.
            if (view.title != url)
                titleView.setTitleText("验证")
            LogUtils.d("view.title:" + view.title)
        }

        // 网络地址交给WebView加载，tel: 链接打开拨号界面
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            // Returning false lets the WebView load http and https itself. For any other scheme
            // except tel, the URL is loaded manually and true is returned.
            if (URLUtil.isNetworkUrl(url))
                return false
            if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                // If no app can handle the dial intent, the link is ignored but still consumed.
                if (intent.resolveActivity(packageManager) != null)
                    startActivity(intent)
            } else
                view.loadUrl(url)
            return true
        }
    }

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            LogUtils.d("progress: $newProgress")
            // At 100 the bar is hidden rather than filled; a later page load shows it again.
            if (newProgress == 100)
                webView_progress.visibility = View.GONE
            else {
                webView_progress.visibility = View.VISIBLE
                webView_progress.progress = newProgress
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.common_activity_webpage
    }

    override fun initData() {

    }

    override fun createObserver() {
    }

    override fun onBackPressed() {
        // Back first walks the WebView's own history and closes the activity only when that
        // history is empty.
        if (webView.canGoBack()) {
            webView.goBack()
        }else
            super.onBackPressed()
    }

    // 页面JS回调验证结果，转发后关闭页面
    @JavascriptInterface
    fun smsVerify(resp: String) {
        // Bridge methods are called off the main thread, so reading webView.url and calling finish
        // are posted to the UI thread.
        LogUtils.d("resp#;$resp")
        if(resp.isNotEmpty())
        {
            runOnUiThread {
                if (isVerifyPage(webView.url)) {
                    ElegantBus.getDefault("verification").post(resp)
                    finish()
                }
            }
        }
    }

    private fun isVerifyPage(url: String?): Boolean {
        val expected = Config.VERFING_URL
        // Returns false when either URL is null or empty, so no result is forwarded.
        if (url.isNullOrEmpty() || expected.isNullOrEmpty()) return false
        val page = Uri.parse(url)
        val base = Uri.parse(expected)
        // The path and query are ignored, so any page on the same origin counts. An explicit port
        // such as 443 does not match a URL with no port, because Uri reports the missing port as
        // -1.
        return page.scheme.equals(base.scheme, true) &&
                page.host.equals(base.host, true) &&
                page.port == base.port
    }
}

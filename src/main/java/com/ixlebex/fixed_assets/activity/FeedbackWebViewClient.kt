package com.ixlebex.fixed_assets.activity

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

class FeedbackWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(webView: WebView, url: String?): Boolean {
        if (url == null) return false
        try {
            if (url.startsWith("weixin://")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                webView.context.startActivity(intent)
                return true
            }
        } catch (e: Exception) {
            return false
        }
        // All other URLs load in this WebView, and the request is reported as handled.
        webView.loadUrl(url)
        return true
    }

    // 按系统字体缩放比例调整网页字号
    fun setFontSize(view: WebView) {
        try {
            val configuration = Configuration()
            // Reads the current system configuration by reflection. Any exception is swallowed,
            // and the page keeps its default text size.
            val clazz = Class.forName("android.app.ActivityManagerNative")
            val mActivityManager = clazz.getMethod("getDefault").invoke(clazz)
            val mConfig = mActivityManager.javaClass
                .getMethod("getConfiguration").invoke(mActivityManager) as Configuration
            configuration.updateFrom(mConfig)
            run {
                // fontScale times 100 becomes a percentage text size adjust; for example, a scale
                // of 1.5 gives "150.0%".
                view.evaluateJavascript("document.getElementsByTagName('body')[0].style.webkitTextSizeAdjust='" + configuration.fontScale * 100 + "%'", null)
            }
        } catch (e: Exception) {
        }
    }

    override fun onPageFinished(webView: WebView, url: String?) {
        super.onPageFinished(webView, url)
        setFontSize(webView)
    }

}

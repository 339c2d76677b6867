/*
 * Opens a feedback page in a WebView by POSTing form fields from the "body" extra to the "url"
 * extra, and answers the page's file inputs with a system image picker. The WebChromeClient stores
 * the page's callback and starts the picker under request code 111. onActivityResult sends that
 * code to handleFileResult, which collects the chosen URIs, passes them to the callback and clears
 * it. FeedbackWebViewClient handles link loading and font scaling, and back actions walk the page
 * history before closing.
 */
package com.ixlebex.fixed_assets.activity

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import databinding.ActivityFeedbackBinding
import app.ui.BaseActivity
import app.ui.setThrottledClick

class FeedbackActivity : BaseActivity<ActivityFeedbackBinding>() {

    /**
     * Pending answer to the page's file input; it is cleared after each result.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    override fun createViewBinding(): ActivityFeedbackBinding =
        ActivityFeedbackBinding.inflate(layoutInflater)

    override fun initViews(savedInstanceState: Bundle?) {
        val url = intent.getStringExtra("url")
        // The extra is expected to be a map of form fields. Entries with null or empty values are
        // skipped when building the body.
        val params = intent.getSerializableExtra("body") as MutableMap<String, String>?
        var body = ""
        params?.let {
            for (key in params.keys) {
                if (params[key] != null && params[key].toString().isNotEmpty()) {
                    // Each kept pair gets a leading "&". For {a=1, b=, c=3} this gives "&a=1&c=3",
                    // and the leading "&" is dropped below to give "a=1&c=3". Values are joined as
                    // they are.
                    body += "&" + key + "=" + params[key]
                }
            }
        }
        if (body.isNotEmpty()){
            body = body.substring(1, body.length)
        }

        viewBinding.webView.settings.javaScriptEnabled = true
        viewBinding.webView.settings.domStorageEnabled = true
        val webViewClient = FeedbackWebViewClient()
        viewBinding.webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                setFileCallback(filePathCallback)
                // Every file input, whatever its accept types, opens the image picker.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("image/*")
                val chooser = Intent.createChooser(intent, "File Browser")
                startActivityForResult(chooser, 111)
                return true
            }
        }
        viewBinding.webView.webViewClient = webViewClient

        // The page loads only when a URL was given, and postUrl sends body as the request body.
        if (null!= url){
            viewBinding.webView.postUrl(url, body.toByteArray())
        }
        viewBinding.backTextView.setThrottledClick { onBackClick() }
        viewBinding.finishText.setThrottledClick { onFinishClick() }
    }

    private fun setFileCallback(fileCallback: ValueCallback<Array<Uri>>?) {
        this.fileCallback = fileCallback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            111 -> {
                // Results that arrive with no pending callback are dropped.
                if (fileCallback != null)
                    handleFileResult(requestCode, resultCode, data)
            }
            else -> {}
        }
    }

    private fun handleFileResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            111 -> {
                if (null != fileCallback) {
                    // Starts empty, so a cancelled pick answers the page with an empty array
                    // rather than null.
                    var results: Array<Uri> = arrayOf()
                    if (resultCode == RESULT_OK && null != intent) {
                        val dataString: String? = intent.dataString
                        val clipData: ClipData? = intent.clipData
                        // Multiple picks arrive in clipData. If dataString is also set, the single
                        // URI below replaces them.
                        if (clipData != null) {
                            results = Array(clipData.itemCount) { Uri.EMPTY }
                            for (i in results.indices) {
                                val item = clipData.getItemAt(i)
                                results[i] = item.uri
                            }
                        }
                        if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        }
                    }

                    fileCallback?.onReceiveValue(results)
                    fileCallback = null
                }
            }
            else -> {}
        }
    }

    /**
     * The back key goes back in page history when possible; otherwise it falls to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(KeyEvent.KEYCODE_BACK == keyCode){
            if(viewBinding.webView.canGoBack()){
                viewBinding.webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The on-screen back button does the same: page history first, then closing.
     */
    fun onBackClick(){
        if (viewBinding.webView.canGoBack()) {
            viewBinding.webView.goBack()
        } else {
            finish()
        }
    }


    fun onFinishClick(){
        finish()
    }
}

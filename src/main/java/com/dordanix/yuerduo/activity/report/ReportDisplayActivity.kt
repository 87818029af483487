/*
 * Loads the URL passed in the "url" intent extra into a WebView with JavaScript, DOM storage, zoom
 * and wide viewport turned on, and shows a progress HUD while a page loads. ReportWebClient shows
 * the HUD when a page starts and dismisses it when the page finishes. A main-frame load error
 * reveals a failure text and a retry button; the button reloads the same URL and hides both
 * widgets again. The back key steps through the WebView history before falling back to the
 * activity's default handling.
 */
package com.dordanix.yuerduo.activity.report

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dorbeza.lightdialog.progress.ProgressHUD

class ReportDisplayActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_statistical_report)
        (findViewById(R.id.topBar_title) as TextView).setText(titleStr)
        // The HUD is created before the client is attached and the URL is loaded, because
        // onPageStarted uses it and reading the lateinit field earlier would throw.
        mSVProgressHUD = ProgressHUD(this)
        val url = intent.getStringExtra("url")
        (findViewById(R.id.report_webview) as WebView).setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        (findViewById(R.id.report_webview) as WebView).setWebViewClient(ReportWebClient())
        (findViewById(R.id.report_webview) as WebView).getSettings().setJavaScriptEnabled(true)
        (findViewById(R.id.report_webview) as WebView).getSettings().setDomStorageEnabled(true)
        (findViewById(R.id.report_webview) as WebView).getSettings().setSupportZoom(true)
        (findViewById(R.id.report_webview) as WebView).getSettings().setBuiltInZoomControls(true)
        (findViewById(R.id.report_webview) as WebView).getSettings().setDisplayZoomControls(false)
        (findViewById(R.id.report_webview) as WebView).getSettings().setUseWideViewPort(true)
        (findViewById(R.id.report_webview) as WebView).setInitialScale(80)
        (findViewById(R.id.report_webview) as WebView).loadUrl(url)
        (findViewById(R.id.bt_reRequest) as Button).setOnClickListener(object : View.OnClickListener {
            // The retry handler reuses the url captured in onCreate and attaches a new
            // ReportWebClient. It then hides the error widgets, so they come back only if
            // onReceivedError fires again.
            override fun onClick(it: View?) {
                (findViewById(R.id.report_webview) as WebView).loadUrl(url)
                (findViewById(R.id.report_webview) as WebView).setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
                (findViewById(R.id.report_webview) as WebView).setWebViewClient(ReportWebClient())
                (findViewById(R.id.tv_load) as TextView).visibility = View.GONE
                (findViewById(R.id.bt_reRequest) as Button).visibility = View.GONE
            }
        })
    }

    /**
     * This field is shared by onCreate and the inner web client, so it must be assigned before the
     * first page event.
     */
    protected lateinit var mSVProgressHUD: ProgressHUD

    /**
     * The client is an inner class so it can reach the activity's views and its HUD field.
     */
    inner class ReportWebClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The black mask type covers the screen while the page loads.
            mSVProgressHUD.showWithStatus("正在加载", ProgressHUD.SVProgressHUDMaskType.Black)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.e("1221212", "wwwwwwwwww  onPageFinished  wwwwwwwww")
            mSVProgressHUD.dismiss()
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Failures in sub-resources such as images or scripts are ignored. Only a main-frame
            // failure, or a callback with no request, shows the retry UI.
            if (request == null || request.isForMainFrame) {
                (findViewById(R.id.tv_load) as TextView).visibility = View.VISIBLE
                (findViewById(R.id.bt_reRequest) as Button).visibility = View.VISIBLE
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed only when the WebView has history; otherwise it falls through
        // to the default handling, which leaves the activity.
        if ((findViewById(R.id.report_webview)as WebView).canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            (findViewById(R.id.report_webview)as WebView).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}

package app.ui.util.ext

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.util2.PrefsUtil
import com.jj.scan.starflash.R

/**
 * Shows an agreement page: the link stored in PrefsUtil under the key given to start() is loaded
 * in a WebView, under the given title.
 */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // A missing title extra shows an empty title instead of failing.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE) ?: ""
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        // Links inside the page stay in this screen rather than opening a browser.
        webView.webViewClient = WebViewClient()
        // The extra names a PrefsUtil key; the link itself is read from the preferences.
        val url = PrefsUtil.getString(intent.getStringExtra(EXTRA_KEY) ?: "")
        // With no stored link, nothing is loaded and the WebView stays blank under the title.
        if (!url.isNullOrEmpty()) {
            webView.loadUrl(url)
        }
    }

    companion object {
        const val EXTRA_KEY = "key"
        const val EXTRA_TITLE = "title"
        const val EXTRA_TYPE = "type"

        /**
         * Opens the page whose link is stored under [key]; [type] is passed along as the extra
         * "type".
         */
        @JvmStatic
        fun start(activity: Activity, key: String, title: String, type: Int = 0) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra(EXTRA_KEY, key)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_TYPE, type)
            activity.startActivity(intent)
        }
    }
}

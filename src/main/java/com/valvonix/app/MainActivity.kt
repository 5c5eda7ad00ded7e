/*
 * Hosts one WebView that shows the shop site and connects it to the device: pull-to-refresh, file
 * picking, external links, back handling, downloads and Firebase push. onCreate builds the views
 * and WebView settings. It then either restores the WebView from saved state or loads a start URL
 * chosen by extractUrl, which onNewIntent also uses for intents that arrive later. Push setup
 * stores the FCM token in the "push" shared preferences. registerPushToken reads that token and
 * posts it through the page's own session, throttled by lastTokenSyncAt. Lifecycle callbacks pass
 * pause, resume and state saving on to the WebView.
 */
package com.valvonix.app

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.web.AppWebChromeClient
import app.web.AppWebViewClient
import app.web.DownloadHandler
import app.web.MainThreadAction
import app.web.ObserverHolder
import app.web.ReloadClickListener
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject

/** The notification channel that push messages use; the manifest names it for FCM too. */
const val PUSH_CHANNEL_ID = "push"

/** True once Firebase has been initialised for the app, as a configured build's start-up does. */
fun isFirebaseConfigured(context: Context): Boolean = FirebaseApp.getApps(context).isNotEmpty()

class MainActivity : AppCompatActivity() {

    lateinit var webView: WebView
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var progressBar: ProgressBar
    lateinit var offlineView: View

    @JvmField
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    var lastBackPressAt = 0L

    // While this is false, the splash screen set up in onCreate stays on screen.
    @JvmField
    var pageLoaded = false

    // Push token ko server par aakhri baar kab bheja gaya
    var lastTokenSyncAt = 0L

    @JvmField
    val homeUrl = "https://shop.example/"

    // extractUrl and registerPushToken compare lowercased hosts against this set by exact match,
    // so a host such as m.shop.example is not accepted.
    @JvmField
    val allowedHosts = linkedSetOf("shop.example", "www.shop.example")

    fun openExternalUri(uri: Uri) {
        // The scheme is lowercased first, so "TEL:" and "tel:" both open the dialer, which only
        // prefills the number. mailto opens a mail composer, and every other scheme gets a generic
        // view intent.
        val intent = when (uri.scheme?.lowercase()) {
            "tel" -> Intent(Intent.ACTION_DIAL, uri)
            "mailto" -> Intent(Intent.ACTION_SENDTO, uri)

            else -> Intent(Intent.ACTION_VIEW, uri)
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // If no installed app can handle the intent, the URI text is shown as a toast and the
            // activity keeps running.
            Toast.makeText(this, uri.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /** WebView <input type=file> -> system file picker. */
    @JvmField
    val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris ->
        val callback = filePathCallback
        // The field is cleared before the callback runs, so each pending chooser receives exactly
        // one result. A cancelled pick arrives as an empty list and is passed on as an empty
        // array.
        filePathCallback = null
        callback?.onReceiveValue(uris.toTypedArray())
    }

    // The result is ignored; whether the permission is granted or denied, nothing further happens
    // here.
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen has to run before super.onCreate, as the splash screen library
        // requires.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)
        // Pehla page load hone tak splash dikhao
        splashScreen.setKeepOnScreenCondition { !pageLoaded }
        setContentView(R.layout.activity_main)

        webView = findViewById(R.id.webView)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        progressBar = findViewById(R.id.progressBar)
        offlineView = findViewById(R.id.offlineView)

        swipeRefresh.setColorSchemeColors(getColor(R.color.brand))

        swipeRefresh.setOnRefreshListener { webView.reload() }
        // Pull-to-refresh sirf tab jab WebView bilkul upar ho
        swipeRefresh.setOnChildScrollUpCallback { _, _ -> webView.canScrollVertically(-1) }

        findViewById<Button>(R.id.btnReload).setOnClickListener(ReloadClickListener(this))

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true // localStorage / sessionStorage
            databaseEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            mediaPlaybackRequiresUserGesture = false
            setSupportMultipleWindows(false) // target=_blank same window mein hi kholen
            // The WebView's default agent string is kept and the app marker is appended to it.
            userAgentString = "$userAgentString ShopApp/1.0 (customer)"
        }
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, true)
        }

        webView.webViewClient = AppWebViewClient(this)
        webView.webChromeClient = AppWebChromeClient(this)
        webView.setDownloadListener(DownloadHandler(this))

        // Hardware back -> WebView history
        onBackPressedDispatcher.addCallback(this, ObserverHolder(this))

        // A saved state means the activity is being recreated, so the WebView's history is
        // restored and no start URL is loaded or checked.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
        } else {
            // Notification tap -> "url" extra, warna intent data (deep link)
            val target = extractUrl(intent) ?: homeUrl
            // If there is no active network, or it lacks internet capability, offlineView is
            // shown. The target URL is still loaded either way.
            val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
            if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                offlineView.visibility = View.VISIBLE
            }
            webView.loadUrl(target)
        }

        // Stores the latest FCM token. registerPushToken reads it back from the same preferences
        // file and key.
        val saveToken: (String) -> Unit = { token ->
            getSharedPreferences("push", Context.MODE_PRIVATE)
                .edit().putString("token", token).apply()
        }

        // Notification channels exist only from API 26. The channel is created only when missing,
        // so an existing one is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NotificationManager::class.java)
            if (manager.getNotificationChannel(PUSH_CHANNEL_ID) == null) {
                val channel = NotificationChannel(
                    PUSH_CHANNEL_ID,
                    getString(R.string.push_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.description = getString(R.string.push_channel_description)
                manager.createNotificationChannel(channel)
            }
        }

        if (!isFirebaseConfigured(this)) {
            Log.i("Push", "Firebase not configured; push disabled")
        } else {
            // Topics come from a comma-separated build value that is trimmed with blanks dropped.
            // For example, "news, deals,," subscribes to "news" and "deals". Any exception thrown
            // during this setup is logged and startup continues.
            try {
                val messaging = FirebaseMessaging.getInstance()
                messaging.token
                    .addOnSuccessListener { token ->
                        saveToken(token)
                        MainThreadAction(this).invoke()
                    }
                // Build time pe diye gaye topics subscribe karo
                BuildConfig.PUSH_TOPICS
                    .split(',')
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .forEach { topic ->
                        messaging.subscribeToTopic(topic)
                    }
            } catch (e : Throwable) {
                Log.w("Push", "FCM init failed",e)
            }
        }

        // From API 33, posting notifications needs a runtime grant. It is asked for only when
        // Firebase is set up and the grant is missing.
        if (isFirebaseConfigured(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only URLs accepted by extractUrl replace the current page; any other intent leaves the
        // WebView where it is.
        extractUrl(intent)?.let { webView.loadUrl(it) } // app pehle se chal rahi hai -> usi WebView mein (notification/share route)
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written into the same bundle the framework saves, so that onCreate can pass it to
        // restoreState.
        webView.saveState(outState)
    }

    // Apni site ke pages par push token ko page ke session ke saath register karo;
    // important pages ya force ke bina 60 second mein ek hi baar.
    fun registerPushToken(url: String?, force: Boolean) {
        // Nothing happens until a token has been saved, the URL is non-null and its lowercased
        // host is in allowedHosts.
        val token = getSharedPreferences("push", Context.MODE_PRIVATE).getString("token", null) ?: return
        if (url == null) return
        val host = Uri.parse(url).host?.lowercase() ?: return
        if (!allowedHosts.contains(host)) return
        val now = System.currentTimeMillis()
        val important = url.contains("account") || url.contains("thankyou") || url.contains("login")
            || url.contains("checkout") || url.contains("track_order")
        // Example: with lastTokenSyncAt = 10,000 and now = 40,000, the gap of 30,000 ms is under
        // 60,000, so a non-forced, non-important page is skipped and the timestamp is left
        // unchanged.
        if (!force && !important && now - lastTokenSyncAt < 60000L) return
        lastTokenSyncAt = now
        // The form body is URL-encoded and then quoted as a JavaScript string literal. The request
        // runs in the page's origin and sends the site's same-origin cookies. Errors inside the
        // page are swallowed by the script's try/catch.
        val script = "(function(){try{fetch('/ajax/register_push_token.php',{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/x-www-form-urlencoded'},body:" +
            JSONObject.quote("token=" + Uri.encode(token) + "&app=customer&platform=android&version=1.0") +
            "});}catch(e){}})();"
        webView.evaluateJavascript(script, null)
    }

    // Sirf https aur apne hosts wale links WebView mein kholne ke liye
    fun extractUrl(intent: Intent?): String? {
        // A "url" extra takes precedence over the intent's data URI. With neither present, or a
        // null intent, the result is null.
        val uri = intent?.getStringExtra("url")?.let { Uri.parse(it) } ?: intent?.data ?: return null
        if (uri.scheme != "https") return null
        val host = uri.host?.lowercase()
        if (host !in allowedHosts) return null
        return uri.toString()
    }
}

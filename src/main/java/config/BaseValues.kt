package config

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import requests.RequestClient
import java.util.Locale

/**
 * Builds the common query string that the app's pages and APIs are called with.
 */
class BaseValues(context: Context, val imageCount: Int = 3) {

    /** The client the app's API calls go through. */
    @JvmField
    val requestClient = RequestClient()

    private val prefs = context.getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE)

    /** "appname=…&lang=…&versioncode=…", for callers that write the "?" themselves. */
    @SuppressLint("HardwareIds")
    fun getQueryParams(context: Context): String {
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // For example:
        // appname=<package>&lang=en&versioncode=16&version=1.0.15&country=US&deviceid=<id>&imagecount=3.
        // A chosen language wins over the system's. Values go in unencoded.
        return "appname=${context.packageName}" +
                "&lang=${prefs.getString("languageset", null) ?: Locale.getDefault().language}" +
                "&versioncode=$versionCode&version=$versionName" +
                "&country=${Locale.getDefault().country}&deviceid=$deviceId&imagecount=$imageCount"
    }

    /** "?" and getQueryParams, to follow a page's path. */
    fun buildParams(context: Context) = "?" + getQueryParams(context)

    companion object {
        @JvmField
        var versionCode = 16
        const val versionName = "1.0.15"
    }
}

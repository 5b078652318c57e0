package app.main.listeners

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.lifecycle.ViewModel
import app.remote.ApiRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import dev.ai.generator.art.data.remote.response.SotaNotificationResponse
import kotlinx.serialization.json.Json
import preferences.AppPreferences
import timber.log.Timber
import javax.inject.Inject

/**
 * Shared state of the web screens: the settings, the page's theme and mode, and the device id.
 */
@HiltViewModel
class ExploreViewModel @Inject constructor(
    val appPreferences: AppPreferences,
    @ApplicationContext context: Context,
    private val apiRepository: ApiRepository
) : ViewModel() {

    var theme: String = "light"
    var mode: String = ""

    @SuppressLint("HardwareIds")
    val deviceId: String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /** Fetches the alerts list from url and keeps it as "notificationListData". */
    suspend fun fetchNotifications(url: String) {
        try {
            val response = apiRepository.apiService.getNotifications(url)
            appPreferences.sharedPreferences.edit()
                .putString("notificationListData", Json.encodeToString(SotaNotificationResponse.serializer(), response))
                .apply()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}

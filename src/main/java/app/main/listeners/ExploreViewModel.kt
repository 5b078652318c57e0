package app.main.listeners

import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.Context
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.remote.ApiRepository
import app.remote.NotificationFetcher
import common.ImageMessage
import common.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import dev.ai.generator.art.data.remote.response.SotaNotificationResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import preferences.AppPreferences
import timber.log.Timber
import java.net.URL
import java.util.UUID
import javax.inject.Inject

/**
 * Shared state of the web screens: the settings, the page's theme and mode, and the device id.
 */
@HiltViewModel
class ExploreViewModel @Inject constructor(
    val appPreferences: AppPreferences,
    @ApplicationContext private val context: Context,
    private val apiRepository: ApiRepository
) : ViewModel() {

    var theme: String = "light"
    var mode: String = ""

    /** The app's colours, from assets/full-app-gradients-json.json. */
    var primaryColor: String? = null
    var secondaryColor: String? = null
    var gradient: String? = null

    var isPremium = false
    var showAds = false
    var generated = false
    var pageType = 0
    var pageIndex = 0

    /** The upload id the page gave with its last upload request, handed back with the images. */
    var uploadImageUrl: String = ""

    val updateFlow = MutableStateFlow(0)

    /**
     * A new id for each view model, so it changes whenever the view model is recreated.
     */
    private val sessionId = UUID.randomUUID().toString()

    fun getSessionId() = sessionId
    var openedFromPush = false
    var pageUrl: String = ""

    /** When set, an exit dialog's quit button only closes the dialog. */
    @JvmField
    var keepScreenOpen = false

    /** Whether the user is premium, as the screens observe it. */
    val screenState = MutableStateFlow(false)

    fun setPremiumUser(premium: Boolean) {
        isPremium = premium
        // Sets the flag and the flow together; go through here so observers see every change.
        screenState.value = premium
    }

    @SuppressLint("HardwareIds")
    val deviceId: String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /** Fetches the alerts list from url and keeps it as "notificationListData". */
    suspend fun fetchNotifications(url: String) {
        // Any failure is logged and the stored list is kept.
        try {
            storeNotifications(apiRepository.apiService.getNotifications(url))
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /** The daily refresh of the alerts list, through NotificationFetcher; a failure keeps the stored list. */
    fun loadNotifications() {
        viewModelScope.launch {
            // Each call starts a new collection that lasts as long as the view model; the flow
            // ends once the fetcher returns.
            flow { NotificationFetcher(apiRepository).fetch(this) }.collect { result ->
                when (result) {
                    is Resource.Success -> storeNotifications(result.data)
                    is Resource.Failure -> Timber.d("notifications not refreshed: %s", result.message)
                }
            }
        }
    }

    /** Sets the device wallpaper to the image at imageUrl. */
    fun setWallpaper(imageUrl: String) {
        // On IO because both the download and setStream block.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // use closes the stream even when setting the wallpaper fails.
                URL(imageUrl).openStream().use { WallpaperManager.getInstance(context).setStream(it) }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Only the data URL is saved; the link is dropped.
     */
    fun addFavourite(imageMessage: ImageMessage) = appPreferences.addFavourite(imageMessage.imageData)

    fun removeFavourite(imageData: String) = appPreferences.removeFavourite(imageData)

    private fun storeNotifications(response: SotaNotificationResponse) {
        appPreferences.prefs.edit()
            .putString("notificationListData", Json.encodeToString(SotaNotificationResponse.serializer(), response))
            .apply()
    }
}

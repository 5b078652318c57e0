package app.main.listeners

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow
import preferences.AppPreferences
import javax.inject.Inject

/**
 * Shared state of the web screens: the settings, the page's theme and mode, and the device id.
 */
@HiltViewModel
class ExploreViewModel @Inject constructor(
    val appPreferences: AppPreferences,
    @ApplicationContext context: Context
) : ViewModel() {

    var theme: String = "light"
    var mode: String = ""

    /** The app's colours, from assets/full-app-gradients-json.json. */
    var primaryColor: String? = null
    var secondaryColor: String? = null
    var gradient: String? = null

    var isPremium = false
    var openedFromPush = false
    var pageUrl: String = ""

    /** Whether the user is premium, as the screens observe it. */
    val screenState = MutableStateFlow(false)

    fun setPremiumUser(premium: Boolean) {
        isPremium = premium
        screenState.value = premium
    }

    @SuppressLint("HardwareIds")
    val deviceId: String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}

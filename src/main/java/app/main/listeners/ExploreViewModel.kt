package app.main.listeners

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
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

    @SuppressLint("HardwareIds")
    val deviceId: String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}

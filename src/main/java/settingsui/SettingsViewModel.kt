package settingsui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import preferences.AppPreferences
import javax.inject.Inject

/**
 * The settings screens' (and account deletion's) view model: the app's preferences.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @JvmField val appPreferences: AppPreferences
) : ViewModel()

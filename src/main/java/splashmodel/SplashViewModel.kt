package splashmodel

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import preferences.AppPreferences
import javax.inject.Inject

/** The splash screen's start-up state: ready once its start-up work is done. */
@HiltViewModel
class SplashViewModel @Inject constructor(@JvmField val appPreferences: AppPreferences) : ViewModel() {

    /**
     * Starts false; SplashInitCoroutine sets it true and nothing shown sets it back.
     */
    @JvmField
    val state = MutableStateFlow(false)
}

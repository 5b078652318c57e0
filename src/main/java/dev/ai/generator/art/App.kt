/*
 * Application entry point: sets up Hilt injection, logging and Firebase at process start, and
 * hands WorkManager its configuration on demand.
 */
package dev.ai.generator.art

import android.app.Application
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import dagger.hilt.android.HiltAndroidApp
import timber.log.Timber

@HiltAndroidApp(Application::class)
class App : Hilt_App(), Configuration.Provider {

    override fun onCreate() {
        // Must run first, since the Hilt base class injects here.
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        FirebaseApp.initializeApp(this)
    }

    /** WorkManager starts on first use with the default configuration. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}

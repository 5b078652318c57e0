package splashmodel

import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.remoteConfig

/** What the splash screen creates lazily. */
object SplashInitializers {
    @JvmField
    val REMOTE_CONFIG = { Firebase.remoteConfig }

    @JvmField
    val PREFERENCES_SOURCE = { FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build() }

    @JvmField
    val FIREBASE_ANALYTICS = { Firebase.analytics }
}

/*
 * Holds lambdas, exposed as Java fields, that create the Firebase remote-config instance, its
 * settings and the analytics instance on first use.
 */
package splashmodel

import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.remoteConfig

/** What the splash screen creates lazily. */
object SplashInitializers {
    @JvmField
    val REMOTE_CONFIG = { Firebase.remoteConfig }

    /**
     * With this setting, remote config fetches fresh values at most once every 3600 seconds, which
     * is one hour.
     */
    @JvmField
    val REMOTE_CONFIG_SETTINGS = { FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build() }

    @JvmField
    val FIREBASE_ANALYTICS = { Firebase.analytics }
}

/*
 * Holds three lambdas, exposed as plain Java fields, that a lazy delegate calls on first use. Each
 * one returns the Firebase Analytics instance, so all three behave the same.
 */
package settingsui

import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

/**
 * The initialisers of the settings screens' lazy analytics instance.
 */
object SettingsInitializers {
    @JvmField
    val activityInitializer: () -> FirebaseAnalytics = { Firebase.analytics }

    @JvmField
    val fragmentInitializer: () -> FirebaseAnalytics = { Firebase.analytics }

    @JvmField
    val newFragmentInitializer: () -> FirebaseAnalytics = { Firebase.analytics }
}

package preferences

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's settings, kept in the shared preferences file every screen reads.
 */
@Singleton
class AppPreferences @Inject constructor(@ApplicationContext context: Context) {

    @JvmField
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE)

    /** The chosen language; "languageset" is the key the onboarding screens read. */
    var language: String?
        get() = sharedPreferences.getString("languageset", null)
        set(value) = sharedPreferences.edit().putString("languageset", value).apply()

    /** How many premium screens Settings has opened; its parity picks the next one. */
    var openCount: Int
        get() = sharedPreferences.getInt("openCount", 0)
        set(value) = sharedPreferences.edit().putInt("openCount", value).apply()

    /** The account's email, sent with an account deletion request. */
    val email: String?
        get() = sharedPreferences.getString("email", null)
}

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

    /** The day (yyyy-MM-dd) the daily counters below belong to. */
    fun setCurrentDate(date: String) = sharedPreferences.edit().putString("CURRENT_DATE", date).apply()

    /** The daily free-use counters, reset when the day changes. */
    var dailyFreeUsages: Int
        get() = sharedPreferences.getInt("DAILY_FREE_USAGES", 0)
        set(value) = sharedPreferences.edit().putInt("DAILY_FREE_USAGES", value).apply()
    var dailyFreeBeta: Int
        get() = sharedPreferences.getInt("DAILY_FREE_BETA", 0)
        set(value) = sharedPreferences.edit().putInt("DAILY_FREE_BETA", value).apply()
    var dailyFreeDelta: Int
        get() = sharedPreferences.getInt("DAILY_FREE_DELTA", 0)
        set(value) = sharedPreferences.edit().putInt("DAILY_FREE_DELTA", value).apply()
    var dailyFreeOther: Int
        get() = sharedPreferences.getInt("DAILY_FREE_OTHER", 0)
        set(value) = sharedPreferences.edit().putInt("DAILY_FREE_OTHER", value).apply()
}

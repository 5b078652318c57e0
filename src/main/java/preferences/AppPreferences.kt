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

    /** True once the splash has been shown in this install. */
    fun appIsReady(): Boolean = sharedPreferences.getBoolean("SPLASH_SHOWN", false)

    fun markSplashShown(shown: Boolean) = sharedPreferences.edit().putBoolean("SPLASH_SHOWN", shown).apply()

    fun setCurrentDate(date: String) = sharedPreferences.edit().putString("CURRENT_DATE", date).apply()

    fun setDailyFreeUsages(count: Int) = putInt("DAILY_FREE_USAGES", count)
    fun setDailyFreeBeta(count: Int) = putInt("DAILY_FREE_BETA", count)
    fun setDailyFreeDelta(count: Int) = putInt("DAILY_FREE_DELTA", count)
    fun setDailyFreeOther(count: Int) = putInt("DAILY_FREE_OTHER", count)

    fun setAnimeFreeUse(count: Int) = putInt("FREE_USE", count)
    fun setAnimeFreeBeta(count: Int) = putInt("FREE_USE_BETA", count)
    fun setAnimeFreeDelta(count: Int) = putInt("FREE_USE_DELTA", count)
    fun setAnimeFreeGeneric(count: Int) = putInt("FREE_USE_OTHER", count)

    fun setFreeLimitDailyCheck(check: Boolean) = sharedPreferences.edit().putBoolean("DAILY_FREE_LIMIT_CHECK", check).apply()
    fun setPremiumUrls(urls: String) = sharedPreferences.edit().putString("PREMIUM_URLS", urls).apply()
    fun setNewOnboardingFlag(flag: Boolean) = sharedPreferences.edit().putBoolean("NEW_ONBOARDING_FLAG", flag).apply()
    fun setFcmTokenFlag(flag: Boolean) = sharedPreferences.edit().putBoolean("AI_ART_FCM_TOKEN_FLAG", flag).apply()

    private fun putInt(key: String, value: Int) = sharedPreferences.edit().putInt(key, value).apply()
}

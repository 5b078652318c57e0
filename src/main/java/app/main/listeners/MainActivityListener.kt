/*
 * Serves MainActivity as a bottom navigation item listener and a Firebase Task completion
 * listener. It also holds two helpers: one restarts the activity and one schedules a daily
 * notification alarm. For Remote Config, an instance with mode 2 handles the fetch task. On
 * success it activates the fetched values and attaches a second instance with mode 5, whose
 * onComplete copies config values into the view model's app preferences, or writes fixed fallback
 * limits if activation fails. Only onComplete reads mode; navigation and the helpers ignore it.
 */
package app.main.listeners

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.MenuItem
import com.aravind.onetimepurchase.PremiumOneTime
import com.aravind.onetimepurchase.notification.sendNotification
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import androidx.core.content.ContextCompat
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber
import dev.ai.generator.art.ui.main.MainActivity
import java.util.Calendar

class MainActivityListener(val activity: MainActivity, val mode: Int) : OnCompleteListener<Any>, NavigationBarView.OnItemSelectedListener,
    BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return try {
            // Navigates to the destination matching the item ID. The non-inclusive popBackStack
            // then removes everything above that destination, so the back stack ends at it.
            NavigationUI.onNavDestinationSelected(item, activity.navController)
            activity.navController.popBackStack(
                item.itemId,
                false,
            )
            // Returns true even when popBackStack finds nothing to pop. Only an exception from
            // navigation yields false, which leaves the item unselected.
            true

        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }
    fun restartMainActivity(time : PremiumOneTime) {
        try {

            // The intent is built from the PremiumOneTime context but started from this activity.
            val intent = Intent(time, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK empties the existing task, so the new MainActivity becomes
            // its only activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        } catch (e: Exception) {
            Timber.e(e.toString())
            e.printStackTrace()
        } finally {
            // The finally block finishes this activity even if startActivity throws, so a failed
            // restart closes it without a replacement.
            activity.finish()
        }
    }

    fun scheduleOneTimeNotification() {
        try {
            Timber.d("sendOneTimeNotification is inside listener ")

            // The daily alarm is set only where its notification can be shown: below API 33, or
            // once the notification permission is granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) { // Permission is granted

                // Set up alarm

                val morning: Calendar = Calendar.getInstance()
                // The Calendar holds the current time, so the first alarm is due at once and then
                // every INTERVAL_DAY after it.
                Timber.d(
                    "morning ${morning.timeInMillis} , ${morning.time}"
                )

                val intent = Intent(activity, sendNotification::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

                val flags =
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on
                // every call, so AlarmManager replaces the earlier alarm instead of adding
                // another. FLAG_IMMUTABLE is required for PendingIntents from API 31, and
                // repeating alarms are inexact from API 19.
                val recurringSend = PendingIntent.getBroadcast(
                    activity, 106, intent, flags
                );
                (activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    morning.timeInMillis,
                    AlarmManager.INTERVAL_DAY,
                    recurringSend
                );
            }
        } catch (e: Exception) {
            // Exceptions are logged and dropped, so no alarm is set and the caller is not told.
            Timber.e("here 4 $e")
            e.printStackTrace()
        }
    }

    /**
     * Casting a new listener to OnCompleteListener<Boolean> is unchecked because the class is
     * typed for Any; this annotation silences that warning.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any>) {
        when(mode){
            2 -> {
                // A failed fetch does nothing here: there is no activation and no fallback values
                // are written.
                if (task.isSuccessful) {
                    // Activation makes the fetched values visible to get calls. The mode 5
                    // listener reads them once activate completes.
                    activity.remoteConfig.activate().addOnCompleteListener(
                        MainActivityListener(
                            activity,
                            5
                        ) as OnCompleteListener<Boolean>
                    )
                }
            }
            else -> {
                if (task.isSuccessful) {
                    // For the activate task, the result is the Boolean from activate, which is
                    // true when new values were applied.
                    val updated = task.result
                    Timber.d("Config params updated: $updated")
                    // Values are read through FirebaseRemoteConfig.getInstance() rather than
                    // activity.remoteConfig. toInt keeps the low 32 bits, so a Long beyond Int
                    // range wraps.
                    activity.mViewModel.appPreferences.setAnimeFreeUse(
                        FirebaseRemoteConfig.getInstance().getLong("ai_anime_free_use")
                            .toInt()
                    )
                    activity.mViewModel.appPreferences.setAnimeFreeBeta(
                        FirebaseRemoteConfig.getInstance()
                            .getLong("ai_anime_free_beta").toInt()
                    )
                    activity.mViewModel.appPreferences.setAnimeFreeDelta(
                        FirebaseRemoteConfig.getInstance()
                            .getLong("ai_anime_free_delta").toInt()
                    )
                    activity.mViewModel.appPreferences.setAnimeFreeGeneric(
                        FirebaseRemoteConfig.getInstance()
                            .getLong("ai_anime_free_generic").toInt()
                    )
                    // STYLES_NUM is written straight into appPreferences.prefs, and apply saves it
                    // asynchronously.
                    activity.mViewModel.appPreferences.prefs.edit().putInt(
                        "STYLES_NUM",
                        FirebaseRemoteConfig.getInstance()
                            .getLong("styles_num").toInt()
                    ).apply()
                    activity.mViewModel.appPreferences.setFreeLimitDailyCheck(
                        FirebaseRemoteConfig.getInstance()
                            .getBoolean("ai_art_free_limit_daily_check")
                    )
                    activity.mViewModel.appPreferences.setPremiumUrls(
                        FirebaseRemoteConfig.getInstance()
                            .getString("ai_art_premium_urls")
                    )
                    val newOnboardingFlag = FirebaseRemoteConfig.getInstance()
                        .getBoolean("new_onboarding_flag")
                    activity.mViewModel.appPreferences.setNewOnboardingFlag(
                        newOnboardingFlag
                    )
                    // The onboarding flag is stored twice: in app preferences and under
                    // onBoardingNewFlag in the activity's shared preferences.
                    activity.sharedPreferences.edit()
                        .putBoolean("onBoardingNewFlag", newOnboardingFlag).apply()
                    activity.mViewModel.appPreferences.setFcmTokenFlag(
                        FirebaseRemoteConfig.getInstance().getBoolean("ai_art_fcm_token_flag")

                    )
                } else {
                    // When activation fails, only the four anime limits get fixed values; every
                    // other setting keeps what was stored before.
                    activity.mViewModel.appPreferences.setAnimeFreeUse(1)
                    activity.mViewModel.appPreferences.setAnimeFreeBeta(24)
                    activity.mViewModel.appPreferences.setAnimeFreeDelta(24)
                    activity.mViewModel.appPreferences.setAnimeFreeGeneric(24)
                }
            }
        }
    }
}

package app.main.listeners

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.MenuItem
import com.aravind.onetimepurchase.PremiumOneTime
import com.aravind.onetimepurchase.notification.sendNotification
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import dev.ai.generator.art.ui.main.MainActivity
import P6.d_2
import java.util.Calendar

class MainActivityListener(val activity: MainActivity, val mode: Int) : OnCompleteListener<Any>, X2.i_2, X2.j {
    override fun a(item: MenuItem): Boolean {
        // Returns true only when navigation succeeds. Any exception is logged and reported as
        // false.
        return try {
            d_2.w(item, activity.navController)
            activity.navController.l(
                item.itemId,
                false,
            )
            true

        } catch (e: Exception) {
            Y6.c_2.a.c(e)
            false
        }
    }
    fun restartMainActivity(time : PremiumOneTime) {
        try {

            val intent = Intent(time, MainActivity::class.java)
            // CLEAR_TASK with NEW_TASK clears the current task, so the new MainActivity becomes
            // its root.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        } catch (e: Exception) {
            Y6.c_2.a.e(e.toString())
            e.printStackTrace()
        } finally {
            // Runs even when startActivity throws, so the current activity always finishes.
            activity.finish()
        }
    }

    fun scheduleOneTimeNotification() {
        try {
            Y6.c_2.a.b("sendOneTimeNotification is inside listener ")

            // The daily alarm is set only while the notification permission is not granted. Once
            // it is granted, nothing is scheduled here.
            if (G.h_2.checkSelfPermission(
                    activity, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) { // Permission is not granted

                // Set up alarm

                val morning: Calendar = Calendar.getInstance()
                Y6.c_2.a.b(
                    "morning ${morning.timeInMillis} , ${morning.time}"
                )

                val intent = Intent(activity, sendNotification::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

                // FLAG_IMMUTABLE is required when targeting API 31 or later. FLAG_UPDATE_CURRENT
                // keeps one PendingIntent for request code 106.
                val flags =
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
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
            Y6.c_2.a.e("here 4 $e")
            e.printStackTrace()
        }
    }

    override fun onComplete(task: Task<Any>) {
        when(mode){
            // Mode 2 only chains. On success it starts a further call whose listener uses mode 5,
            // which is handled by the else branch. On failure nothing is stored.
            2 -> {
                if (task.isSuccessful) {
                    activity.remoteConfig.a().addOnCompleteListener(
                        MainActivityListener(
                            activity,
                            5
                        )
                    )
                }
            }
            else -> {
                if (task.isSuccessful) {
                    val updated = task.result
                    Y6.c_2.a.b("Config params updated: $updated")
                    activity.viewModel.appPreferences.setAnimeFreeUse(
                        q4.b_2.d().e("ai_anime_free_use")
                            .toInt()
                    )
                    activity.viewModel.appPreferences.setAnimeFreeBeta(
                        q4.b_2.d()
                            .e("ai_anime_free_beta").toInt()
                    )
                    activity.viewModel.appPreferences.setAnimeFreeDelta(
                        q4.b_2.d()
                            .e("ai_anime_free_delta").toInt()
                    )
                    activity.viewModel.appPreferences.setAnimeFreeGeneric(
                        q4.b_2.d()
                            .e("ai_anime_free_generic").toInt()
                    )
                    activity.viewModel.appPreferences.sharedPreferences.edit().putInt(
                        "STYLES_NUM",
                        q4.b_2.d()
                            .e("styles_num").toInt()
                    ).apply()
                    activity.viewModel.appPreferences.setFreeLimitDailyCheck(
                        q4.b_2.d()
                            .c("ai_art_free_limit_daily_check")
                    )
                    activity.viewModel.appPreferences.setPremiumUrls(
                        q4.b_2.d()
                            .f("ai_art_premium_urls")
                    )
                    // The onboarding flag is stored twice: in appPreferences and in the activity's
                    // shared preferences under "onBoardingNewFlag".
                    val newOnboardingFlag = q4.b_2.d()
                        .c("new_onboarding_flag")
                    activity.viewModel.appPreferences.setNewOnboardingFlag(
                        newOnboardingFlag
                    )
                    activity.sharedPreferences.edit()
                        .putBoolean("onBoardingNewFlag", newOnboardingFlag).apply()
                    activity.viewModel.appPreferences.setFcmTokenFlag(
                        q4.b_2.d().c("ai_art_fcm_token_flag")

                    )
                } else {
                    // On failure only the four anime limits get defaults (1, 24, 24, 24).
                    // STYLES_NUM, the daily check, the premium urls and the flags keep their
                    // stored values.
                    activity.viewModel.appPreferences.setAnimeFreeUse(1)
                    activity.viewModel.appPreferences.setAnimeFreeBeta(24)
                    activity.viewModel.appPreferences.setAnimeFreeDelta(24)
                    activity.viewModel.appPreferences.setAnimeFreeGeneric(24)
                }
            }
        }
    }
}

/*
 * Turns incoming Firebase Cloud Messaging traffic into one app notification that opens
 * MainActivity when tapped. Two routes lead to showNotification. handleIntent takes raw intents
 * that carry a "payload" extra before the library parses them. onMessageReceived handles data
 * messages while the app's own process is in the foreground. Both routes check the
 * NOTIFICATION_STATUS preference, fill title and body from fallbacks, and fetch an optional image
 * inside the injected coroutine scope. They then post under the shared NOTIFICATION_ID on the
 * channel that onCreate registers, and onNewToken stores each new registration token in the
 * preferences.
 */
package dev.ai.generator.art.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.edit

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import dagger.hilt.android.AndroidEntryPoint

import dev.ai.generator.art.R
import dev.ai.generator.art.ui.main.MainActivity

import java.net.URL

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import com.github.ajalt.timberkt.d

import org.json.JSONObject

import preferences.AppPreferences

import app.remote.ApiRepository

@AndroidEntryPoint(FirebaseMessagingService::class)
class FcmService : Hilt_FcmService() {

    /**
     * Its prefs hold the NOTIFICATION_STATUS, FCM_TOKEN and IS_LOGGED_IN keys that this service
     * reads and writes.
     */
    @Inject
    lateinit var preferences: AppPreferences

    @Inject
    lateinit var apiRepository: ApiRepository

    /**
     * Image downloads and notification posting run in coroutines launched here, on whatever
     * dispatcher the injected scope carries.
     */
    @Inject
    lateinit var coroutineScope: CoroutineScope

    /**
     * Overrides the entry point that receives each message intent, so the payload branch replaces
     * the library's own handling. Intents without a "payload" extra, and any failure, go to
     * super.handleIntent.
     */
    override fun handleIntent(intent: Intent?) {
        d { "handleIntent called with extras: ${intent?.extras}" }

        // Clear the notification shown earlier under this id
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This runs for every intent, including those handed on to super, so the last notification
        // from showNotification is removed even when no new one follows.
        notificationManager.cancel(NOTIFICATION_ID)

        // If this intent has our custom payload, process it directly
        val extras = intent?.extras
        // Only a non-null "payload" string selects the custom path, and an empty string still
        // counts as present.
        if (extras?.getString("payload") != null) {
            // Notifications turned off in the preferences are not shown, as in onMessageReceived.
            if (!preferences.prefs.getBoolean("NOTIFICATION_STATUS", true)) {
                // Returning here also skips super.handleIntent, so this message produces no
                // notification at all.
                return
            }
            try {
                // The "gcm.notification.*" keys come from the notification block and the plain
                // keys from data fields. Where these are empty the JSON below fills title and
                // body, and after it the resource strings.
                var title = extras.getString("gcm.notification.title") ?: extras.getString("title")
                var body = extras.getString("gcm.notification.body") ?: extras.getString("body")
                var imageUrl = extras.getString("gcm.notification.image") ?: extras.getString("image")
                // The deeplink has no notification-block key and is read only from the plain
                // extra.
                var deeplink = extras.getString("deeplink")
                // The raw payload text is kept so that it can be forwarded unchanged as an extra
                // on the tap intent.
                var payload = extras.getString("payload")

                // If we have a JSON payload, try to parse it for more data
                if (payload != null) {
                    try {
                        // Suppose the extras give title "Hi" and no body, and the payload is
                        // {"body":"New art"}. Then the title stays "Hi" and the body becomes "New
                        // art". If the JSON is malformed, the values from the extras are kept.
                        val jsonPayload = JSONObject(payload)
                        // Only override if current values are null/empty
                        if (title.isNullOrEmpty()) title = jsonPayload.optString("title", "")
                        if (body.isNullOrEmpty()) body = jsonPayload.optString("body", "")
                        // Using optString with a null fallback leaves imageUrl and deeplink null
                        // when the key is absent, so no download is attempted later.
                        if (imageUrl.isNullOrEmpty()) imageUrl = jsonPayload.optString("image", null)
                        if (deeplink.isNullOrEmpty()) deeplink = jsonPayload.optString("deeplink", null)
                    } catch (e: Exception) {
                        d(e) { "Error parsing payload JSON" }
                    }
                }
                // The resource defaults apply only when both the extras and the JSON left the
                // value null or empty.
                if (title.isNullOrEmpty()) title = getString(R.string.notification_default_title)
                if (body.isNullOrEmpty()) body = getString(R.string.notification_default_body)

                d { "Creating notification with: title=$title, body=$body, imageUrl=$imageUrl" }

                // Create notification with the extracted data
                coroutineScope.launch {
                    try {
                        // A null imageUrl gives a null bitmap, and data that cannot be decoded
                        // also yields null. Either way the notification falls back to text style.
                        val bitmap = imageUrl?.let { url ->
                            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                        }
                        // A bad URL or a network exception skips this call and runs
                        // super.handleIntent from inside the coroutine, after handleIntent itself
                        // has already returned.
                        showNotification(
                            title = title,
                            body = body,
                            image = bitmap,
                            deeplink = deeplink,
                            payload = payload
                        )
                    } catch (e: Exception) {
                        // Fallback to default behavior
                        super.handleIntent(intent)
                    }
                }
            } catch (e: Exception) {
                d(e) { "Error in handleIntent" }
                // Fallback to default behavior
                super.handleIntent(intent)
            }
        } else {
            // For non-payload intents, use default behavior
            super.handleIntent(intent)
        }
    }

    /**
     * Builds the tap intent, wraps it in a PendingIntent, styles the notification and posts it
     * under NOTIFICATION_ID, so each call replaces the previous notification.
     */
    private fun showNotification(
        title: String?,
        body: String?,
        image: Bitmap?,
        deeplink: String?,
        payload: String?
    ) {
        val intent = Intent(this, MainActivity::class.java).apply {
            // With CLEAR_TOP and SINGLE_TOP, a MainActivity already at the top of its task
            // receives this intent through onNewIntent instead of being recreated.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            // These extras let MainActivity recognise a launch from a notification and read the
            // message fields.
            putExtra("from_notification", true)
            putExtra("title", title)
            putExtra("body", body)
            putExtra("deeplink", deeplink)
            putExtra("payload", payload)
            putExtra("should_display_notification_image", true)
            
            // If we have a deeplink, add it to the intent data
            if (!deeplink.isNullOrEmpty()) {
                try {
                    // Setting data makes the deeplink available through getData(). It also takes
                    // part in PendingIntent matching, so different deeplinks produce separate
                    // PendingIntents.
                    data = Uri.parse(deeplink)
                } catch (e: Exception) {
                    d(e) { "Invalid deeplink URI: $deeplink" }
                }
            }
        }

        // When the action, data and categories match an existing PendingIntent with request code
        // 0, FLAG_UPDATE_CURRENT replaces its extras, so a tap always carries the latest message.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The title falls back to the app name and the body to "" when null. CHANNEL_ID must match
        // the channel created in onCreate.
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title ?: getString(R.string.app_name))
            .setContentText(body ?: "")
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_splash)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.icc))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setGroup(GROUP_KEY)
            .setContentIntent(pendingIntent)

        // An image takes precedence over expanded text, and with neither the notification shows
        // only its collapsed single line.
        if (image != null) {
            // If we have an image, show it as a big picture
            builder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
            )
        } else if (!body.isNullOrEmpty()) {
            // If no image, use plain text with body
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
        }

        // Show the notification
        try {
            val notificationManager = NotificationManagerCompat.from(this)
            // Any exception from posting is logged and the message is dropped.
            notificationManager.notify(NOTIFICATION_ID, builder.build())
        } catch (e: Exception) {
            d(e) { "Error showing notification" }
        }
    }

    /**
     * Posts only when the app's own process is in the foreground and the data holds a non-empty
     * "payload". In every other case, including a background app, this method shows nothing.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        d { "remoteMessage ${remoteMessage.data}" }
        
        // Check if notifications are enabled in preferences
        if (!preferences.prefs.getBoolean("NOTIFICATION_STATUS", true)) {
            // The flag defaults to true, so notifications stay on until it is stored as false. The
            // payload path in handleIntent reads it too.
            return
        }

        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null list skips the loop, so no notification is posted.
        val appProcesses = activityManager.runningAppProcesses
        
        // Check if app is in foreground
        if (appProcesses != null) {
            for (app in appProcesses) {
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    app.processName == packageName
                ) {
                    d { "Processing notification:data ${remoteMessage.data}" }
                    
                    // Extract payload from notification data
                    val title = remoteMessage.data.getOrDefault("title", null) ?: getString(R.string.notification_default_title)
                    val body = remoteMessage.data.getOrDefault("body", null) ?: getString(R.string.notification_default_body)
                    val deeplink = remoteMessage.data.getOrDefault("deeplink", null)
                    val payload = remoteMessage.data.getOrDefault("payload", null)
                    val imageUrl = remoteMessage.data.getOrDefault("image", null)
                    
                    d { "Notification data: title=$title, body=$body, image=$imageUrl, deeplink=$deeplink" }
                    
                    // Messages without a payload are dropped on this route.
                    if (!payload.isNullOrEmpty()) {
                        coroutineScope.launch {
                            // Load the image, if any, before showing the notification
                            val bitmap = try {
                                imageUrl?.let { url ->
                                    URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                                }
                            } catch (e: Exception) {
                                // An image failure here does not block the notification, which is
                                // then posted with text only.
                                null
                            }
                            showNotification(
                                title = title,
                                body = body,
                                image = bitmap,
                                deeplink = deeplink,
                                payload = payload
                            )
                        }
                    }
                    // Stops after the first foreground entry that matches the package, so at most
                    // one notification is posted per message.
                    break
                }
            }
        }
    }

    /**
     * Each new token overwrites the previous value stored under FCM_TOKEN.
     */
    override fun onNewToken(newToken: String) {
        d { "token generated $newToken"}
        // Store the new token in preferences
        preferences.prefs.edit {
            putString("FCM_TOKEN", newToken)
        }

        // Only when the user is logged in
        if (preferences.prefs.getBoolean("IS_LOGGED_IN", false)) {
            coroutineScope.launch {
            }
        }
    }

    /**
     * Registers the channel every time the service is created. Re-creating a channel with an
     * existing id keeps the importance and sound the user already has, and showNotification relies
     * on this channel existing.
     */
    override fun onCreate() {
            super.onCreate()
            // Create the default notification channel right after injection
            val defaultSound = Settings.System.DEFAULT_NOTIFICATION_URI
            // The default audio attributes are paired with the system's default notification
            // sound.
            val audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT

            val notificationManager = NotificationManagerCompat.from(this)
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Photo Colorizer",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Channel for all notifications"
                group = null
                setShowBadge(true)
                setSound(defaultSound, audioAttributes)
                enableLights(false)
                enableVibration(false)
                vibrationPattern = null
                lightColor = 0
            }

            notificationManager.createNotificationChannel(channel)
    }


    companion object {
        /**
         * The builder in showNotification and the channel in onCreate both use this id, so the two
         * must stay equal.
         */
        private const val CHANNEL_ID = "photo.color.changer.editor.notification"
        private const val GROUP_KEY = "photo.color.changer.editor.group"
        private const val NOTIFICATION_ID = 69
    }
}

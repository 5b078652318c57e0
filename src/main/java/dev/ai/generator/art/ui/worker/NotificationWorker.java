/*
 * Posts one reminder notification each time the work runs. It builds an intent that opens
 * `MainActivity`, picks a message, and sets the icons, priority, group and tap action. It then
 * posts under a fixed id and reports success once `notify` returns. Because the id never changes,
 * a new run replaces the earlier notification instead of adding another.
 */
package dev.ai.generator.art.ui.worker;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.main.MainActivity;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.random.Random;

public final class NotificationWorker extends Worker {

    public NotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        // Request code 0 with `FLAG_UPDATE_CURRENT` reuses one pending intent across runs and
        // refreshes its extras. `FLAG_IMMUTABLE` is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        List messages = CollectionsKt.listOf(new String[]{
            "Unlock your creativity with a simple tap and transform your words into stunning art.",
            "Feeling uninspired? Let our app be your muse and turn your thoughts into captivating visuals.",
            "Discover your inner artist and let your imagination run wild with our app.",
            "Missed your daily dose of artistic inspiration? Fret not; open the app and let creativity flow.",
            "Have you tapped into your artistic potential today? The canvas awaits your masterpiece.",
            "Unleash your creativity and explore the artist within with our app.",
            "Embark on an artistic journey and bring your ideas to life with our app.",
            "Let your creativity shine and create a unique artwork that reflects your individuality.",
            "Discover the boundless possibilities of creativity and express yourself through art.",
            "Add a touch of creativity to your day and create something truly special."
        });

        // On Android 8.0 and later, the notification is shown only if a channel with this id
        // already exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "photo.color.changer.editor.notification");
        // The body text is one of the ten messages above, chosen at random.
        builder.setContentText((CharSequence) CollectionsKt.random(messages, Random.Default));
        // Auto-cancel dismisses the notification when the user taps it and opens `MainActivity`.
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_splash);
        // The large icon bitmap is decoded from resources again on every run.
        builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.icc));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Notifications sharing this group key can be bundled together by the system.
        builder.setGroup("photo.color.changer.editor.group");
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();

        Context applicationContext = getApplicationContext();
        // Id 1 is the reminder that MainActivity cancels once the user is premium.
        NotificationManagerCompat.from(applicationContext).notify(1, notification);

        return ListenableWorker.Result.success();
    }
}

/*
 * Runs NotificationWorker synchronously through the WorkManager test builder and checks the single
 * notification it posts. The test checks the channel, that the text is one of the listed reminder
 * lines, both icons, and that tapping the notification opens MainActivity.
 */
package dev.ai.generator.art.ui.worker;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.main.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationWorkerTest {

    /**
     * The exact texts the posted reminder may carry; the test accepts any one of them, not a
     * specific one.
     */
    private static final List<String> MESSAGES = Arrays.asList(
            "Unlock your creativity with a simple tap and transform your words into stunning art.",
            "Feeling uninspired? Let our app be your muse and turn your thoughts into captivating visuals.",
            "Discover your inner artist and let your imagination run wild with our app.",
            "Missed your daily dose of artistic inspiration? Fret not; open the app and let creativity flow.",
            "Have you tapped into your artistic potential today? The canvas awaits your masterpiece.",
            "Unleash your creativity and explore the artist within with our app.",
            "Embark on an artistic journey and bring your ideas to life with our app.",
            "Let your creativity shine and create a unique artwork that reflects your individuality.",
            "Discover the boundless possibilities of creativity and express yourself through art.",
            "Add a touch of creativity to your day and create something truly special.");

    @Test
    public void reminderPostsOneCreativeMessageThatOpensMain() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationWorker worker = TestListenableWorkerBuilder.from(app, NotificationWorker.class).build();

        // doWork runs on the test thread, so the notification is already posted when it returns.
        assertEquals(ListenableWorker.Result.success(), worker.doWork());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, and it is posted under id 1.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("photo.color.changer.editor.notification", notification.getChannelId());
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, MESSAGES.contains(text));
        assertEquals(R.mipmap.ic_splash, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // The PendingIntent's shadow exposes the Intent it wraps, so the target screen can be
        // checked without sending it.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

/*
 * Exercises FcmService under Robolectric: intents and data messages are pushed into it, and the
 * tests check notification id 69, the tap intent that notification carries, and the stored token.
 * Notifications appear asynchronously, so presence checks poll the shadow notification manager,
 * while absence checks only wait a short fixed time. The preferences file
 * photo.color.changer.editor holds the switch that turns notifications on or off, and it also
 * holds the token.
 */
package dev.ai.generator.art.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import dev.ai.generator.art.ui.main.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    /**
     * The rule gives each test a fresh folder for the image file and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private NotificationManager manager;
    private FcmService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // create() runs the service's onCreate, so it is ready for handleIntent and
        // onMessageReceived.
        service = Robolectric.buildService(FcmService.class).create().get();
    }

    /** The notification id 69, once the service's background download has posted it. */
    private Notification awaitNotification() throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds. It returns null if nothing was posted, so
        // the caller's asserts then fail.
        for (int i = 0; i < 250 && shadowOf(manager).getNotification(69) == null; i++) {
            Thread.sleep(20);
        }
        return shadowOf(manager).getNotification(69);
    }

    @Test
    public void payloadIntentBecomesOneNotificationThatOpensMainWithTheExtras() throws Exception {
        Intent push = new Intent()
                .putExtra("title", "Your photo")
                .putExtra("body", "It is ready")
                .putExtra("deeplink", "home-pushmessage-sidebyside")
                .putExtra("payload", "{\"after\":\"https://img.example/a.jpg\"}");
        // handleIntent receives the raw push intent, with title, body, deeplink and payload as
        // plain string extras.
        service.handleIntent(push);

        Notification notification = awaitNotification();
        // The body is read from EXTRA_BIG_TEXT, so the notification is expected to use a big-text
        // style.
        assertEquals("photo.color.changer.editor.notification", notification.getChannelId());
        assertEquals("Your photo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("It is ready", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The pending intent's saved intent shows that a tap opens MainActivity with deeplink and
        // payload copied over unchanged.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("home-pushmessage-sidebyside", tap.getStringExtra("deeplink"));
        assertEquals("{\"after\":\"https://img.example/a.jpg\"}", tap.getStringExtra("payload"));
    }

    @Test
    public void payloadPushKeepsToTheNotificationSwitchAndTakesTitleAndBodyFromItsJson() throws Exception {
        Intent push = new Intent().putExtra("payload", "{\"title\":\"Colours are back\",\"body\":\"Tap to see\"}");
        // With NOTIFICATION_STATUS false, the same push must post nothing. After the switch is
        // turned on, title and body come from the payload JSON, because the intent has no title or
        // body extras.
        app.getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE).edit().putBoolean("NOTIFICATION_STATUS", false).apply();
        service.handleIntent(push);
        // Absence cannot be awaited, so a fixed pause gives any background post time to appear.
        Thread.sleep(300);
        assertNull(shadowOf(manager).getNotification(69));

        app.getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE).edit().putBoolean("NOTIFICATION_STATUS", true).apply();
        service.handleIntent(push);
        Notification notification = awaitNotification();
        assertEquals("Colours are back", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tap to see", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void foregroundDataMessageNeedsAPayloadAndShowsItsImage() throws Exception {
        // A 4 by 4 PNG written to a temporary file gives the message an image URI that the service
        // can load without a network.
        File image = folder.newFile("push.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);

        // A data message without a payload key must post nothing.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("title", "No payload").build());
        assertNull(shadowOf(manager).getNotification(69));

        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("title", "Side by side")
                .addData("image", image.toURI().toString())
                .addData("payload", "{}")
                .build());
        Notification notification = awaitNotification();
        assertEquals("Side by side", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A picture extra shows that the image was loaded and attached to the notification.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void newTokenIsStored() {
        // The read right after the call requires the token to be written before onNewToken
        // returns.
        service.onNewToken("token-1");
        assertEquals("token-1", app.getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE)
                .getString("FCM_TOKEN", null));
    }
}

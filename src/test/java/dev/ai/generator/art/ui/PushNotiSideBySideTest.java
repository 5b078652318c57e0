/*
 * Robolectric tests of the screen opened from a push message, which shows a bundled side-by-side
 * page fed with the message's payload. The payload arrives as an intent extra and is passed to the
 * page by a javascript: call from onPageFinished, which the tests invoke by hand because the
 * shadow WebView loads nothing. Offline, the screen shows a retry dialog. App links from the page
 * save images or videos to the MediaStore and share them through the app's FileProvider off the
 * main thread, so the tests poll for the started chooser. freshStorage is static so that other
 * tests can reuse the storage setup.
 */
package dev.ai.generator.art.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.main.MainActivity;
import dev.ai.generator.art.ui.pushnotisidebyside.PushNotiSideBySideActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotiSideBySideTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A shared storage volume, as on a device (the storage permission check reads it). FileProvider
     * keeps each authority's folders for the JVM, while each test gets a new files folder.
     */
    @Before
    public void setUp() throws Exception {
        freshStorage();
    }

    /**
     * Clearing the static cache through reflection makes the next FileProvider lookup rebuild its
     * paths for this test's folders.
     */
    public static void freshStorage() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Builds and sets up the screen with the given JSON string as its "payload" extra.
     */
    private static PushNotiSideBySideActivity open(String payload) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushNotiSideBySideActivity.class)
                .putExtra("payload", payload);
        return Robolectric.buildActivity(PushNotiSideBySideActivity.class, intent).setup().get();
    }

    /** The next activity the screen started, once its background action has started one. */
    private static Intent awaitStarted(PushNotiSideBySideActivity activity) throws InterruptedException {
        Intent started = null;
        // Polls up to 250 times, 20 ms apart, which is about five seconds. It returns null if
        // nothing has started by then, and the caller's assertions then fail.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void pageGetsThePayloadAndBackReturnsToMain() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE).edit().putString("languageset", "fr").apply();
        PushNotiSideBySideActivity activity = open("{\"after\":\"a.jpg\"}");
        WebView web = PremiumScreensTest.webView(activity);
        assertEquals("file:///android_asset/ai-anime-art-web/render-from-push-message-side-by-side.html?appname=photo.color.changer.editor&lang=fr",
                shadowOf(web).getLastLoadedUrl());
        // The page gets the push's payload, but no access to local files or other origins.
        assertFalse(web.getSettings().getAllowFileAccess());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());

        // The shadow WebView never finishes loading on its own, so the test calls onPageFinished
        // with the loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The payload reaches the page as a JSON-quoted string argument, so its inner quotes are
        // escaped.
        assertEquals("javascript:yourTestFunction(\"{\\\"after\\\":\\\"a.jpg\\\"}\")", shadowOf(web).getLastLoadedUrl());

        activity.onBackPressed();
        // Back starts MainActivity and then finishes this screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineOffersRetryAndClose() {
        PremiumScreensTest.goOffline();
        PushNotiSideBySideActivity activity = open("{}");
        // Offline, the WebView has loaded nothing before the dialog's retry is tapped.
        assertNull(shadowOf(PremiumScreensTest.webView(activity)).getLastLoadedUrl());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(shadowOf(PremiumScreensTest.webView(activity)).getLastLoadedUrl().contains("render-from-push-message-side-by-side.html"));

        // Still offline, a second screen gets its own dialog, and that dialog's negative button
        // finishes it.
        PushNotiSideBySideActivity other = open("{}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.negativeButton).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void shareLinksSaveToTheMediaStoreAndShareThroughTheFileProvider() throws Exception {
        File image = folder.newFile("result.png");
        // Writes a real 4 by 4 PNG, while the video file is left empty.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        File video = folder.newFile("clip.mp4");
        PushNotiSideBySideActivity activity = open("{}");
        WebView web = PremiumScreensTest.webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The file's URI is encoded into a single path segment after the share-image prefix.
        assertTrue(client.shouldOverrideUrlLoading(web,
                PremiumScreensTest.request("https://app.local/share-image/" + Uri.encode(image.toURI().toString()))));
        // The share runs off the main thread, so the test waits for the chooser instead of reading
        // it at once.
        Intent chooser = awaitStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("photo.color.changer.editor.provider", stream.getAuthority());
        // The shared type is image/jpeg even though the source file is a PNG.
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("photo.color.changer.editor"));

        client.shouldOverrideUrlLoading(web,
                PremiumScreensTest.request("https://app.local/share-video/" + Uri.encode(video.toURI().toString())));
        assertEquals("video/mp4", awaitStarted(activity).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());

        // Both shares also wrote to the MediaStore, the image first and the video second, in the
        // primary external volume.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.getContentUri("external_primary"), inserts.get(0).getUri());
        assertEquals(MediaStore.Video.Media.getContentUri("external_primary"), inserts.get(1).getUri());
        assertEquals("video/mp4", inserts.get(1).getContentValues().getAsString("mime_type"));
    }
}

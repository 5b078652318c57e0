/*
 * Robolectric tests for the history tab of the main screen, driven through its WebView client and
 * its JavaScript bridge. They check that the page's links save images to the media store, share
 * them through a chooser, keep favourites and hold downloads while offline. setUp builds
 * MainActivity, switches the bottom bar to history and takes the fragment from the nav host; each
 * test then fakes a page link by handing a request to the client held by the shadow WebView.
 * Saving does not finish within the click, so the tests poll the shadow content resolver with
 * short sleeps.
 */
package dev.ai.generator.art.ui.history;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.main.listeners.JavascriptBridge;
import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.PushNotiSideBySideTest;
import dev.ai.generator.art.ui.PremiumScreensTest;
import dev.ai.generator.art.ui.main.MainActivity;
import preferences.AppPreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FragmentActivity host;
    private HistoryFragment fragment;
    private WebView web;
    private File image;

    /** The main screen on its history tab, with a shared storage volume and a small image to fetch. */
    @Before
    public void setUp() throws Exception {
        PushNotiSideBySideTest.freshStorage();
        // A real PNG is written so the download has a decodable file to fetch by file: URI; the
        // first test still expects image/jpeg in the saved row, so the stored type does not follow
        // the source file.
        image = folder.newFile("result.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);

        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) host.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.historyFragment);
        // Lets the navigation to the history destination run before the lookup; without it the
        // primary fragment may not yet be the history one and the cast below fails.
        ShadowLooper.idleMainLooper();
        fragment = (HistoryFragment) host.getSupportFragmentManager().findFragmentById(R.id.navHostContainer)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        web = fragment.requireView().findViewById(R.id.webView);
    }

    private void click(String route, String json) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, PremiumScreensTest.request("https://app.local/" + route + "/" + Uri.encode(json))));
    }

    private String imageJson() {
        // toURI yields a file: URI with no quote characters, so plain concatenation keeps the JSON
        // valid.
        return "{\"url\":\"" + image.toURI() + "\"}";
    }

    /** The media-store rows inserted, once count of them have been filled and published (is_pending 0). */
    private List<ShadowContentResolver.InsertStatement> awaitSaved(int count) throws InterruptedException {
        ShadowContentResolver resolver = shadowOf(host.getContentResolver());
        // Up to 250 passes of 20 ms, about five seconds; each published save adds one update, so
        // counting updates rather than inserts waits for the file to be fully written.
        for (int i = 0; i < 250 && resolver.getUpdateStatements().size() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, resolver.getUpdateStatements().size());
        // Only the first update is checked for is_pending 0.
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger("is_pending"));
        return resolver.getInsertStatements();
    }

    @Test
    public void historyShowsItsPageSavesDownloadsAndKeepsFavourites() throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/ai-anime-art-web/anime-aiart-history.html?deviceid="));
        assertTrue(url, url.contains("&appname=photo.color.changer.editor&lang="));

        click("download", imageJson());
        ShadowContentResolver.InsertStatement insert = awaitSaved(1).get(0);
        assertEquals(MediaStore.Images.Media.getContentUri("external_primary"), insert.getUri());
        assertEquals("image/jpeg", insert.getContentValues().getAsString("mime_type"));

        ((JavascriptBridge) shadowOf(web).getJavascriptInterface("AndroidBridge")).postAction("fav", "data:image/jpeg;base64,AA==");
        assertEquals(List.of("data:image/jpeg;base64,AA=="), new AppPreferences(host).getFavourites());
    }

    @Test
    public void shareSavesTheImageAndOpensAChooserWithIt() throws Exception {
        click("share", imageJson());
        Intent chooser = null;
        // No looper idling here; the chooser is picked up as soon as the activity records it.
        for (int i = 0; i < 250 && chooser == null; i++) {
            Thread.sleep(20);
            chooser = shadowOf(host).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI under the app's provider authority, while the saved
        // copy still goes into the media store as checked below.
        assertEquals("photo.color.changer.editor.provider", stream.getAuthority());
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        assertEquals(MediaStore.Images.Media.getContentUri("external_primary"),
                shadowOf(host.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void offlineDownloadsWaitForTryAgainAndQuitLeaves() throws Exception {
        PremiumScreensTest.goOffline();
        click("download", imageJson());
        // Offline, the click saves nothing at once and leaves a dialog open.
        assertTrue(shadowOf(host.getContentResolver()).getInsertStatements().isEmpty());
        // The positive button runs the held download, which then completes as one published row.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(1, awaitSaved(1).size());

        click("download-all", "{\"urls\":[\"" + image.toURI() + "\",\"" + image.toURI() + "\"]}");
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        // The negative button of the download-all dialog finishes the activity.
        assertTrue(host.isFinishing());
    }

    @Test
    public void downloadAllSavesEveryImage() throws Exception {
        click("download-all", "{\"urls\":[\"" + image.toURI() + "\",\"" + image.toURI() + "\"]}");
        // The same URI listed twice is saved twice; duplicates are not merged.
        assertEquals(2, awaitSaved(2).size());
    }
}

/*
 * Robolectric tests of the favourites screen, which lists stored favourite images and opens one in
 * a bundled page. Favourites are added through AppPreferences before the screen is built. Tapping
 * a row hides the list and shows the WebView; once onPageFinished is called by hand, the image is
 * passed to the page's showImage function. The page talks back through the "AndroidBridge"
 * JavaScript interface and through app links, whose work runs off the main thread, so await polls
 * while idling the main looper. Back first closes the page and reloads the list, then finishes the
 * screen.
 */
package dev.ai.generator.art.ui.favourites;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.main.listeners.JavascriptBridge;
import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.PushNotiSideBySideTest;
import dev.ai.generator.art.ui.PremiumScreensTest;
import preferences.AppPreferences;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Two distinct image data URIs used as stored favourites; their content does not matter.
     */
    private static final String RED = "data:image/png;base64,cmVk";
    private static final String BLUE = "data:image/png;base64,Ymx1ZQ==";

    private AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        // The save and share tests need shared storage and a fresh FileProvider cache.
        PushNotiSideBySideTest.freshStorage();
    }

    private static FavouritesActivity open() {
        return Robolectric.buildActivity(FavouritesActivity.class).setup().get();
    }

    /** Taps the first row of the list, which opens that favourite's page; returns the page. */
    private static WebView openFirst(FavouritesActivity activity) {
        RecyclerView list = activity.binding.rvFavourites;
        // Measuring and laying out the list makes it bind its rows, so the holder at position 0
        // exists.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return activity.binding.webview;
    }

    /**
     * Polls up to 250 times, 20 ms apart, idling the main looper each round so that results posted
     * back from background work get to run. On timeout it returns quietly, and the next assertion
     * reports the failure.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listShowsTheStoredFavouritesOrTheEmptyView() {
        FavouritesActivity empty = open();
        assertEquals(View.VISIBLE, empty.binding.emptyView.getVisibility());
        assertEquals(View.GONE, empty.binding.rvFavourites.getVisibility());

        preferences.addFavourite(RED);
        preferences.addFavourite(BLUE);
        FavouritesActivity activity = open();
        assertEquals(View.GONE, activity.binding.emptyView.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.rvFavourites.getVisibility());
        assertEquals(2, activity.adapter.getItemCount());
    }

    @Test
    public void aFavouriteOpensItsPageWhoseBridgeAddsAndRemovesAndBackClosesPageThenScreen() throws Exception {
        // The stored language ends up in the page URL as lang=fr.
        RuntimeEnvironment.getApplication().getSharedPreferences("photo.color.changer.editor", 0)
                .edit().putString("languageset", "fr").apply();
        preferences.addFavourite(RED);
        FavouritesActivity activity = open();
        WebView web = openFirst(activity);

        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.binding.rvFavourites.getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/ai-anime-art-web/anime-aiart-favpage.html?appname=photo.color.changer.editor&"));
        assertTrue(url, url.endsWith("&appname=photo.color.changer.editor&lang=fr"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // JSONObject.quote turns the data URI into a JavaScript string literal.
        assertEquals("javascript:showImage(" + org.json.JSONObject.quote(RED) + ")", shadowOf(web).getLastLoadedUrl());

        JavascriptBridge bridge = (JavascriptBridge) shadowOf(web).getJavascriptInterface("AndroidBridge");
        java.io.File png = java.io.File.createTempFile("link", ".png");
        java.nio.file.Files.write(png.toPath(), "png".getBytes());
        // The bridge reads the linked file in the background and then shows it in the page as a
        // base64 PNG data URI; the quoting escapes its slash.
        bridge.loadImageLink(png.toURI().toString());
        await(() -> shadowOf(web).getLastLoadedUrl().contains("cG5n"));
        assertEquals("javascript:showImage(\"data:image\\/png;base64,cG5n\")", shadowOf(web).getLastLoadedUrl());

        // Adding is asynchronous, and the new favourite goes first, giving BLUE then RED.
        bridge.postAction("fav", BLUE);
        await(() -> preferences.getFavourites().size() == 2);
        assertEquals(Arrays.asList(BLUE, RED), preferences.getFavourites());
        // Removal is checked at once, so it completes before postAction returns.
        bridge.postAction("remove-fav", RED);
        assertEquals(Collections.singletonList(BLUE), preferences.getFavourites());

        // The first back closes only the page; the list comes back and is refreshed to the single
        // remaining favourite.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.rvFavourites.getVisibility());
        await(() -> activity.adapter.getItemCount() == 1);
        assertEquals(1, activity.adapter.getItemCount());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageLinksSaveToTheMediaStoreAndShareThroughTheFileProvider() throws Exception {
        preferences.addFavourite(RED);
        FavouritesActivity activity = open();
        WebView web = openFirst(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, PremiumScreensTest.request("https://app.local/save-image")));
        // The save link inserts into the images collection of the primary external volume, off the
        // main thread.
        await(() -> !shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(MediaStore.Images.Media.getContentUri("external_primary"),
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());

        assertTrue(client.shouldOverrideUrlLoading(web, PremiumScreensTest.request("https://app.local/share-image")));
        // A one-element array lets the lambda keep the intent it polls for.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertEquals("photo.color.changer.editor.provider", share.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());
    }

    @Test
    public void offlineDialogRetriesOrLeaves() throws Exception {
        PremiumScreensTest.goOffline();
        preferences.addFavourite(RED);
        FavouritesActivity activity = open();
        // Offline, the list adapter is not created until retry is tapped.
        assertEquals(null, activity.adapter);

        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.positiveButton).performClick();
        await(() -> activity.adapter.getItemCount() == 1);
        assertEquals(1, activity.adapter.getItemCount());

        // A second screen built while still offline shows its own dialog, and that dialog's
        // negative button finishes it.
        FavouritesActivity other = open();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.negativeButton).performClick();
        assertTrue(other.isFinishing());
    }
}

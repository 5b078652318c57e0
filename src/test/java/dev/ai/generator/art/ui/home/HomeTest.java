/*
 * Robolectric tests for the home tab's WebView page, checking what each page link does through
 * HomeFragmentWebViewClient and what the fragment sends back to the page. They cover free-use
 * limits, usage counters per mode, clipboard, favourites, premium-gated downloads, speech and
 * photo input, paywall links and offline retry. Each test builds a fresh MainActivity with home()
 * and reads or edits the app's SharedPreferences directly, so values set before a click decide the
 * outcome. Helper started pops the next started activity, lastJs reads the last URL given to
 * loadUrl (page loads and javascript: calls alike), and await polls for an activity started late.
 */
package dev.ai.generator.art.ui.home;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.PushNotiSideBySideTest;
import dev.ai.generator.art.ui.PremiumScreensTest;
import dev.ai.generator.art.ui.favourites.FavouritesActivity;
import dev.ai.generator.art.ui.main.MainActivity;
import dev.ai.generator.art.ui.premium.PremiumActivity;
import dev.ai.generator.art.ui.premium.PremiumNewActivity;
import dev.ai.generator.art.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SharedPreferences prefs;

    /** A shared storage volume, as on a device; FileProvider's folders of an earlier test are forgotten. */
    @Before
    public void setUp() throws Exception {
        PushNotiSideBySideTest.freshStorage();
        // The same preferences file the app reads; createKeepsToTheFreeLimits shows edits made
        // after home() already take effect on the next click.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE);
    }

    /** The home tab, as the main screen opens it. */
    private static HomeFragment home() {
        FragmentActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posted navigation so the home fragment is the primary one before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        return (HomeFragment) host.getSupportFragmentManager().findFragmentById(R.id.navHostContainer)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Follows a link of the home page, as the WebView hands it to its client. */
    private static boolean click(HomeFragment fragment, String action, String json) {
        WebView web = fragment.getBinding().webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returns the client's verdict: true when it handles the link itself, false when the
        // WebView should load it.
        return client.shouldOverrideUrlLoading(web, PremiumScreensTest.request("https://app.local/" + action + "/" + Uri.encode(json)));
    }

    private static String started(HomeFragment fragment) {
        Intent intent = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        // Explicit intents give their class name, implicit ones such as ACTION_VIEW or a chooser
        // give their action, and null means nothing started; each call consumes one intent, so
        // successive calls see successive starts.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    private static String lastJs(HomeFragment fragment) {
        return shadowOf(fragment.getBinding().webView).getLastLoadedUrl();
    }

    private static Intent await(HomeFragment fragment) throws InterruptedException {
        Intent started = null;
        // Up to 250 passes of 20 ms, idling the main looper each time so work posted back to it
        // can start the activity.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            started = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void homeLoadsItsPageAndItsLinksGoThroughItsClient() {
        HomeFragment fragment = home();
        WebView web = fragment.getBinding().webView;
        assertNotNull(shadowOf(web).getJavascriptInterface("AndroidBridge"));
        assertTrue(shadowOf(web).getWebViewClient() instanceof HomeFragmentWebViewClient);
        // The view model's page URL ends with the home page marker and pass flag.
        assertTrue(fragment.getViewModel().getPageUrl().endsWith("&apppage=home&pass=1"));
        // The bridge's page reads no local files and runs no insecure content.
        assertFalse(web.getSettings().getAllowFileAccess());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        assertTrue(click(fragment, "settings", ""));
        assertEquals(SettingsActivity.class.getName(), started(fragment));
        // started consumed the settings intent, so this one sees only the favourites start.
        assertTrue(click(fragment, "fav-list", ""));
        assertEquals(FavouritesActivity.class.getName(), started(fragment));
        // Links the client doesn't know leave the app, as the inline client it replaced did.
        assertTrue(click(fragment, "about", ""));
        assertEquals(Intent.ACTION_VIEW, started(fragment));
        // A bundled asset URL is not claimed, so the WebView loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                PremiumScreensTest.request("file:///android_asset/ai-anime-art-web/ai-colorize-photos.html")));

        // With history, back goes back one page in the WebView; without it, the activity finishes.
        shadowOf(web).setCanGoBack(true);
        fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(fragment.requireActivity().isFinishing());
    }

    @Test
    public void createKeepsToTheFreeLimits() {
        // Usage 1 against limit 1 still generates, calling the page's generateImage with an empty
        // fcmToken; blocking starts only once usage exceeds the limit.
        prefs.edit().putInt("FREE_USE", 1).putInt("DAILY_FREE_USAGES", 1).apply();
        HomeFragment fragment = home();
        click(fragment, "create", "");
        assertTrue(lastJs(fragment), lastJs(fragment).startsWith("javascript:generateImage(`{\"fcmToken\":\"\"}`)"));

        // Usage 2 over limit 1: the first blocked attempt opens PremiumActivity and the next one
        // PremiumNewActivity.
        prefs.edit().putInt("DAILY_FREE_USAGES", 2).apply();
        click(fragment, "create", "");
        assertEquals(PremiumActivity.class.getName(), started(fragment));
        click(fragment, "create", "");
        assertEquals(PremiumNewActivity.class.getName(), started(fragment));

        // For a purchased user the OTHER pair is checked here, and usage 4 over limit 3 shows a
        // dialog holding ivPremium instead of starting an activity.
        prefs.edit().putBoolean("purchased", true).putInt("FREE_USE_OTHER", 3).putInt("DAILY_FREE_OTHER", 4).apply();
        click(fragment, "create", "");
        assertNull(started(fragment));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ivPremium));
    }

    @Test
    public void resultsCountAgainstTheirModesCounter() {
        HomeFragment fragment = home();
        click(fragment, "result-generated", "{\"usage\":2}");
        // A free user's result is stored under DAILY_FREE_USAGES.
        assertEquals(2, prefs.getInt("DAILY_FREE_USAGES", 0));

        prefs.edit().putBoolean("purchased", true).apply();
        // Purchased results go by mode: "modeB" with usage 3 fills DAILY_FREE_BETA, "" with usage
        // 1 fills DAILY_FREE_OTHER, and the free counter keeps its 2.
        fragment.getViewModel().setMode("modeB");
        click(fragment, "result-generated", "{\"usage\":3}");
        fragment.getViewModel().setMode("");
        click(fragment, "result-generated", "{\"usage\":1}");
        assertEquals(3, prefs.getInt("DAILY_FREE_BETA", 0));
        assertEquals(1, prefs.getInt("DAILY_FREE_OTHER", 0));
        assertEquals(2, prefs.getInt("DAILY_FREE_USAGES", 0));
    }

    @Test
    public void copyFavouritesAndErrorsReachTheUser() {
        HomeFragment fragment = home();
        click(fragment, "copy", "{\"text\":\"a sunset\"}");
        ClipboardManager clipboard = (ClipboardManager) fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a sunset", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(fragment, "fav", "{\"url\":\"https://img.example/1.jpg\"}");
        // The favourite toast is posted, so the looper is idled before reading it.
        ShadowLooper.idleMainLooper();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        // The list is stored as a JSON array string whose slashes are escaped as \/.
        assertEquals("[\"https:\\/\\/img.example\\/1.jpg\"]", prefs.getString("FAVOURITES", null));
        click(fragment, "remove-fav", "{\"url\":\"https://img.example/1.jpg\"}");
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        // Removing the last entry leaves an empty array, not a missing key.
        assertEquals("[]", prefs.getString("FAVOURITES", null));

        click(fragment, "show-toast", "{\"message\":\"Try another photo\"}");
        // show-toast opens an AlertDialog with the message, not a toast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Try another photo", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void downloadsAreForPremiumAndSaveToTheGalleryOnConfirm() throws Exception {
        File image = folder.newFile("result.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        String json = "{\"url\":\"" + image.toURI() + "\"}";
        HomeFragment fragment = home();
        click(fragment, "download", json);
        // A user without premium is sent to the paywall instead of downloading.
        assertEquals(PremiumActivity.class.getName(), started(fragment));

        prefs.edit().putBoolean("purchased", true).apply();
        click(fragment, "download", json);
        // After purchase the download waits for confirmation; the positive button dismisses the
        // dialog and the save then runs, polled for up to about five seconds.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < 250 && shadowOf(fragment.requireContext().getContentResolver()).getInsertStatements().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(MediaStore.Images.Media.getContentUri("external_primary"),
                shadowOf(fragment.requireContext().getContentResolver()).getInsertStatements().get(0).getUri());

        click(fragment, "preview-lock", json);
        assertEquals("Lock screen", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());

        // An empty file is enough; its insert goes to the video collection, as the second row.
        File video = folder.newFile("clip.mp4");
        click(fragment, "download-video", "{\"url\":\"" + video.toURI() + "\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        for (int i = 0; i < 250 && shadowOf(fragment.requireContext().getContentResolver()).getInsertStatements().size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(MediaStore.Video.Media.getContentUri("external_primary"),
                shadowOf(fragment.requireContext().getContentResolver()).getInsertStatements().get(1).getUri());

        click(fragment, "share", json);
        Intent chooser = await(fragment);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is nested in the chooser's EXTRA_INTENT, and its stream uses the app's
        // provider authority.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("photo.color.changer.editor.provider", stream.getAuthority());
    }

    @Test
    public void speechAndPickedPhotosAreHandedToThePage() throws Exception {
        HomeFragment fragment = home();
        Activity host = fragment.requireActivity();
        click(fragment, "speech", "");
        // Speech recognition is started for a result; the test then feeds onActivityResult
        // directly with request code 10.
        Intent speech = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> said = new ArrayList<>();
        said.add("a red car");
        fragment.onActivityResult(10, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        // The recognised phrase reaches the page through feedText as a quoted string.
        assertEquals("javascript:feedText(\"a red car\")", lastJs(fragment));

        File photo = folder.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        Uri picked = Uri.parse("content://photos.test/picked/1");
        // The shadow resolver serves the real JPEG bytes for this content URI, as if the user had
        // picked it.
        shadowOf(host.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
        // The link carries "u-7" as plain text, not JSON, and it is passed back unchanged as the
        // second argument.
        click(fragment, "uploadImages2025", "u-7");
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();
        // This reply uses evaluateJavascript, so lastJs, which reads loadUrl calls, would not see
        // it.
        String js = shadowOf(fragment.getBinding().webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.uploadImages2025([\"data:image\\/jpeg;base64,"));
        assertTrue(js, js.endsWith("\"],`u-7`)"));

        // A file that is no image is not handed on, and nothing crashes.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions thrown while the looper runs are collected; the earlier handler is restored
        // before any assertion.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Uri text = Uri.parse("content://photos.test/picked/2");
        shadowOf(host.getContentResolver()).registerInputStreamSupplier(text, () -> new ByteArrayInputStream("not a photo".getBytes()));
        click(fragment, "uploadImages2025", "u-8");
        picker = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(text));
        ShadowLooper.idleMainLooper();
        Thread.currentThread().setUncaughtExceptionHandler(handler);
        assertTrue(crashes.toString(), crashes.isEmpty());
        // The last evaluated script is still the one for the JPEG, so nothing was sent for the
        // text file.
        assertEquals(js, shadowOf(fragment.getBinding().webView).getLastEvaluatedJavascript());
    }

    @Test
    public void premiumLinksOpenThePaywallAndBuyingStaysUnpaid() {
        HomeFragment fragment = home();
        click(fragment, "premium-page", "");
        assertEquals(PremiumActivity.class.getName(), started(fragment));
        click(fragment, "buylifetime", "");
        // After the buy links, the looper is idled; neither purchased nor monthlySubscribed is
        // set.
        click(fragment, "premium", "{\"planType\":\"monthly\"}");
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("purchased", false));
        assertFalse(prefs.getBoolean("monthlySubscribed", false));
        click(fragment, "close-premium", "");
        // close-premium reloads the bundled home page.
        assertTrue(lastJs(fragment).startsWith("file:///android_asset/ai-anime-art-web/ai-colorize-photos.html?"));
    }

    @Test
    public void offlineHomeOffersRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after going offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        PremiumScreensTest.goOffline();
        HomeFragment fragment = home();
        // Built offline, the fragment registers no bridge.
        assertNull(shadowOf(fragment.getBinding().webView).getJavascriptInterface("AndroidBridge"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network restored, the retry button loads the bundled home page.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(lastJs(fragment).startsWith("file:///android_asset/ai-anime-art-web/ai-colorize-photos.html?"));
    }
}

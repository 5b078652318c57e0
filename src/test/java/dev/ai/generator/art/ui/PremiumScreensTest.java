/*
 * Robolectric tests of the two premium screens, plus static helpers that the other screen tests
 * reuse. PremiumActivity loads a bundled page whose query carries the stored language, plan and
 * "g" values, and its WebViewClient intercepts app links for buying and closing.
 * PremiumNewActivity loads a fixed paywall address or, when "PREMIUM_URLS" holds a JSON list, the
 * address from that list. Both screens show a dialog when offline: its positive button loads the
 * page and its negative button finishes the screen. goOffline, request and webView let other tests
 * drive the same conditions.
 */
package dev.ai.generator.art.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.premium.PremiumActivity;
import dev.ai.generator.art.ui.premium.PremiumNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumScreensTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the same preferences file the screens read, so values written here before an
        // activity is built end up in its URL.
        prefs = app.getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE);
    }

    /**
     * Clears the shadow ConnectivityManager's active network, so code reading it sees no
     * connection. Robolectric resets shadows between tests, so each test that needs to be offline
     * calls this first.
     */
    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * A main-frame GET request with a user gesture and no headers, which is enough to feed a URL
     * to WebViewClient.shouldOverrideUrlLoading.
     */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    @Test
    public void premiumLoadsTheBundledPageAndItsBuyLinkStaysUnpaid() {
        prefs.edit().putString("languageset", "fr").putString("prefsPlan", "yearly").putString("g", "man").apply();
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();

        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/ai-anime-art-web/anime-premium-page/premium.html?appname=photo.color.changer.editor&lang=fr&light&"));
        assertTrue(url, url.endsWith("&prefs=yearly&g=man"));

        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        // A return of true means the client handled the lifetime link itself instead of letting
        // the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), request("https://app.local/premium/lifetime")));
        ShadowLooper.idleMainLooper();
        // Even after the posted work runs, tapping the buy link alone records no purchase.
        assertFalse(prefs.getBoolean("purchased", false));

        client.shouldOverrideUrlLoading(webView(activity), request("https://app.local/close-premium"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumBackFinishes() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumOfflineShowsRetryAndExit() {
        goOffline();
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Offline, nothing is loaded until the retry button is tapped.
        assertEquals(null, shadowOf(webView(activity)).getLastLoadedUrl());

        ((Button) dialog.findViewById(R.id.positiveButton)).performClick();
        // Retry works here without restoring the network: the dialog closes and the page loads
        // anyway.
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().contains("premium.html"));
    }

    @Test
    public void premiumNewLoadsThePaywallOrOneOfThePremiumUrls() {
        PremiumNewActivity fixed = Robolectric.buildActivity(PremiumNewActivity.class).setup().get();
        assertTrue(shadowOf(webView(fixed)).getLastLoadedUrl().startsWith("https://paywall.example?appname="));

        // A JSON array with a single address, so that address is the only one the screen can pick.
        prefs.edit().putString("PREMIUM_URLS", "[\"https://offers.example/a.html\"]").apply();
        PremiumNewActivity listed = Robolectric.buildActivity(PremiumNewActivity.class).setup().get();
        String url = shadowOf(webView(listed)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://offers.example/a.html?appname="));
        // The screen appends its own query to the listed address, ending with the light flag.
        assertTrue(url, url.endsWith("&light"));
    }

    @Test
    public void premiumNewOfflineExitFinishes() {
        goOffline();
        PremiumNewActivity activity = Robolectric.buildActivity(PremiumNewActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(R.id.negativeButton)).performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric tests of the legal-page screen and the language picker. PrivacyAndTerms is started
 * with an extra whose key picks the privacy or the terms page, and its WebView's last URL shows
 * which page it opened. Offline, it shows a platform AlertDialog whose buttons retry or close.
 * SetLanguageActivity lists languages in a RecyclerView, stores the picked one in the app's shared
 * preferences under "languageset" and finishes on done. Offline, it shows an AppCompat dialog
 * whose negative button finishes it.
 */
package dev.ai.generator.art.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.languageset.SetLanguageActivity;
import dev.ai.generator.art.ui.onboarding_activity.PrivacyAndTerms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageAndPrivacyTest {

    /**
     * Builds a fresh, fully set-up PrivacyAndTerms with the given extra key; the tests vary only
     * the key, and the value is fixed.
     */
    private static PrivacyAndTerms privacy(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyAndTerms.class).putExtra(extra, "1");
        return Robolectric.buildActivity(PrivacyAndTerms.class, intent).setup().get();
    }

    @Test
    public void privacyAndTermsLoadTheirPages() {
        WebView privacy = privacy("privacy").findViewById(R.id.webViewPrivacyPolicy);
        assertTrue(shadowOf(privacy).getLastLoadedUrl().startsWith("https://legal.example/wellness/privacy.php?appname="));
        WebView terms = privacy("termsofuse").findViewById(R.id.webViewPrivacyPolicy);
        String url = shadowOf(terms).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://legal.example/wellness/terms.php?appname="));
        assertTrue(url, url.endsWith("&apptitle=Photo Colorizer"));
    }

    @Test
    public void privacyOfflineRetriesOrCloses() {
        PremiumScreensTest.goOffline();
        PrivacyAndTerms activity = privacy("privacy");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Restores a connected, available active network before tapping retry, so the retry runs
        // with the device online.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, 1, 0, true, android.net.NetworkInfo.State.CONNECTED));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's follow-up work may be posted to the main looper; idling runs it before the
        // URL is read.
        ShadowLooper.idleMainLooper();
        WebView web = activity.findViewById(R.id.webViewPrivacyPolicy);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("privacy.php"));

        // Going offline again makes the second activity, built afterwards, show its own dialog.
        PremiumScreensTest.goOffline();
        PrivacyAndTerms other = privacy("termsofuse");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(other.isFinishing());
    }

    @Test
    public void languageChoiceIsStoredForEveryScreen() {
        SetLanguageActivity activity = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.languageList);
        // A RecyclerView creates no rows until it is measured and laid out; without this, the view
        // holder lookup below returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(6, list.getAdapter().getItemCount());

        // Position 2 of the six rows is expected to store the code "fr".
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.doneButton).performClick();

        assertEquals("fr", RuntimeEnvironment.getApplication()
                .getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE).getString("languageset", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageOfflineShowsRetryDialog() {
        PremiumScreensTest.goOffline();
        SetLanguageActivity activity = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        // This screen's dialog is the AppCompat AlertDialog, unlike the platform one that
        // PrivacyAndTerms shows.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.negativeButton).performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Robolectric tests of the explore tab of the main screen. Each test builds MainActivity, picks
 * the explore item on its bottom navigation, and reads the fragment the navigation host then
 * shows. The tab's WebView is checked through its shadow's last loaded URL. One test checks the
 * bundled page's query and that back finishes the host. The other starts offline and checks that
 * the dialog's positive button loads the page.
 */
package dev.ai.generator.art.ui;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.explore.ExploreFragment;
import dev.ai.generator.art.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {

    /** The explore tab, as the main screen shows it when the tab is picked. */
    private static ExploreFragment show(FragmentActivity host) {
        ((BottomNavigationView) host.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.exploreFragment);
        // Runs the navigation work that the selection posted to the main looper; without it the
        // host would still show the previous destination.
        ShadowLooper.idleMainLooper();
        // The navigation host's child manager holds the current destination as its primary
        // navigation fragment.
        return (ExploreFragment) host.getSupportFragmentManager().findFragmentById(R.id.navHostContainer)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void exploreLoadsItsPageAndBackFinishes() {
        FragmentActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExploreFragment fragment = show(host);
        WebView web = fragment.requireView().findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/ai-anime-art-web/anime-aiart-explore.html?deviceid="));
        assertTrue(url, url.contains("&appname=photo.color.changer.editor&lang="));

        // Back goes through the dispatcher, so any back callbacks registered by the fragment or
        // the activity receive it.
        host.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void exploreOfflineOffersTryAgain() {
        PremiumScreensTest.goOffline();
        FragmentActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExploreFragment fragment = show(host);
        WebView web = fragment.requireView().findViewById(R.id.webView);
        // The page must not have loaded: either nothing was loaded, or the last URL is not the
        // explore page.
        assertFalse(shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().contains("explore"));

        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("anime-aiart-explore.html"));
    }
}

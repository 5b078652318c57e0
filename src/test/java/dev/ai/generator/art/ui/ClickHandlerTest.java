/*
 * Checks the no-connection dialogs after PremiumScreensTest.goOffline(). On the main screen, the
 * negative button finishes the activity unless the explore view model's keepScreenOpen flag is
 * set. On the new onboarding screen, the positive button retries: while offline it shows a fresh
 * dialog, and once online it loads a page from the app's assets.
 */
package dev.ai.generator.art.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.Dialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.explore.ExploreFragment;
import dev.ai.generator.art.ui.main.MainActivity;
import dev.ai.generator.art.ui.newonboarding.NewOnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClickHandlerTest {

    /**
     * Switches the bottom navigation to explore and idles the main looper so the navigation
     * commits. It then takes the explore fragment from the nav host's child fragment manager,
     * where it is the primary navigation fragment.
     */
    private static ExploreFragment offlineExplore(MainActivity host) {
        ((BottomNavigationView) host.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.exploreFragment);
        ShadowLooper.idleMainLooper();
        return (ExploreFragment) host.getSupportFragmentManager().findFragmentById(R.id.navHostContainer)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void exitDialogsCloseTheScreenUnlessItIsKeptOpen() {
        PremiumScreensTest.goOffline();
        MainActivity kept = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting the flag after setup but before the click is enough, because the flag is read
        // when the negative button is pressed.
        offlineExplore(kept).getViewModel().keepScreenOpen = true;
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(kept.isFinishing());

        // A second activity, with the flag left unset, must finish on the same click.
        MainActivity left = Robolectric.buildActivity(MainActivity.class).setup().get();
        offlineExplore(left);
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertTrue(left.isFinishing());
    }

    @Test
    public void onboardingRetryLoadsOnceOnlineOrAsksAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is saved first so it can be restored after going offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        PremiumScreensTest.goOffline();
        NewOnboardingActivity activity = Robolectric.buildActivity(NewOnboardingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewOnboardingActivity.class)).setup().get();
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.positiveButton).performClick();
        assertFalse(first.isShowing());
        // A retry while still offline dismisses the first dialog and shows a new instance, rather
        // than reshowing the same one.
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        second.findViewById(R.id.positiveButton).performClick();
        // Once online, the retry loads a page from the app's assets into the web view.
        assertTrue(shadowOf(activity.getWebView()).getLastLoadedUrl().startsWith("file:///android_asset/"));
    }
}

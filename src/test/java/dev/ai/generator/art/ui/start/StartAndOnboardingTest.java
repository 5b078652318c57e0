package dev.ai.generator.art.ui.start;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.PremiumScreensTest;
import dev.ai.generator.art.ui.main.MainActivity;
import dev.ai.generator.art.ui.newonboarding.NewOnboardingActivity;
import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;
import dev.ai.generator.art.ui.splash.SplashActivity;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndOnboardingTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE);
    }

    private static OnBoardingMainActivity onboarding(Intent intent) {
        return Robolectric.buildActivity(OnBoardingMainActivity.class, intent).setup().get();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static String loaded(OnBoardingMainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void splashCountsTheLaunchAndGoesToOnboarding() {
        prefs.edit().putInt("SPLASH_DIALOG_COUNT", 4).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(5, prefs.getInt("SPLASH_DIALOG_COUNT", 0));
        assertTrue(prefs.getBoolean("introductoryshow", false));
        assertTrue(splash.getViewModel().appPreferences.appIsReady());
        assertFalse(splash.isFinishing());

        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(OnBoardingMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashGoesToTheNewOnboardingWhereTheFlagSaysSo() {
        prefs.edit().putBoolean("NEW_ONBOARDING_FLAG", true).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(NewOnboardingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunShowsTheOnboardingPageAndItsStartLinkOpensTheApp() {
        OnBoardingMainActivity activity = onboarding(intent(OnBoardingMainActivity.class));
        String url = loaded(activity);
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/onboarding_2025.html?"));
        assertTrue(url, url.contains("appname=photo.color.changer.editor&lang=en"));
        assertTrue(url, url.endsWith("&pageType=onboarding"));
        assertTrue(activity.browserData.onboardingActive);

        activity.browserData.shouldOverrideUrlLoading(activity.webView, PremiumScreensTest.request("https://app.local/load-home"));
        assertTrue(prefs.getBoolean("appOpened", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterOnboardingTheMainScreenOpensWithTheLink() {
        prefs.edit().putBoolean("appOpened", true).apply();
        OnBoardingMainActivity activity = onboarding(intent(OnBoardingMainActivity.class).putExtra("link", "https://deeplinks.example/premium"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://deeplinks.example/premium", next.getStringExtra("link"));
        assertFalse(prefs.getBoolean("premiumapp", true));
    }

    @Test
    public void extrasChooseTheOnboardingPage() {
        assertTrue(loaded(onboarding(intent(OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardView"))).endsWith("&pageType=premium#slide6"));
        assertTrue(loaded(onboarding(intent(OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardNotifyPremium"))).startsWith("file:///android_asset/onboarding/premium_notification.html?"));
        assertTrue(loaded(onboarding(intent(OnBoardingMainActivity.class).putExtra("changePrefs", "changePrefs"))).endsWith("&pageType=change#change"));
        prefs.edit().putString("languageset", "fr").putString("6month_trial", "yes").apply();
        assertTrue(loaded(onboarding(intent(OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardLifetime"))).startsWith("file:///android_asset/onboarding/premiumalphanew.html?"));
    }

    @Test
    public void backDuringOnboardingShowsTheExitOfferWithATrial() {
        prefs.edit().putString("languageset", "fr").putString("6month_trial", "yes").apply();
        OnBoardingMainActivity activity = onboarding(intent(OnBoardingMainActivity.class));
        activity.onBackPressed();
        assertTrue(prefs.getBoolean("appOpened", false));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.skipButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onboardingOfflineRetriesOrExits() {
        PremiumScreensTest.goOffline();
        OnBoardingMainActivity activity = onboarding(intent(OnBoardingMainActivity.class));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(null, loaded(activity));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newOnboardingOpensTheOfferOrThePreferences() {
        NewOnboardingActivity offer = Robolectric.buildActivity(NewOnboardingActivity.class,
                intent(NewOnboardingActivity.class).putExtra("OfferPageOpen", true)).setup().get();
        assertTrue(shadowOf(offer.webView).getLastLoadedUrl().endsWith("&pageType=premium#slide6"));
        NewOnboardingActivity prefsPage = Robolectric.buildActivity(NewOnboardingActivity.class,
                intent(NewOnboardingActivity.class).putExtra("openPage", "changePref")).setup().get();
        assertTrue(shadowOf(prefsPage.webView).getLastLoadedUrl().endsWith("&pageType=change#change"));
    }
}

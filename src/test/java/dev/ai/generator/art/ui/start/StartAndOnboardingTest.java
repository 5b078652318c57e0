/*
 * Robolectric tests for the app's launch path: the splash screen counting launches and moving on
 * after its delay, the choice of onboarding page from intent extras and stored settings, the page
 * links, the back-press offer, the offline dialog, the new onboarding screen's pages and voice
 * input, and the console run of Start. Every test shares one SharedPreferences file, fetched in
 * setUp. Values are written there before an activity is built, because the assertions show the
 * screens act on them while they are being built. Robolectric gives each test a fresh application,
 * so values written in one test do not reach the next.
 */
package dev.ai.generator.art.ui.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.speech.RecognizerIntent;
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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import start.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndOnboardingTest {

    /**
     * The app's preferences file, where the screens keep launch counts, flags, language and trial
     * settings.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE);
    }

    /**
     * setup() runs create, start, resume and visible, so any page load or redirect done there has
     * already happened when this returns.
     */
    private static OnBoardingMainActivity onboarding(Intent intent) {
        return Robolectric.buildActivity(OnBoardingMainActivity.class, intent).setup().get();
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Returns null when the activity loaded nothing into its WebView; the offline test relies on
     * that.
     */
    private static String loaded(OnBoardingMainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /** The page's URL, after checking that the page is shipped and can read its first parameter. */
    private static String readable(String url) throws Exception {
        Uri uri = Uri.parse(url);
        RuntimeEnvironment.getApplication().getAssets().open(uri.getPath().replace("/android_asset/", "")).close();
        assertEquals(url, "photo.color.changer.editor", uri.getQueryParameter("appname"));
        return url;
    }

    @Test
    public void splashCountsTheLaunchAndGoesToOnboarding() {
        // Starting from 4 makes the expected value 5, which shows one increment per splash launch.
        prefs.edit().putInt("SPLASH_DIALOG_COUNT", 4).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(5, prefs.getInt("SPLASH_DIALOG_COUNT", 0));
        assertTrue(prefs.getBoolean("introductoryshow", false));
        assertTrue(splash.getViewModel().appPreferences.appIsReady());
        assertFalse(splash.isFinishing());

        // Navigation happens only after a delayed post, so the splash is not finishing until two
        // seconds of main-looper time have passed.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(OnBoardingMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashGoesToTheNewOnboardingWhereTheFlagSaysSo() {
        // With only this flag set, the same splash delay leads to NewOnboardingActivity instead.
        prefs.edit().putBoolean("NEW_ONBOARDING_FLAG", true).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(NewOnboardingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunShowsTheOnboardingPageAndItsStartLinkOpensTheApp() throws Exception {
        OnBoardingMainActivity activity = onboarding(intent(OnBoardingMainActivity.class));
        String url = readable(loaded(activity));
        assertTrue(url, url.startsWith("file:///android_asset/onboarding/onboarding_2025.html?"));
        assertTrue(url, url.contains("appname=photo.color.changer.editor&lang=en"));
        assertTrue(url, url.endsWith("&pageType=onboarding"));
        assertTrue(activity.browserData.onboardingActive);

        // Calls the page client directly with the in-page start link; handling it records
        // appOpened, starts MainActivity and finishes onboarding.
        activity.browserData.shouldOverrideUrlLoading(activity.webView, PremiumScreensTest.request("https://app.local/load-home"));
        assertTrue(prefs.getBoolean("appOpened", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterOnboardingTheMainScreenOpensWithTheLink() {
        // Once appOpened is stored, onboarding shows no page and forwards to MainActivity with the
        // same link extra.
        prefs.edit().putBoolean("appOpened", true).apply();
        OnBoardingMainActivity activity = onboarding(intent(OnBoardingMainActivity.class).putExtra("link", "https://deeplinks.example/premium"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://deeplinks.example/premium", next.getStringExtra("link"));
        // The default here is true, so this passes only if the activity stored premiumapp as
        // false.
        assertFalse(prefs.getBoolean("premiumapp", true));
    }

    @Test
    public void extrasChooseTheOnboardingPage() throws Exception {
        // Only the suffix is checked here; the premium slide is reached through the fragment
        // #slide6.
        assertTrue(loaded(onboarding(intent(OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardView"))).endsWith("&pageType=premium#slide6"));
        assertTrue(readable(loaded(onboarding(intent(OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardNotifyPremium")))).startsWith("file:///android_asset/onboarding/premium_notification.html?"));
        assertTrue(readable(loaded(onboarding(intent(OnBoardingMainActivity.class).putExtra("changePrefs", "changePrefs")))).endsWith("&pageType=change#change"));
        // Switching the language to fr and turning on the trial changes both the lifetime card's
        // page and the lang parameter checked below.
        prefs.edit().putString("languageset", "fr").putString("6month_trial", "yes").apply();
        assertTrue(readable(loaded(onboarding(intent(OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardLifetime")))).startsWith("file:///android_asset/onboarding/premiumalphanew.html?"));
        String preferences = readable(loaded(onboarding(intent(OnBoardingMainActivity.class).putExtra("changePrefs", "changePrefs"))));
        assertTrue(preferences, preferences.startsWith("file:///android_asset/onboarding/changePref.html?appname=photo.color.changer.editor&lang=fr&"));
        String plan = readable(loaded(onboarding(intent(OnBoardingMainActivity.class).putExtra("fromCardView", "myplan"))));
        assertTrue(plan, plan.startsWith("file:///android_asset/onboarding/onboarding_2025.html?") && plan.endsWith("&pageType=plan#plan"));
    }

    @Test
    public void backDuringOnboardingShowsTheExitOfferWithATrial() {
        prefs.edit().putString("languageset", "fr").putString("6month_trial", "yes").apply();
        OnBoardingMainActivity activity = onboarding(intent(OnBoardingMainActivity.class));
        // With the trial setting on, back marks the app as opened and shows an offer dialog
        // instead of leaving.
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
        // Offline, no page is loaded and an AlertDialog is shown instead.
        OnBoardingMainActivity activity = onboarding(intent(OnBoardingMainActivity.class));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(null, loaded(activity));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The finish only takes effect once the main looper runs the work posted by the button.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newOnboardingOpensTheOfferOrThePreferences() throws Exception {
        NewOnboardingActivity offer = Robolectric.buildActivity(NewOnboardingActivity.class,
                intent(NewOnboardingActivity.class).putExtra("OfferPageOpen", true)).setup().get();
        assertTrue(readable(shadowOf(offer.webView).getLastLoadedUrl()).endsWith("&pageType=premium#slide6"));
        NewOnboardingActivity prefsPage = Robolectric.buildActivity(NewOnboardingActivity.class,
                intent(NewOnboardingActivity.class).putExtra("openPage", "changePref")).setup().get();
        assertTrue(shadowOf(prefsPage.webView).getLastLoadedUrl().endsWith("&pageType=change#change"));
    }

    @Test
    public void speakOnTheNewOnboardingStartsVoiceInputAndFeedsThePage() {
        NewOnboardingActivity activity = Robolectric.buildActivity(NewOnboardingActivity.class).setup().get();
        WebView webView = activity.webView;
        // True means the client handled the speech link itself, so the WebView does not load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PremiumScreensTest.request("https://app.local/speech")));
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> said = new ArrayList<>();
        said.add("l'été");
        // Sends the recognizer's answer back as if the speech activity had returned RESULT_OK.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        // The apostrophe is escaped with a backslash so the text stays inside the single-quoted
        // JavaScript string: l'été becomes 'l\'été'.
        assertEquals("feedText('l\\'été', false);", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void readmeStartGoesFromTheSplashToOnboarding() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Start reports the screens it visits only on standard output, so output is captured as
        // UTF-8 to be read afterwards.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new Start().start();
        } finally {
            // Restored in finally so that later tests still print to the console after a failure.
            System.setOut(console);
        }
        String out = printed.toString("UTF-8");
        int splash = out.indexOf("Screen: " + SplashActivity.class.getName());
        // The onboarding line must come after the splash line, which checks the order of screens,
        // not just that both appeared.
        assertTrue(out, splash >= 0 && out.indexOf("Screen: " + OnBoardingMainActivity.class.getName()) > splash);
    }
}

/*
 * Robolectric tests of the settings rows in SettingsActivity and in the old and new settings
 * fragments. Each test clicks rows and reads the queued started intents through the shadow
 * activity, using started to reduce each intent to a short class name and, when asked, one extra.
 * getNextStartedActivity removes the intent it returns, so each click is read once and in order.
 * The visibility of the premium and language rows comes from stored flags: subscription or
 * purchase flags hide the premium row, and a recorded language list shows the language row. The
 * new fragment is reached through MainActivity's navigation; the old one is added by hand to
 * another app activity.
 */
package dev.ai.generator.art.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.languageset.SetLanguageActivity;
import dev.ai.generator.art.ui.main.MainActivity;
import dev.ai.generator.art.ui.settings.SettingsActivity;
import dev.ai.generator.art.ui.settings.SettingsFragment;
import dev.ai.generator.art.ui.settings.SettingsNewFragment;
import dev.ai.generator.art.ui.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE);
    }

    /** The screen the last click started, as "ClassName" or "ClassName extra=value". */
    private static String started(Activity activity, String extra) {
        // Takes and removes the oldest intent the shadow recorded, so each call matches the
        // earliest click not yet read.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String name = intent.getComponent().getShortClassName();
        // The short class name may keep a leading package part, such as
        // ".premium.PremiumActivity"; cutting after the last dot leaves "PremiumActivity".
        name = name.substring(name.lastIndexOf('.') + 1);
        // With an extra, the result reads like "PrivacyAndTerms privacy=privacy", with the value
        // taken from the intent's extras.
        return extra == null ? name : name + " " + extra + "=" + intent.getExtras().get(extra);
    }

    /** The old settings tab, in a Hilt activity of the app (no screen of the app hosts it). */
    private static <T extends Fragment> T show(FragmentActivity host, T fragment) {
        // commitNow adds the fragment synchronously, and idling then runs anything its views
        // posted.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void settingsShowsVersionAndPremiumAndLanguageRowsByTheStoredFlags() {
        // This activity is built before any splash run, so no languages are recorded and the
        // language row stays hidden.
        SettingsActivity unrecorded = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, unrecorded.binding.languageRow.getVisibility());

        // A fresh install starts on the splash, which records the app's languages.
        Robolectric.buildActivity(SplashActivity.class).setup();
        SettingsActivity fresh = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("v1.0.15", fresh.binding.versionText.getText().toString());
        assertEquals(View.VISIBLE, fresh.binding.premiumRow.getVisibility());
        assertEquals(View.VISIBLE, fresh.binding.languageRow.getVisibility());
        fresh.binding.languageRow.performClick();
        assertEquals("SetLanguageActivity fromSettings=true", started(fresh, "fromSettings"));

        // Setting the six-month subscription flag hides the premium row on the next screen built.
        prefs.edit().putBoolean("sixMonthSubscribed", true).apply();
        SettingsActivity premium = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, premium.binding.premiumRow.getVisibility());
    }

    @Test
    public void settingsActivityRowsOpenTheirScreens() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The first click opens PremiumNewActivity and the second opens PremiumActivity. Both
        // clicks add to the stored openCount, which ends at 2 from an empty store.
        activity.binding.premiumRow.performClick();
        assertEquals("PremiumNewActivity", started(activity, null));
        // The click also leaves the activity's analytics instance set up.
        assertTrue(activity.firebaseAnalytics.isInitialized());
        activity.binding.premiumRow.performClick();
        assertEquals("PremiumActivity", started(activity, null));
        assertEquals(2, prefs.getInt("openCount", 0));

        activity.binding.languageRow.performClick();
        assertEquals("SetLanguageActivity fromSettings=true", started(activity, "fromSettings"));
        activity.binding.thirdRow.performClick();
        assertEquals("DeleteAccountActivity", started(activity, null));
        activity.binding.fourthRow.performClick();
        assertEquals("OnBoardingMainActivity changePrefs=changePrefs", started(activity, "changePrefs"));
        activity.binding.fifthRow.performClick();
        // The rate row first tries the store app's market: link.
        assertEquals("market://details?id=photo.color.changer.editor", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.binding.sixthRow.performClick();
        // Sharing goes through a chooser, and the real share intent is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=photo.color.changer.editor"));
        activity.binding.seventhRow.performClick();
        assertEquals("PrivacyAndTerms termsofuse=termsofuse", started(activity, "termsofuse"));
        activity.binding.eighthRow.performClick();
        assertEquals("PrivacyAndTerms privacy=privacy", started(activity, "privacy"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAStoreApp() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Registers a browser that handles only https views. With checkActivities on, starting the
        // market: intent throws because no activity handles it, so the screen has to fall back to
        // the https store address.
        ComponentName browser = new ComponentName("browser.example", "browser.example.Main");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, https);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        activity.binding.fifthRow.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=photo.color.changer.editor", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void oldSettingsTabRowsFollowTheActivity() {
        // The purchase flag hides the premium row here, and a language count of 3 shows the
        // language row.
        prefs.edit().putBoolean("purchased", true).putInt("LANGUAGE_COUNT", 3).apply();
        // This activity serves only as a host that can hold fragments.
        FragmentActivity host = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        SettingsFragment fragment = show(host, new SettingsFragment());
        assertEquals("v1.0.15", fragment.binding.versionText.getText().toString());
        assertEquals(View.GONE, fragment.binding.premiumRow.getVisibility());
        assertEquals(View.VISIBLE, fragment.binding.languageRow.getVisibility());

        // performClick works on a hidden view, so the gone premium row still opens its screen.
        fragment.binding.premiumRow.performClick();
        assertEquals("PremiumNewActivity", started(host, null));
        fragment.binding.thirdRow.performClick();
        assertEquals("DeleteAccountActivity", started(host, null));
        fragment.binding.fourthRow.performClick();
        assertEquals("OnBoardingMainActivity changePrefs=changePrefs", started(host, "changePrefs"));
        fragment.binding.eighthRow.performClick();
        assertEquals("PrivacyAndTerms privacy=privacy", started(host, "privacy"));
    }

    @Test
    public void newSettingsTabRowsIncludingPreferencesByOnboardingFlagAndBack() {
        // An openCount of 1 makes the premium row open PremiumActivity, as the second click did in
        // the activity test.
        prefs.edit().putInt("openCount", 1).apply();
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.settingsNewFragment).performClick();
        ShadowLooper.idleMainLooper();
        // Drops whatever intent the tab switch queued, so later reads see only the rows' intents.
        shadowOf(host).getNextStartedActivity();
        SettingsNewFragment fragment = (SettingsNewFragment) host.getSupportFragmentManager()
                .findFragmentById(R.id.navHostContainer).getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals("v1.0.15", fragment.binding.versionText.getText().toString());
        assertEquals(View.VISIBLE, fragment.binding.premiumRow.getVisibility());
        // No splash ran in this test, so no languages are recorded and the language row stays
        // gone.
        assertEquals(View.GONE, fragment.binding.languageRow.getVisibility());

        fragment.binding.premiumRow.performClick();
        assertEquals("PremiumActivity", started(host, null));
        fragment.binding.fourthRow.performClick();
        assertEquals("OnBoardingMainActivity changePrefs=changePrefs", started(host, "changePrefs"));
        // The flag is read at click time, so the same row now opens NewOnboardingActivity.
        prefs.edit().putBoolean("NEW_ONBOARDING_FLAG", true).apply();
        fragment.binding.fourthRow.performClick();
        assertEquals("NewOnboardingActivity openPage=changePref", started(host, "openPage"));
        fragment.binding.seventhRow.performClick();
        assertEquals("PrivacyAndTerms termsofuse=termsofuse", started(host, "termsofuse"));
        fragment.binding.ninthRow.performClick();
        assertEquals("DeleteAccountActivity", started(host, null));

        // The first row acts as back and returns navigation to the home destination.
        fragment.binding.firstRow.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.homeFragment, host.navController.getCurrentDestination().getId());
    }
}

/*
 * Robolectric tests for MainActivity's launch behaviour, driven by values written to the app's
 * SharedPreferences before each launch. They cover the tabs and colour, one-time scheduling of
 * onboarding work, the daily counter reset, which paywall or offer opens, routing of link and push
 * extras, MainActivityListener storing remote config or defaults, the reminder alarm's dependence
 * on notification permission, and keeping activated remote config across resumes. main builds and
 * fully sets up a fresh activity and idles the looper, and next returns the class of the next
 * activity it started.
 */
package dev.ai.generator.art.ui.main;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.main.listeners.MainActivityListener;

import com.aravind.onetimepurchase.PremiumOneTime;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.newonboarding.NewOnboardingActivity;
import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;
import dev.ai.generator.art.ui.premium.PremiumActivity;
import dev.ai.generator.art.ui.premium.PremiumNewActivity;
import dev.ai.generator.art.ui.pushnotisidebyside.PushNotiSideBySideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The file MainActivity reads, so values written before main() decide what the launch
        // does.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE);
    }

    private static MainActivity main(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Activities started by posted work are recorded only after this idle.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private static String next(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Assumes an explicit intent; an implicit one would have no component.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void mainScreenShowsItsTabsInTheAppColoursAndSchedulesTheReminderOnce() throws Exception {
        MainActivity activity = main(intent());
        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigation);
        assertTrue(bar.getMenu().size() > 0);
        assertEquals(R.id.homeFragment, activity.navController.getCurrentDestination().getId());
        // The view model reports the app's primary colour as this hex string.
        assertEquals("#3F51B5", activity.getMViewModel().getPrimaryColor());
        assertTrue(prefs.getBoolean("allNotifyWorkScheduled", false));
        List<WorkInfo> work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("OnboardingNotificationWork").get();
        // Exactly one entry under the unique work name shows the reminder work is enqueued once.
        assertEquals(1, work.size());
    }

    @Test
    public void aNewDateResetsTheDailyCounters() {
        // An old stored date with nonzero counters: the launch writes today's ISO date and zeroes
        // both counters.
        prefs.edit().putString("CURRENT_DATE", "2000-01-01").putInt("DAILY_FREE_USAGES", 3).putInt("DAILY_FREE_OTHER", 2).apply();
        main(intent());
        assertEquals(java.time.LocalDate.now().toString(), prefs.getString("CURRENT_DATE", null));
        assertEquals(0, prefs.getInt("DAILY_FREE_USAGES", -1));
        assertEquals(0, prefs.getInt("DAILY_FREE_OTHER", -1));
    }

    @Test
    public void thePaywallOpensForFreeUsersByLaunchCount() {
        prefs.edit().putBoolean("SPLASH_SHOWN", true).putInt("SPLASH_DIALOG_COUNT", 4).apply();
        // Launch count 4 with the splash already shown opens PremiumActivity.
        assertEquals(PremiumActivity.class.getName(), next(main(intent())));

        prefs.edit().putInt("SPLASH_DIALOG_COUNT", 3).putBoolean("SPLASH_FIRST_LOAD_SHOW", true).apply();
        // Count 3 with the first-load flag opens PremiumNewActivity instead.
        assertEquals(PremiumNewActivity.class.getName(), next(main(intent())));

        prefs.edit().putBoolean("purchased", true).apply();
        // A purchased user gets no paywall whatever the counters.
        assertNull(next(main(intent())));
    }

    @Test
    public void theOneTimeOfferFollowsItsRules() {
        prefs.edit().putBoolean("SPLASH_SHOWN", true).putInt("SPLASH_DIALOG_COUNT", 2)
                .putBoolean("introductoryshow", true).apply();
        MainActivity activity = main(intent());
        // Count 2 with introductoryshow set opens the one-time offer and records 1 in
        // appOpenedtime.
        assertEquals(PremiumOneTime.class.getName(), next(activity));
        assertEquals(1, prefs.getInt("appOpenedtime", 0));

        prefs.edit().putInt("appOpenedtime", 3).apply();
        // With appOpenedtime at 3 the offer is not shown again.
        assertNull(next(main(intent())));
    }

    @Test
    public void linksAndPushIntentsAreRouted() {
        // The "link" extra for buying premium opens OnBoardingMainActivity with a fromCardView
        // extra of "fromCardView".
        MainActivity activity = main(intent().putExtra("link", "https://deeplinks.example/buypremium"));
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));

        // A push deeplink opens PushNotiSideBySideActivity and forwards its payload unchanged.
        activity.onNewIntent(intent().putExtra("deeplink", "home-pushmessage-sidebyside").putExtra("payload", "{\"a\":1}"));
        Intent push = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushNotiSideBySideActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("{\"a\":1}", push.getStringExtra("payload"));

        // This fromCardView value opens NewOnboardingActivity with OfferPageOpen true.
        activity.onNewIntent(intent().putExtra("fromCardView", "fromCardNotifyPremium"));
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewOnboardingActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getBooleanExtra("OfferPageOpen", false));
    }

    @Test
    public void remoteConfigValuesAreStoredOrDefaulted() {
        MainActivity activity = main(intent());
        // A successful fetch stores the config values, here FREE_USE 1, STYLES_NUM 3 and
        // PREMIUM_URLS as a JSON array string.
        new MainActivityListener(activity, 5).onComplete(Tasks.forResult(true));
        assertEquals(1, prefs.getInt("FREE_USE", -1));
        assertEquals(3, prefs.getInt("STYLES_NUM", -1));
        assertTrue(prefs.getString("PREMIUM_URLS", "").startsWith("["));

        prefs.edit().putInt("FREE_USE_BETA", 7).apply();
        // A failed fetch writes defaults over stored values: the 7 becomes 24.
        new MainActivityListener(activity, 5).onComplete(Tasks.forException(new Exception("offline")));
        assertEquals(24, prefs.getInt("FREE_USE_BETA", -1));
    }

    @Test
    public void theOneTimeReminderAlarmIsSetOnceNotificationsAreAllowed() {
        MainActivity activity = main(intent());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        new MainActivityListener(activity, 0).scheduleOneTimeNotification();
        // Without POST_NOTIFICATIONS granted, no alarm is set.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        new MainActivityListener(activity, 0).scheduleOneTimeNotification();
        // Once permission is granted, the alarm repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
    }

    /** The activated values stay in use while a resume's fetch is under way, on each screen that fetches. */
    @Test
    public void resumingKeepsTheActivatedRemoteConfig() {
        MainActivity activity = main(intent());
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.navHostContainer)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        PushNotiSideBySideActivity push = Robolectric.buildActivity(PushNotiSideBySideActivity.class).setup().get();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // The activated styles_num is read after each resume that triggers a fetch: the
        // activity's, the home fragment's and the push screen's.
        assertEquals(3, config.getLong("styles_num"));

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertEquals(3, config.getLong("styles_num"));
        home.onResume();
        assertEquals(3, config.getLong("styles_num"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(push);
        assertEquals(3, config.getLong("styles_num"));
    }
}

/*
 * Runs real app screens under Robolectric against StandIn's server. It checks what those screens
 * store in the preferences file photo.color.changer.editor and which requests StandIn.requests()
 * logged. setUp starts the server before each test, and tests that need it down stop it
 * themselves. await polls a condition while running the main looper, so callbacks that network
 * answers post to the main thread actually get delivered.
 */
package dev.ai.generator.art.remote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.deleteaccount.DeleteAccountActivity;
import dev.ai.generator.art.ui.main.MainActivity;
import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The app's server calls, answered by the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE);
    }

    /**
     * Polls every 50 ms for up to 20 seconds, which is roughly 400 rounds, and fails the test on
     * timeout. Idling the main looper each round runs queued main-thread work such as response
     * listeners, which would otherwise never reach the activity.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void theMainScreenStoresTheNotificationListOfItsLanguage() throws Exception {
        // The language is stored before setup so that MainActivity sees it when it is created.
        prefs.edit().putString("languageset", "fr").apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> prefs.getString("notificationListData", null) != null);
        // The stored list must contain the text New styles from the server's answer; the message
        // argument prints the stored value if the check fails.
        assertTrue(prefs.getString("notificationListData", ""), prefs.getString("notificationListData", "").contains("New styles"));
        assertTrue(StandIn.requests().contains("GET alerts.example/api/notifications?ai-art&appname=photo.color.changer.editor"));
    }

    @Test
    public void withTheServerDownTheOldListStaysAndTheScreenOpens() throws Exception {
        // With the server stopped the fetch fails. The preset list must survive that failure
        // unchanged, and the activity must not finish.
        StandIn.stop();
        prefs.edit().putString("notificationListData", "{\"notifications\":[]}").putString("NotificationListSeed", "").apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // There is no change to await here, so the test sleeps a second and then runs pending
        // main-thread work before checking.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals("{\"notifications\":[]}", prefs.getString("notificationListData", null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onboardingStoresThePremiumIdsOnceADay() throws Exception {
        SharedPreferences appPrefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE);
        Robolectric.buildActivity(OnBoardingMainActivity.class).setup();
        // The first onboarding start fetches and stores the premium ids. The raw answer is kept as
        // well, which is why a key without its own assert, such as six_month_premiumId, can be
        // found inside premiumidJson.
        await(() -> appPrefs.getString("lifeTime_premiumId", null) != null);
        assertEquals("photo_colorizer_lifetime", appPrefs.getString("lifeTime_premiumId", null));
        assertEquals("photo_colorizer_monthly", appPrefs.getString("monthly_premiumId", null));
        assertTrue(appPrefs.getString("premiumidJson", "").contains("six_month_premiumId"));

        // Today's date, written in day, month-name, year form, is saved as the last fetch date, so
        // a second start must not fetch again. The split length grows with each logged grid.php
        // request, so an unchanged length means no new request was made.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        appPrefs.edit().putString("PremiumIdSeed", today).apply();
        int asked = StandIn.requests().split("grid.php").length;
        Robolectric.buildActivity(OnBoardingMainActivity.class).setup();
        Thread.sleep(500);
        assertEquals(asked, StandIn.requests().split("grid.php").length);
    }

    /** Types the email into the screen's field and confirms. */
    private static String deleteAccount(String email) throws Exception {
        DeleteAccountActivity activity = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.emailText)).setText(email);
        activity.findViewById(R.id.deleteButton).performClick();
        // Waits until a result dialog is showing and returns its text, so callers can compare it
        // with the success string.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.resultText)).getText().toString();
    }

    @Test
    public void accountDeletionIsPostedAndReported() throws Exception {
        String success = RuntimeEnvironment.getApplication().getString(R.string.delete_account_requested);
        assertEquals(success, deleteAccount("user@mail.example"));
        assertTrue(StandIn.requests(), StandIn.requests().contains("POST accounts.example/user-deletion-api.php body: "));
        // The form is URL-encoded, so the @ in the email appears as %40 in the logged body.
        assertTrue(StandIn.requests().contains("email=user%40mail.example"));
        assertTrue(StandIn.requests().contains("package_name=photo.color.changer.editor"));
    }

    @Test
    public void accountDeletionReportsARefusalOrAServerDown() throws Exception {
        String success = RuntimeEnvironment.getApplication().getString(R.string.delete_account_requested);
        // An empty email is still posted, and email=& shows the empty field. The server's refusal
        // must produce a text other than success; after the server is stopped, a valid email must
        // fail as well.
        assertFalse(success.equals(deleteAccount("")));
        assertTrue(StandIn.requests().contains("email=&"));
        StandIn.stop();
        assertFalse(success.equals(deleteAccount("user@mail.example")));
    }
}

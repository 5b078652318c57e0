package app.settings.click;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.deleteaccount.DeleteAccountActivity;
import dev.ai.generator.art.ui.languageset.SetLanguageActivity;
import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;
import dev.ai.generator.art.ui.onboarding_activity.PrivacyAndTerms;
import dev.ai.generator.art.ui.premium.PremiumActivity;
import dev.ai.generator.art.ui.premium.PremiumNewActivity;
import dev.ai.generator.art.ui.settings.SettingsActivity;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import preferences.AppPreferences;

/**
 * Handles every clickable row of the settings activity. There is one instance per row, and
 * actionId picks the branch. Ids 0 to 6 each have their own branch, and any other value, including
 * a negative one, opens the privacy page.
 */
public final class SettingsActivityClickListener implements View.OnClickListener {
    public final int actionId;
    public final SettingsActivity activity;

    public SettingsActivityClickListener(SettingsActivity settingsActivity, int i) {
        this.actionId = i;
        this.activity = settingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent;
        SettingsActivity settingsActivity = this.activity;
        switch (this.actionId) {
            case 0:
                // Throws before any intent is built if no activity was bound.
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("flow_name", "premium opened from settings");
                    ((FirebaseAnalytics) settingsActivity.firebaseAnalytics.getValue()).logEvent("premium_triggered", bundle);
                    SharedPreferences sharedPreferences = settingsActivity.preferences;
                    // An unset preferences field throws here. The catch below logs it, so the
                    // premium screen is not opened and the counter is not advanced.
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                        throw null;
                    }
                    // apply() updates the in-memory value at once and writes to disk later.
                    sharedPreferences.edit().putBoolean("premiumFromSettings", false).apply();
                    // Alternates between the two premium screens by open count: 0 opens
                    // PremiumNewActivity, 1 opens PremiumActivity, and 2 opens the new one again.
                    if (settingsActivity.getViewModel().appPreferences.getOpenCount() % 2 == 0) {
                        intent = new Intent(settingsActivity.getApplicationContext(), PremiumNewActivity.class);
                    } else {
                        intent = new Intent(settingsActivity.getApplicationContext(), PremiumActivity.class);
                    }
                    settingsActivity.startActivity(intent);
                    // Incremented only after startActivity returns, so a failed launch shows the
                    // same screen on the next tap.
                    AppPreferences appPreferences = settingsActivity.getViewModel().appPreferences;
                    appPreferences.setOpenCount(appPreferences.getOpenCount() + 1);
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                Intent languageIntent = new Intent(settingsActivity, SetLanguageActivity.class);
                languageIntent.putExtra("fromSettings", true);
                settingsActivity.startActivity(languageIntent);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                settingsActivity.startActivity(new Intent(settingsActivity, DeleteAccountActivity.class));
                return;
            case 3:
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                try {
                    Intent onboardingIntent = new Intent(settingsActivity, OnBoardingMainActivity.class);
                    onboardingIntent.putExtra("changePrefs", "changePrefs");
                    settingsActivity.startActivity(onboardingIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
            case 4:
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                try {
                    // Tries the store app through the market scheme first.
                    settingsActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=photo.color.changer.editor")));
                    return;
                } catch (ActivityNotFoundException e) {
                    settingsActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=photo.color.changer.editor")));
                    return;
                }
            case 5:
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                String string = settingsActivity.getString(R.string.enjoy_also_with, "photo.color.changer.editor");
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.TEXT", string);
                shareIntent.setType("text/plain");
                // A null title gives the chooser its default heading. The chooser appears on every
                // tap instead of using a remembered default app.
                settingsActivity.startActivity(Intent.createChooser(shareIntent, null));
                return;
            case 6:
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                try {
                    Intent termsIntent = new Intent(settingsActivity, PrivacyAndTerms.class);
                    termsIntent.putExtra("termsofuse", "termsofuse");
                    settingsActivity.startActivity(termsIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
            default:
                Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
                try {
                    Intent privacyIntent = new Intent(settingsActivity, PrivacyAndTerms.class);
                    privacyIntent.putExtra("privacy", "privacy");
                    settingsActivity.startActivity(privacyIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
        }
    }
}

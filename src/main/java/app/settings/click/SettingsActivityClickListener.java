/*
 * Turns a click on a settings row of the host activity into one of several actions, picked by the
 * action id fixed when the listener is built. The actions are: a premium screen, language choice,
 * account deletion, onboarding in preference-editing mode, the store listing, a share sheet, terms
 * of use or privacy policy. Only the premium branch touches shared state. It logs an analytics
 * event, clears a preference flag and advances a stored open counter, and that counter decides
 * which of two premium screens the next premium click opens.
 */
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

public final class SettingsActivityClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick. Values 0 to 6 have their own cases, and every other value,
     * negative ones included, falls through to the privacy-policy default.
     */
    public final int actionId;
    /**
     * The host supplies the context for every intent, and in case 0 also the analytics holder, the
     * preferences and the view model.
     */
    public final SettingsActivity activity;

    public SettingsActivityClickListener(SettingsActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent;
        switch (this.actionId) {
            case 0:
                // The whole premium flow sits in one try, so any exception is logged and the
                // remaining steps are skipped instead of crashing the click.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("flow_name", "premium opened from settings");
                    ((FirebaseAnalytics) activity.firebaseAnalytics.getValue()).logEvent("premium_triggered", bundle);
                    SharedPreferences sharedPreferences = activity.preferences;
                    // The preferences are a late-initialized property. If they are still null, the
                    // thrown UninitializedPropertyAccessException is caught below, so the flag
                    // write, the launch and the counter increment are all skipped.
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                        throw null;
                    }
                    sharedPreferences.edit().putBoolean("premiumFromSettings", false).apply();
                    // Even counts pick the new premium screen and odd counts the older one. For
                    // example, a count of 4 opens PremiumNewActivity and is stored as 5, so the
                    // next click opens PremiumActivity. A negative odd count gives -1 here and
                    // also takes the else branch.
                    if (activity.getViewModel().appPreferences.getOpenCount() % 2 == 0) {
                        intent = new Intent(activity.getApplicationContext(), PremiumNewActivity.class);
                    } else {
                        intent = new Intent(activity.getApplicationContext(), PremiumActivity.class);
                    }
                    activity.startActivity(intent);
                    // The counter is advanced only after startActivity returns. A launch that
                    // throws leaves it unchanged, so the same screen is chosen on the next try.
                    AppPreferences appPreferences = activity.getViewModel().appPreferences;
                    appPreferences.setOpenCount(appPreferences.getOpenCount() + 1);
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                }
                return;
            case 1:
                Intent languageIntent = new Intent(activity, SetLanguageActivity.class);
                languageIntent.putExtra("fromSettings", true);
                activity.startActivity(languageIntent);
                return;
            case 2:
                activity.startActivity(new Intent(activity, DeleteAccountActivity.class));
                return;
            case 3:
                try {
                    Intent onboardingIntent = new Intent(activity, OnBoardingMainActivity.class);
                    onboardingIntent.putExtra("changePrefs", "changePrefs");
                    activity.startActivity(onboardingIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
            case 4:
                try {
                    // The market: scheme needs an app that can resolve it. When none does,
                    // startActivity throws ActivityNotFoundException and the same listing is
                    // opened through its web address instead.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=photo.color.changer.editor")));
                    return;
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=photo.color.changer.editor")));
                    return;
                }
            case 5:
                // The app's package id is passed as the format argument of the localized share
                // text.
                String shareText = activity.getString(R.string.enjoy_also_with, "photo.color.changer.editor");
                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                shareIntent.setType("text/plain");
                // The chooser lets the user pick the receiving app, and a null title leaves the
                // system's default title in place.
                activity.startActivity(Intent.createChooser(shareIntent, null));
                return;
            case 6:
                try {
                    Intent termsIntent = new Intent(activity, PrivacyAndTerms.class);
                    termsIntent.putExtra("termsofuse", "termsofuse");
                    activity.startActivity(termsIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
            // Reached for any action id outside 0 to 6. It opens the same screen as case 6 and
            // differs only in which string extra it adds.
            default:
                try {
                    Intent privacyIntent = new Intent(activity, PrivacyAndTerms.class);
                    privacyIntent.putExtra("privacy", "privacy");
                    activity.startActivity(privacyIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
        }
    }
}

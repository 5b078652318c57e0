/*
 * Handles clicks on the rows of the settings fragment, choosing an action by the id captured at
 * construction. The actions match the activity-hosted listener: premium screen, language, account
 * deletion, onboarding preference editing, store listing, sharing, terms and privacy. All intents
 * are built from the fragment's context, and launches go through the fragment. The premium branch
 * alternates between two premium screens using an open counter kept in the view model's app
 * preferences, and it increments that counter after each successful launch.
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
import dev.ai.generator.art.ui.settings.SettingsFragment;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import preferences.AppPreferences;

public final class SettingsFragmentClickListener implements View.OnClickListener {
    /**
     * Ids 0 to 6 have their own cases, and anything else opens the privacy policy.
     */
    public final int actionId;
    /**
     * Every branch calls requireContext or getString on this fragment, so it must be attached when
     * the click arrives.
     */
    public final SettingsFragment fragment;

    public SettingsFragmentClickListener(SettingsFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent;
        switch (this.actionId) {
            case 0:
                // Any exception in this flow, including a missing preferences instance or a
                // detached fragment, is caught and logged. Later steps then do not run.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("flow_name", "premium opened from settings");
                    ((FirebaseAnalytics) fragment.firebaseAnalytics.getValue()).logEvent("premium_triggered", bundle);
                    SharedPreferences sharedPreferences = fragment.preferences;
                    // Stands for a Kotlin lateinit that was never assigned. The exception is
                    // caught by the catch below, so neither the flag nor the counter changes and
                    // no screen opens.
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                        throw null;
                    }
                    sharedPreferences.edit().putBoolean("premiumFromSettings", false).apply();
                    // The parity of the stored count picks the screen. A count of 0 opens
                    // PremiumNewActivity and becomes 1, after which the next click opens
                    // PremiumActivity.
                    if (fragment.getViewModel().appPreferences.getOpenCount() % 2 == 0) {
                        intent = new Intent(fragment.requireContext(), PremiumNewActivity.class);
                    } else {
                        intent = new Intent(fragment.requireContext(), PremiumActivity.class);
                    }
                    fragment.startActivity(intent);
                    // The view model is read again here instead of being kept from the check
                    // above. The increment happens only once startActivity has returned normally.
                    AppPreferences appPreferences = fragment.getViewModel().appPreferences;
                    appPreferences.setOpenCount(appPreferences.getOpenCount() + 1);
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                }
                return;
            case 1:
                // This branch has no try. If the fragment is detached, the IllegalStateException
                // from requireContext leaves onClick uncaught.
                Intent languageIntent = new Intent(fragment.requireContext(), SetLanguageActivity.class);
                languageIntent.putExtra("fromSettings", true);
                fragment.startActivity(languageIntent);
                return;
            case 2:
                fragment.startActivity(new Intent(fragment.requireContext(), DeleteAccountActivity.class));
                return;
            case 3:
                try {
                    // The onboarding screen gets a string extra whose key and value are the same
                    // text. The terms and privacy branches follow the same pattern.
                    Intent onboardingIntent = new Intent(fragment.requireContext(), OnBoardingMainActivity.class);
                    onboardingIntent.putExtra("changePrefs", "changePrefs");
                    fragment.startActivity(onboardingIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
            case 4:
                try {
                    // The store app is tried first. If no activity handles the market: URI,
                    // ActivityNotFoundException sends the user to the web page for the same
                    // listing.
                    fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=photo.color.changer.editor")));
                    return;
                } catch (ActivityNotFoundException e) {
                    fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=photo.color.changer.editor")));
                    return;
                }
            case 5:
                // The fragment's getString formats the localized sentence with the package id as
                // its argument, and it needs the fragment to be attached.
                String shareText = fragment.getString(R.string.enjoy_also_with, "photo.color.changer.editor");
                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                shareIntent.setType("text/plain");
                // createChooser wraps the plain-text send intent so the user always gets the app
                // picker, and the null title keeps the default.
                fragment.startActivity(Intent.createChooser(shareIntent, null));
                return;
            case 6:
                try {
                    Intent termsIntent = new Intent(fragment.requireContext(), PrivacyAndTerms.class);
                    termsIntent.putExtra("termsofuse", "termsofuse");
                    fragment.startActivity(termsIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
            // Covers every id other than 0 to 6. Its only difference from case 6 is the privacy
            // extra.
            default:
                try {
                    Intent privacyIntent = new Intent(fragment.requireContext(), PrivacyAndTerms.class);
                    privacyIntent.putExtra("privacy", "privacy");
                    fragment.startActivity(privacyIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
        }
    }
}

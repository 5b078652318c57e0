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

/**
 * Handles the same rows as the activity listener but is launched from a fragment. Ids 0 to 6 each
 * have their own branch, and any other value opens the privacy page.
 */
public final class SettingsFragmentClickListener implements View.OnClickListener {
    public final int actionId;
    public final SettingsFragment fragment;

    public SettingsFragmentClickListener(SettingsFragment settingsFragment, int i) {
        this.actionId = i;
        this.fragment = settingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent;
        SettingsFragment settingsFragment = this.fragment;
        switch (this.actionId) {
            case 0:
                // Throws before any intent is built if no fragment was bound.
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("flow_name", "premium opened from settings");
                    ((FirebaseAnalytics) settingsFragment.firebaseAnalytics.getValue()).logEvent("premium_triggered", bundle);
                    SharedPreferences sharedPreferences = settingsFragment.preferences;
                    // Thrown inside the try. A missing preferences field is only logged, and both
                    // the launch and the counter update are skipped.
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                        throw null;
                    }
                    sharedPreferences.edit().putBoolean("premiumFromSettings", false).apply();
                    // Even counts open PremiumNewActivity and odd counts open PremiumActivity.
                    // With counts 3 and then 4, consecutive taps open PremiumActivity and then
                    // PremiumNewActivity.
                    if (settingsFragment.getViewModel().appPreferences.getOpenCount() % 2 == 0) {
                        intent = new Intent(settingsFragment.requireContext(), PremiumNewActivity.class);
                    } else {
                        intent = new Intent(settingsFragment.requireContext(), PremiumActivity.class);
                    }
                    settingsFragment.startActivity(intent);
                    // Advanced only once startActivity has returned, so a failed launch keeps the
                    // same screen for the next tap.
                    AppPreferences appPreferences = settingsFragment.getViewModel().appPreferences;
                    appPreferences.setOpenCount(appPreferences.getOpenCount() + 1);
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                // requireContext throws if the fragment is detached. This branch, like the delete,
                // rate and share branches, has no catch, so that exception propagates.
                Intent languageIntent = new Intent(settingsFragment.requireContext(), SetLanguageActivity.class);
                languageIntent.putExtra("fromSettings", true);
                settingsFragment.startActivity(languageIntent);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                settingsFragment.startActivity(new Intent(settingsFragment.requireContext(), DeleteAccountActivity.class));
                return;
            case 3:
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                try {
                    Intent onboardingIntent = new Intent(settingsFragment.requireContext(), OnBoardingMainActivity.class);
                    onboardingIntent.putExtra("changePrefs", "changePrefs");
                    settingsFragment.startActivity(onboardingIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
            case 4:
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                try {
                    settingsFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=photo.color.changer.editor")));
                    return;
                } catch (ActivityNotFoundException e) {
                    settingsFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=photo.color.changer.editor")));
                    return;
                }
            case 5:
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                String string = settingsFragment.getString(R.string.enjoy_also_with, "photo.color.changer.editor");
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.TEXT", string);
                shareIntent.setType("text/plain");
                // A null title uses the system's default chooser heading.
                settingsFragment.startActivity(Intent.createChooser(shareIntent, null));
                return;
            case 6:
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                try {
                    Intent termsIntent = new Intent(settingsFragment.requireContext(), PrivacyAndTerms.class);
                    termsIntent.putExtra("termsofuse", "termsofuse");
                    settingsFragment.startActivity(termsIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
            default:
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                try {
                    Intent privacyIntent = new Intent(settingsFragment.requireContext(), PrivacyAndTerms.class);
                    privacyIntent.putExtra("privacy", "privacy");
                    settingsFragment.startActivity(privacyIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
        }
    }
}

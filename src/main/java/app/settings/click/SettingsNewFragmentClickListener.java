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
import dev.ai.generator.art.ui.newonboarding.NewOnboardingActivity;
import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;
import dev.ai.generator.art.ui.onboarding_activity.PrivacyAndTerms;
import dev.ai.generator.art.ui.premium.PremiumActivity;
import dev.ai.generator.art.ui.premium.PremiumNewActivity;
import dev.ai.generator.art.ui.settings.SettingsNewFragment;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import preferences.AppPreferences;

/**
 * Handles the rows of the newer settings fragment. Ids are shifted compared with the other two
 * listeners: 0 is back, 1 premium, 2 language, 3 preferences, 4 rate, 5 share, 6 terms and 7
 * privacy. Any other value, including a negative one, opens account deletion.
 */
public final class SettingsNewFragmentClickListener implements View.OnClickListener {
    public final int actionId;
    public final SettingsNewFragment fragment;

    public SettingsNewFragmentClickListener(SettingsNewFragment settingsNewFragment, int i) {
        this.actionId = i;
        this.fragment = settingsNewFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent;
        SettingsNewFragment settingsNewFragment = this.fragment;
        switch (this.actionId) {
            case 0:
                Intrinsics.checkNotNullParameter(settingsNewFragment, "this$0");
                // requireActivity throws if the fragment is detached, and there is no catch here.
                settingsNewFragment.requireActivity().onBackPressed();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(settingsNewFragment, "this$0");
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("flow_name", "premium opened from settings");
                    ((FirebaseAnalytics) settingsNewFragment.firebaseAnalytics.getValue()).logEvent("premium_triggered", bundle);
                    SharedPreferences sharedPreferences = settingsNewFragment.preferences;
                    // Thrown inside the try, so it is only logged. Neither the premium screen nor
                    // the counter changes.
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                        throw null;
                    }
                    sharedPreferences.edit().putBoolean("premiumFromSettings", false).apply();
                    // Parity picks the screen: count 4 opens PremiumNewActivity and count 5 opens
                    // PremiumActivity.
                    if (settingsNewFragment.getViewModel().appPreferences.getOpenCount() % 2 == 0) {
                        intent = new Intent(settingsNewFragment.requireContext(), PremiumNewActivity.class);
                    } else {
                        intent = new Intent(settingsNewFragment.requireContext(), PremiumActivity.class);
                    }
                    settingsNewFragment.startActivity(intent);
                    // Runs only after a successful startActivity, so a launch failure repeats the
                    // same choice on the next tap.
                    AppPreferences appPreferences = settingsNewFragment.getViewModel().appPreferences;
                    appPreferences.setOpenCount(appPreferences.getOpenCount() + 1);
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                }
                return;
            case 2:
                Intrinsics.checkNotNullParameter(settingsNewFragment, "this$0");
                Intent languageIntent = new Intent(settingsNewFragment.requireContext(), SetLanguageActivity.class);
                languageIntent.putExtra("fromSettings", true);
                settingsNewFragment.startActivity(languageIntent);
                return;
            case 3:
                Intrinsics.checkNotNullParameter(settingsNewFragment, "this$0");
                try {
                    // A missing flag reads as false and leads to the older onboarding screen.
                    if (settingsNewFragment.getViewModel().appPreferences.prefs.getBoolean("NEW_ONBOARDING_FLAG", false)) {
                        Intent onboardingIntent = new Intent(settingsNewFragment.requireActivity(), NewOnboardingActivity.class);
                        // This branch sets the openPage extra while the other branch sets
                        // changePrefs, so the two target screens receive different keys and
                        // values.
                        onboardingIntent.putExtra("openPage", "changePref");
                        settingsNewFragment.startActivity(onboardingIntent);
                    } else {
                        Intent onboardingIntent = new Intent(settingsNewFragment.requireContext(), OnBoardingMainActivity.class);
                        onboardingIntent.putExtra("changePrefs", "changePrefs");
                        settingsNewFragment.startActivity(onboardingIntent);
                    }
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
            case 4:
                Intrinsics.checkNotNullParameter(settingsNewFragment, "this$0");
                try {
                    settingsNewFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=photo.color.changer.editor")));
                    return;
                } catch (ActivityNotFoundException e) {
                    settingsNewFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=photo.color.changer.editor")));
                    return;
                }
            case 5:
                Intrinsics.checkNotNullParameter(settingsNewFragment, "this$0");
                String string = settingsNewFragment.getString(R.string.enjoy_also_with, "photo.color.changer.editor");
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.TEXT", string);
                shareIntent.setType("text/plain");
                // The null title leaves the chooser with its default heading.
                settingsNewFragment.startActivity(Intent.createChooser(shareIntent, null));
                return;
            case 6:
                Intrinsics.checkNotNullParameter(settingsNewFragment, "this$0");
                try {
                    Intent termsIntent = new Intent(settingsNewFragment.requireContext(), PrivacyAndTerms.class);
                    termsIntent.putExtra("termsofuse", "termsofuse");
                    settingsNewFragment.startActivity(termsIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
            case 7:
                Intrinsics.checkNotNullParameter(settingsNewFragment, "this$0");
                try {
                    Intent privacyIntent = new Intent(settingsNewFragment.requireContext(), PrivacyAndTerms.class);
                    privacyIntent.putExtra("privacy", "privacy");
                    settingsNewFragment.startActivity(privacyIntent);
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
            default:
                Intrinsics.checkNotNullParameter(settingsNewFragment, "this$0");
                // Not wrapped in a try, so a requireContext failure on a detached fragment
                // propagates.
                settingsNewFragment.startActivity(new Intent(settingsNewFragment.requireContext(), DeleteAccountActivity.class));
                return;
        }
    }
}

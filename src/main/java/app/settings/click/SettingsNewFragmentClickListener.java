/*
 * Dispatches clicks from the newer settings fragment to back navigation, the premium screen,
 * language choice, onboarding, the store listing, sharing, terms, privacy or account deletion,
 * depending on the action id given at construction. Ids are shifted compared with the other
 * settings listeners: 0 now means back and 1 premium, and account deletion moved to the default
 * branch. The premium branch reads and advances an open counter in the view model's app
 * preferences to alternate between two premium screens. A stored onboarding flag chooses which of
 * two onboarding flows edits preferences.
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
import dev.ai.generator.art.ui.newonboarding.NewOnboardingActivity;
import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;
import dev.ai.generator.art.ui.onboarding_activity.PrivacyAndTerms;
import dev.ai.generator.art.ui.premium.PremiumActivity;
import dev.ai.generator.art.ui.premium.PremiumNewActivity;
import dev.ai.generator.art.ui.settings.SettingsNewFragment;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;
import preferences.AppPreferences;

public final class SettingsNewFragmentClickListener implements View.OnClickListener {
    /**
     * Values 0 to 7 are matched explicitly, and every other value, negative ones included, opens
     * account deletion.
     */
    public final int actionId;
    /**
     * Supplies the context, host activity, analytics holder, preferences and view model used by
     * the branches. Most branches need it to be attached when the click arrives.
     */
    public final SettingsNewFragment fragment;

    public SettingsNewFragmentClickListener(SettingsNewFragment fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent;
        switch (this.actionId) {
            case 0:
                // Lets a row act as a back button by handing the press to the host activity's own
                // back handling.
                fragment.requireActivity().onBackPressed();
                return;
            case 1:
                // Logging, the flag write, the launch and the counter update share one try, so a
                // failure at any step stops the later ones and is only logged.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("flow_name", "premium opened from settings");
                    ((FirebaseAnalytics) fragment.firebaseAnalytics.getValue()).logEvent("premium_triggered", bundle);
                    SharedPreferences sharedPreferences = fragment.preferences;
                    // If the late-initialized preferences were never set, the thrown exception
                    // reaches the catch below, and nothing is opened or counted.
                    if (sharedPreferences == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                        throw null;
                    }
                    sharedPreferences.edit().putBoolean("premiumFromSettings", false).apply();
                    // An even count opens the newer premium screen and an odd count the older one.
                    // For example, a count of 7 gives 1 here, opens PremiumActivity and is saved
                    // as 8, so the following click opens PremiumNewActivity.
                    if (fragment.getViewModel().appPreferences.getOpenCount() % 2 == 0) {
                        intent = new Intent(fragment.requireContext(), PremiumNewActivity.class);
                    } else {
                        intent = new Intent(fragment.requireContext(), PremiumActivity.class);
                    }
                    fragment.startActivity(intent);
                    AppPreferences appPreferences = fragment.getViewModel().appPreferences;
                    // The counter advances only after a launch that did not throw, which keeps the
                    // alternation tied to screens actually started.
                    appPreferences.setOpenCount(appPreferences.getOpenCount() + 1);
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                }
                return;
            case 2:
                // This branch is unguarded, so an unattached fragment makes requireContext throw
                // out of onClick.
                Intent languageIntent = new Intent(fragment.requireContext(), SetLanguageActivity.class);
                languageIntent.putExtra("fromSettings", true);
                fragment.startActivity(languageIntent);
                return;
            case 3:
                try {
                    // A missing flag counts as false and selects the older onboarding activity.
                    // When the flag is true, the newer flow is started from the host activity with
                    // an openPage extra in place of changePrefs.
                    if (fragment.getViewModel().appPreferences.prefs.getBoolean("NEW_ONBOARDING_FLAG", false)) {
                        Intent onboardingIntent = new Intent(fragment.requireActivity(), NewOnboardingActivity.class);
                        onboardingIntent.putExtra("openPage", "changePref");
                        fragment.startActivity(onboardingIntent);
                    } else {
                        Intent onboardingIntent = new Intent(fragment.requireContext(), OnBoardingMainActivity.class);
                        onboardingIntent.putExtra("changePrefs", "changePrefs");
                        fragment.startActivity(onboardingIntent);
                    }
                    return;
                } catch (Exception e) {
                    Timber.e(e);
                    e.printStackTrace();
                    return;
                }
            case 4:
                try {
                    // When no installed app resolves the market: URI, the resulting
                    // ActivityNotFoundException falls back to the listing's web address.
                    fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=photo.color.changer.editor")));
                    return;
                } catch (ActivityNotFoundException e) {
                    fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=photo.color.changer.editor")));
                    return;
                }
            case 5:
                // The localized text takes the package id as its single format argument before
                // being sent as plain text through a system chooser with a default title.
                String shareText = fragment.getString(R.string.enjoy_also_with, "photo.color.changer.editor");
                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                shareIntent.setType("text/plain");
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
            // Opens the same screen as case 6, and only the string extra differs.
            case 7:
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
            // Reached for any id not listed above. Unlike the other listeners, this is where
            // account deletion lives, with no try around it.
            default:
                fragment.startActivity(new Intent(fragment.requireContext(), DeleteAccountActivity.class));
                return;
        }
    }
}

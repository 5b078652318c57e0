/*
 * Runs a host activity's one-time setup once its context is available, picking the host's class by
 * kind: 1, 2, 6 and 9 each name an activity class, and any other kind does nothing. Each case
 * checks and sets the host's injected flag, so repeated calls act once. Only kind 1 then injects
 * the activity through its generated component.
 */
package app.accountdeletion;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import favourites.FavouritesActivityComponent;

import dev.ai.generator.art.ui.favourites.FavouritesActivity;
import dev.ai.generator.art.ui.languageset.SetLanguageActivity;
import dev.ai.generator.art.ui.onboarding_activity.PrivacyAndTerms;
import dev.ai.generator.art.ui.settings.SettingsActivity;

/**
 * Runs a host activity's one-time injection step once its context is available.
 */
public final class InjectionListener implements OnContextAvailableListener {

    private final Object host;
    /**
     * Decides which class host is cast to; a host of a class other than the one its kind names
     * fails with ClassCastException.
     */
    private final int kind;

    public InjectionListener(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onContextAvailable(Context context) {
        switch (kind) {
            case 1: {
                FavouritesActivity activity = (FavouritesActivity) host;
                if (!activity.getInjected()) {
                    // The flag is set before injecting, so later calls skip the injection.
                    activity.setInjected(true);
                    ((FavouritesActivityComponent) activity.generatedComponent()).injectFavouritesActivity(activity);
                }
                break;
            }
            case 2: {
                SetLanguageActivity activity = (SetLanguageActivity) host;
                if (!activity.getInjected()) {
                    activity.setInjected(true);
                }
                break;
            }
            case 6: {
                PrivacyAndTerms activity = (PrivacyAndTerms) host;
                if (!activity.injected) {
                    activity.injected = true;
                }
                break;
            }
            case 9: {
                SettingsActivity activity = (SettingsActivity) host;
                if (!activity.injected) {
                    activity.injected = true;
                }
                break;
            }
            default:
                break;
        }
    }
}

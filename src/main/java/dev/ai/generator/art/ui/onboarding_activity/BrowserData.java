/*
 * Extends the premium page client with onboarding exits: a first-run flag, kept in shared
 * preferences under appOpened, decides whether closing the premium slide ends onboarding, and
 * leaving onboarding sets that flag and swaps to the main screen.
 */
package dev.ai.generator.art.ui.onboarding_activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import dev.ai.generator.art.ui.main.MainActivity;
import dev.ai.generator.art.ui.newonboarding.NewOnboardingActivity;
import dev.ai.generator.art.ui.premium.PremiumWebViewClient;

/**
 * The onboarding pages' links: load-home (or closing the premium slide during onboarding) ends
 * onboarding and opens the app, speech starts voice input; buying and closing the premium page
 * work as on the premium screens.
 */
public class BrowserData extends PremiumWebViewClient {

    public boolean onboardingActive;
    private final Activity activity;
    private final SharedPreferences prefs;
    private final String deepLink;

    public BrowserData(Context context, Activity activity, SharedPreferences prefs, String deepLink) {
        super(null, activity);
        this.activity = activity;
        this.prefs = prefs;
        this.deepLink = deepLink;
        // True only until the app has been opened once.
        this.onboardingActive = !prefs.getBoolean("appOpened", false);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // close-premium ends onboarding only while the first-run flag is set; after that it falls
        // through to the superclass.
        if (url.contains("load-home") || (onboardingActive && url.contains("close-premium"))) {
            onboardingActive = false;
            // Stored so later instances start with onboardingActive false; apply writes
            // asynchronously.
            prefs.edit().putBoolean("appOpened", true).apply();
            Intent intent = new Intent(activity, MainActivity.class);
            if (deepLink != null && !deepLink.isEmpty()) {
                intent.putExtra("link", deepLink);
            }
            activity.startActivity(intent);
            // Finishing keeps back navigation from returning to onboarding.
            activity.finish();
            return true;
        }
        // Speech links are handled only for the two onboarding activities; on any other activity
        // they go to the premium handling.
        if (url.contains("speech") && activity instanceof OnBoardingMainActivity) {
            ((OnBoardingMainActivity) activity).startVoiceInput();
            return true;
        }
        if (url.contains("speech") && activity instanceof NewOnboardingActivity) {
            ((NewOnboardingActivity) activity).startVoiceInput();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }
}

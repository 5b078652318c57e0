/*
 * Runnable that sets the onboarding page's location hash to slide6 through evaluateJavascript,
 * ignoring any result.
 */
package onboarding;

import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;

/** Back during onboarding: the page moves to its premium slide. */
public final class OnBoardingRunnable implements Runnable {

    private final OnBoardingMainActivity activity;
    private final int kind;

    public OnBoardingRunnable(OnBoardingMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // evaluateJavascript must run on the main thread, so post this there.
        activity.webView.evaluateJavascript("window.location.hash = 'slide6';", null);
    }
}

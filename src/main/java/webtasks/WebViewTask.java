/*
 * Calls the onboarding web view's feedText script with the text and the submit flag; for example,
 * hello with submit true becomes feedText('hello', true);. The null callback drops whatever the
 * script returns.
 */
package webtasks;

import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;

/** Hands the recognised speech to the onboarding page. */
public final class WebViewTask implements Runnable {

    private final OnBoardingMainActivity activity;
    private final String text;
    private final int kind;
    private final boolean submit;

    public WebViewTask(OnBoardingMainActivity activity, String text, int kind, boolean submit) {
        this.activity = activity;
        this.text = text;
        this.kind = kind;
        this.submit = submit;
    }

    @Override
    public void run() {
        activity.webView.evaluateJavascript("feedText('" + text + "', " + submit + ");", null);
    }
}

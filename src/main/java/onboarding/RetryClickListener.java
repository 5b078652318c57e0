/*
 * Retry listener shared by two screens. host is an OnBoardingMainActivity for kind 0 or a
 * PrivacyAndTerms for kind 1, and onClick casts it to match before loading url into webView. Any
 * other kind only dismisses the dialog.
 */
package onboarding;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;
import dev.ai.generator.art.ui.onboarding_activity.PrivacyAndTerms;

/**
 * The offline dialog's retry: checks the connection again and loads the page, or shows the
 * dialog once more.
 */
public final class RetryClickListener implements DialogInterface.OnClickListener {

    /**
     * Typed as Object so one class serves both hosts; a host that does not match its kind throws
     * ClassCastException on click.
     */
    private final Object host;
    private final Context context;
    private final WebView webView;
    private final String url;
    private final int kind;

    public RetryClickListener(Object host, Context context, WebView webView, String url, int kind) {
        this.host = host;
        this.context = context;
        this.webView = webView;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (kind) {
            case 0:
                ((OnBoardingMainActivity) host).loadPage(context, webView, url);
                break;
            case 1:
                ((PrivacyAndTerms) host).loadOrShowRetryDialog(context, webView, url);
                break;
            default:
                break;
        }
    }
}

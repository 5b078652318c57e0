/*
 * Dialog bound to the onboarding activity and sized to 90% of the given width. One button loads
 * the activity's premiumUrl into its webView with directPremium set. The other starts MainActivity
 * and finishes onboarding. Both dismiss the dialog first.
 */
package onboarding;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.main.MainActivity;
import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;

/**
 * The exit offer shown when onboarding is left: take the offer (the premium page) or go on to
 * the app.
 */
public final class PremiumOfferDialog extends Dialog {

    private final OnBoardingMainActivity activity;
    private final int displayWidth;

    public PremiumOfferDialog(Context context, OnBoardingMainActivity activity, int displayWidth) {
        super(context);
        this.activity = activity;
        this.displayWidth = displayWidth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_premium_offer);
        // Integer arithmetic: displayWidth 1080 gives 9720 / 10 = 972 px; the height wraps the
        // content.
        getWindow().setLayout(displayWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button offer = findViewById(R.id.offerButton);
        Button skip = findViewById(R.id.skipButton);
        offer.setOnClickListener(v -> {
            dismiss();
            // Set before loadPage, so the flag is already in place while the premium page loads.
            activity.directPremium = true;
            activity.loadPage(activity, activity.webView, activity.premiumUrl);
        });
        skip.setOnClickListener(v -> {
            dismiss();
            activity.startActivity(new Intent(activity, MainActivity.class));
            // Finishing removes onboarding, so Back from MainActivity does not return to it.
            activity.finish();
        });
    }
}

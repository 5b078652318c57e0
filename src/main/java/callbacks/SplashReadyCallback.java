package callbacks;

import android.content.Intent;
import android.content.SharedPreferences;

import dev.ai.generator.art.ui.newonboarding.NewOnboardingActivity;
import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;
import dev.ai.generator.art.ui.splash.SplashActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Leaves the splash once its state is ready: to the new onboarding on a first run where
 * NEW_ONBOARDING_FLAG is set, else to OnBoardingMainActivity, which shows the onboarding on a
 * first run and goes on to the main screen after it.
 */
public final class SplashReadyCallback implements Function1<Boolean, Unit> {

    private final SplashActivity activity;
    private final int kind;

    public SplashReadyCallback(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Boolean ready) {
        // Acts only once ready, and not on a finishing splash, so a late callback cannot start a
        // second screen.
        if (ready && !activity.isFinishing()) {
            SharedPreferences prefs = activity.getViewModel().appPreferences.prefs;
            // The new onboarding needs both the flag and a first run; an appOpened that was never
            // set counts as a first run.
            boolean newOnboarding = prefs.getBoolean("NEW_ONBOARDING_FLAG", false) && !prefs.getBoolean("appOpened", false);
            activity.startActivity(new Intent(activity, newOnboarding ? NewOnboardingActivity.class : OnBoardingMainActivity.class));
            // Finished so back does not return to the splash.
            activity.finish();
        }
        return Unit.INSTANCE;
    }
}

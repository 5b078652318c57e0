/*
 * Implements three callback interfaces, so one instance chosen by kind can serve a Remote Config
 * fetch, a permission result or a purchase check. Only invoke reads kind. Results are written to
 * the preferences file named after the package.
 */
package onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The onboarding screen's callbacks. 0: Remote Config fetched; 1: the notification permission was
 * answered; 2, 3, 4: the store answered whether lifetime, monthly or six-month premium is owned.
 */
public final class OnBoardingCallback implements OnCompleteListener<Boolean>, ActivityResultCallback<Boolean>,
        Function1<Boolean, Unit> {

    private final OnBoardingMainActivity activity;
    private final int kind;

    public OnBoardingCallback(OnBoardingMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        Log.d("remoteconfig", "fetched: " + task.isSuccessful());
    }

    @Override
    public void onActivityResult(Boolean granted) {
        // Both keys go in one edit, so the asked marker and the answer are stored together.
        prefs().edit().putBoolean("NotifyPermissionAsked", true).putBoolean("notification", granted).apply();
    }

    @Override
    public Unit invoke(Boolean owned) {
        // kind 2 maps to purchased, 3 to monthlySubscribed, and any other kind, such as 4, to
        // sixMonthSubscribed.
        String flag = kind == 2 ? "purchased" : kind == 3 ? "monthlySubscribed" : "sixMonthSubscribed";
        // Only true is written; false leaves any earlier flag in place.
        if (owned) {
            prefs().edit().putBoolean(flag, true).apply();
        }
        // Function1 must return a value; Unit.INSTANCE is Kotlin's Unit seen from Java.
        return Unit.INSTANCE;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }
}

package listeners;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import dev.ai.generator.art.ui.splash.SplashActivity;

/** The splash's Remote Config fetch and activation: the values are stored by the main screen. */
public final class FetchListener implements OnCompleteListener<Boolean> {

    private final SplashActivity activity;
    private final int kind;

    public FetchListener(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        // Success and failure are both only logged; the screen goes on either way.
        Log.d("SplashActivity", "remote config fetched: " + task.isSuccessful());
    }
}

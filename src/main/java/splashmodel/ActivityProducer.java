package splashmodel;

import dev.ai.generator.art.ui.splash.SplashActivity;

import kotlin.jvm.functions.Function0;

/** The splash view model's owner parts: 0 its factory, 1 its store, 2 its creation extras. */
public final class ActivityProducer implements Function0<Object> {

    private final SplashActivity activity;
    private final int kind;

    public ActivityProducer(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return activity.getDefaultViewModelProviderFactory();
            case 1:
                return activity.getViewModelStore();
            default:
                return activity.getDefaultViewModelCreationExtras();
        }
    }
}

/*
 * Supplies one piece of the activity's view-model machinery on demand, so a lazy view model can
 * use this activity as its owner. The kind fixed at construction picks the piece.
 */
package splashmodel;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

/** A lazy view model's owner parts: 0 its factory, 1 its store, 2 its creation extras. */
public final class ActivityProducer implements Function0<Object> {

    private final ComponentActivity activity;
    private final int kind;

    public ActivityProducer(ComponentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // Any kind other than 0 or 1, for example 2 or 7, falls through to the creation extras.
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

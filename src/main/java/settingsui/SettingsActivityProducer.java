package settingsui;

import dev.ai.generator.art.ui.settings.SettingsActivity;

import kotlin.jvm.functions.Function0;

/**
 * The producers of SettingsActivity's lazy view model: 0 the view-model factory, 1 the store,
 * 2 the creation extras.
 */
public final class SettingsActivityProducer implements Function0 {
    private final SettingsActivity activity;
    private final int kind;

    public SettingsActivityProducer(SettingsActivity activity, int kind) {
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

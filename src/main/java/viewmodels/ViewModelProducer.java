package viewmodels;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

/**
 * The factory producer of a settings fragment's lazy view model (kind 2 for SettingsFragment, 3
 * for SettingsNewFragment): the owner's default factory, else the fragment's.
 */
public final class ViewModelProducer implements Function0 {
    private final Fragment fragment;
    private final Lazy owner;

    public ViewModelProducer(int kind, Fragment fragment, Lazy owner) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        // The lazy owner is resolved only when the factory is first needed.
        Object storeOwner = owner.getValue();
        // An owner with its own default factory wins; any other owner falls back to the fragment's
        // factory.
        return storeOwner instanceof HasDefaultViewModelProviderFactory
                ? ((HasDefaultViewModelProviderFactory) storeOwner).getDefaultViewModelProviderFactory()
                : fragment.getDefaultViewModelProviderFactory();
    }
}

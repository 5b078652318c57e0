package settingsui;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

/**
 * The store (kinds 0 and 2) and creation-extras (kinds 1 and 3) producers of a settings
 * fragment's lazy view model, read from the lazily found view-model owner.
 */
public final class FragmentViewModelProducer implements Function0 {
    private final Lazy owner;
    private final int kind;

    public FragmentViewModelProducer(Lazy owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // The owner is read here, not in the constructor, so it is looked up only when the view
        // model is first asked for.
        ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) owner.getValue();
        // Any kind other than 0 and 2 gets creation extras.
        if (kind == 0 || kind == 2) {
            return storeOwner.getViewModelStore();
        }
        // An owner without a default factory gets empty extras rather than null.
        return storeOwner instanceof HasDefaultViewModelProviderFactory
                ? ((HasDefaultViewModelProviderFactory) storeOwner).getDefaultViewModelCreationExtras()
                : CreationExtras.Empty.INSTANCE;
    }
}

/*
 * Supplies one value to a HistoryFragment on each call, picked by the selector fixed at
 * construction: a new Dialog on the fragment's context, a call to loadHistoryPage, the host
 * activity's ViewModelStore, default CreationExtras or default ViewModelProvider.Factory, or a
 * StoragePermissions helper. Selectors 2 to 4 return the three inputs a ViewModelProvider is built
 * from, all taken from the activity rather than the fragment.
 */
package app.history.download;

import android.app.Dialog;
import android.content.Context;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import dev.ai.generator.art.ui.history.HistoryFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import com.google.modernstorage.permissions.StoragePermissions;

public final class HistoryLookup extends Lambda implements Function0 {
    public final int selector;
    public final HistoryFragment fragment;

    public HistoryLookup(HistoryFragment fragment, int selector) {
        // Zero is the lambda's arity, matching the no-argument invoke of Function0.
        super(0);
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // The selector picks which value this lambda supplies to the fragment.
        switch (this.selector) {
            case 0:
                Context context = this.fragment.requireContext();
                return new Dialog(context);
            case 1:
                this.fragment.loadHistoryPage();
                return Unit.INSTANCE;
            case 2:
                ViewModelStore viewModelStore = this.fragment.requireActivity().getViewModelStore();
                return viewModelStore;
            case 3:
                CreationExtras creationExtras = this.fragment.requireActivity().getDefaultViewModelCreationExtras();
                return creationExtras;
            case 4:
                ViewModelProvider.Factory factory = this.fragment.requireActivity().getDefaultViewModelProviderFactory();
                return factory;
            // Any selector outside 0 to 4, negative ones included, lands here.
            default:
                return new StoragePermissions(this.fragment.requireContext());
        }
    }
}

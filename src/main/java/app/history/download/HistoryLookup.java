package app.history.download;

import android.app.Dialog;
import android.content.Context;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import dev.ai.generator.art.ui.history.HistoryFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.google.modernstorage.permissions.StoragePermissions;

/**
 * Supplies one of several fragment-bound values depending on selector. Cases 2 to 4 read from the
 * hosting activity, so anything built from them is scoped to the activity. Every case calls
 * requireContext or requireActivity, so invoking it on a detached fragment throws
 * IllegalStateException.
 */
public final class HistoryLookup extends Lambda implements Function0 {
    public final int selector;
    public final HistoryFragment fragment;

    public HistoryLookup(HistoryFragment historyFragment, int i2) {
        super(0);
        this.selector = i2;
        this.fragment = historyFragment;
    }

    @Override
    public final Object invoke() {
        // The selector picks which value this lambda supplies to the fragment.
        switch (this.selector) {
            case 0:
                Context requireContext = this.fragment.requireContext();
                return new Dialog(requireContext);
            // The side effect is the whole point here; the Unit result is only the Function0
            // return value.
            case 1:
                HistoryFragment historyFragment = this.fragment;
                historyFragment.loadHistoryPage();
                return Unit.INSTANCE;
            case 2:
                // Store, extras and factory must come from the same owner, or models built with
                // them would mix scopes.
                ViewModelStore viewModelStore = this.fragment.requireActivity().getViewModelStore();
                Intrinsics.checkNotNullExpressionValue(viewModelStore, "requireActivity().viewModelStore");
                return viewModelStore;
            case 3:
                CreationExtras creationExtras = this.fragment.requireActivity().getDefaultViewModelCreationExtras();
                Intrinsics.checkNotNullExpressionValue(creationExtras, "requireActivity().defaultViewModelCreationExtras");
                return creationExtras;
            case 4:
                ViewModelProvider.Factory factory = this.fragment.requireActivity().getDefaultViewModelProviderFactory();
                Intrinsics.checkNotNullExpressionValue(factory, "requireActivity().defaultViewModelProviderFactory");
                return factory;
            default:
                Context requireContext2 = this.fragment.requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext(...)");
                return new StoragePermissions(requireContext2);
        }
    }
}

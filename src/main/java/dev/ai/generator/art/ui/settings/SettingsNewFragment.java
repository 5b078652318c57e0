/*
 * Shows a second settings layout in a fragment, with a ConstraintLayout root and nine clickable
 * rows. It shares SettingsViewModel, the preference file and the visibility rules with the other
 * two screens. At attach time initContext wraps the host context once, and the first onAttach to
 * run forces the SettingsNewFragmentComponent into existence, with injected stopping a repeat. The
 * view model is built by ViewModelLazy on the first getViewModel call, from one owner shared by
 * its producers. onViewCreated fills the binding that onCreateView made and onDestroyView drops,
 * and onResume applies the stored language again on every return.
 */
package dev.ai.generator.art.ui.settings;

import settingsui.FragmentViewModelProducer;
import settingsui.SettingsInitializers;
import app.settings.click.SettingsNewFragmentClickListener;
import settingsui.SettingsNewFragmentComponent;
import settingsui.SettingsViewModel;

import owners.OwnerProducer;

import viewmodels.ViewModelProducer;

import kotlin.LazyKt;

import androidx.core.os.LocaleListCompat;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Reflection;

import androidx.lifecycle.ViewModelLazy;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;

import dagger.hilt.internal.GeneratedComponentManager;

import databinding.FragmentSettingsNewBinding;

public final class SettingsNewFragment extends Fragment implements GeneratedComponentManager<Object> {
    public ContextWrapper viewContext;
    /**
     * initContext assigns this once from FragmentGetContextFix. A true value lets getContext
     * return the cached wrapper after the host context has gone.
     */
    public boolean contextReady;
    public volatile FragmentComponentManager componentManager;
    public final Object lock;
    public FragmentSettingsNewBinding binding;
    public SharedPreferences preferences;
    public final ViewModelLazy viewModelLazy;
    public final Lazy firebaseAnalytics;
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        // The superclass method normally calls the onAttach(Activity) overload first when the host
        // has an activity, so the wrapper and the injection usually already exist here. The guards
        // make the repeated steps no-ops.
        super.onAttach(context);
        this.initContext();
        if (!this.injected) {
            this.injected = true;
            ((SettingsNewFragmentComponent) this.generatedComponent()).getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The check can only fail on a second attach, since viewContext is null before the first
        // one. It throws IllegalStateException when the new activity differs from the one wrapped
        // earlier.
        Preconditions.checkState(this.viewContext == null || FragmentComponentManager.findActivity(this.viewContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initContext();
        // Casting forces generatedComponent to build the component and fails with
        // ClassCastException if it is not a SettingsNewFragmentComponent. The getClass value is
        // ignored.
        if (!this.injected) {
            this.injected = true;
            ((SettingsNewFragmentComponent) this.generatedComponent()).getClass();
        }
    }

    public SettingsNewFragment() {
        this.lock = new Object();
        OwnerProducer ownerProducer = new OwnerProducer(this, 8);
        // The unsynchronized lazy resolves the owner once, on first use, and that must happen on a
        // single thread. The store, factory and extras producers below all receive this same
        // owner.
        Lazy owner = LazyKt.lazy(LazyThreadSafetyMode.NONE, new OwnerProducer(ownerProducer, 9));
        // The arguments are the store, factory and extras producers in that order.
        // ViewModelProducer also gets this fragment along with the shared owner.
        this.viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(SettingsViewModel.class),
                new FragmentViewModelProducer(owner, 2),
                new ViewModelProducer(3, this, owner),
                new FragmentViewModelProducer(owner, 3));
        this.firebaseAnalytics = LazyKt.lazy(SettingsInitializers.newFragmentInitializer);
    }

    @Override
    public final Object generatedComponent() {
        // The unlocked test avoids the monitor on later calls. The test repeated under the lock
        // ensures only one FragmentComponentManager is ever assigned to this fragment.
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    public final SettingsViewModel getViewModel() {
        return (SettingsViewModel) this.viewModelLazy.getValue();
    }

    @Override
    public final Context getContext() {
        // This is null only when the fragment is detached and contextReady is false. For example,
        // after detach, with the fix disabled it still returns the wrapper built at first attach;
        // with the fix enabled it returns null.
        if (super.getContext() == null && !this.contextReady) {
            return null;
        }
        this.initContext();
        return this.viewContext;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void initContext() {
        if (this.viewContext == null) {
            Context context = super.getContext();
            this.viewContext = FragmentComponentManager.createContextWrapper(context, this);
            this.contextReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is not attached here; the fragment manager places the returned view into the
        // container.
        this.binding = FragmentSettingsNewBinding.inflate(inflater, container, false);
        ConstraintLayout root = this.binding.root;
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The binding is null before onCreateView and after this line. onViewCreated uses it
        // unchecked, so it must only run in between.
        this.binding = null;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Cloning the inflater in the Hilt wrapper makes that wrapper the context of every view
        // inflated through it.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        String language = this.getViewModel().appPreferences.getLanguage();
        Locale.setDefault(new Locale(language == null ? "" : language));
        Configuration config = this.getResources().getConfiguration();
        String configLanguage = this.getViewModel().appPreferences.getLanguage();
        config.setLocale(new Locale(configLanguage == null ? "" : configLanguage));
        // These resource calls go through requireContext and would throw if the fragment were
        // detached, which cannot happen during onResume. A null language reaches them as the root
        // locale.
        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
        // Applies only from API 33. Lower levels update just the default locale and the
        // resources.
        if (Build.VERSION.SDK_INT >= 33) {
            String tagLanguage = this.getViewModel().appPreferences.getLanguage();
            LocaleListCompat locales = LocaleListCompat.forLanguageTags(tagLanguage != null ? tagLanguage : "");
            AppCompatDelegate.setApplicationLocales(locales);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The wrapper returned by requireContext passes getSharedPreferences to its base context,
        // so this opens the same file as the activity and SettingsFragment.
        this.preferences = this.requireContext().getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE);
        // This is a separate copy of the version literal used by the other two screens, so each
        // copy changes only when edited here.
        this.binding.versionText.setText("v1.0.15");

        // The upgrade row is hidden once any purchase, subscription or review unlock is stored.
        boolean hideUpgrade = this.preferences.getBoolean("purchased", false)
                || this.preferences.getBoolean("monthlySubscribed", false)
                || this.preferences.getBoolean("sixMonthSubscribed", false)
                || this.preferences.getBoolean("fullAppConsumable", false)
                || this.preferences.getBoolean("appReviewLoginCheck", false);
        this.binding.premiumRow.setVisibility(hideUpgrade ? View.GONE : View.VISIBLE);

        // The row is hidden for a count of 0 or 1, or a missing key, and shown from 2 up.
        if (this.getViewModel().appPreferences.prefs.getInt("LANGUAGE_COUNT", 0) > 1) {
            this.binding.languageRow.setVisibility(View.VISIBLE);
        } else {
            this.binding.languageRow.setVisibility(View.GONE);
        }

        // There are nine listeners with indices 0 to 8 in row order. firstRow takes 0, so
        // premiumRow is 1 and languageRow is 2, one higher than in SettingsFragment.
        this.binding.firstRow.setOnClickListener(new SettingsNewFragmentClickListener(this, 0));
        this.binding.premiumRow.setOnClickListener(new SettingsNewFragmentClickListener(this, 1));
        this.binding.languageRow.setOnClickListener(new SettingsNewFragmentClickListener(this, 2));
        this.binding.fourthRow.setOnClickListener(new SettingsNewFragmentClickListener(this, 3));
        this.binding.fifthRow.setOnClickListener(new SettingsNewFragmentClickListener(this, 4));
        this.binding.sixthRow.setOnClickListener(new SettingsNewFragmentClickListener(this, 5));
        this.binding.seventhRow.setOnClickListener(new SettingsNewFragmentClickListener(this, 6));
        this.binding.eighthRow.setOnClickListener(new SettingsNewFragmentClickListener(this, 7));
        this.binding.ninthRow.setOnClickListener(new SettingsNewFragmentClickListener(this, 8));
    }
}

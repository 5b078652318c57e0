/*
 * Shows the settings rows inside a fragment, with the same upgrade and language visibility rules
 * and locale handling as SettingsActivity but its own listener class. Hilt is set up at attach
 * time: initContext builds a wrapped context once, and the fragment component is forced into
 * existence once, guarded by injected. The binding exists only between onCreateView and
 * onDestroyView, and onViewCreated fills it. SettingsViewModel is created on the first
 * getViewModel call, from an owner that is resolved once and shared by its store, factory and
 * extras producers.
 */
package dev.ai.generator.art.ui.settings;

import settingsui.FragmentViewModelProducer;
import settingsui.SettingsInitializers;
import app.settings.click.SettingsFragmentClickListener;
import settingsui.SettingsFragmentComponent;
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
import android.widget.RelativeLayout;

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

import databinding.FragmentSettingsBinding;

public final class SettingsFragment extends Fragment implements GeneratedComponentManager<Object> {
    public ContextWrapper viewContext;
    /**
     * initContext sets this once from FragmentGetContextFix. When it is true, getContext keeps
     * returning the cached wrapper even after the host context is gone.
     */
    public boolean contextReady;
    public volatile FragmentComponentManager componentManager;
    public final Object lock;
    public FragmentSettingsBinding binding;
    public SharedPreferences preferences;
    public final ViewModelLazy viewModelLazy;
    public final Lazy firebaseAnalytics;
    public boolean injected = false;

    @Override
    public final void onAttach(Context context) {
        // AndroidX Fragment.onAttach(Context) calls onAttach(Activity) when the host has an
        // activity, so the overload below usually runs first. initContext and the injected flag
        // then turn the steps repeated here into no-ops.
        super.onAttach(context);
        this.initContext();
        if (!this.injected) {
            // The cast makes generatedComponent build the component, and it throws
            // ClassCastException if the component is not a SettingsFragmentComponent. The getClass
            // result is discarded.
            this.injected = true;
            ((SettingsFragmentComponent) this.generatedComponent()).getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // viewContext is non-null only after an earlier attach, so this throws
        // IllegalStateException only when one fragment instance is attached to a different
        // activity.
        Preconditions.checkState(this.viewContext == null || FragmentComponentManager.findActivity(this.viewContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initContext();
        if (!this.injected) {
            this.injected = true;
            ((SettingsFragmentComponent) this.generatedComponent()).getClass();
        }
    }

    public SettingsFragment() {
        this.lock = new Object();
        OwnerProducer ownerProducer = new OwnerProducer(this, 6);
        // LazyThreadSafetyMode.NONE skips synchronization, so the owner has to be resolved on a
        // single thread. It is resolved once, and all three producers below share that one owner.
        Lazy owner = LazyKt.lazy(LazyThreadSafetyMode.NONE, new OwnerProducer(ownerProducer, 7));
        this.viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(SettingsViewModel.class),
                new FragmentViewModelProducer(owner, 0),
                new ViewModelProducer(2, this, owner),
                new FragmentViewModelProducer(owner, 1));
        this.firebaseAnalytics = LazyKt.lazy(SettingsInitializers.fragmentInitializer);
    }

    @Override
    public final Object generatedComponent() {
        // The same double-checked locking as in SettingsActivity applies. The volatile field and
        // the second test inside the lock leave exactly one manager per fragment.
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
        // This returns null only while the fragment is detached and contextReady is false. For
        // example, after detach super.getContext() is null: with the fix enabled the result is
        // null, and with it disabled the stale wrapper from initContext comes back.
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
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        this.binding = FragmentSettingsBinding.inflate(inflater, container, false);
        RelativeLayout root = this.binding.root;
        return root;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // From here until the next onCreateView the binding is null. onViewCreated dereferences it
        // without checks, so it relies on running in between.
        this.binding = null;
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated with the returned inflater get the Hilt wrapper around the default
        // inflater's context as their context.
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
        // Fragment.getResources goes through requireContext, so these calls would throw while the
        // fragment is detached. During onResume it is always attached.
        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
        // API 33 and up only. Below 33, only the default locale and the resource
        // configuration change.
        if (Build.VERSION.SDK_INT >= 33) {
            String tagLanguage = this.getViewModel().appPreferences.getLanguage();
            LocaleListCompat locales = LocaleListCompat.forLanguageTags(tagLanguage != null ? tagLanguage : "");
            AppCompatDelegate.setApplicationLocales(locales);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireContext goes through the overridden getContext and yields the Hilt wrapper. A
        // ContextWrapper hands getSharedPreferences to its base context, so this is the same file
        // the activity opens.
        this.preferences = this.requireContext().getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE);
        this.binding.versionText.setText("v1.0.15");

        // The upgrade row is hidden once any purchase, subscription or review unlock is stored.
        boolean hideUpgrade = this.preferences.getBoolean("purchased", false)
                || this.preferences.getBoolean("monthlySubscribed", false)
                || this.preferences.getBoolean("sixMonthSubscribed", false)
                || this.preferences.getBoolean("fullAppConsumable", false)
                || this.preferences.getBoolean("appReviewLoginCheck", false);
        this.binding.premiumRow.setVisibility(hideUpgrade ? View.GONE : View.VISIBLE);

        // A count of two or more shows the row; 0, 1 or a missing key hide it.
        if (this.getViewModel().appPreferences.prefs.getInt("LANGUAGE_COUNT", 0) > 1) {
            this.binding.languageRow.setVisibility(View.VISIBLE);
        } else {
            this.binding.languageRow.setVisibility(View.GONE);
        }

        // Indices 0 to 7 follow the row order here, with premium at 0 and language at 1.
        // SettingsNewFragment numbers the same two rows 1 and 2.
        this.binding.premiumRow.setOnClickListener(new SettingsFragmentClickListener(this, 0));
        this.binding.languageRow.setOnClickListener(new SettingsFragmentClickListener(this, 1));
        this.binding.thirdRow.setOnClickListener(new SettingsFragmentClickListener(this, 2));
        this.binding.fourthRow.setOnClickListener(new SettingsFragmentClickListener(this, 3));
        this.binding.fifthRow.setOnClickListener(new SettingsFragmentClickListener(this, 4));
        this.binding.sixthRow.setOnClickListener(new SettingsFragmentClickListener(this, 5));
        this.binding.seventhRow.setOnClickListener(new SettingsFragmentClickListener(this, 6));
        this.binding.eighthRow.setOnClickListener(new SettingsFragmentClickListener(this, 7));
    }
}

/*
 * Shows the settings screen as an activity. It inflates the binding, sets the version label, shows
 * or hides the upgrade and language rows from stored values, and gives each row a click listener.
 * The Hilt wiring runs beside this: the constructor registers an injection listener and a lazily
 * created SettingsViewModel. onCreate must go through inject, which runs super.onCreate, and
 * onDestroy must go through clearHelper, which runs super.onDestroy. Each onResume applies the
 * stored language again to the default locale and the resources, and on API 33 and above to
 * AppCompat as well.
 */
package dev.ai.generator.art.ui.settings;

import app.accountdeletion.InjectionListener;

import androidx.lifecycle.ViewModelLazy;

import app.settings.click.SettingsActivityClickListener;
import splashmodel.ActivityProducer;
import settingsui.SettingsInitializers;
import settingsui.SettingsViewModel;

import kotlin.LazyKt;

import ads.InterstitialAd2;

import kotlin.Lazy;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Reflection;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import androidx.core.os.LocaleListCompat;

import java.util.Locale;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;

import databinding.ActivitySettingsBinding;

public final class SettingsActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {
    public volatile ActivityComponentManager componentManager;
    /**
     * Only inject assigns this, and only when the application implements
     * GeneratedComponentManager. Otherwise it stays null, which clearHelper checks for.
     */
    public SavedStateHandleHolder helper;
    public final Object lock;
    public ActivitySettingsBinding binding;
    public SharedPreferences preferences;
    public final ViewModelLazy viewModelLazy;
    public final Lazy firebaseAnalytics;
    public boolean injected = false;

    public SettingsActivity() {
        this.lock = new Object();
        // The listener runs when the activity's context becomes available. ComponentActivity
        // dispatches that during super.onCreate, so the listener fires inside inject, before
        // anything else in onCreate.
        this.addOnContextAvailableListener(new InjectionListener(this, 9));
        ActivityProducer factoryProducer = new ActivityProducer(this, 0);
        // ViewModelLazy takes its store, factory and extras producers in that order. Index 1 feeds
        // the store, the instance from the line above feeds the factory, and index 2 feeds the
        // creation extras. None of them is invoked until getViewModel is first called.
        this.viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(SettingsViewModel.class), new ActivityProducer(this, 1), factoryProducer, new ActivityProducer(this, 2));
        this.firebaseAnalytics = LazyKt.lazy(SettingsInitializers.activityInitializer);
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    public final ActivityComponentManager componentManager() {
        // This is double-checked locking. The unlocked test skips the monitor once the manager
        // exists, and the second test inside the lock stops two threads that both saw null from
        // each building one. The field is volatile, so a thread that sees it set also sees the
        // finished manager.
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final SettingsViewModel getViewModel() {
        return (SettingsViewModel) this.viewModelLazy.getValue();
    }

    /**
     * This replaces super.onCreate, so a direct superclass call added to onCreate would run that
     * step twice. The superclass step runs first; the holder is then fetched and given extras only
     * when isInvalid reports true.
     */
    public final void inject(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getApplication() instanceof GeneratedComponentManager && (this.helper = this.componentManager().getSavedStateHandleHolder()).isInvalid()) {
            this.helper.setExtras(this.getDefaultViewModelCreationExtras());
        }
    }

    /**
     * This replaces super.onDestroy in onDestroy. The null test covers applications that do not
     * implement GeneratedComponentManager, where helper was never assigned.
     */
    public final void clearHelper() {
        super.onDestroy();
        SavedStateHandleHolder holder = this.helper;
        if (holder != null) {
            holder.clear();
        }
    }

    @Override
    public final void onBackPressed() {
        // The default back handling runs first, and InterstitialAd2.show() follows on every back
        // press. None of the purchase flags are consulted here.
        super.onBackPressed();
        InterstitialAd2.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This must stay first, because it performs super.onCreate and the injection listener
        // fires inside it before the view model or the preferences are touched below.
        this.inject(savedInstanceState);
        // Edge to edge, as EdgeToEdge.enable does from androidx.activity 1.8 on.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        LayoutInflater layoutInflater = this.getLayoutInflater();
        ActivitySettingsBinding inflated = ActivitySettingsBinding.inflate(layoutInflater, null, false);
        this.binding = inflated;
        this.setContentView(inflated != null ? inflated.root : null);
        // Both settings fragments read the same file and keys, so a flag stored there affects all
        // three screens.
        this.preferences = this.getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE);

        // The label is this literal, so it changes only when the string here changes. Each of the
        // two fragments holds its own copy.
        TextView versionText = this.binding != null ? this.binding.versionText : null;
        if (versionText != null) {
            versionText.setText("v1.0.15");
        }

        // The upgrade row is hidden once any purchase, subscription or review unlock is stored.
        boolean hideUpgrade = this.preferences.getBoolean("purchased", false)
                || this.preferences.getBoolean("monthlySubscribed", false)
                || this.preferences.getBoolean("sixMonthSubscribed", false)
                || this.preferences.getBoolean("fullAppConsumable", false)
                || this.preferences.getBoolean("appReviewLoginCheck", false);
        View premiumRow = this.binding != null ? this.binding.premiumRow : null;
        if (premiumRow != null) {
            // A missing key reads as false, so a fresh install shows the row.
            premiumRow.setVisibility(hideUpgrade ? View.GONE : View.VISIBLE);
        }

        View languageRow = this.binding != null ? this.binding.languageRow : null;
        // This is the first getViewModel call in onCreate, so the view model is created here. The
        // count is read through the view model's preferences, not this.preferences. With a count
        // of 2 the row shows; with 0, 1 or a missing key it is hidden.
        if (this.getViewModel().appPreferences.prefs.getInt("LANGUAGE_COUNT", 0) > 1) {
            if (languageRow != null) {
                languageRow.setVisibility(View.VISIBLE);
            }
        } else {
            if (languageRow != null) {
                languageRow.setVisibility(View.GONE);
            }
        }

        // The eight rows share one listener class. Each instance gets this activity and a distinct
        // index from 0 to 7, and that index is the only argument that tells the instances apart.
        if (this.binding != null) {
            this.binding.premiumRow.setOnClickListener(new SettingsActivityClickListener(this, 0));
        }
        if (this.binding != null) {
            this.binding.languageRow.setOnClickListener(new SettingsActivityClickListener(this, 1));
        }
        if (this.binding != null) {
            this.binding.thirdRow.setOnClickListener(new SettingsActivityClickListener(this, 2));
        }
        if (this.binding != null) {
            this.binding.fourthRow.setOnClickListener(new SettingsActivityClickListener(this, 3));
        }
        if (this.binding != null) {
            this.binding.fifthRow.setOnClickListener(new SettingsActivityClickListener(this, 4));
        }
        if (this.binding != null) {
            this.binding.sixthRow.setOnClickListener(new SettingsActivityClickListener(this, 5));
        }
        if (this.binding != null) {
            this.binding.seventhRow.setOnClickListener(new SettingsActivityClickListener(this, 6));
        }
        if (this.binding != null) {
            this.binding.eighthRow.setOnClickListener(new SettingsActivityClickListener(this, 7));
        }
    }

    @Override
    public final void onDestroy() {
        // clearHelper already calls super.onDestroy, so no separate superclass call follows. The
        // binding is dropped afterwards, so the activity no longer holds the destroyed views.
        this.clearHelper();
        this.binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A null stored language becomes the empty string, and new Locale("") is the root locale
        // rather than any language. Locale.setDefault changes the default for the whole process,
        // not just this screen.
        String language = this.getViewModel().appPreferences.getLanguage();
        Locale.setDefault(new Locale(language == null ? "" : language));
        Configuration config = this.getResources().getConfiguration();
        String configLanguage = this.getViewModel().appPreferences.getLanguage();
        config.setLocale(new Locale(configLanguage == null ? "" : configLanguage));
        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
        // API 33 and above only. Lower levels get just the two resource updates above.
        if (Build.VERSION.SDK_INT >= 33) {
            String tagLanguage = this.getViewModel().appPreferences.getLanguage();
            // An empty tag string gives an empty locale list, which AppCompat treats as following
            // the system locales. A stored "fr" gives a one-entry list holding French.
            LocaleListCompat locales = LocaleListCompat.forLanguageTags(tagLanguage != null ? tagLanguage : "");
            AppCompatDelegate.setApplicationLocales(locales);
        }
    }
}

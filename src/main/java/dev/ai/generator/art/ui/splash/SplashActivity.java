package dev.ai.generator.art.ui.splash;

import D3.F_2;

import M3.o_2;

import N3.m0_2;

import Q5.m_2;

import X4.c_2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.d0_2;

import callbacks.OnBackPressedLambda;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;

import databinding.SplashBinding;

import e6.r_2;

import g1.a_2;
import g1.j;

import i.f_2;

import app.accountdeletion.InjectionListener;

import listeners.FetchListener;

import o6.C_2;

import observers.AppSettings;

import p1.g_2;

import preferences.AppPreferences;

import q4.h_2;

import q5.b_2;

import splashmodel.ActivityProducer;
import splashmodel.SplashInitCoroutine;
import splashmodel.SplashInitializers;
import splashmodel.SplashViewModel;

public final class SplashActivity extends f_2 implements b_2 {

    public volatile o5.b_2 componentManager;
    public final Object lock = new Object();
    public boolean injected = false;

    public c_2 extrasHolder;

    public final F_2 viewModel = new F_2(
        r_2.a(SplashViewModel.class),
        new ActivityProducer(this, 1),
        new ActivityProducer(this, 0),
        new ActivityProducer(this, 2));

    public final m_2 remoteConfig;
    public final m_2 preferencesSource;
    public final m_2 firebaseAnalytics;

    public SharedPreferences sharedPreferences;
    public SplashBinding binding;

    public SplashActivity() {
        super();
        addOnContextAvailableListener(new InjectionListener(this, 10));
        this.remoteConfig = m0_2.B(SplashInitializers.REMOTE_CONFIG);
        this.preferencesSource = m0_2.B(SplashInitializers.PREFERENCES_SOURCE);
        this.firebaseAnalytics = m0_2.B(SplashInitializers.FIREBASE_ANALYTICS);
    }

    @Override
    public final Object a() {
        return componentManager().a();
    }

    /**
     * Double-checked locking. The volatile field and the second null check under the lock ensure
     * only one component manager is ever built, even if several threads ask at once.
     */
    public final o5.b_2 componentManager() {
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = new o5.b_2((Activity) this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return u3.b_2.k(this, super.getDefaultViewModelProviderFactory());
    }

    public final SplashViewModel getViewModel() {
        return (SplashViewModel) viewModel.getValue();
    }

    /**
     * Runs super.onCreate first, so it must be the very first call in onCreate, before any view or
     * view-model access.
     */
    public final void inject(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application application = getApplication();
        // The extras holder is set only when the application implements b_2. Otherwise it stays
        // null, which onDestroy allows for.
        if (application instanceof b_2) {
            extrasHolder = componentManager().c();
            c_2 viewModelExtrasHolder = extrasHolder;
            // Default creation extras are attached only when the holder reports j() as true.
            if (viewModelExtrasHolder.j()) {
                viewModelExtrasHolder.a = getDefaultViewModelCreationExtras();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        inject(savedInstanceState);

        SplashBinding inflate = SplashBinding.inflate(getLayoutInflater(), null, false);

        this.binding = inflate;
        setContentView(inflate != null ? inflate.root : null);

        SplashBinding binding = this.binding;

        if (binding != null) {

            ImageView image = binding.imageView;

            Integer valueOf = 2131689528;

            Context context = image.getContext();
            j imageLoader = a_2.a(context);
            Context context2 = image.getContext();
            g_2 requestBuilder = new g_2(context2);
            requestBuilder.c = valueOf;
            requestBuilder.b(image);
            imageLoader.b(requestBuilder.a());
        }


        // Mode 0 is private mode, so only this app can read this file.
        sharedPreferences = getSharedPreferences(
            "photo.color.changer.editor", 0);

        AppPreferences appPreferences = getViewModel().appPreferences;
        // Counts splash launches. A stored 4 becomes 5, and a missing key starts at 0, giving 1.
        int splashDialogCount = appPreferences.preferences.getInt("SPLASH_DIALOG_COUNT", 0) + 1;
        SharedPreferences.Editor countEditor = appPreferences.preferences.edit();
        countEditor.putInt("SPLASH_DIALOG_COUNT", splashDialogCount);
        countEditor.apply();
        getViewModel().appPreferences.markSplashShown(true);
        SharedPreferences.Editor uploadEditor = getViewModel().appPreferences.preferences.edit();
        uploadEditor.putBoolean("IMAGE_UPLOAD", false);
        uploadEditor.apply();
        SharedPreferences.Editor removeErrorEditor = getViewModel().appPreferences.preferences.edit();
        removeErrorEditor.putBoolean("AI_ART_REMOVE_ERROR", true);
        removeErrorEditor.apply();

        Bundle bundle = new Bundle();
        // Reads the count just written. apply() updates the in-memory values at once, so this sees
        // the incremented value even before the disk write finishes.
        bundle.putInt("individual_count", getViewModel().appPreferences.preferences.getInt("SPLASH_DIALOG_COUNT", 0));

        SharedPreferences sharedPreferences = this.sharedPreferences;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("introductoryshow", true);
        edit.apply();

        ((FirebaseAnalytics) this.firebaseAnalytics.getValue()).a(bundle, "app_reopened");

        q4.b_2 config = (q4.b_2) remoteConfig.getValue();
        h_2 source = (h_2) preferencesSource.getValue();
        // The work runs on the executor held in config.b, not on the main thread.
        Tasks.call(config.b, new o_2(3, config, source));

        Task<Boolean> fetchTask = ((q4.b_2) remoteConfig.getValue()).b();
        FetchListener fetchListener = new FetchListener(this, 6);
        // Because the listener is registered with this activity, it is dropped when the activity
        // stops and does not fire after that.
        fetchTask.addOnCompleteListener(this, fetchListener);

        SplashViewModel viewModel = getViewModel();
        // The init coroutine gets the view model itself, so its work is tied to the view model and
        // not to this activity instance.
        C_2.s(
            d0_2.i(viewModel),
            null,
            new SplashInitCoroutine(viewModel, null),
            3);

        LiveData live = d0_2.a(getViewModel().state);
        OnBackPressedLambda lambda = new OnBackPressedLambda(this, 6);
        live.d(this, new AppSettings(lambda, 3));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        c_2 viewModelExtrasHolder = extrasHolder;
        if (viewModelExtrasHolder != null) {
            // Drops the extras here so the holder does not keep them after this activity is
            // destroyed.
            viewModelExtrasHolder.a = null;
        }
    }
}

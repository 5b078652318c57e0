/*
 * Sets up the splash screen: `onCreate` first runs `inject`, which performs the superclass
 * creation and links the saved-state holder, then shows the splash icon and records several launch
 * values in preferences. It logs an `app_reopened` analytics event carrying the launch counter,
 * then applies Remote Config settings and starts `fetchAndActivate`. It launches the view model's
 * init coroutine and observes the view model's state flow. The component manager is built lazily
 * under double-checked locking and shared by `generatedComponent` and `inject`. The Firebase
 * objects are Kotlin lazies first read in `onCreate`, and `onDestroy` clears the holder only when
 * `inject` set it.
 */
package dev.ai.generator.art.ui.splash;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelLazy;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Reflection;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import callbacks.SplashReadyCallback;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import databinding.SplashBinding;

import dev.ai.generator.art.R;

import androidx.appcompat.app.AppCompatActivity;

import app.accountdeletion.InjectionListener;

import listeners.FetchListener;

import favourites.ObserverAdapter;

import preferences.AppPreferences;

import splashmodel.ActivityProducer;
import splashmodel.SplashInitCoroutine;
import splashmodel.SplashInitializers;
import splashmodel.SplashViewModel;

public final class SplashActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {

    /**
     * Volatile, so that a thread reading a non-null value outside the lock sees a fully built
     * manager.
     */
    public volatile ActivityComponentManager componentManager;
    /**
     * Guards only the one-time creation of `componentManager`.
     */
    public final Object lock = new Object();
    public boolean injected = false;

    public SavedStateHandleHolder extrasHolder;

    /**
     * `ViewModelLazy` takes the store, factory and extras producers in that order, and the view
     * model is resolved on the first `getValue`.
     */
    public final ViewModelLazy viewModel = new ViewModelLazy(
        Reflection.getOrCreateKotlinClass(SplashViewModel.class),
        new ActivityProducer(this, 1),
        new ActivityProducer(this, 0),
        new ActivityProducer(this, 2));

    /**
     * Each of these lazies runs its initializer once, on the first `getValue` in `onCreate`, not
     * when the activity is constructed.
     */
    public final Lazy remoteConfig;
    public final Lazy remoteConfigSettings;
    public final Lazy firebaseAnalytics;

    public SharedPreferences sharedPreferences;
    public SplashBinding binding;

    public SplashActivity() {
        super();
        // Context-available listeners are dispatched from `ComponentActivity`'s `onCreate`, which
        // is reached through `super.onCreate` in `inject`.
        addOnContextAvailableListener(new InjectionListener(this, 10));
        this.remoteConfig = LazyKt.lazy(SplashInitializers.REMOTE_CONFIG);
        this.remoteConfigSettings = LazyKt.lazy(SplashInitializers.REMOTE_CONFIG_SETTINGS);
        this.firebaseAnalytics = LazyKt.lazy(SplashInitializers.FIREBASE_ANALYTICS);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking once the manager exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    public final ActivityComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so view models come from the generated activity factory, with
        // the superclass factory as the fallback.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Every call returns the same instance held by `viewModel` after the first resolution.
     */
    public final SplashViewModel getViewModel() {
        return (SplashViewModel) viewModel.getValue();
    }

    public final void inject(Bundle savedInstanceState) {
        // `super.onCreate` must run before the component manager is asked for its holder, and
        // calling `inject` twice would repeat the superclass creation.
        super.onCreate(savedInstanceState);
        Application application = getApplication();
        // The extras holder is set only when the application implements GeneratedComponentManager. Otherwise it stays
        // null, which onDestroy allows for.
        if (application instanceof GeneratedComponentManager) {
            extrasHolder = componentManager().getSavedStateHandleHolder();
            // Default creation extras are attached only when the holder reports isInvalid() as true.
            if (extrasHolder.isInvalid()) {
                extrasHolder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        inject(savedInstanceState);

        // Inflated with no parent and not attached, so its root is handed to `setContentView`
        // directly.
        SplashBinding binding = SplashBinding.inflate(getLayoutInflater(), null, false);

        this.binding = binding;
        setContentView(binding != null ? binding.root : null);

        if (binding != null) {

            ImageView image = binding.imageView;

            Context context = image.getContext();
            ImageLoader imageLoader = Coil.imageLoader(context);
            ImageRequest.Builder requestBuilder = new ImageRequest.Builder(context);
            requestBuilder.data(R.mipmap.ic_splash);
            requestBuilder.target(image);
            // `enqueue` returns at once, and the image appears in the view only after Coil
            // finishes loading asynchronously.
            imageLoader.enqueue(requestBuilder.build());
        }


        // This is a separate preferences file from `appPreferences.prefs`, and it only receives
        // the `introductoryshow` flag.
        sharedPreferences = getSharedPreferences(
            "photo.color.changer.editor", Context.MODE_PRIVATE);

        AppPreferences appPreferences = getViewModel().appPreferences;
        // A first launch reads the default 0 and stores 1, and a stored 5 becomes 6.
        int splashDialogCount = appPreferences.prefs.getInt("SPLASH_DIALOG_COUNT", 0) + 1;
        SharedPreferences.Editor countEditor = appPreferences.prefs.edit();
        countEditor.putInt("SPLASH_DIALOG_COUNT", splashDialogCount);
        countEditor.apply();
        getViewModel().appPreferences.markSplashShown(true);
        SharedPreferences.Editor uploadEditor = getViewModel().appPreferences.prefs.edit();
        uploadEditor.putBoolean("IMAGE_UPLOAD", false);
        uploadEditor.apply();
        SharedPreferences.Editor removeErrorEditor = getViewModel().appPreferences.prefs.edit();
        removeErrorEditor.putBoolean("AI_ART_REMOVE_ERROR", true);
        removeErrorEditor.apply();
        // The settings offer the language row when the app has more than one language.
        appPreferences.prefs.edit().putInt("LANGUAGE_COUNT", getResources().getStringArray(R.array.language_codes).length).apply();

        Bundle bundle = new Bundle();
        // `apply` updates the in-memory values at once, so this reads back the count just written,
        // for example 6.
        bundle.putInt("individual_count", getViewModel().appPreferences.prefs.getInt("SPLASH_DIALOG_COUNT", 0));

        SharedPreferences.Editor introEditor = sharedPreferences.edit();
        introEditor.putBoolean("introductoryshow", true);
        introEditor.apply();

        ((FirebaseAnalytics) this.firebaseAnalytics.getValue()).logEvent("app_reopened", bundle);

        FirebaseRemoteConfig config = (FirebaseRemoteConfig) remoteConfig.getValue();
        FirebaseRemoteConfigSettings settings = (FirebaseRemoteConfigSettings) remoteConfigSettings.getValue();
        // The task returned by `setConfigSettingsAsync` is not awaited before the fetch is started
        // below.
        config.setConfigSettingsAsync(settings);

        Task<Boolean> fetchTask = ((FirebaseRemoteConfig) remoteConfig.getValue()).fetchAndActivate();
        FetchListener fetchListener = new FetchListener(this, 6);
        // Registering with the activity ties the listener to this activity, and it is removed when
        // the activity stops.
        fetchTask.addOnCompleteListener(this, fetchListener);

        SplashViewModel viewModel = getViewModel();
        // Launched in the view model's scope, so the coroutine is cancelled when the view model is
        // cleared rather than when this activity is destroyed.
        BuildersKt.launch(
            ViewModelKt.getViewModelScope(viewModel),
            EmptyCoroutineContext.INSTANCE,
            CoroutineStart.DEFAULT,
            new SplashInitCoroutine(viewModel, null));

        // The flow is collected only while the `LiveData` has an active observer, here between
        // this activity's start and stop.
        LiveData live = FlowLiveDataConversions.asLiveData(getViewModel().state);
        SplashReadyCallback onReady = new SplashReadyCallback(this, 6);
        live.observe(this, new ObserverAdapter(onReady, 3));
    }

    @Override
    public final void onDestroy() {
        // The holder is null when the application did not implement `GeneratedComponentManager`,
        // hence the check.
        super.onDestroy();
        SavedStateHandleHolder viewModelExtrasHolder = extrasHolder;
        if (viewModelExtrasHolder != null) {
            viewModelExtrasHolder.clear();
        }
    }
}

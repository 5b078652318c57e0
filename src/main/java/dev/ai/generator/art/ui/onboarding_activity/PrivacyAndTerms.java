/*
 * Full-screen activity that loads a privacy or terms page into a JavaScript-enabled WebView,
 * picked by which string extra the starting intent carries. Before each load it checks the active
 * network and, when offline, shows a retry dialog instead. It also manages Hilt injection. The
 * constructor registers an InjectionListener, onCreate calls inject (which runs super.onCreate and
 * sets up the saved-state holder), getComponentManager creates the component manager lazily, and
 * onDestroy clears the holder.
 */
package dev.ai.generator.art.ui.onboarding_activity;

import app.accountdeletion.InjectionListener;

import onboarding.RetryClickListener;

import onboarding.ExitClickListener;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.lifecycle.ViewModelProvider;

import androidx.appcompat.app.AppCompatActivity;

import dagger.hilt.internal.GeneratedComponentManager;

import config.BaseValues;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dev.ai.generator.art.R;

public class PrivacyAndTerms extends AppCompatActivity implements GeneratedComponentManager<Object> {

    /**
     * volatile so that the double-checked locking in getComponentManager hands other threads a
     * fully built manager.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object lock = new Object();
    public boolean injected = false;




    public static final int DEFAULT_VALUE = 0;
    public final boolean isNetworkAvailable(Context context) {
        try {
            // A null active network counts as offline, while any exception here counts as online
            // so that a load is still tried.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return (activeNetwork != null && activeNetwork.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public final void loadOrShowRetryDialog(Context context, WebView webView, String url) {
        try {
            Log.d("theur", url);
            if (isNetworkAvailable(context)) {
                webView.loadUrl(url);
            } else {
                // The cast requires context to be this activity type; a failed cast, like any
                // other exception here, is only logged, and nothing is loaded or shown.
                createRetryDialog((PrivacyAndTerms) context, url, webView).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final AlertDialog createRetryDialog(PrivacyAndTerms context, String url, WebView webView) {
        AlertDialog dialog = null;
        try {
            // Not cancelable, so the dialog closes only through one of its two buttons. If
            // building throws, null is returned and the caller's show then throws inside its own
            // try, where it is only logged.
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_internet))
                    .setMessage(getString(R.string.try_again))
                    .setPositiveButton(getString(R.string.ok), new RetryClickListener(this, context, webView, url, 1))
                    .setNegativeButton(getString(R.string.later), new ExitClickListener(context, 0))

                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }



    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

   
    public final ActivityComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    // Created once, under the lock, the first time any caller needs it.
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

 
    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory with Hilt's activity factory so that injected view models can
        // be created.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

  
    public final void inject(Bundle savedInstanceState) {
        // super.onCreate runs here, so onCreate must call inject once and before requesting window
        // features or setting the content view.
        super.onCreate(savedInstanceState);
        // The holder is fetched only when the application is a component manager; otherwise
        // extrasHolder stays null, which onDestroy allows for.
        if (getApplication() instanceof GeneratedComponentManager) {
            SavedStateHandleHolder holder = this.getComponentManager().getSavedStateHandleHolder();
            this.extrasHolder = holder;
            // An invalid holder is given this activity's default creation extras.
            if (holder.isInvalid()) {
                this.extrasHolder.setExtras(this.getDefaultViewModelCreationExtras());
            }

        }
    }

    public SavedStateHandleHolder extrasHolder;

    public PrivacyAndTerms() {
        // The listener runs when a context becomes available, which is before onCreate.
        this.addOnContextAvailableListener(new InjectionListener(this, 6));
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (extrasHolder != null) {
            extrasHolder.clear();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.inject(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacypolicy);
        WebView webView = findViewById(R.id.webViewPrivacyPolicy);
        Intent intent=getIntent();
        webView.getSettings().setJavaScriptEnabled(true);

        String termsUrl;
        String privacyUrl;
        try {
            BaseValues baseValues = new BaseValues(this, 3);
            termsUrl = "https://legal.example/wellness/terms.php"+baseValues.buildParams(this)+"&apptitle=Photo Colorizer";
            privacyUrl = "https://legal.example/wellness/privacy.php"+baseValues.buildParams(this)+"&apptitle=Photo Colorizer";


        } catch (Exception e) {
            e.printStackTrace();
            // The fallback URLs start the query with "?" themselves. The normal path instead
            // appends "&apptitle" after buildParams's result.
            termsUrl = "https://legal.example/wellness/terms.php?apptitle=Photo Colorizer";
            privacyUrl = "https://legal.example/wellness/privacy.php?apptitle=Photo Colorizer";
        }
        // Only the presence of each extra matters, not its value. If both are present, both URLs
        // are loaded in turn and the terms page is requested last; if neither is present, the
        // WebView stays empty.
        if(intent.getStringExtra("privacy")!=null){

            loadOrShowRetryDialog(this, webView, privacyUrl);
        }
        if(intent.getStringExtra("termsofuse")!=null){
            loadOrShowRetryDialog(this, webView, termsUrl);
        }

    }

}

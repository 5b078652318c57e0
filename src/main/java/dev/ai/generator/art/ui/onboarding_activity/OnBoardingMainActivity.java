/*
 * Hosts a full-screen WebView that shows bundled HTML pages for onboarding, premium offers,
 * preference changes, the plan and recipes, or sends returning and paying users straight to
 * MainActivity. onCreate applies the saved language and asks for notification permission. It then
 * builds the page URLs from stored preferences, night mode and language, and starts a
 * remote-config fetch and a premium-id fetch. Finally it either loads a premium-category URL or
 * calls routeIntent. routeIntent picks a page from intent extras, opens billing connections, runs
 * purchase checks and installs a BrowserData client carrying any deep link. All state is shared
 * through the prefs file named after the package and through the URL fields, directPremium and
 * browserData, which onBackPressed, onResume and onPause read later.
 */
package dev.ai.generator.art.ui.onboarding_activity;

import androidx.activity.result.contract.ActivityResultContracts;

import responses.PremiumIdResponseHandler;

import onboarding.ExitClickListener;
import onboarding.PermissionHelper;
import androidx.appcompat.app.AppCompatActivity;
import onboarding.OnBoardingCallback;
import onboarding.RetryClickListener;
import onboarding.OnBoardingRunnable;
import onboarding.AppSettings;
import onboarding.PremiumOfferDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.main.MainActivity;

import androidx.activity.result.ActivityResultLauncher;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import androidx.core.content.PermissionChecker;

import config.BaseValues;

import webtasks.WebViewTask;

/**
 * Implementing PurchasesUpdatedListener lets each BillingClient built in connectBilling report
 * purchase updates to onPurchasesUpdated, which only logs them.
 */
public class OnBoardingMainActivity extends AppCompatActivity implements PurchasesUpdatedListener  {
    /**
     * Created in onCreate before routeIntent runs; routeIntent and queryPurchases call
     * checkPurchase on it, so routing must not happen before this is set.
     */
    public PermissionHelper billingHelper;
    public WebView webView;
    /**
     * These URLs are assembled once in onCreate from assets, query params, stored preferences,
     * night mode and language. routeIntent loads one of them, and some of its branches overwrite
     * premiumUrl.
     */
    public String onboardingUrl;
    public String premiumUrl;
    public String changePrefsUrl;
    /**
     * The WebViewClient installed either in the premium-category branch of onCreate or at the end
     * of routeIntent. It is null until then, which is why onBackPressed and onPause test it before
     * reading onboardingActive.
     */
    public BrowserData browserData;
    public SharedPreferences prefs;
    /**
     * Set to true when routeIntent opens a premium page directly. onBackPressed then falls back to
     * plain WebView history and default back handling, and onPause skips its notification check.
     */
    public boolean directPremium = false;
    public BaseValues urlBuilder;
    /**
     * Passed to OnBoardingRunnable by onBackPressed when the stored language is English.
     */
    public static final int ZERO = 0;
    public HashMap settingsMap ;
    public String planUrl;
    /**
     * Defaults to empty. onCreate overwrites it from the "link" extra, and routeIntent forwards it
     * to MainActivity only when it is non-null and non-empty; BrowserData receives it with null
     * turned into "".
     */
    public String deepLink = "";
    /**
     * Registered in a field initializer so registration happens before the activity reaches
     * STARTED, as registerForActivityResult requires. The grant result is delivered to
     * OnBoardingCallback with code 1.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new OnBoardingCallback(this, 1)
    );

    /**
     * Layout id 0 means AppCompatActivity inflates nothing itself; onCreate calls setContentView
     * explicitly.
     */
    public OnBoardingMainActivity() {
        super(0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The saved language is applied before super.onCreate so resources resolved during
        // creation already use it. The "en" default means nothing changes when no language was
        // stored.
        try {
            SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            String languageset = prefs.getString("languageset", "en");
            Locale myLocale = new Locale(languageset);
            if (!languageset.equals("en"))
            {
                updateLocale(OnBoardingMainActivity.this, myLocale);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remote WebView debugging is turned on only when the FLAG_DEBUGGABLE bit is set in the
        // application flags.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature must run before setContentView or it throws; the try keeps such
            // a failure from aborting creation.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }


        setContentView(R.layout.activity_onboarding);
        // This field is separate from the local prefs used for the locale above; every later
        // method reads this one.
        this.prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        try{
            String perm = Manifest.permission.POST_NOTIFICATIONS;
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older
            // versions the check reports the permission as missing, but the request is only
            // launched on 33+ and only while "NotifyPermissionAsked" is false.
            if (PermissionChecker.checkSelfPermission(OnBoardingMainActivity.this,  perm)
                    != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if(!prefs.getBoolean("NotifyPermissionAsked",false)){
                        permissionLauncher.launch(perm);
                    }
                }
                Log.d("notifycheck","no permission granted");
            }else {
                Log.d("notifycheck","permission granted");
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        try{

            // Captured before routing because routeIntent forwards deepLink both to MainActivity
            // and to BrowserData.
            if(getIntent().hasExtra("link"))
                deepLink = getIntent().getStringExtra("link");
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(OnBoardingMainActivity.this);
            mFirebaseAnalytics.logEvent("onboardingActivityCalled", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must exist before any URL is built: every page URL takes its query string from
        // getQueryParams, and fetchPremiumId uses its requestClient.
        urlBuilder = new BaseValues(OnBoardingMainActivity.this, 3);
        // Package names containing "keto" get an extra appname parameter on the onboarding,
        // change-prefs and plan URLs. Example plan URL with prefsPlan "abc":
        // onboarding_2025.html?<params>&appname=...&pageType=plan&prefs=abc#plan.
        if(getPackageName().contains("keto")){
            this.onboardingUrl = "file:///android_asset/onboarding/onboarding_2020.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this)+"&appname=keto.weightloss.diet.plan";
            this.premiumUrl = "file:///android_asset/onboarding/premiumalphanew.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
            this.changePrefsUrl = "file:///android_asset/onboarding/changePref.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this)+"&appname=keto.weightloss.diet.plan";
            this.planUrl = "file:///android_asset/onboarding/onboarding_2025.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this)+"&appname=keto.weightloss.diet.plan";
            this.planUrl = planUrl + "&pageType=plan";
            // The prefs parameter is added only when "prefsPlan" holds a non-empty value.
            if(!prefs.getString("prefsPlan", "").equals("")){
                this.planUrl = planUrl + "&prefs="+prefs.getString("prefsPlan", "");
            }
            // The fragment is appended last so every query parameter stays before the '#'.
            this.planUrl = planUrl + "#plan";
        }
        else{
            this.onboardingUrl = "file:///android_asset/onboarding/onboardingalphanew.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
            this.premiumUrl = "file:///android_asset/onboarding/premiumalphanew.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
            this.changePrefsUrl = "file:///android_asset/onboarding/changePref.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
            this.planUrl = "file:///android_asset/onboarding/onboarding_2025.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
            this.planUrl = planUrl + "&pageType=plan";
            if(!prefs.getString("prefsPlan", "").equals("")){
                this.planUrl = planUrl + "&prefs="+prefs.getString("prefsPlan", "");
            }
            this.planUrl = planUrl + "#plan";
        }
        try {
            // Masks uiMode down to its night bits; only an explicit UI_MODE_NIGHT_YES adds the
            // "&android&dark" markers to the four URLs.
            int nightModeFlags =
                    getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK;

            if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                this.premiumUrl = premiumUrl +"&android&dark";
                this.onboardingUrl = onboardingUrl +"&android&dark";
                this.changePrefsUrl = changePrefsUrl +"&android&dark";
                this.planUrl = planUrl + "&android&dark";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // For English, all four URLs are rebuilt from scratch on onboarding_2025.html with a
        // pageType and fragment, which drops everything appended above, including the dark
        // markers. Example with prefsPlan "abc": changePrefsUrl becomes
        // onboarding_2025.html?<params>&pageType=change&prefs=abc#change. For other languages,
        // only onboardingUrl and premiumUrl are replaced, chosen by whether "6month_trial" is
        // empty; changePrefsUrl and planUrl keep their earlier values.
        try {
            String languageset = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
            if (languageset.equals("en"))
            {
                this.onboardingUrl = "file:///android_asset/onboarding/onboarding_2025.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
                this.premiumUrl = "file:///android_asset/onboarding/onboarding_2025.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
                this.changePrefsUrl = "file:///android_asset/onboarding/onboarding_2025.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
                this.planUrl = "file:///android_asset/onboarding/onboarding_2025.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
                this.onboardingUrl = this.onboardingUrl+ "&pageType=onboarding";
                this.premiumUrl = this.premiumUrl+ "&pageType=premium";
                this.premiumUrl = this.premiumUrl+ "#slide6";
                this.changePrefsUrl = this.changePrefsUrl+ "&pageType=change";
                if(!prefs.getString("prefsPlan", "").equals("")){
                    this.changePrefsUrl = this.changePrefsUrl+ "&prefs=";
                    this.changePrefsUrl = this.changePrefsUrl+prefs.getString("prefsPlan", "");
                }
                this.changePrefsUrl = this.changePrefsUrl+ "#change";
                this.planUrl = this.planUrl + "&pageType=plan";
                if(!prefs.getString("prefsPlan", "").equals("")){
                    this.planUrl = this.planUrl+ "&prefs=";
                    this.planUrl = this.planUrl+ prefs.getString("prefsPlan", "");
                }
                this.planUrl=this.planUrl+ "#plan";
            }
            else
            {
                if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("6month_trial", "").equals("")) {
                    this.onboardingUrl = "file:///android_asset/onboarding/onboarding_2025.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
                    this.onboardingUrl = this.onboardingUrl+ "&pageType=onboarding";
                    this.premiumUrl = "file:///android_asset/onboarding/onboarding_2025.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
                    this.premiumUrl = this.premiumUrl + "&pageType=premium";
                    this.premiumUrl = this.premiumUrl + "#slide6";
                } else {
                    this.onboardingUrl = "file:///android_asset/onboarding/onboardingalphanew.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
                    this.premiumUrl = "file:///android_asset/onboarding/premiumalphanew.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        // A "fromNotEnter" extra jumps the onboarding page to its "#slide3" fragment.
        if (intent.getBooleanExtra("fromNotEnter", false)) {
            this.onboardingUrl = this.onboardingUrl + "#slide3";
        }

        try{
            settingsMap= new HashMap();

            // initialise remote config
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder remoteConfigSettings =
                    new FirebaseRemoteConfigSettings.Builder();
            // With a 3600-second minimum fetch interval, fetchAndActivate reuses cached values for
            // up to an hour instead of hitting the backend on every launch.
            remoteConfigSettings.setMinimumFetchIntervalInSeconds(3600L);
            FirebaseRemoteConfigSettings configSettings =
                    remoteConfigSettings.build();
            remoteConfig.setConfigSettingsAsync(configSettings);

            // Passing the activity scopes the listener, so it is removed when the activity stops.
            // The completion is handled by OnBoardingCallback with code 0.
            remoteConfig
                    .fetchAndActivate().addOnCompleteListener(OnBoardingMainActivity.this, new OnBoardingCallback(OnBoardingMainActivity.this,0));

            // With no cached "premiumidJson", the premium ids are fetched at once. Otherwise they
            // are fetched at most once per calendar day: today's "dd-MMM-yyyy" string in the
            // default locale is compared with "PremiumIdSeed". The seed is written before the
            // fetch starts, so a second launch on the same day skips the fetch whatever its
            // outcome.
            if (prefs.getString("premiumidJson", "").equals("")) {
                fetchPremiumId("https://api.example/app/grid.php?page=isLang&type=isLang&versionCode=" + BaseValues.versionCode+"&"+urlBuilder.getQueryParams(OnBoardingMainActivity.this));
            }
            else {
                try {
                    Date c = Calendar.getInstance().getTime();
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

                    String formattedDate = df.format(c);



                    if (!prefs.getString("PremiumIdSeed", "").equals(formattedDate)) {
                        prefs.edit().putString("PremiumIdSeed",formattedDate).apply();

                        fetchPremiumId("https://api.example/app/grid.php?page=isLang&type=isLang&versionCode=" + BaseValues.versionCode+"&"+urlBuilder.getQueryParams(OnBoardingMainActivity.this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        catch (Exception e){
            Log.d("thepremiumval","here error "+e.getMessage());
            e.printStackTrace();
        }
        try {
            // Built before the WebView is configured so routeIntent can run purchase checks
            // immediately.
            this.billingHelper = new PermissionHelper(OnBoardingMainActivity.this, OnBoardingMainActivity.this);
            webView = findViewById(R.id.activity_main_webview);
            WebSettings webSettings = webView.getSettings();
            // The bundled HTML pages run JavaScript and use DOM storage, so both are enabled
            // before any page loads.
            webSettings.setJavaScriptEnabled(true);


            webSettings.setDomStorageEnabled(true);


            try {
                prefs.getBoolean("onboardingskip", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A "frompremiumcategory" extra bypasses routeIntent entirely. It loads the URL from
            // the "premiumCategory" extra plus query params, removes "&data=1" and appends a fixed
            // versioncode. No billing checks or MainActivity redirect happen, and BrowserData gets
            // an empty deep link.
            boolean frompremiumcategory = false;
            try {
                frompremiumcategory = getIntent().getBooleanExtra("frompremiumcategory", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (frompremiumcategory) {
                String url = getIntent().getStringExtra("premiumCategory")+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
                Log.d("itcamehere", " url = " + url);

                url = url.replace("&data=1", "");
                url = url + "&versioncode=255";
                Log.d("itcamehere", " url = " + url);


                loadPage(OnBoardingMainActivity.this, webView, "" + url);
                this.browserData = new BrowserData(OnBoardingMainActivity.this, OnBoardingMainActivity.this, this.prefs, "");
                webView.setWebViewClient(this.browserData);
            } else {

                routeIntent();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches only when the configuration's first locale is English and differs from the
     * requested one. Example: device en_US with saved "fr" sets the default locale and resources
     * to French; device de_DE with saved "fr" changes nothing. The change is applied to the passed
     * context's resources via updateConfiguration.
     */
    public final void updateLocale(final Context context, final Locale myLocale) {
        try{
            final Resources resources = context.getResources();
            final Configuration configuration = resources.getConfiguration();
            Locale locale = null;
            try {
                // getLocales needs API 24; if it throws, the exception is caught and locale stays
                // null, so no locale change happens.
                if (configuration != null && configuration.getLocales() != null && configuration.getLocales().get(0) != null) {
                    locale = configuration.getLocales().get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (locale != null && !locale.equals(myLocale) && locale.getLanguage().equals(new Locale("en").getLanguage())) {
                Locale.setDefault(myLocale);
                final Configuration config = new Configuration(configuration);
                config.setLocale(myLocale);

                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The request goes through urlBuilder's requestClient, and its response is handled by
     * PremiumIdResponseHandler with code 4. Failures are only logged.
     */
    public final void fetchPremiumId(String url) {
        try{
            Log.d("premiumidVals","1 val is: "+url);

            urlBuilder.requestClient.fetch(OnBoardingMainActivity.this,url,new PremiumIdResponseHandler(OnBoardingMainActivity.this,4));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call builds and connects a separate BillingClient, so routeIntent's three calls open
     * three clients. Each client gets an AppSettings connection listener carrying its purchase
     * type and product id, and reports purchase updates to this activity.
     */
    public final void connectBilling(String ProductId,String type) {
        try {
            BillingClient mBillingClient = BillingClient.newBuilder(OnBoardingMainActivity.this)
                    .enablePendingPurchases()
                    .setListener(OnBoardingMainActivity.this)
                    .build();
            mBillingClient.startConnection(new AppSettings(OnBoardingMainActivity.this, mBillingClient, type,ProductId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when an active network exists and reports connected. If the lookup throws,
     * the device is treated as online, so loadPage attempts the load instead of showing the
     * offline dialog.
     */
    public final boolean isOnline(Context context) {
        try {
            NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * The dialog is not cancelable, so the user must choose retry, which gets the URL and WebView
     * to reload, or exit. If building it throws, null is returned, and the show() call in loadPage
     * then fails inside that method's catch.
     */
    public final AlertDialog createOfflineDialog(OnBoardingMainActivity context, String url, WebView webView) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = (new AlertDialog.Builder(context)).setCancelable(false).setTitle(this.getString(R.string.no_internet)).setMessage(this.getString(R.string.no_internet_message)).setPositiveButton(this.getString(R.string.retry), new RetryClickListener(this, context, webView, url, 0)).setNegativeButton(this.getString(R.string.exit), new ExitClickListener(context, 1)).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * The offline branch casts context to OnBoardingMainActivity; every caller in this class
     * passes this activity.
     */
    public final void loadPage(Context context, WebView webView, String url) {
        try{
            if (isOnline(context)) {
                webView.loadUrl(url);
            } else {
                createOfflineDialog((OnBoardingMainActivity) context, url, webView).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Single quotes are backslash-escaped before the text is handed to WebViewTask (code 12) on
     * the WebView's thread. Example: it's becomes it\'s.
     */
    public final void navigate(String voiceQuery) {
        try {
            Log.d("speeachinput", "from navigate: " + voiceQuery);
            Log.e("webviewurl", voiceQuery);

            try {
                voiceQuery = voiceQuery.replace("'", "\\'");
                webView.post(new WebViewTask(OnBoardingMainActivity.this, voiceQuery, 12,false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 2378 pairs this launch with onActivityResult. The intent asks for free-form
     * recognition in the default locale, with a 10000 ms silence length for completion. If no
     * activity can handle the intent, startActivityForResult throws and a "speech not supported"
     * toast is shown instead.
     */
    public final void startVoiceInput() {
        try {
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            intent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault());
            intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 10000);
            intent.putExtra("android.speech.extra.PROMPT", this.getString(R.string.speech_prompt));
            try {
                this.startActivityForResult(intent, 2378);
            } catch (Exception e) {
                try {
                    Toast.makeText(OnBoardingMainActivity.this, this.getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception toastError) {
                    toastError.printStackTrace();
                }
            }

        } catch (Exception intentError) {
            intentError.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for 2378 with data are used, and only the first recognition candidate is
        // passed to navigate. A null or empty result list throws and is caught. super runs for
        // every request code.
        if (requestCode == 2378) {
            if (data != null) {
                try {
                    ArrayList result = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                    String voiceQuery = (String)result.get(0);
                    Log.d("speeachinput", "voiceText: " + voiceQuery);
                    this.navigate(voiceQuery);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        try {
            // Plain back handling applies when there is no client yet, onboarding is not active,
            // or a premium page was opened directly: WebView history first, then default back.
            if(browserData == null || !browserData.onboardingActive || directPremium) {
                try {
                    if (this.webView != null && this.webView.canGoBack()) {
                        this.webView.goBack();
                        return;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


                super.onBackPressed();
            }
            else {

                // Setting "appOpened" makes the next routeIntent skip the onboarding page and go
                // to MainActivity.
                prefs.edit().putBoolean("appOpened",true).apply();
                String languageset = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en");
                // English posts OnBoardingRunnable 0. Other languages post OnBoardingRunnable 1
                // when "6month_trial" is empty; otherwise they show PremiumOfferDialog sized by
                // the display width in pixels.
                if (languageset.equals("en"))
                {
                    try {
                        webView.post(new OnBoardingRunnable(OnBoardingMainActivity.this,ZERO));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try {
                        if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("6month_trial", "").equals("")) {
                            webView.post(new OnBoardingRunnable(OnBoardingMainActivity.this,1));
                        }
                        else {
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager()
                                    .getDefaultDisplay()
                                    .getMetrics(metrics);
                            int displayWidth = metrics.widthPixels;

                            Dialog dialog = new PremiumOfferDialog(OnBoardingMainActivity.this, OnBoardingMainActivity.this, displayWidth);
                            dialog.create();
                            dialog.show();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure in the logic above still falls back to default back handling so the user
            // is not stuck.
            super.onBackPressed();
        }
    }


    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.e("billingclient","purchase updated here");
    }

    @Override
    public final void onResume() {
        try {
            if(browserData.onboardingActive) {
                // While onboarding is active, each resume re-arms "showDismissNotify", which
                // onPause checks.
                this.prefs.edit().putBoolean("showDismissNotify", true).apply();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        try {
            // The check applies only during active onboarding that was not opened as a direct
            // premium page, while "showDismissNotify" is true and notification permission is
            // granted.
            if(browserData!=null && browserData.onboardingActive && !directPremium){
                if(prefs.getBoolean("showDismissNotify",true)) {
                    String perm = Manifest.permission.POST_NOTIFICATIONS;
                    if (PermissionChecker.checkSelfPermission(OnBoardingMainActivity.this,perm) == PackageManager.PERMISSION_GRANTED) {
                        prefs.getBoolean("notification", true);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onPause();

    }

    /**
     * The page is chosen from the "fromCardView" extra, falling back to the "changePrefs" extra.
     * The value is trimmed and matched in order against fixed strings; the "fromRecipe" and
     * "fromBabyLedRecipe" booleans come next, and the default branch decides between onboarding
     * and MainActivity. Purchase checks and the BrowserData setup run after every branch.
     */
    public final void routeIntent() {
        Log.d("isanythingown","success" +
                ""+prefs.getBoolean("purchased", false)+" "+prefs.getBoolean("monthlySubscribed", false)+" "+prefs.getBoolean("sixMonthSubscribed", false));
        // the assistant page skips the purchase checks below
        boolean checkIfRestore = true;
        String notificationfrom = getIntent().getStringExtra("fromCardView");
        Log.d("ewafewaf",notificationfrom+"");
        if (notificationfrom == null) {
            notificationfrom = getIntent().getStringExtra("changePrefs");
        }
        if (notificationfrom!=null && notificationfrom.trim().equals("fromCardView")) {
            try {
                Log.d("ewafewaf",premiumUrl+"");
                loadPage(OnBoardingMainActivity.this, webView, premiumUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            directPremium = true;
            try {
                Bundle bundle = new Bundle();
                bundle.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.logEvent("onboardingPremiumPageDirectly", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(notificationfrom!=null && notificationfrom.trim().startsWith("http://links.example/openurl2/"))
        {
            try {
                String[] url_parts = notificationfrom.split("/openurl2/");
                if(url_parts!=null && url_parts.length>1)
                {
                    String theurl = url_parts[1];
                    loadPage(OnBoardingMainActivity.this, webView, theurl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(notificationfrom!=null && notificationfrom.trim().equals("fromRemyAssistant")) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.logEvent("AssistantOpened", bundle);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // premiumUrl is rebuilt from the stored "assistantUrl" or its default, with
                // buildParams, the bot name and any prefsPlan appended. "assesment=1" is added
                // until "assistantOpened" is true. directPremium stays false here, so back presses
                // follow the onboarding rules.
                premiumUrl = prefs.getString("assistantUrl", "https://assistant.example/today/bots/ketoOrNot/index2.html");
                premiumUrl += urlBuilder.buildParams(OnBoardingMainActivity.this);
                premiumUrl=premiumUrl+ "&botName=" + prefs.getString("botName", "");
                if(!prefs.getBoolean("assistantOpened",false)){
                    premiumUrl=premiumUrl+ "&assesment="+1;
                }
                if(!prefs.getString("prefsPlan", "").equals("")){
                    premiumUrl = premiumUrl+ "&prefs=";
                    premiumUrl = premiumUrl+ prefs.getString("prefsPlan", "");
                }
                Log.d("ewafewaf",premiumUrl+"");
                loadPage(OnBoardingMainActivity.this, webView, premiumUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkIfRestore = false;
        }
        else if(notificationfrom!=null && notificationfrom.trim().equals("fromCardNotifyPremium")) {
            try {
                // The premium-notification, beta and lifetime branches each replace premiumUrl
                // with their own asset page, mark directPremium and log their own analytics event.
                premiumUrl = "file:///android_asset/onboarding/premium_notification.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
                Log.d("ewafewaf",premiumUrl+"");
                loadPage(OnBoardingMainActivity.this, webView, premiumUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            directPremium = true;
            try {
                Bundle bundle = new Bundle();
                bundle.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.logEvent("premium_notification_page_open", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(notificationfrom!=null && notificationfrom.trim().equals("fromCardBeta")) {
            try {
                premiumUrl = "file:///android_asset/onboarding/premiumbeta.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
                Log.d("ewafewaf",premiumUrl+"");
                loadPage(OnBoardingMainActivity.this, webView, premiumUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            directPremium = true;
            try {
                Bundle bundle = new Bundle();
                bundle.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.logEvent("premiumbetaOpen", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(notificationfrom!=null && notificationfrom.trim().equals("fromCardLifetime")) {
            try {
                premiumUrl = "file:///android_asset/onboarding/premiumalphanew.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this);
                Log.d("ewafewaf",premiumUrl+"");
                loadPage(OnBoardingMainActivity.this, webView, premiumUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            directPremium = true;
            try {
                Bundle bundle = new Bundle();
                bundle.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.logEvent("onboardingPremiumPageDirectly", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(notificationfrom!=null && notificationfrom.trim().equals("changePrefs")) {
            try {
                loadPage(OnBoardingMainActivity.this, webView, changePrefsUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Bundle bundle = new Bundle();
                bundle.putString("language", getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.logEvent("onboardingChangePrefPageDirectly", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(notificationfrom!=null && notificationfrom.trim().equals("myplan")) {
            try {
                loadPage(OnBoardingMainActivity.this, webView, planUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Bundle bundle = new Bundle();
                // Unlike the other branches, the logged language comes from the default Locale,
                // which updateLocale may have switched, rather than from the stored "languageset".
                String languageset = Locale.getDefault().getLanguage();
                bundle.putString("language", languageset);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.logEvent("OnboardingMyplan", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (getIntent().getBooleanExtra("fromRecipe",false)){
            try {
                // The "recipe_code" extra is loaded as the full URL, and only when it is non-null.
                String url = getIntent().getStringExtra("recipe_code");
                Log.d("planselected","url is "+url);
                if(url!=null) {
                    loadPage(OnBoardingMainActivity.this, webView, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (getIntent().getBooleanExtra("fromBabyLedRecipe",false)){
            try {
                String recipeCode = getIntent().getStringExtra("recipe_code");
                // Builds a recipeDetail page from the recipe code with "nopremium" and a fixed
                // appname. "ItemPremium" defaults to true, so "&datanew=1" is added only when the
                // extra is explicitly false.
                String url = "file:///android_asset/onboarding/recipeDetail.html?"+urlBuilder.getQueryParams(OnBoardingMainActivity.this)+"&code="+recipeCode+"&nopremium"+"&appname="+"baby.led.weaning.cookbook_ingredients";
                if(!getIntent().getBooleanExtra("ItemPremium",true)){
                    url += "&datanew=1";
                }
                Log.d("planselected","url is "+url);
                loadPage(OnBoardingMainActivity.this, webView, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Log.d("appisopenedbbb",prefs.getBoolean("appOpened",false)+" running "+prefs.getBoolean("purchased", false));
            Log.d("appisopenedbbb",prefs.getBoolean("monthlySubscribed", false)+" running "+prefs.getBoolean("sixMonthSubscribed", false));
            // Onboarding is shown only on a first run: none of "purchased", "appOpened" or
            // "appReviewLoginCheck" may be true. Any one of them sends the user on to MainActivity
            // instead.
            if(!prefs.getBoolean("purchased", false) && !prefs.getBoolean("appOpened",false) && !prefs.getBoolean("appReviewLoginCheck",false)) {
                Log.d("appisopened",prefs.getBoolean("appOpened",false)+" here");
                loadPage(OnBoardingMainActivity.this, webView, onboardingUrl);
            }
            else{
                try {
                    connectBilling(prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4"),"lifetime");
                    connectBilling(prefs.getString("monthly_premiumId", "monthly_premium_ios4"),"monthly");
                    connectBilling(prefs.getString("six_month_premiumId", "6month_premium_ios4"),"6month");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                queryPurchases();
                try {
                    // "premiumapp" is derived from the three stored flags as they are at this
                    // moment. Example: only monthlySubscribed true gives premiumapp true; all
                    // three false gives false.
                    if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false)) {
                        prefs.edit().putBoolean("premiumapp",true).apply();
                    }
                    else {
                        prefs.edit().putBoolean("premiumapp",false).apply();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                Log.d("appisopenedbbb","premiumapp : "+prefs.getBoolean("premiumapp",false));

                Log.d("splashOpen", "in onboarding");
                Intent intent1 = new Intent(OnBoardingMainActivity.this,
                        MainActivity.class);
                // NEW_TASK with CLEAR_TOP starts MainActivity and clears any instance above an
                // existing one. finish() then removes this activity, but routeIntent keeps running
                // to its end, so the checks and client setup below still execute.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(deepLink!=null && !deepLink.isEmpty()){
                    try{
                        intent1.putExtra("link", deepLink);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                startActivity(intent1);
                finish();
            }

            Log.d("itsheretogo","hahayes third, ");
        }
        if(prefs.getBoolean("notification", true)) {
            Log.d("firebasemessagecome","running");
        }
        else {
            Log.d("firebasemessagecome","walking");
        }

        Log.d("newCheckPremiums","normal success: "+prefs.getBoolean("purchased", false)+" "+prefs.getBoolean("monthlySubscribed", false)+" "+prefs.getBoolean("sixMonthSubscribed", false));
        // Restore checks run only when "purchased" is false and the assistant branch did not turn
        // checkIfRestore off. The introductory six-month product reuses callback code 4, the same
        // code as the regular six-month product.
        if(!prefs.getBoolean("purchased", false)) {
            if(checkIfRestore) {
                this.billingHelper.checkPurchase(OnBoardingMainActivity.this,"sixmonthIntro", this.prefs.getString("six_month_premiumId_intro", "6month_premium_introductory"), new OnBoardingCallback(OnBoardingMainActivity.this, 4));
                this.billingHelper.checkPurchase(OnBoardingMainActivity.this,"lifetime", this.prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4"), new OnBoardingCallback(OnBoardingMainActivity.this, 2));
                this.billingHelper.checkPurchase(OnBoardingMainActivity.this,"monthly", this.prefs.getString("monthly_premiumId", "monthly_premium_ios4"), new OnBoardingCallback(OnBoardingMainActivity.this, 3));
                this.billingHelper.checkPurchase(OnBoardingMainActivity.this,"6month", this.prefs.getString("six_month_premiumId", "6month_premium_ios4"), new OnBoardingCallback(OnBoardingMainActivity.this, 4));
            }
        }

        // A null deep link is replaced by "" so BrowserData always receives a string; the client
        // is installed last, after whichever page load the branch above started.
        if(deepLink!=null){
            this.browserData = new BrowserData(OnBoardingMainActivity.this, OnBoardingMainActivity.this,this.prefs,deepLink);
        }
        else{
            this.browserData = new BrowserData(OnBoardingMainActivity.this, OnBoardingMainActivity.this,this.prefs,"");
        }
        webView.setWebViewClient(this.browserData);
    }
    /**
     * Checks the lifetime, monthly and six-month products with callback codes 2, 3 and 4, but only
     * while "purchased" is false. Product ids come from prefs, with fixed defaults.
     */
    public final void queryPurchases() {
        if(!prefs.getBoolean("purchased", false)) {
            billingHelper.checkPurchase(OnBoardingMainActivity.this,
                    "lifetime",
                    prefs.getString("lifeTime_premiumId","rstream_premium__iap_ios4"),
                    new OnBoardingCallback(OnBoardingMainActivity.this,2));
            billingHelper.checkPurchase(OnBoardingMainActivity.this,
                    "monthly",
                    prefs.getString("monthly_premiumId","monthly_premium_ios4"),
                    new OnBoardingCallback(OnBoardingMainActivity.this,3));
            billingHelper.checkPurchase(OnBoardingMainActivity.this,
                    "6month",
                    prefs.getString("six_month_premiumId","6month_premium_ios4"),
                    new OnBoardingCallback(OnBoardingMainActivity.this,4));
        }
    }

}

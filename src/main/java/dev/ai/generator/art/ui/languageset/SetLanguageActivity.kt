/*
 * Lets the user pick an app language. onCreate runs Hilt setup, inflates the layout and tints the
 * done button and highlight view from an optional app config. It then subscribes to the view
 * model's language state, and either loads languages and preloads an ad when online or shows a
 * non-cancelable retry dialog when offline. The done button listener is set on both paths. The
 * Hilt component manager, saved-state holder and view-model factory are wired the same way as in
 * FavouritesActivity.
 */
package dev.ai.generator.art.ui.languageset

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import databinding.DialogBinding
import databinding.LanguageActivityBinding
import dev.ai.generator.art.R
import dev.ai.generator.art.utils.AppGradientConfig
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import favourites.ObserverAdapter
import dagger.hilt.internal.GeneratedComponentManager
import ads.AdManager
import helpers.AppConfigLoader
import injection.DialogButtonListener
import app.accountdeletion.InjectionListener
import kotlinx.coroutines.flow.asStateFlow
import languages.LanguageClickListener
import languages.LanguageCollector
import languages.LanguageRetry
import languages.LanguageViewModel
import language.LanguageAdapter
import timber.log.Timber
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder

class SetLanguageActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    /**
     * Volatile for the unlocked first check in componentManager().
     */
    @Volatile
    var componentManager: ActivityComponentManager? = null
    var extrasHolder: SavedStateHandleHolder? = null

    val componentManagerLock = Any()
    var injected = false

    init {
        // Registered in the constructor so it is attached before super.onCreate, where the
        // context-available event is dispatched.
        addOnContextAvailableListener(InjectionListener(this, 2))
    }

    val viewModel: LanguageViewModel by viewModels()
    val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }
    var binding: LanguageActivityBinding? = null
    var adapter: LanguageAdapter? = null
    var prefs: SharedPreferences? = null

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    /**
     * Double-checked locking, so at most one ActivityComponentManager is created per activity even
     * if two threads race on the first call.
     */
    fun componentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    /**
     * super.onBackPressed runs first, so finishing starts before the ad is shown and page_drop is
     * logged; unlike FavouritesActivity, no app_reopened event is sent.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        AdManager.show()
        val bundle = Bundle()
        bundle.putString("page_name", "SetLanguageActivtiy")
        firebaseAnalytics.logEvent("page_drop", bundle)
    }

    /**
     * Calls super.onCreate, so onCreate must call this first; an invalid holder receives the
     * default creation extras.
     */
    fun setupOnCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (application is GeneratedComponentManager<*>) {
            val holder = componentManager().savedStateHandleHolder
            extrasHolder = holder
            if (holder.isInvalid) {
                holder.setExtras(defaultViewModelCreationExtras)
            }
        }
    }

    fun cleanUpOnDestroy() {
        super.onDestroy()
        val holder = extrasHolder
        if (holder != null) {
            holder.clear()
        }
    }


    /**
     * Lint is suppressed because super.onCreate is reached through setupOnCreate.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        setupOnCreate(savedInstanceState)
        binding = LanguageActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        try {
            // A null config skips all styling. The outer catch covers failures while loading the
            // config. The inner one covers a string Color.parseColor cannot read: "#FF0000" parses
            // to 0xFFFF0000, but an unrecognised string throws IllegalArgumentException, and the
            // remaining tint steps are skipped.
            val config: AppGradientConfig? = AppConfigLoader(this).load()
            if (config != null) {
                with(config) {
                    with(buttonColors) {
                        try {
                            val primary = Color.parseColor(buttonColors.primary)

                            // Tint the button background
                            binding?.doneButton?.backgroundTintList = ColorStateList.valueOf(primary)

                            // Fill the background shape
                            val gradientDrawable = (binding?.highlightView?.background as? GradientDrawable)
                            // The as? cast yields null when the background is not a
                            // GradientDrawable, and the fill is then skipped.
                            gradientDrawable?.setColor(primary)

                            // Tint the shared drawable
                            val tintDrawable = resources.getDrawable(R.drawable.ic_retry, theme)
                            tintDrawable.setTint(primary)

                            Timber.d("Applied primary color: ${buttonColors.primary}")
                        } catch (e: Exception) {
                            Timber.e("Error applying button colors: ${e.message}")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e("Error in applyAppSpecificStyles: ${e.message}")
        }

        prefs = getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE)

        intent.getBooleanExtra("fromSettings", false)

        // A StateFlow always holds a value, so once the activity is started the collector receives
        // the current language state and then each change; delivery stops when the activity is
        // destroyed.
        viewModel.languageState.asStateFlow().asLiveData()
            .observe(this, ObserverAdapter(LanguageCollector(this)))

        // A failed connectivity check is treated as online
        var isInternetAvailable = false
        try {
            val connectivityManager =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connectivityManager.activeNetworkInfo
            // Null network info or a disconnected network counts as offline.
            isInternetAvailable = !(netInfo == null || !netInfo.isConnected)
        } catch (ex: Exception) {
            ex.printStackTrace()
            isInternetAvailable = true
        }

        if (isInternetAvailable) {
            viewModel.loadLanguages()
            // Languages load and an ad is preloaded only on the online path.
            AdManager.preload(this, true)
        } else {
            val onRetry = LanguageRetry(this, 0)
            val dialogBinding = DialogBinding.inflate(layoutInflater)
            val builder = AlertDialog.Builder(this)
            builder.setView(dialogBinding.root)
            builder.setCancelable(false)

            val dialog = builder.show()
            // Both dialog buttons use listener classes built with this activity; the positive one
            // is also given the dialog and the retry action.
            dialogBinding.positiveButton.setOnClickListener(DialogButtonListener(this, dialog, onRetry, 2))
            dialogBinding.negativeButton.setOnClickListener(LanguageClickListener(this, 1))
        }

        // Set after the connectivity branch, so the done button gets its listener on both paths.
        binding?.doneButton?.setOnClickListener(LanguageClickListener(this, 0))
    }

    override fun onDestroy() {
        cleanUpOnDestroy()
        // Binding and adapter are dropped after super.onDestroy so no view references outlive the
        // activity.
        binding = null
        adapter = null
    }
}

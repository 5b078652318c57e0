/*
 * Shows the user's favourites list, or a retry dialog when the device looks offline at creation.
 * onCreate runs Hilt setup through setupOnCreate, inflates the binding, applies the injected theme
 * and records light or dark mode on the view model. It then either refreshes the view model and
 * binds the list, or shows the confirm dialog. The list adapter is fed by observing
 * viewModel.favourites, and back presses switch between closing an expanded detail view and
 * leaving. The companion holds helpers that take the activity as an argument.
 */
package dev.ai.generator.art.ui.favourites

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import databinding.DialogBinding
import databinding.DialogRatingBinding
import databinding.FavouritesBinding
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import favourites.FavouriteLaunchBlock
import favourites.FavouritesAdapter
import app.favourites.bridge.FavouritesCallback
import favourites.FavouritesClickListener
import favourites.FavouritesRetry
import favourites.ObserverAdapter
import app.favourites.bridge.FavouritesViewModel
import dagger.hilt.internal.GeneratedComponentManager
import ads.AdManager
import theme.ThemeManager
import app.accountdeletion.InjectionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import dagger.hilt.android.internal.managers.ActivityComponentManager
import com.google.modernstorage.permissions.StoragePermissions.FileType
import com.google.modernstorage.permissions.StoragePermissions.Action
import com.google.modernstorage.permissions.StoragePermissions.CreatedBy
import com.google.modernstorage.permissions.RequestAccess
import com.google.modernstorage.permissions.StoragePermissions
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import java.util.Locale
import javax.inject.Inject

/**
 * Implementing GeneratedComponentManager lets Hilt reach this activity's component through
 * generatedComponent(), which componentManager() builds lazily.
 */
class FavouritesActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    @JvmField
    var binding: FavouritesBinding? = null
    /**
     * Set in setupOnCreate only when the application is a GeneratedComponentManager and stays null
     * otherwise, which is why cleanUpOnDestroy checks it before clearing.
     */
    var extrasHolder: SavedStateHandleHolder? = null
    /**
     * Volatile so the unlocked first null check in componentManager() sees a manager published by
     * another thread.
     */
    @Volatile
    var componentManager: ActivityComponentManager? = null
    /**
     * Lateinit, so reading it in onCreate throws if it has not been injected by then.
     */
    @Inject
    lateinit var themeManager: ThemeManager

    val componentManagerLock = Any()
    var injected = false

    init {
        // Registered in the constructor so the listener is attached before the context-available
        // event, which is dispatched inside the super.onCreate call made by setupOnCreate.
        addOnContextAvailableListener(InjectionListener(this, 1))
    }

    /**
     * Lazy, and resolved through the overridden defaultViewModelProviderFactory, so the instance
     * comes from the Hilt factory.
     */
    val viewModel: FavouritesViewModel by viewModels()
    val permissionState = StoragePermissions(this)
    val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }
    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * as the activity result API requires.
     */
    val permissionLauncher: ActivityResultLauncher<RequestAccess.Args> =
        registerForActivityResult(RequestAccess()) { }

    @JvmField
    var adapter: FavouritesAdapter? = null
    /**
     * Read by onBackPressed to choose between closing the detail view and leaving the screen.
     */
    @JvmField
    var showingDetail = false
    var prefs: SharedPreferences? = null

    fun setupFavouritesList() {
        adapter = FavouritesAdapter(onItemClick = FavouritesCallback(this, 0))
        binding?.rvFavourites?.adapter = adapter

        // Observing with the activity as owner delivers updates only while it is at least started
        // and removes the observer on destroy. On the offline path onCreate does not call this
        // method, so no adapter is attached there.
        viewModel.favourites.observe(this, ObserverAdapter(FavouritesCallback(this, 1), 0))
    }

    /**
     * Back first closes the expanded detail view and refreshes the list, keeping the activity
     * open. Only a back press with no detail showing logs the drop events and finishes.
     * AdManager.show runs in both cases.
     */
    override fun onBackPressed() {
        AdManager.show()
        if (showingDetail) {
            showingDetail = false
            // Restores the list layout by showing the top bar and list and hiding the web view.
            binding?.topBar?.visibility = View.VISIBLE
            binding?.rvFavourites?.visibility = View.VISIBLE
            binding?.webview?.visibility = View.GONE

            // Results of this reload arrive through the observer registered in
            // setupFavouritesList.
            viewModel.refresh()

        } else {
            // Both events below carry this same bundle with the page name.
            val bundle = bundleOf("page_name" to "FavouritesActivity")
            firebaseAnalytics.logEvent("page_drop", bundle)
            firebaseAnalytics.logEvent("app_reopened", bundle)
            super.onBackPressed()
        }
    }

    /**
     * The lint check is suppressed because super.onCreate is called inside setupOnCreate, which
     * must stay the first call here.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        setupOnCreate(savedInstanceState)
        binding = FavouritesBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        themeManager.apply(this)

        // Masks uiMode to its night bits; for example 0x21 masks to 0x20, equal to
        // UI_MODE_NIGHT_YES, giving "dark", while 0x11 masks to 0x10 and gives "light".
        val isDarkModeOn: Boolean =
            (this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        viewModel.themeMode = if (isDarkModeOn) "dark" else "light"

        filesDir.toString()

        prefs = getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE)

        // A failed connectivity check is treated as online
        val isInternetAvailable: Boolean = try {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when no network is active, which counts as offline and
            // leads to the retry dialog.
            val networkInfo = connectivityManager.activeNetworkInfo
            networkInfo != null && networkInfo.isConnected
        } catch (ex: Exception) {
            ex.printStackTrace()
            true
        }

        // Online starts the load and builds the list; offline shows the non-cancelable confirm
        // dialog instead.
        if (isInternetAvailable) {
            viewModel.refresh()
            setupFavouritesList()
        } else {
            showConfirmDialog(FavouritesRetry(this, 0))
        }
    }

    override fun onDestroy() {
        cleanUpOnDestroy()
        // Views and adapter are released after super.onDestroy so they are not kept alive past the
        // activity.
        binding = null
        adapter = null
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, so a language saved while the activity was paused takes effect
        // when it returns. A null language falls back to the same value in all three calls.
        Locale.setDefault(Locale(viewModel.preferences.language ?: ""))

        val config = resources.configuration
        config.setLocale(Locale(viewModel.preferences.language ?: ""))
        // Updates this activity's resources so strings loaded afterwards use the new locale.
        resources.updateConfiguration(config, resources.displayMetrics)

        // Only on API 33 and above is the locale also set app-wide through AppCompatDelegate.
        if (Build.VERSION.SDK_INT >= 33) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(viewModel.preferences.language ?: ""))
        }
    }

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    /**
     * Double-checked locking: the first check skips the lock once the manager exists, the second
     * stops two threads that both saw null from each creating one.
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

    /**
     * Calls super.onCreate itself, so onCreate must call this before touching views or the view
     * model. An invalid holder is given the default view-model creation extras so saved-state
     * handles can be built.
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

    /**
     * Runs super.onDestroy, then clears the saved-state holder when one was set in setupOnCreate.
     */
    fun cleanUpOnDestroy() {
        super.onDestroy()
        val holder = extrasHolder
        if (holder != null) {
            holder.clear()
        }
    }

    /**
     * Wraps the default factory with the Hilt activity factory; the viewModels() delegate above
     * goes through this getter.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    companion object {

        @SuppressLint("UseKtx")
        fun requestMediaPermissions(activity: FavouritesActivity, callback: () -> Unit) {
            val permissionsList = listOf(
                FileType.Image,
                FileType.Document
            )
            // The callback runs at once only when both permissions are already granted. Otherwise
            // a request is launched and the callback is not called from here; the result goes to
            // the launcher's result callback.
            if (!activity.permissionState.hasAccess(Action.READ_AND_WRITE, permissionsList, CreatedBy.Self)) {
                val permissionsList: MutableList<FileType> = mutableListOf(
                    FileType.Image,
                    FileType.Document
                )
                Timber.d("similin permissionsList ${permissionsList.joinToString()}")
                activity.permissionLauncher.launch(RequestAccess.Args(Action.READ_AND_WRITE, listOf(FileType.Image, FileType.Document), CreatedBy.Self))
            } else {
                callback()
            }
        }

        @SuppressLint("UseKtx")
        fun loadFavourites(activity: FavouritesActivity, userID: String) {
            // The block runs on the IO dispatcher inside lifecycleScope, so it is cancelled when
            // the activity is destroyed and runs off the main thread.
            activity.lifecycleScope.launch(
                Dispatchers.IO,
                block = FavouriteLaunchBlock(
                    activity,
                    userID
                )
            )
        }

        fun showRatingDialog(activity: FavouritesActivity, onContinue: () -> Unit) {
            val dialogBinding = DialogRatingBinding.inflate(activity.layoutInflater)
            val builder = AlertDialog.Builder(activity)
            builder.setView(dialogBinding.root)
            // Not cancelable, so only the two buttons close the dialog; onContinue runs only after
            // the positive button, once the dialog is dismissed.
            builder.setCancelable(false)

            val dialog = builder.show()
            dialogBinding.positiveButton.setOnClickListener {
                dialog.dismiss()
                onContinue()
            }
            dialogBinding.negativeButton.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    fun showConfirmDialog(onRetry: () -> Unit) {
        val dialogBinding = DialogBinding.inflate(layoutInflater)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogBinding.root)
        // Back presses and outside taps do not dismiss it; the positive button dismisses the
        // dialog before calling onRetry.
        builder.setCancelable(false)

        val dialog = builder.show()
        dialogBinding.positiveButton.setOnClickListener {
            dialog.dismiss()
            onRetry()
        }
        dialogBinding.negativeButton.setOnClickListener(FavouritesClickListener(this, 0))
    }
}

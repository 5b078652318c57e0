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
import factories.ViewModelFactoryHelper
import favourites.FavouriteLaunchBlock
import favourites.FavouritesAdapter
import app.favourites.bridge.FavouritesCallback
import favourites.FavouritesClickListener
import favourites.FavouritesLambda
import favourites.ObserverAdapter
import favourites.PermissionResultCallback
import favourites.StorageFile
import generated.GeneratedComponentHolder
import helpers.AdManager
import helpers.ThemeManager
import app.accountdeletion.InjectionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LoggerHolder
import managers.ComponentManager
import permissions.MediaPermission
import permissions.PermissionContract
import permissions.PermissionRequest
import permissions.PermissionState
import savedstate.ViewModelExtrasHolder
import java.util.Locale
import javax.inject.Inject

class FavouritesActivity : AppCompatActivity(), GeneratedComponentHolder {

    var binding: FavouritesBinding? = null
    var extrasHolder: ViewModelExtrasHolder? = null
    @Volatile
    var componentManager: ComponentManager? = null
    @Inject
    lateinit var themeManager: ThemeManager

    val componentManagerLock = Any()
    var injected = false

    init {
        addOnContextAvailableListener(InjectionListener(this, 1))
    }

    val viewModel: StorageFile by viewModels()
    val permissionState = PermissionState(this)
    val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }
    /**
     * Registered as a property initializer so registration happens before the activity reaches
     * STARTED, as registerForActivityResult requires.
     */
    val permissionLauncher: ActivityResultLauncher<PermissionRequest> =
        registerForActivityResult(PermissionContract(0), PermissionResultCallback(0))

    var adapter: FavouritesAdapter? = null
    var showingDetail = false
    var prefs: SharedPreferences? = null

    fun setupFavouritesList() {
        adapter = FavouritesAdapter(callback = FavouritesCallback(this, 0))
        binding?.favouritesRecycler?.adapter = adapter

        viewModel.favourites.observe(this, ObserverAdapter(FavouritesCallback(this, 1), 0))
    }

    /**
     * Back first closes the expanded detail view and refreshes the list, keeping the activity
     * open. Only a back press with no detail showing logs the drop events and finishes.
     * AdManager.onPageLeft runs in both cases.
     */
    override fun onBackPressed() {
        AdManager.onPageLeft()
        if (showingDetail) {
            showingDetail = false
            binding?.topBar?.visibility = View.VISIBLE
            binding?.contentLayout?.visibility = View.VISIBLE
            binding?.expandedLayout?.visibility = View.GONE

            viewModel.refresh()

        } else {
            val bundle = bundleOf("page_name" to "FavouritesActivity")
            firebaseAnalytics.logEvent("page_drop", bundle)
            firebaseAnalytics.logEvent("app_reopened", bundle)
            super.onBackPressed()
        }
    }

    /**
     * MissingSuperCall is suppressed because setupOnCreate calls super.onCreate. It must stay
     * first: listeners added with addOnContextAvailableListener run inside super.onCreate, so
     * themeManager and the view-model extras are only ready after it.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        setupOnCreate(savedInstanceState)
        binding = FavouritesBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        themeManager.applyTheme(this)

        // The night bits of uiMode are masked out and compared, so any other uiMode flags set at
        // the same time don't affect the result.
        val isDarkModeOn: Boolean =
            (this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        viewModel.themeMode = if (isDarkModeOn) "dark" else "light"

        filesDir.toString()

        prefs = getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE)

        // A failed connectivity check is treated as online
        val isInternetAvailable: Boolean = try {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            networkInfo != null && networkInfo.isConnected
        } catch (ex: Exception) {
            ex.printStackTrace()
            true
        }

        // The list is refreshed before the adapter and observer exist. When offline, neither is
        // set up here, so adapter stays null until the retry action runs.
        if (isInternetAvailable) {
            viewModel.refresh()
            setupFavouritesList()
        } else {
            showConfirmDialog(FavouritesLambda(this, 0))
        }
    }

    /**
     * super.onDestroy runs inside cleanUpOnDestroy. The view-model extras are cleared only after
     * it, and binding and adapter are dropped last.
     */
    override fun onDestroy() {
        cleanUpOnDestroy()
        binding = null
        adapter = null
    }

    override fun onResume() {
        super.onResume()
        // The saved language code is applied to the default Locale and to this activity's
        // resources on every resume.
        Locale.setDefault(Locale(viewModel.settings.languageCode() ?: ""))

        val config = resources.configuration
        config.setLocale(Locale(viewModel.settings.languageCode() ?: ""))
        resources.updateConfiguration(config, resources.displayMetrics)

        // Only on API 34 and above is the locale also set app-wide through AppCompatDelegate.
        if (Build.VERSION.SDK_INT > 33) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(viewModel.settings.languageCode() ?: ""))
        }
    }

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    fun componentManager(): ComponentManager {
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = ComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    fun setupOnCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras are wired only when the application is itself a GeneratedComponentHolder.
        // Otherwise extrasHolder stays null and cleanUpOnDestroy skips the reset.
        if (application is GeneratedComponentHolder) {
            val holder = componentManager().extrasHolder()
            extrasHolder = holder
            if (holder.needsExtras()) {
                holder.extras = defaultViewModelCreationExtras
            }
        }
    }

    fun cleanUpOnDestroy() {
        super.onDestroy()
        val holder = extrasHolder
        if (holder != null) {
            holder.extras = null
        }
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHelper.getDefaultViewModelProviderFactory(this, super.getDefaultViewModelProviderFactory())
    }

    companion object {

        @SuppressLint("UseKtx")
        fun requestMediaPermissions(activity: FavouritesActivity, callback: () -> Unit) {
            val permissionsList = listOf(
                MediaPermission.Image,
                MediaPermission.Document
            )
            // The callback runs at once only when both permissions are already granted. Otherwise
            // a request is launched and the callback is not called from here; the result goes to
            // the launcher's PermissionResultCallback.
            if (!activity.permissionState.isGranted(permissionsList)) {
                val permissionsList: MutableList<MediaPermission> = mutableListOf(
                    MediaPermission.Image,
                    MediaPermission.Document
                )
                LoggerHolder.logger.debug("similin permissionsList ${permissionsList.joinToString()}")
                activity.permissionLauncher.launch(PermissionRequest(listOf(MediaPermission.Image, MediaPermission.Document)))
            } else {
                callback()
            }
        }

        @SuppressLint("UseKtx")
        fun loadFavourites(activity: FavouritesActivity, userID: String) {
            // Runs on the IO dispatcher in lifecycleScope, so the load is cancelled when the
            // activity is destroyed.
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
            // Not cancelable, so only the two buttons close it. onContinue runs only from the
            // positive button, after dismissal.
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
        // Not cancelable, so the user must pick a button. onRetry runs only after the dialog is
        // dismissed.
        builder.setCancelable(false)

        val dialog = builder.show()
        dialogBinding.positiveButton.setOnClickListener {
            dialog.dismiss()
            onRetry()
        }
        dialogBinding.negativeButton.setOnClickListener(FavouritesClickListener(this, 0))
    }
}

package favourites

import android.view.View
import dev.ai.generator.art.ui.favourites.FavouritesActivity
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/** 0: the offline dialog's exit, which leaves the screen. */
class FavouritesClickListener(private val activity: FavouritesActivity, private val kind: Int) : View.OnClickListener {

    /**
     * The screen closes whatever kind was given.
     */
    override fun onClick(v: View?) {
        activity.finish()
    }
}

/** 0: the offline dialog's retry: reloads the favourites and sets up the list. */
class FavouritesRetry(private val activity: FavouritesActivity, private val kind: Int) : () -> Unit {

    /**
     * The list is set up again after the reload is asked for.
     */
    override fun invoke() {
        activity.viewModel.refresh()
        activity.setupFavouritesList()
    }
}

/** Reloads the saved favourites for the given user (they are kept on this device). */
class FavouriteLaunchBlock(private val activity: FavouritesActivity, private val userID: String) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The id is only logged; refresh does not take it.
        Timber.d("favourites of %s", userID)
        activity.viewModel.refresh()
    }
}

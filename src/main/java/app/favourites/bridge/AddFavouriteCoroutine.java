/*
 * Coroutine body that adds the image's data to the favourites preferences, then has the view model
 * reload and post the list so observers see the new entry.
 */
package app.favourites.bridge;

import common.ImageMessage;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Saves an image among the favourites, then reloads the list. */
public final class AddFavouriteCoroutine implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final FavouritesViewModel viewModel;
    private final ImageMessage imageMessage;

    public AddFavouriteCoroutine(FavouritesViewModel viewModel, ImageMessage imageMessage, Continuation<?> completion) {
        this.viewModel = viewModel;
        this.imageMessage = imageMessage;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        viewModel.preferences.addFavourite(imageMessage.imageData);
        // Runs after the add, so the posted list already holds the new image.
        viewModel.refresh();
        // Returns Unit directly, as nothing here suspends.
        return Unit.INSTANCE;
    }
}

package favourites;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dev.ai.generator.art.ui.favourites.FavouritesActivity;

/**
 * FavouritesActivity's injector in the activity component (what Hilt generates as
 * FavouritesActivity_GeneratedInjector): fills its @Inject fields.
 */
@EntryPoint
@InstallIn(ActivityComponent.class)
public interface FavouritesActivityComponent {
    /**
     * Called from FavouritesActivity before its injected fields are read.
     */
    void injectFavouritesActivity(FavouritesActivity activity);
}

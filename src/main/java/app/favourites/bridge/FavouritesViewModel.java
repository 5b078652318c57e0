package app.favourites.bridge;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import common.ImageMessage;
import config.BaseValues;
import dagger.hilt.android.lifecycle.HiltViewModel;
import dagger.hilt.android.qualifiers.ApplicationContext;
import preferences.AppPreferences;

/**
 * The favourites screen's state: the saved favourites, the settings and the query text its page
 * is loaded with.
 */
@HiltViewModel
public final class FavouritesViewModel extends ViewModel {

    public final AppPreferences preferences;

    /** The pages' common query text, without its leading "?". */
    public final String urlParams;

    /** "dark" or "light", as the screen's night mode is. */
    public String themeMode = "light";

    private final MutableLiveData<List<ImageMessage>> favouritesData = new MutableLiveData<>();

    @Inject
    public FavouritesViewModel(AppPreferences preferences, @ApplicationContext Context context) {
        this.preferences = preferences;
        // Built once, with an image count of 3; the language is read now, so a later change is not
        // reflected here.
        this.urlParams = new BaseValues(context, 3).getQueryParams(context);
    }

    public LiveData<List<ImageMessage>> getFavourites() {
        return favouritesData;
    }

    /** Reloads the saved favourites; callable from any thread. */
    public void refresh() {
        // A new list on every refresh, so observers never see a list that is being changed.
        List<ImageMessage> favourites = new ArrayList<>();
        for (String imageData : preferences.getFavourites()) {
            // Only the data URL is stored, so reloaded favourites have no link.
            favourites.add(new ImageMessage(imageData, null));
        }
        // postValue works off the main thread; if calls come fast, observers may receive only the
        // last list.
        favouritesData.postValue(favourites);
    }

    public void removeFavourite(String imageData) {
        preferences.removeFavourite(imageData);
        refresh();
    }
}

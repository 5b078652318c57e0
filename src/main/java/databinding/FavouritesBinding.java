/*
 * Inflates the favourites layout detached and keeps its top bar, favourites list, empty-state text
 * and web view, each found once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.ai.generator.art.R;

/** View binding over layout/favourites.xml. */
public final class FavouritesBinding {
    public final View root;
    public final TextView topBar;
    public final RecyclerView rvFavourites;
    public final TextView emptyView;
    public final WebView webview;

    private FavouritesBinding(View root) {
        this.root = root;
        this.topBar = root.findViewById(R.id.topBar);
        this.rvFavourites = root.findViewById(R.id.rvFavourites);
        this.emptyView = root.findViewById(R.id.emptyView);
        // ImageLinkLoader reads this web view on the UI thread to pass the page its image data.
        this.webview = root.findViewById(R.id.webview);
    }

    public static FavouritesBinding inflate(LayoutInflater inflater) {
        return new FavouritesBinding(inflater.inflate(R.layout.favourites, null, false));
    }
}

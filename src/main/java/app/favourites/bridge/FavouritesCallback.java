package app.favourites.bridge;

import favourites.FavouritesAdapter;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleOwnerKt;

import dev.ai.generator.art.ui.favourites.FavouritesActivity;
import dev.ai.generator.art.ui.favourites.FavouritePageWebViewClient;

import java.util.Collection;
import java.util.List;

import web.WebChromeClientImpl;
import app.main.listeners.JavascriptBridge;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import common.ImageMessage;
import preferences.AppPreferences;
import databinding.FavouritesBinding;

/**
 * Callbacks of the favourites screen: mode 0 shows the web view for an image,
 * mode 1 receives the favourites list, any other mode handles an image link.
 */
public final class FavouritesCallback extends Lambda<Unit> implements Function1<Object, Unit> {
    public final int mode;
    public final FavouritesActivity activity;

    public FavouritesCallback(FavouritesActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * The type of obj depends on mode: ImageMessage for 0, List for 1, String otherwise. A wrong
     * type throws ClassCastException.
     */
    @Override
    public final Unit invoke(Object obj) {
        FavouritesActivity favouritesActivity = activity;
        switch (this.mode) {
            case 0: {
                ImageMessage imageMessage = (ImageMessage) obj;
                // The flag is set even when binding is null. Each view step below checks binding
                // again and is skipped if it is null.
                favouritesActivity.showingDetail = true;
                FavouritesBinding favouritesBinding = favouritesActivity.binding;
                if (favouritesBinding != null) {
                    // 8 is View.GONE and 0 is View.VISIBLE, so the list and the empty text give
                    // way to the web view.
                    favouritesBinding.rvFavourites.setVisibility(8);
                }
                FavouritesBinding favouritesBinding2 = favouritesActivity.binding;
                if (favouritesBinding2 != null) {
                    favouritesBinding2.emptyView.setVisibility(8);
                }
                FavouritesBinding favouritesBinding3 = favouritesActivity.binding;
                if (favouritesBinding3 != null) {
                    favouritesBinding3.webview.setVisibility(0);
                }
                FavouritesBinding favouritesBinding4 = favouritesActivity.binding;
                if (favouritesBinding4 != null) {
                    WebView webView = favouritesBinding4.webview;
                    FavouritesViewModel viewModel = favouritesActivity.getViewModel();
                    // Mode 0 routes fav and remove-fav actions to this activity's view model. The
                    // mode 2 callback sends image links to the default branch below.
                    FavouriteActionHandler actionHandler = new FavouriteActionHandler(favouritesActivity, 0);
                    FavouritesCallback imageLinkCallback = new FavouritesCallback(favouritesActivity, 2);
                    AppPreferences preferences = viewModel.preferences;
                    // The interface is registered before loadUrl so the page loaded below sees
                    // AndroidBridge. An interface added after a load only appears on the next
                    // load.
                    webView.addJavascriptInterface(new JavascriptBridge(favouritesActivity, webView, preferences, actionHandler, imageLinkCallback), "AndroidBridge");
                }
                FavouritesBinding favouritesBinding5 = favouritesActivity.binding;
                if (favouritesBinding5 != null) {
                    WebView webView = favouritesBinding5.webview;
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setAllowContentAccess(true);
                    settings.setAllowFileAccess(true);
                    // Pages loaded from file URLs may not read other file URLs or content from
                    // other origins.
                    settings.setAllowUniversalAccessFromFileURLs(false);
                    settings.setAllowFileAccessFromFileURLs(false);
                    settings.setBlockNetworkLoads(false);
                    // 2 is LOAD_NO_CACHE, so loads skip the HTTP cache.
                    settings.setCacheMode(2);
                    settings.setDomStorageEnabled(true);
                    String imageData = imageMessage.imageData;
                    webView.setWebViewClient(new FavouritePageWebViewClient(favouritesActivity, webView, imageData));
                    webView.setWebChromeClient(new WebChromeClientImpl(1));
                    // urlParams and the language are concatenated without URL encoding, so they
                    // must already be valid query text.
                    webView.loadUrl("file:///android_asset/ai-anime-art-web/anime-aiart-favpage.html?" + favouritesActivity.getViewModel().urlParams
                            + "&appname=photo.color.changer.editor&lang=" + favouritesActivity.getViewModel().preferences.getLanguage());
                }
                return Unit.INSTANCE;
            }
            case 1: {
                List list = (List) obj;
                Collection collection = (Collection) list;
                // A null or empty list hides the list and shows the empty view without submitting,
                // so the adapter keeps its previous items.
                if (collection != null && !collection.isEmpty()) {
                    FavouritesAdapter adapter = favouritesActivity.adapter;
                    if (adapter != null) {
                        adapter.submitList(list);
                    }
                    FavouritesBinding favouritesBinding = favouritesActivity.binding;
                    if (favouritesBinding != null) {
                        View emptyView = favouritesBinding.emptyView;
                        if (emptyView != null) {
                            emptyView.setVisibility(8);
                        }
                    }
                    FavouritesBinding favouritesBinding2 = favouritesActivity.binding;
                    if (favouritesBinding2 != null) {
                        View listView = favouritesBinding2.rvFavourites;
                        if (listView != null) {
                            listView.setVisibility(0);
                        }
                    }
                } else {
                    FavouritesBinding favouritesBinding = favouritesActivity.binding;
                    if (favouritesBinding != null) {
                        View listView = favouritesBinding.rvFavourites;
                        if (listView != null) {
                            listView.setVisibility(8);
                        }
                    }
                    FavouritesBinding favouritesBinding2 = favouritesActivity.binding;
                    if (favouritesBinding2 != null) {
                        View emptyView = favouritesBinding2.emptyView;
                        if (emptyView != null) {
                            emptyView.setVisibility(0);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                // Every mode other than 0 and 1 lands here, so the argument must be a String.
                String imageLink = (String) obj;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(favouritesActivity), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ImageLinkLoader(favouritesActivity, imageLink, null));
                return Unit.INSTANCE;
            }
        }
    }
}

/*
 * Drives the favourites screen from callbacks chosen by mode. Mode 0 swaps the list for a web
 * view, registers a JavascriptBridge named AndroidBridge, configures the settings and loads a
 * local HTML page for the chosen image. Mode 1 fills the adapter and shows either the list or the
 * empty view. Other modes start ImageLinkLoader on the activity's lifecycle scope. Mode 0 gives
 * the bridge a FavouriteActionHandler in mode 0 and a new FavouritesCallback in mode 2, so page
 * events come back into these two classes. Each view step rereads activity.binding and skips that
 * step when it is null.
 */
package app.favourites.bridge;

import favourites.FavouritesAdapter;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleOwnerKt;

import dev.ai.generator.art.ui.favourites.FavouritesActivity;
import dev.ai.generator.art.ui.favourites.FavouritePageWebViewClient;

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
    /**
     * Fixed at construction; it also sets the expected argument type of invoke.
     */
    public final int mode;
    public final FavouritesActivity activity;

    public FavouritesCallback(FavouritesActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * The type of argument depends on mode: ImageMessage for 0, List for 1, String otherwise. A
     * wrong type throws ClassCastException.
     */
    @Override
    public final Unit invoke(Object argument) {
        switch (this.mode) {
            case 0: {
                ImageMessage imageMessage = (ImageMessage) argument;
                // The flag is set before any view change, even when binding is null and nothing
                // else happens.
                activity.showingDetail = true;
                FavouritesBinding binding = activity.binding;
                if (binding != null) {
                    // The list and the empty text give way to the web view.
                    binding.rvFavourites.setVisibility(View.GONE);
                }
                // Binding is read again before every step, so each change is applied only if a
                // binding exists at that moment.
                binding = activity.binding;
                if (binding != null) {
                    binding.emptyView.setVisibility(View.GONE);
                }
                binding = activity.binding;
                if (binding != null) {
                    binding.webview.setVisibility(View.VISIBLE);
                }
                binding = activity.binding;
                if (binding != null) {
                    WebView webView = binding.webview;
                    FavouritesViewModel viewModel = activity.getViewModel();
                    FavouriteActionHandler actionHandler = new FavouriteActionHandler(activity, 0);
                    FavouritesCallback imageLinkCallback = new FavouritesCallback(activity, 2);
                    AppPreferences preferences = viewModel.preferences;
                    // The interface is registered before loadUrl below, since WebView exposes
                    // added interfaces to pages loaded after the call.
                    webView.addJavascriptInterface(new JavascriptBridge(activity, webView, preferences, actionHandler, imageLinkCallback), "AndroidBridge");
                }
                binding = activity.binding;
                if (binding != null) {
                    WebView webView = binding.webview;
                    WebSettings settings = webView.getSettings();
                    // JavaScript, DOM storage, file and content access are on; cross-origin access
                    // from file URLs is off; network loads are allowed and the cache is bypassed.
                    settings.setJavaScriptEnabled(true);
                    settings.setAllowContentAccess(true);
                    settings.setAllowFileAccess(true);
                    settings.setAllowUniversalAccessFromFileURLs(false);
                    settings.setAllowFileAccessFromFileURLs(false);
                    settings.setBlockNetworkLoads(false);
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    settings.setDomStorageEnabled(true);
                    String imageData = imageMessage.imageData;
                    // The image data goes to the web view client, not into the URL.
                    webView.setWebViewClient(new FavouritePageWebViewClient(activity, webView, imageData));
                    webView.setWebChromeClient(new WebChromeClientImpl(1));
                    // The query is viewModel.urlParams followed by a fixed appname and the stored
                    // language; with urlParams "a=1" and language "en" it ends
                    // "?a=1&appname=…&lang=en".
                    webView.loadUrl("file:///android_asset/ai-anime-art-web/anime-aiart-favpage.html?" + activity.getViewModel().urlParams
                            + "&appname=photo.color.changer.editor&lang=" + activity.getViewModel().preferences.getLanguage());
                }
                return Unit.INSTANCE;
            }
            case 1: {
                List list = (List) argument;
                // A null or empty list takes the else branch and shows the empty view.
                if (list != null && !list.isEmpty()) {
                    FavouritesAdapter adapter = activity.adapter;
                    if (adapter != null) {
                        // With no adapter the list is not submitted, but the views below are still
                        // switched.
                        adapter.submitList(list);
                    }
                    FavouritesBinding binding = activity.binding;
                    if (binding != null) {
                        View emptyView = binding.emptyView;
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                    binding = activity.binding;
                    if (binding != null) {
                        View listView = binding.rvFavourites;
                        if (listView != null) {
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    FavouritesBinding binding = activity.binding;
                    if (binding != null) {
                        View listView = binding.rvFavourites;
                        if (listView != null) {
                            listView.setVisibility(View.GONE);
                        }
                    }
                    binding = activity.binding;
                    if (binding != null) {
                        View emptyView = binding.emptyView;
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                String imageLink = (String) argument;
                // Work runs on the IO dispatcher inside the lifecycle scope, so it is cancelled
                // with the activity and invoke returns at once.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getIO(), CoroutineStart.DEFAULT, new ImageLinkLoader(activity, imageLink, null));
                return Unit.INSTANCE;
            }
        }
    }
}

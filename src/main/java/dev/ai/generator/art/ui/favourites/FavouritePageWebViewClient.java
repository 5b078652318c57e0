/*
 * One instance holds an activity, its WebView and one image string; the same string is injected
 * into the page and handed to the saving task, so the page shows what gets saved or shared.
 */
package dev.ai.generator.art.ui.favourites;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.LifecycleOwnerKt;

import org.json.JSONObject;

import app.favourites.bridge.SaveBase64ImageTask;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * The favourite page's web client: hands the favourite's image to the page once it has loaded,
 * and runs the page's links: save-image (mode 0) and share-image (mode 1) after the media
 * permission check, off the main thread; close leaves the page.
 */
public final class FavouritePageWebViewClient extends WebViewClient {
    public final FavouritesActivity activity;
    public final WebView webView;
    public final String imageData;

    public FavouritePageWebViewClient(FavouritesActivity activity, WebView webView, String imageData) {
        this.activity = activity;
        this.webView = webView;
        this.imageData = imageData;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // JSONObject.quote adds the quotes and escapes quotes and backslashes, so any image string
        // becomes one valid JavaScript string argument; this runs again on every finished load.
        webView.loadUrl("javascript:showImage(" + JSONObject.quote(imageData) + ")");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String link = request.getUrl().toString();
        // Substring tests run in this order, so a link containing both close and save-image closes
        // the page.
        if (link.contains("close")) {
            activity.onBackPressed();
            return true;
        }
        int mode;
        if (link.contains("save-image")) {
            mode = 0;
        } else if (link.contains("share-image")) {
            mode = 1;
        } else {
            // False lets the WebView load any other link itself.
            return false;
        }
        FavouritesActivity.Companion.requestMediaPermissions(activity, () -> {
            // The task runs on the IO dispatcher in the activity's lifecycle scope, so it is
            // cancelled if the activity is destroyed; errors are only printed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> {
                try {
                    new SaveBase64ImageTask(activity, imageData, mode).invoke();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
        return true;
    }
}

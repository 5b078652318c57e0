/*
 * Coroutine body: open the link, read its whole body, build a data URL and hand it to the page's
 * showImage script on the UI thread. Any failure, from opening the connection to reading the body,
 * is only printed, and the coroutine still completes with Unit.
 */
package app.favourites.bridge;

import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import databinding.FavouritesBinding;
import dev.ai.generator.art.ui.favourites.FavouritesActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Fetches the image at a link the favourites page asked for and shows it in the page as a base64
 * data URL. Runs the download on the calling thread (launched on the IO dispatcher).
 */
public final class ImageLinkLoader implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final FavouritesActivity activity;
    private final String imageLink;

    public ImageLinkLoader(FavouritesActivity activity, String imageLink, Continuation<?> completion) {
        this.activity = activity;
        this.imageLink = imageLink;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        try {
            URLConnection connection = new URL(imageLink).openConnection();
            String type = connection.getContentType();
            InputStream input = connection.getInputStream();
            byte[] bytes;
            // Mirrors Kotlin's use: the stream is closed on both paths, and a close failure after
            // a failed read is attached to the read's exception.
            try {
                bytes = ByteStreamsKt.readBytes(input);
            } catch (Throwable th) {
                CloseableKt.closeFinally(input, th);
                throw th;
            }
            CloseableKt.closeFinally(input, null);
            // NO_WRAP keeps the base64 on one line, as a data URL needs; a null or non-image
            // content type falls back to image/jpeg, so text/html still yields
            // data:image/jpeg;base64,….
            String imageData = "data:" + (type == null || !type.startsWith("image/") ? "image/jpeg" : type)
                    + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
            // The WebView may only be touched on the UI thread; the binding is read there and the
            // call is skipped when it is null.
            activity.runOnUiThread(() -> {
                FavouritesBinding binding = activity.binding;
                if (binding != null) {
                    WebView webView = binding.webview;
                    // JSONObject.quote turns the data into a quoted, escaped string literal, so
                    // its characters cannot break the script call.
                    webView.loadUrl("javascript:showImage(" + JSONObject.quote(imageData) + ")");
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Unit.INSTANCE;
    }
}

/*
 * Copies the image behind a content URI into the app's files directory, decodes it, and turns it
 * upright by its EXIF orientation. It then scales the image to 720 pixels wide and writes it back
 * over the same file as a JPEG. The scaled bitmap is encoded again as a base64 JPEG data URL and
 * passed, with the view model's upload URL, to a JavaScript function in the fragment's WebView.
 * The fragment supplies the context, the flip and rotate helpers, the view model and the binding,
 * so it must still be attached and have a view while the work runs. create builds a new instance
 * for each run, and invoke runs it through invokeSuspend.
 */
package dev.ai.generator.art.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;

import kotlinx.coroutines.CoroutineScope;

import timber.log.Timber;

import databinding.FragmentHomeBinding;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlin.io.ByteStreamsKt;

import kotlin.io.CloseableKt;

import kotlin.io.ConstantsKt;

import androidx.exifinterface.media.ExifInterface;

import kotlin.math.MathKt;

import kotlin.collections.CollectionsKt;

public final class ImageUploadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Every context, helper, view model and binding lookup goes through this fragment, and
     * requireContext and requireActivity throw if it is detached.
     */
    public final HomeFragment fragment;
    public final Uri uri;

    /**
     * The arity 2 passed up matches the two-argument invoke below.
     */
    public ImageUploadCoroutine(HomeFragment fragment, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Ignores value and makes a fresh instance bound to the same fragment and URI and to the
        // given continuation.
        return new ImageUploadCoroutine(this.fragment, this.uri, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The scope must be a CoroutineScope and the completion a Continuation, or these casts
        // throw ClassCastException.
        ImageUploadCoroutine coroutine = (ImageUploadCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Rethrows at once if the resumed result carries a failure.
            ResultKt.throwOnFailure(result);
            // Holds the data URLs that become the JavaScript array; this run adds exactly one
            // entry.
            ArrayList encodedImages = new ArrayList();
            Context context = fragment.requireContext();
            // The extension comes from the resolver's MIME type, so image/png gives png and a
            // suffix of .png; a type with no known extension leaves the suffix empty.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(this.uri));
            String suffix = extension != null ? "." + extension : null;
            if (suffix == null) {
                suffix = "";
            }
            // The suffix only names the file, because the same file is later overwritten with JPEG
            // bytes whatever the source format was.
            File file = new File(fragment.requireActivity().getFilesDir(), LocalDateTime.now() + suffix);
            // When the resolver gives no stream, nothing is copied and the file is never created,
            // so decodeFile below returns null and the run ends early.
            InputStream input = fragment.requireActivity().getContentResolver().openInputStream(this.uri);
            if (input != null) {
                // Reuses the stream if it is already buffered, otherwise wraps it with the default
                // buffer size.
                BufferedInputStream bufferedStream = input instanceof BufferedInputStream ? (BufferedInputStream) input : new BufferedInputStream(input, ConstantsKt.DEFAULT_BUFFER_SIZE);
                try {
                    FileOutputStream output = new FileOutputStream(file);
                    try {
                        // On failure, closeFinally closes the stream and adds any close error as
                        // suppressed to the original exception; the output is closed before the
                        // input.
                        ByteStreamsKt.copyTo(bufferedStream, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
                    } catch (Throwable thrown) {
                        CloseableKt.closeFinally(output, thrown);
                        throw thrown;
                    }
                    CloseableKt.closeFinally(output, null);
                } catch (Throwable thrown) {
                    CloseableKt.closeFinally(bufferedStream, thrown);
                    throw thrown;
                }
                CloseableKt.closeFinally(bufferedStream, null);
            }
            // A second stream of the same URI is opened because the first was consumed by the
            // copy, so the tag is read from the source rather than from the copied file.
            InputStream exifInput = fragment.requireActivity().getContentResolver().openInputStream(this.uri);
            int orientation;
            try {
                // A missing orientation tag defaults to 1, which falls to the default case and
                // leaves the bitmap as decoded.
                orientation = exifInput != null ? new ExifInterface(exifInput).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1) : 1;
            } finally {
                if (exifInput != null) {
                    exifInput.close();
                }
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // A file the decoder can't read is not handed to the page.
            if (bitmap == null) {
                return Unit.INSTANCE;
            }
            // EXIF orientation: 2/4 mirrored, 3/6/8 rotated, 5/7 rotated and mirrored
            switch (orientation) {
                case 2:
                    bitmap = fragment.flipBitmap(bitmap, true, false);
                    break;
                case 3:
                    bitmap = fragment.rotateBitmap(bitmap, 180.0f);
                    break;
                case 4:
                    bitmap = fragment.flipBitmap(bitmap, false, true);
                    break;
                case 5:
                    // Rotates by 90 degrees and then calls flipBitmap with the same flags as case
                    // 2; case 7 does the same after 270 degrees.
                    bitmap = fragment.flipBitmap(fragment.rotateBitmap(bitmap, 90.0f), true, false);
                    break;
                case 7:
                    bitmap = fragment.flipBitmap(fragment.rotateBitmap(bitmap, 270.0f), true, false);
                    break;
                default:
                    break;
                case 6:
                    bitmap = fragment.rotateBitmap(bitmap, 90.0f);
                    break;
                case 8:
                    bitmap = fragment.rotateBitmap(bitmap, 270.0f);
                    break;
            }
            int targetWidth = 720;
            // The size is taken after rotation. A 1080×1440 bitmap has aspect 0.75, so the height
            // is 720 / 0.75 = 960, and a 360×480 bitmap also becomes 720×960, so smaller images
            // are enlarged.
            float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
            int targetHeight = MathKt.roundToInt(targetWidth / aspectRatio);
            // The last argument false turns off filtering while scaling.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
            // Overwrites the copied original with the scaled image at JPEG quality 100.
            FileOutputStream scaledOutput = new FileOutputStream(file);
            try {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, scaledOutput);
            } catch (Throwable thrown) {
                CloseableKt.closeFinally(scaledOutput, thrown);
                throw thrown;
            }
            CloseableKt.closeFinally(scaledOutput, null);
            String encodedImage = "";
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The WebView gets a separate quality-85 encoding. NO_WRAP keeps line breaks out
                // of the base64 inside the data URL. If this step fails, the entry stays an empty
                // string.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
                encodedImage = "data:image/jpeg;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
            encodedImages.add(encodedImage);
            if (!encodedImages.isEmpty()) {
                // A limit of -1 means no truncation, so the "..." marker never appears; with one
                // entry the result is "[", the transformed entry, then "]".
                String imageArray = CollectionsKt.joinToString(encodedImages, ", ", "[", "]", -1, "...", EntryTransform.INSTANCE);
                // Logs the same call that is sent to the page, prefixed by the upload URL.
                Timber.d(new StringBuilder().append(fragment.getViewModel().getUploadImageUrl()).append(" uploadImages2025(").append(imageArray).append(",`").append(fragment.getViewModel().getUploadImageUrl()).append("`)").toString());
                FragmentHomeBinding binding = fragment.getBinding();
                // Throws NullPointerException if the fragment's binding is already gone.
                Intrinsics.checkNotNull(binding);
                // Builds window.uploadImages2025([...],`<upload URL>`) with the URL as a backtick
                // template literal; the null callback discards the script's result.
                binding.webView.evaluateJavascript(new StringBuilder().append("window.uploadImages2025(").append(imageArray).append(",`").append(fragment.getViewModel().getUploadImageUrl()).append("`)").toString(), null);
                Timber.d("Passed " + encodedImages.size() + " images to WebView: " + imageArray);
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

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

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlin.io.ByteStreamsKt;

import kotlin.io.CloseableKt;

import androidx.exifinterface.media.ExifInterface;

import kotlin.math.MathKt;

import kotlin.collections.CollectionsKt;

/**
 * Copies a picked image into app storage, turns it by its EXIF orientation, scales it to 720 px
 * wide and passes it to the page in the WebView as a base64 JPEG data URL. invokeSuspend never
 * suspends, so all file I/O runs on the dispatcher the caller launched on.
 */
public final class ImageUploadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HomeFragment fragment;
    public final Uri uri;

    public ImageUploadCoroutine(HomeFragment fragment, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ImageUploadCoroutine(this.fragment, this.uri, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance through create, so no state carries over between
        // launches. The result is always Unit.
        ImageUploadCoroutine coroutine = (ImageUploadCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            ResultKt.throwOnFailure(obj);
            ArrayList arrayList = new ArrayList();
            HomeFragment homeFragment = this.fragment;
            Context requireContext = homeFragment.requireContext();
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(requireContext.getContentResolver().getType(this.uri));
            String suffix = extension != null ? "." + extension : null;
            if (suffix == null) {
                suffix = "";
            }
            // The name is the current local date-time plus the source's suffix. An unknown suffix
            // gives a name with no extension.
            File file = new File(homeFragment.requireActivity().getFilesDir(), LocalDateTime.now() + suffix);
            InputStream openInputStream = homeFragment.requireActivity().getContentResolver().openInputStream(this.uri);
            if (openInputStream != null) {
                // The stream is reused if it is already buffered; otherwise it is wrapped with an
                // 8192-byte buffer.
                BufferedInputStream bufferedStream = openInputStream instanceof BufferedInputStream ? (BufferedInputStream) openInputStream : new BufferedInputStream(openInputStream, 8192);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        ByteStreamsKt.copyTo(bufferedStream, fileOutputStream, 8192);
                    } catch (Throwable th) {
                        // The output is closed first and then the original throwable is rethrown.
                        CloseableKt.closeFinally(fileOutputStream, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(fileOutputStream, null);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(bufferedStream, th);
                    throw th;
                }
                CloseableKt.closeFinally(bufferedStream, null);
            }
            // A second stream is needed because the copy above consumed the first. With no stream
            // the orientation defaults to 1, which leaves the bitmap as decoded.
            InputStream openInputStream2 = homeFragment.requireActivity().getContentResolver().openInputStream(this.uri);
            int orientation;
            try {
                orientation = openInputStream2 != null ? new ExifInterface(openInputStream2).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1) : 1;
            } finally {
                if (openInputStream2 != null) {
                    openInputStream2.close();
                }
            }
            Bitmap decodeFile = BitmapFactory.decodeFile(file.getPath());
            // A file the decoder can't read is not handed to the page.
            if (decodeFile == null) {
                return Unit.INSTANCE;
            }
            // EXIF orientation: 2/4 mirrored, 3/6/8 rotated, 5/7 rotated and mirrored
            switch (orientation) {
                case 2:
                    Intrinsics.checkNotNull(decodeFile);
                    decodeFile = homeFragment.flipBitmap(decodeFile, true, false);
                    break;
                case 3:
                    Intrinsics.checkNotNull(decodeFile);
                    decodeFile = homeFragment.rotateBitmap(decodeFile, 180.0f);
                    break;
                case 4:
                    Intrinsics.checkNotNull(decodeFile);
                    decodeFile = homeFragment.flipBitmap(decodeFile, false, true);
                    break;
                case 5:
                    decodeFile = homeFragment.flipBitmap(homeFragment.rotateBitmap(decodeFile, 90.0f), true, false);
                    break;
                case 7:
                    decodeFile = homeFragment.flipBitmap(homeFragment.rotateBitmap(decodeFile, 270.0f), true, false);
                    break;
                default:
                    break;
                case 6:
                    Intrinsics.checkNotNull(decodeFile);
                    decodeFile = homeFragment.rotateBitmap(decodeFile, 90.0f);
                    break;
                case 8:
                    Intrinsics.checkNotNull(decodeFile);
                    decodeFile = homeFragment.rotateBitmap(decodeFile, 270.0f);
                    break;
            }
            int targetWidth = 720;
            // The height follows the width-to-height ratio. For example, 4000x3000 gives 1.333,
            // and 720/1.333 rounds to 540; 3000x4000 gives 0.75 and a height of 960. Images
            // narrower than 720 are scaled up too.
            float aspectRatio = decodeFile.getWidth() / (float) decodeFile.getHeight();
            int targetHeight = MathKt.roundToInt(targetWidth / aspectRatio);
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(decodeFile, targetWidth, targetHeight, false);
            Intrinsics.checkNotNullExpressionValue(createScaledBitmap, "run(...)");
            // This overwrites the raw copy, so the file on disk ends up as the scaled JPEG at
            // quality 100.
            FileOutputStream fileOutputStream2 = new FileOutputStream(file);
            try {
                createScaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream2);
            } catch (Throwable th) {
                CloseableKt.closeFinally(fileOutputStream2, th);
                throw th;
            }
            CloseableKt.closeFinally(fileOutputStream2, null);
            String encodedImage = "";
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The WebView gets a separate quality-85 encoding. Flag 2 is NO_WRAP, so the
                // base64 has no line breaks inside the data URL. If this step fails, the entry
                // stays an empty string.
                createScaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
                encodedImage = "data:image/jpeg;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            arrayList.add(encodedImage);
            // The list was just given one entry, so this block always runs.
            if (!arrayList.isEmpty()) {
                String string = CollectionsKt.joinToString(arrayList, ", ", "[", "]", -1, "...", EntryTransform.INSTANCE);
                Timber.d(new StringBuilder().append(homeFragment.getViewModel().getUploadImageUrl()).append(" uploadImages2025(").append(string).append(",`").append(homeFragment.getViewModel().getUploadImageUrl()).append("`)").toString());
                FragmentHomeBinding fragmentHomeBinding = homeFragment.getBinding();
                Intrinsics.checkNotNull(fragmentHomeBinding);
                // The page function gets the array literal and the upload id, wrapped in backticks
                // as a JavaScript string. evaluateJavascript must run on the WebView's UI thread.
                // The binding must still exist, or checkNotNull throws.
                fragmentHomeBinding.webView.evaluateJavascript(new StringBuilder().append("window.uploadImages2025(").append(string).append(",`").append(homeFragment.getViewModel().getUploadImageUrl()).append("`)").toString(), null);
                Timber.d("Passed " + arrayList.size() + " images to WebView: " + string);
            }
            return Unit.INSTANCE;
        } catch (Throwable th) {
            // Checked exceptions from file and stream work reach the coroutine unwrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Saves a base64 image from the favourites screen into shared media. It inserts a media store row
 * named by timestamp, decodes the data into a file in the app's private files directory, then
 * copies that file into the row through AndroidFileSystem. Mode 0 ends there; other modes also
 * share the private file through FileProvider with a chooser. If any step throws, the inserted row
 * is deleted and the original throwable is rethrown. The work runs on whichever thread calls
 * invoke, and InterstitialAd2.show() runs only after the copy succeeds.
 */
package app.favourites.bridge;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import dev.ai.generator.art.R;
import dev.ai.generator.art.ui.favourites.FavouritesActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import com.google.modernstorage.storage.AndroidFileSystem;
import ads.InterstitialAd2;
import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import com.google.modernstorage.storage.PathUtilsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import okio.FileSystem;
import okio.Path;

/**
 * Writes a base64 data-URL image to a file and copies it into the media store.
 * Mode 0 only saves; any other mode also opens the share chooser for the saved file.
 */
public final class SaveBase64ImageTask extends Lambda implements Function0 {
    /**
     * Zero means save only; any other value also shares.
     */
    public final int mode;
    public final FavouritesActivity activity;
    /**
     * Either a data URL or bare base64: text after the first "base64," is decoded, or the whole
     * string when that marker is absent.
     */
    public final String base64Data;
    /** The media store row of this save, removed again if the save fails. */
    private Uri insertedRow;

    public SaveBase64ImageTask(FavouritesActivity activity, String base64Data, int mode) {
        super(0);
        this.mode = mode;
        this.activity = activity;
        this.base64Data = base64Data;
    }

    @Override
    public final Object invoke() {
        try {
            if (this.mode == 0) {
                FileSystem mediaSaver = new AndroidFileSystem(activity);
                // Millisecond-precision time stamp with Locale.US, so digits stay ASCII; two saves
                // within one millisecond get the same name.
                String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis()) + ".jpg";
                // On API level 29 and above the primary external volume is used, else the generic
                // "external" one.
                Uri contentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Images.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external");
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", fileName);
                // The media row is inserted before decoding and writing; the catch below deletes
                // it if those later steps throw.
                Uri insertedUri = insertedRow = activity.getContentResolver().insert(contentUri, contentValues);
                // insert can return null; then targetPath is null and the check before the copy
                // throws, after the local file is already written.
                Path targetPath = insertedUri != null ? PathUtilsKt.toOkioPath(insertedUri) : null;
                // The private copy is kept; mode 1 later shares this same file through
                // FileProvider.
                File file = new File(activity.getFilesDir(), fileName);
                Path sourcePath = Path.get(file);
                // Base64.decode throws IllegalArgumentException on malformed input,
                // before the local file is opened.
                byte[] decoded = Base64.decode(StringsKt.substringAfter(this.base64Data, "base64,", this.base64Data), Base64.DEFAULT);
                Intrinsics.checkNotNull(decoded);
                ByteArrayInputStream input = new ByteArrayInputStream(decoded);
                // The failure variables let closeFinally attach a close error as suppressed rather
                // than hide the first throwable; output closes before input.
                Throwable inputFailure = null;
                try {
                    FileOutputStream output = new FileOutputStream(file);
                    Throwable outputFailure = null;
                    try {
                        ByteStreamsKt.copyTo(input, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
                    } catch (Throwable thrown) {
                        outputFailure = thrown;
                        throw thrown;
                    } finally {
                        CloseableKt.closeFinally(output, outputFailure);
                    }
                } catch (Throwable thrown) {
                    inputFailure = thrown;
                    throw thrown;
                } finally {
                    CloseableKt.closeFinally(input, inputFailure);
                }
                // Throws NullPointerException when the media row was not created.
                Intrinsics.checkNotNull(targetPath);
                // Copies the private file into the media store row.
                mediaSaver.copy(sourcePath, targetPath);
                InterstitialAd2.show();
                return Unit.INSTANCE;
            } else {
                FileSystem mediaSaver = new AndroidFileSystem(activity);
                String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis()) + ".jpg";
                Uri contentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Images.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external");
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", fileName);
                Uri insertedUri = insertedRow = activity.getContentResolver().insert(contentUri, contentValues);
                Path targetPath = insertedUri != null ? PathUtilsKt.toOkioPath(insertedUri) : null;
                File file = new File(activity.getFilesDir(), fileName);
                Path sourcePath = Path.get(file);
                byte[] decoded = Base64.decode(StringsKt.substringAfter(this.base64Data, "base64,", this.base64Data), Base64.DEFAULT);
                Intrinsics.checkNotNull(decoded);
                ByteArrayInputStream input = new ByteArrayInputStream(decoded);
                Throwable inputFailure = null;
                try {
                    FileOutputStream output = new FileOutputStream(file);
                    Throwable outputFailure = null;
                    try {
                        ByteStreamsKt.copyTo(input, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
                    } catch (Throwable thrown) {
                        outputFailure = thrown;
                        throw thrown;
                    } finally {
                        CloseableKt.closeFinally(output, outputFailure);
                    }
                } catch (Throwable thrown) {
                    inputFailure = thrown;
                    throw thrown;
                } finally {
                    CloseableKt.closeFinally(input, inputFailure);
                }
                Intrinsics.checkNotNull(targetPath);
                mediaSaver.copy(sourcePath, targetPath);
                // The authority must match a provider the app declares; a file outside its
                // configured paths makes this throw, and the catch then deletes the row even
                // though the copy succeeded.
                Uri shareUri = FileProvider.getUriForFile(activity, "photo.color.changer.editor.provider", file);
                if (shareUri != null) {
                    // Share message string resource, formatted with the app id
                    String shareText = activity.getString(R.string.share_instructions, "photo.color.changer.editor");
                    Intrinsics.checkNotNull(shareText);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.TEXT", shareText);
                    intent.putExtra("android.intent.extra.STREAM", shareUri);
                    // The MIME type comes from the provider for this uri.
                    intent.setType(activity.getContentResolver().getType(shareUri));
                    // The flag lets the chosen app read the file through the uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent, "Choose an app"));
                }
                InterstitialAd2.show();
                return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Only a row inserted by this call is removed; a null insert leaves nothing to delete.
            if (insertedRow != null) {
                activity.getContentResolver().delete(insertedRow, null, null);
            }
            // invoke() declares no checked exceptions, so this rethrows the original throwable as it
            // is, IOException included.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(…).
        throw (T) thrown;
    }
}

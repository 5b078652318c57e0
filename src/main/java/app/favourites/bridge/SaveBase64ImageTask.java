package app.favourites.bridge;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import dev.ai.generator.art.ui.favourites.FavouritesActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import D4.ActivityMediaSaver;
import N5.InterstitialAd2;
import Q5.Unit;
import R1.Streams;
import U1.Closeables;
import X1.DocumentFileFactory;
import e6.Intrinsics;
import e6.Lambda;

/**
 * Writes a base64 data-URL image to a file and copies it into the media store.
 * Mode 0 only saves; any other mode also opens the share chooser for the saved file.
 */
public final class SaveBase64ImageTask extends Lambda implements d6.a_2 {
    public final int mode;
    public final FavouritesActivity activity;
    public final String base64Data;

    public SaveBase64ImageTask(FavouritesActivity activity, String base64Data, int mode) {
        super(0);
        this.mode = mode;
        this.activity = activity;
        this.base64Data = base64Data;
    }

    /**
     * Runs on the calling thread and returns Unit once the file is written and handed to the media
     * saver. Every failure, checked IO errors included, leaves through sneakyThrow unchanged.
     */
    @Override
    public final Object a() {
        try {
            // Both branches repeat the same save steps and differ only from the share step on, so
            // a change to saving has to be made in both.
            if (this.mode == 0) {
                Context context = this.activity;
                File filesDir = context.getFilesDir();
                b6.i_2.L(filesDir);
                File cacheDir = context.getCacheDir();
                b6.i_2.L(cacheDir);
                U6.n_2 mediaSaver = new ActivityMediaSaver(context);
                // The name is the current local time down to milliseconds plus .jpg. US locale
                // keeps the digits ASCII on every device. Two saves in the same millisecond get
                // the same name, and the second overwrites the first local file.
                String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(Long.valueOf(System.currentTimeMillis())) + ".jpg";
                // The external_primary volume name exists only from API 29, so older releases use
                // external.
                Uri contentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Images.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external");
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", fileName);
                // The media row is inserted before decoding and writing, and nothing here deletes
                // it if those later steps throw.
                Uri insertedUri = context.getContentResolver().insert(contentUri, contentValues);
                U6.z_2 targetPath = insertedUri != null ? DocumentFileFactory.fromUri(insertedUri) : null;
                File file = new File(context.getFilesDir(), fileName);
                U6.z_2 sourcePath = U6.y_2.l(file);
                // Base64.decode with flag 0 throws IllegalArgumentException on malformed input,
                // before the local file is opened.
                byte[] decoded = Base64.decode(m6.g_2.p0(this.base64Data, "base64,"), 0);
                Intrinsics.checkNotNull(decoded);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decoded);
                // The output stream is closed before the input stream. Each close receives the
                // throwable that ended its block, so that throwable is the one that propagates.
                Throwable inputFailure = null;
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    Throwable outputFailure = null;
                    try {
                        Streams.copyTo(byteArrayInputStream, fileOutputStream);
                    } catch (Throwable thrown) {
                        outputFailure = thrown;
                        throw thrown;
                    } finally {
                        Closeables.closeFinally(fileOutputStream, outputFailure);
                    }
                } catch (Throwable thrown) {
                    inputFailure = thrown;
                    throw thrown;
                } finally {
                    Closeables.closeFinally(byteArrayInputStream, inputFailure);
                }
                // This is checked only after the file is written. When insert returned null, the
                // local file already exists in filesDir and this throws before the media copy.
                Intrinsics.checkNotNull(targetPath);
                mediaSaver.a(sourcePath, targetPath);
                // Reached only when every earlier step succeeded, so any throw skips the ad.
                InterstitialAd2.show();
                return Unit.INSTANCE;
            } else {
                Context context = this.activity;
                File filesDir = context.getFilesDir();
                b6.i_2.L(filesDir);
                File cacheDir = context.getCacheDir();
                b6.i_2.L(cacheDir);
                U6.n_2 mediaSaver = new ActivityMediaSaver(context);
                String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(Long.valueOf(System.currentTimeMillis())) + ".jpg";
                Uri contentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Images.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external");
                ContentValues contentValues = new ContentValues();
                contentValues.put("_display_name", fileName);
                Uri insertedUri = context.getContentResolver().insert(contentUri, contentValues);
                U6.z_2 targetPath = insertedUri != null ? DocumentFileFactory.fromUri(insertedUri) : null;
                File file = new File(context.getFilesDir(), fileName);
                U6.z_2 sourcePath = U6.y_2.l(file);
                byte[] decoded = Base64.decode(m6.g_2.p0(this.base64Data, "base64,"), 0);
                Intrinsics.checkNotNull(decoded);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decoded);
                Throwable inputFailure = null;
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    Throwable outputFailure = null;
                    try {
                        Streams.copyTo(byteArrayInputStream, fileOutputStream);
                    } catch (Throwable thrown) {
                        outputFailure = thrown;
                        throw thrown;
                    } finally {
                        Closeables.closeFinally(fileOutputStream, outputFailure);
                    }
                } catch (Throwable thrown) {
                    inputFailure = thrown;
                    throw thrown;
                } finally {
                    Closeables.closeFinally(byteArrayInputStream, inputFailure);
                }
                Intrinsics.checkNotNull(targetPath);
                mediaSaver.a(sourcePath, targetPath);
                Uri uriForFile = FileProvider.d(context, file);
                // With a null uri the image is still saved but no chooser opens, and the ad below
                // still shows.
                if (uriForFile != null) {
                    // Share message string resource, formatted with the app id
                    String string = context.getString(2131951730, "photo.color.changer.editor");
                    Intrinsics.checkNotNull(string);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.TEXT", string);
                    intent.putExtra("android.intent.extra.STREAM", uriForFile);
                    // The type comes from the provider for this uri. If the provider reports none,
                    // the intent carries no type.
                    intent.setType(context.getContentResolver().getType(uriForFile));
                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the chosen app read the
                    // file through the uri.
                    intent.addFlags(1);
                    context.startActivity(Intent.createChooser(intent, "Choose an app"));
                }
                InterstitialAd2.show();
                return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // a() declares no checked exceptions, so this rethrows the original throwable as it
            // is, IOException included.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

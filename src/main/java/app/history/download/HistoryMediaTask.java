/*
 * Downloads the media at url and stores it in shared storage, one action per call. The plain image
 * save below API 29 writes the file by path and announces it to the media scanner. Otherwise a
 * MediaStore row is inserted and filled, either directly or by copying a file first written to the
 * app's files directory through an okio FileSystem. The sharing actions then expose that local
 * file through a FileProvider URI, start a chooser and call InterstitialAd2.show. insertedRow is
 * the only state shared across steps: each insert records it so the catch block can delete the row
 * before rethrowing the original failure.
 */
package app.history.download;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import dev.ai.generator.art.R;
import androidx.fragment.app.Fragment;

import dev.ai.generator.art.ui.history.HistoryFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import ads.InterstitialAd2;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import com.google.modernstorage.storage.PathUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.google.modernstorage.storage.AndroidFileSystem;
import okio.FileSystem;
import okio.Path;
import kotlin.io.ByteStreamsKt;

/**
 * Runs one media action on url, chosen by selector. 0 saves an image to the gallery, 1 saves a
 * video, 2 and 3 also save an image or video and then open a share chooser, and 4 and any other
 * value hand url to saveToGallery. Cases 0 to 3 dereference url without a null check.
 */
public final class HistoryMediaTask extends Lambda implements Function0 {
    public final int selector;
    /**
     * Cases 4 and default cast this to HistoryFragment, so there it must be one or a
     * ClassCastException is thrown.
     */
    public final Fragment fragment;
    public final String url;
    /** The media store row of the running action, removed again if the action fails. */
    private Uri insertedRow;

    public HistoryMediaTask(Fragment fragment, String url, int selector) {
        // Zero is the lambda's arity, matching the no-argument invoke of Function0.
        super(0);
        this.selector = selector;
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final Object invoke() {
        // One try around every case lets a single catch remove whatever media store row the
        // failing case had inserted.
        try {
            switch (this.selector) {
                case 0: {
                    Activity activity = fragment.requireActivity();
                    // Millisecond precision keeps names distinct between calls, e.g. a save at
                    // 14:05:09.007 ends in -14-05-09-007.jpg; two saves in the same millisecond
                    // get the same name.
                    String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis());
                    String fileName = timestamp + ".jpg";
                    // Below API 29 the image goes straight into the shared Pictures directory by
                    // file path; from 29 on it goes through a MediaStore row instead.
                    if (Build.VERSION.SDK_INT < 29) {
                        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        File file = new File(picturesDir, fileName);
                        // The network stream is opened before the file, so a bad URL or failed
                        // connection throws before any file is created.
                        InputStream input = new URL(url).openStream();
                        try {
                            FileOutputStream output = new FileOutputStream(file);
                            try {
                                Intrinsics.checkNotNull(input);
                                // Copies in 8192-byte chunks until the input reports end of
                                // stream.
                                ByteStreamsKt.copyTo(input, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
                            } catch (Throwable error) {
                                // closeFinally with a cause closes the stream and attaches any
                                // close failure to that cause, as Kotlin's use block does; the
                                // nesting closes output before input.
                                CloseableKt.closeFinally(output, error);
                                throw error;
                            }
                            CloseableKt.closeFinally(output, null);
                        } catch (Throwable error) {
                            CloseableKt.closeFinally(input, error);
                            throw error;
                        }
                        CloseableKt.closeFinally(input, null);
                        // Without this broadcast, gallery apps may not list the new file until the
                        // next media scan.
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent.setData(Uri.fromFile(file));
                        activity.sendBroadcast(intent);
                        return Unit.INSTANCE;
                    } else {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_display_name", fileName);
                        contentValues.put("mime_type", "image/jpeg");
                        // A pending row stays hidden from other apps while its bytes are written;
                        // the later update clears the flag once the copy is complete.
                        contentValues.put("is_pending", 1);
                        // Recorded before any download starts, so a failed download deletes this
                        // half-written row in the catch block.
                        Uri insertedUri = insertedRow = activity.getContentResolver().insert(MediaStore.Images.Media.getContentUri("external_primary"), contentValues);
                        // A null result means the insert failed; the image is then not downloaded
                        // at all and the action returns normally.
                        if (insertedUri != null) {
                            // Here the output is opened before the input, so the input closes
                            // first.
                            OutputStream output = activity.getContentResolver().openOutputStream(insertedUri);
                            try {
                                InputStream input = new URL(url).openStream();
                                try {
                                    Intrinsics.checkNotNull(input);
                                    Intrinsics.checkNotNull(output);
                                    ByteStreamsKt.copyTo(input, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
                                } catch (Throwable error) {
                                    CloseableKt.closeFinally(input, error);
                                    throw error;
                                }
                                CloseableKt.closeFinally(input, null);
                            } catch (Throwable error) {
                                CloseableKt.closeFinally(output, error);
                                throw error;
                            }
                            CloseableKt.closeFinally(output, null);
                            // Clearing the earlier values makes the update change only the pending
                            // flag.
                            contentValues.clear();
                            contentValues.put("is_pending", 0);
                            activity.getContentResolver().update(insertedUri, contentValues, null, null);
                            return Unit.INSTANCE;
                        }
                        return Unit.INSTANCE;
                    }
                }
                // Downloads the video into the app's files directory first, then copies that file
                // into a new video row through the okio path form of the row's URI.
                case 1: {
                    Activity activity = fragment.requireActivity();
                    Context context = fragment.requireContext();
                    FileSystem mediaSaver = new AndroidFileSystem(context);
                    String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis());
                    String fileName = timestamp + ".mp4";
                    // The external_primary volume name only exists from API 29, so older versions
                    // use the external volume.
                    Uri contentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Video.Media.getContentUri("external");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", fileName);
                    contentValues.put("mime_type", "video/mp4");
                    Uri insertedUri = insertedRow = activity.getContentResolver().insert(contentUri, contentValues);
                    // If the insert returned null, targetPath stays null and the checkNotNull
                    // after the download throws; insertedRow is then null too, so the catch
                    // deletes nothing.
                    Path targetPath = insertedUri != null ? PathUtilsKt.toOkioPath(insertedUri) : null;
                    // This local copy stays in the files directory after the copy into the media
                    // store.
                    File localFile = new File(activity.getFilesDir(), fileName);
                    Path sourcePath = Path.get(localFile);
                    InputStream input = new URL(url).openStream();
                    try {
                        FileOutputStream output = new FileOutputStream(localFile);
                        try {
                            Intrinsics.checkNotNull(input);
                            ByteStreamsKt.copyTo(input, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
                        } catch (Throwable error) {
                            CloseableKt.closeFinally(output, error);
                            throw error;
                        }
                        CloseableKt.closeFinally(output, null);
                    } catch (Throwable error) {
                        CloseableKt.closeFinally(input, error);
                        throw error;
                    }
                    CloseableKt.closeFinally(input, null);
                    Intrinsics.checkNotNull(targetPath);
                    // The source is the finished local file, so the row is written only after the
                    // whole download succeeded.
                    mediaSaver.copy(sourcePath, targetPath);
                    return Unit.INSTANCE;
                }
                // Like case 1, but the image is decoded and re-encoded rather than copied byte for
                // byte, and the local file is then shared.
                case 2: {
                    Activity activity = fragment.requireActivity();
                    Context context = fragment.requireContext();
                    FileSystem mediaSaver = new AndroidFileSystem(context);
                    String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis());
                    String fileName = timestamp + ".jpg";
                    Uri contentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Images.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", fileName);
                    Uri insertedUri = insertedRow = activity.getContentResolver().insert(contentUri, contentValues);
                    Path targetPath = insertedUri != null ? PathUtilsKt.toOkioPath(insertedUri) : null;
                    File localFile = new File(activity.getFilesDir(), fileName);
                    Path sourcePath = Path.get(localFile);
                    // Same stream openStream would give, obtained through the URLConnection.
                    InputStream imageStream = new URL(url).openConnection().getInputStream();
                    // decodeStream returns null when the bytes are not a decodable image.
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    FileOutputStream output = new FileOutputStream(localFile);
                    // For a null bitmap nothing is written, so the zero-byte file is still copied
                    // into the row and shared; otherwise the image is re-encoded at quality 100,
                    // the top of the 0 to 100 range.
                    if (bitmap != null) {
                        try {
                            // JPEG, as the .jpg name and the shared type say.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                        } catch (Throwable error) {
                            CloseableKt.closeFinally(output, error);
                            throw error;
                        }
                    }
                    CloseableKt.closeFinally(output, null);
                    // A null targetPath throws here, after the local file is already written.
                    Intrinsics.checkNotNull(targetPath);
                    mediaSaver.copy(sourcePath, targetPath);
                    // The share URI points at the local file, not at the media store row; the
                    // authority must match a FileProvider declared by the app, and the file must
                    // lie in a directory that provider exposes, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri shareUri = FileProvider.getUriForFile(fragment.requireContext(), "photo.color.changer.editor.provider", localFile);
                    if (shareUri != null) {
                        // The share_instructions resource takes one format argument, filled with
                        // the fixed identifier given here.
                        String shareText = fragment.getString(R.string.share_instructions, "photo.color.changer.editor");
                        Intrinsics.checkNotNull(shareText);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.SEND");
                        intent.putExtra("android.intent.extra.TEXT", shareText);
                        intent.putExtra("android.intent.extra.STREAM", shareUri);
                        // The type is whatever the provider reports for the URI; for a
                        // FileProvider that comes from the .jpg extension.
                        intent.setType(fragment.requireActivity().getContentResolver().getType(shareUri));
                        // Grants the receiving app read access to the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        fragment.startActivity(Intent.createChooser(intent, "Choose an app"));
                    }
                    // Runs whether or not a chooser was started.
                    InterstitialAd2.show();
                    return Unit.INSTANCE;
                }
                // Same download and copy as case 1, followed by the same sharing steps as case 2
                // with a fixed video/mp4 type and its own chooser title.
                case 3: {
                    Activity activity = fragment.requireActivity();
                    Context context = fragment.requireContext();
                    FileSystem mediaSaver = new AndroidFileSystem(context);
                    String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis());
                    String fileName = timestamp + ".mp4";
                    Uri contentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Video.Media.getContentUri("external");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", fileName);
                    contentValues.put("mime_type", "video/mp4");
                    Uri insertedUri = insertedRow = activity.getContentResolver().insert(contentUri, contentValues);
                    Path targetPath = insertedUri != null ? PathUtilsKt.toOkioPath(insertedUri) : null;
                    File localFile = new File(activity.getFilesDir(), fileName);
                    Path sourcePath = Path.get(localFile);
                    InputStream input = new URL(url).openStream();
                    try {
                        FileOutputStream output = new FileOutputStream(localFile);
                        try {
                            Intrinsics.checkNotNull(input);
                            ByteStreamsKt.copyTo(input, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
                        } catch (Throwable error) {
                            CloseableKt.closeFinally(output, error);
                            throw error;
                        }
                        CloseableKt.closeFinally(output, null);
                    } catch (Throwable error) {
                        CloseableKt.closeFinally(input, error);
                        throw error;
                    }
                    CloseableKt.closeFinally(input, null);
                    Intrinsics.checkNotNull(targetPath);
                    mediaSaver.copy(sourcePath, targetPath);
                    Uri shareUri = FileProvider.getUriForFile(fragment.requireContext(), "photo.color.changer.editor.provider", localFile);
                    if (shareUri != null) {
                        String shareText = fragment.getString(R.string.share_instructions, "photo.color.changer.editor");
                        Intrinsics.checkNotNull(shareText);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.SEND");
                        intent.putExtra("android.intent.extra.TEXT", shareText);
                        intent.putExtra("android.intent.extra.STREAM", shareUri);
                        // The type is set directly here instead of being asked from the content
                        // resolver as in case 2.
                        intent.setType("video/mp4");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        fragment.startActivity(Intent.createChooser(intent, "Share video via"));
                    }
                    InterstitialAd2.show();
                    return Unit.INSTANCE;
                }
                case 4: {
                    // The url field is shadowed by this local copy so the null replacement does
                    // not change the field.
                    HistoryFragment historyFragment = (HistoryFragment) this.fragment;
                    String url = this.url;
                    // A null url becomes an empty string before it reaches saveToGallery. Case 4
                    // and the default case behave identically.
                    if (url == null) {
                        url = "";
                    }
                    HistoryFragment.saveToGallery(historyFragment, url);
                    return Unit.INSTANCE;
                }
                default: {
                    HistoryFragment historyFragment = (HistoryFragment) this.fragment;
                    String url = this.url;
                    if (url == null) {
                        url = "";
                    }
                    HistoryFragment.saveToGallery(historyFragment, url);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // insertedRow is set only by the inserts of cases 0 to 3, so failures in the pre-29
            // image path, in cases 4 and default, or after a null insert delete nothing.
            if (insertedRow != null) {
                fragment.requireActivity().getContentResolver().delete(insertedRow, null, null);
            }
            // The throw keyword only marks the end of control flow for the compiler;
            // rethrowUnchecked itself always throws, so the original exception leaves invoke
            // unchanged, checked ones included, though Function0.invoke declares none.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any exception, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the same object is thrown with its own type and
        // stack trace.
        throw (T) thrown;
    }
}

/*
 * Each save action names its file by a millisecond timestamp and inserts a media store row with
 * that display name. It then downloads the URL into a file of the same name in the app's files
 * directory and copies that file onto the row's content URI through an AndroidFileSystem. The
 * share actions then expose the local file, not the media store row, through a FileProvider URI
 * and hand it to a send chooser. insertedRow is shared between the save steps and the catch block,
 * which deletes the row and rethrows the original exception unchanged. Page loading and
 * notification fetching go straight to the activity.
 */
package dev.ai.generator.art.ui.pushnotisidebyside;

import kotlin.Unit;

import okio.FileSystem;
import okio.Path;

import com.google.modernstorage.storage.AndroidFileSystem;
import com.google.modernstorage.storage.PathUtilsKt;

import dev.ai.generator.art.R;

import ads.AdManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import kotlin.io.ByteStreamsKt;

import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Runs one action picked by the action code. 0 loads a page; 1 and 2 download an image or an MP4
 * into the media store; 3 and 4 do the same, then open a share chooser and trigger an interstitial
 * ad; 5 or any other code calls fetchNotificationsAsync. Codes 1 to 4 open network connections on the
 * calling thread, which Android rejects on the main thread with NetworkOnMainThreadException.
 */
public final class MediaSaveAndShareCoroutine extends Lambda implements Function0 {
    /**
     * Picks the branch in invoke; codes above 5 or below 0 behave like 5.
     */
    public final int action;
    public final PushNotiSideBySideActivity activity;
    /**
     * Page URL for 0, download source for 1 to 4 and argument for 5. A null value becomes an empty
     * string only in 0, 5 and default, while 1 to 4 pass it to URL, which throws.
     */
    public final String url;
    /** The media store row of the running action, removed again if the action fails. */
    private Uri insertedRow;

    public MediaSaveAndShareCoroutine(PushNotiSideBySideActivity activity, String url, int action) {
        // The arity 0 matches the no-argument invoke.
        super(0);
        this.action = action;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.action) {
                case 0:
                    String pageUrl = this.url == null ? "" : this.url;
                    this.activity.setUpWebView(pageUrl);
                    return Unit.INSTANCE;
                case 1:
                    final FileSystem imageSaver = new AndroidFileSystem(this.activity);
                    // The pattern goes down to milliseconds, so two saves in the same second get
                    // different names; Locale.US keeps the digits ASCII.
                    String imageTimestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis());
                    final String imageFileName = imageTimestamp + ".jpg";
                    // API 29 and above insert into the primary external volume by name; older
                    // versions use the generic external volume.
                    Uri imageContentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Images.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external");
                    ContentValues imageValues = new ContentValues();
                    // Only the display name is set for images, whereas the video branches also set
                    // video/mp4.
                    imageValues.put("_display_name", imageFileName);
                    // insert returns null when the media store refuses the row. The target is then
                    // null, and checkNotNull below throws after the download has already been
                    // written to the files directory. A row that was inserted is deleted again when
                    // a later step throws.
                    Uri insertedImageUri = insertedRow = this.activity.getContentResolver().insert(imageContentUri, imageValues);
                    // toOkioPath turns the content URI into a Path that AndroidFileSystem can
                    // write to.
                    final Path imageTarget = insertedImageUri != null ? PathUtilsKt.toOkioPath(insertedImageUri) : null;
                    // The local file keeps the same timestamped name and stays in the files
                    // directory after the copy.
                    final File imageFile = new File(this.activity.getFilesDir(), imageFileName);
                    final Path imageSource = Path.get(imageFile);
                    // An unreachable host or malformed URL throws here, before the local file is
                    // created.
                    InputStream imageInput = new URL(this.url).openStream();
                    try {
                        FileOutputStream imageOutput = new FileOutputStream(imageFile);
                        try {
                            Intrinsics.checkNotNull(imageInput);
                            // On failure, closeFinally closes the stream and adds any close error
                            // as suppressed to the original; the output is closed before the
                            // input.
                            ByteStreamsKt.copyTo(imageInput, imageOutput, ConstantsKt.DEFAULT_BUFFER_SIZE);
                        } catch (Throwable thrown) {
                            CloseableKt.closeFinally(imageOutput, thrown);
                            throw thrown;
                        }
                        CloseableKt.closeFinally(imageOutput, null);
                    } catch (Throwable thrown) {
                        CloseableKt.closeFinally(imageInput, thrown);
                        throw thrown;
                    }
                    CloseableKt.closeFinally(imageInput, null);
                    Intrinsics.checkNotNull(imageTarget);
                    // Copies the finished local file onto the media store row; the row only
                    // receives content at this step.
                    imageSaver.copy(imageSource, imageTarget);
                    return Unit.INSTANCE;
                case 2:
                    final FileSystem videoSaver = new AndroidFileSystem(this.activity);
                    String videoTimestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis());
                    final String videoFileName = videoTimestamp + ".mp4";
                    // Same volume choice as the image branch, but in the video collection.
                    Uri videoContentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Video.Media.getContentUri("external");
                    ContentValues videoValues = new ContentValues();
                    videoValues.put("_display_name", videoFileName);
                    // Unlike the image branches, the MIME type is given explicitly.
                    videoValues.put("mime_type", "video/mp4");
                    Uri insertedVideoUri = insertedRow = this.activity.getContentResolver().insert(videoContentUri, videoValues);
                    final Path videoTarget = insertedVideoUri != null ? PathUtilsKt.toOkioPath(insertedVideoUri) : null;
                    final File videoFile = new File(this.activity.getFilesDir(), videoFileName);
                    final Path videoSource = Path.get(videoFile);
                    InputStream videoInput = new URL(this.url).openStream();
                    try {
                        FileOutputStream videoOutput = new FileOutputStream(videoFile);
                        try {
                            Intrinsics.checkNotNull(videoInput);
                            ByteStreamsKt.copyTo(videoInput, videoOutput, ConstantsKt.DEFAULT_BUFFER_SIZE);
                        } catch (Throwable thrown) {
                            CloseableKt.closeFinally(videoOutput, thrown);
                            throw thrown;
                        }
                        CloseableKt.closeFinally(videoOutput, null);
                    } catch (Throwable thrown) {
                        CloseableKt.closeFinally(videoInput, thrown);
                        throw thrown;
                    }
                    CloseableKt.closeFinally(videoInput, null);
                    Intrinsics.checkNotNull(videoTarget);
                    videoSaver.copy(videoSource, videoTarget);
                    return Unit.INSTANCE;
                case 3:
                    final FileSystem sharedImageSaver = new AndroidFileSystem(this.activity);
                    String sharedImageTimestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis());
                    final String sharedImageFileName = sharedImageTimestamp + ".jpg";
                    Uri sharedImageContentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Images.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external");
                    ContentValues sharedImageValues = new ContentValues();
                    sharedImageValues.put("_display_name", sharedImageFileName);
                    Uri insertedSharedImageUri = insertedRow = this.activity.getContentResolver().insert(sharedImageContentUri, sharedImageValues);
                    final Path sharedImageTarget = insertedSharedImageUri != null ? PathUtilsKt.toOkioPath(insertedSharedImageUri) : null;
                    final File sharedImageFile = new File(this.activity.getFilesDir(), sharedImageFileName);
                    final Path sharedImageSource = Path.get(sharedImageFile);
                    // Unlike case 1, the image is decoded into a Bitmap and re-encoded as JPEG at
                    // quality 100 instead of being copied byte for byte.
                    InputStream imageStream = new URL(this.url).openConnection().getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    FileOutputStream sharedImageOutput = new FileOutputStream(sharedImageFile);
                    // If decoding fails, the output is opened and closed with no data, so an empty
                    // file is copied to the row and shared.
                    if (bitmap != null) {
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, sharedImageOutput);
                        } catch (Throwable thrown) {
                            CloseableKt.closeFinally(sharedImageOutput, thrown);
                            throw thrown;
                        }
                    }
                    CloseableKt.closeFinally(sharedImageOutput, null);
                    Intrinsics.checkNotNull(sharedImageTarget);
                    sharedImageSaver.copy(sharedImageSource, sharedImageTarget);
                    // The share URI points at the local files-directory copy. getUriForFile throws
                    // IllegalArgumentException when no configured provider path covers that file,
                    // and the catch then deletes the media store row.
                    Uri imageShareUri = FileProvider.getUriForFile(this.activity, "photo.color.changer.editor.provider", sharedImageFile);
                    if (imageShareUri != null) {
                        // The share text is the share_instructions string formatted with the
                        // second argument.
                        String imageShareText = this.activity.getString(R.string.share_instructions, "photo.color.changer.editor");
                        Intrinsics.checkNotNull(imageShareText);
                        Intent imageShareIntent = new Intent();
                        imageShareIntent.setAction("android.intent.action.SEND");
                        imageShareIntent.putExtra("android.intent.extra.TEXT", imageShareText);
                        imageShareIntent.putExtra("android.intent.extra.STREAM", imageShareUri);
                        // The type comes from the resolver for the shared URI. The flag lets the
                        // receiving app read that URI.
                        imageShareIntent.setType(this.activity.getContentResolver().getType(imageShareUri));
                        imageShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // createChooser makes the user pick a target each time rather than using a
                        // default app.
                        this.activity.startActivity(Intent.createChooser(imageShareIntent, "Choose an app"));
                    }
                    // Runs after the chooser is started, whether or not a share URI was made.
                    AdManager.show();
                    return Unit.INSTANCE;
                case 4:
                    final FileSystem sharedVideoSaver = new AndroidFileSystem(this.activity);
                    String sharedVideoTimestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis());
                    final String sharedVideoFileName = sharedVideoTimestamp + ".mp4";
                    Uri sharedVideoContentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Video.Media.getContentUri("external");
                    ContentValues sharedVideoValues = new ContentValues();
                    sharedVideoValues.put("_display_name", sharedVideoFileName);
                    sharedVideoValues.put("mime_type", "video/mp4");
                    Uri insertedSharedVideoUri = insertedRow = this.activity.getContentResolver().insert(sharedVideoContentUri, sharedVideoValues);
                    final Path sharedVideoTarget = insertedSharedVideoUri != null ? PathUtilsKt.toOkioPath(insertedSharedVideoUri) : null;
                    final File sharedVideoFile = new File(this.activity.getFilesDir(), sharedVideoFileName);
                    final Path sharedVideoSource = Path.get(sharedVideoFile);
                    InputStream sharedVideoInput = new URL(this.url).openStream();
                    try {
                        FileOutputStream sharedVideoOutput = new FileOutputStream(sharedVideoFile);
                        try {
                            Intrinsics.checkNotNull(sharedVideoInput);
                            ByteStreamsKt.copyTo(sharedVideoInput, sharedVideoOutput, ConstantsKt.DEFAULT_BUFFER_SIZE);
                        } catch (Throwable thrown) {
                            CloseableKt.closeFinally(sharedVideoOutput, thrown);
                            throw thrown;
                        }
                        CloseableKt.closeFinally(sharedVideoOutput, null);
                    } catch (Throwable thrown) {
                        CloseableKt.closeFinally(sharedVideoInput, thrown);
                        throw thrown;
                    }
                    CloseableKt.closeFinally(sharedVideoInput, null);
                    Intrinsics.checkNotNull(sharedVideoTarget);
                    sharedVideoSaver.copy(sharedVideoSource, sharedVideoTarget);
                    Uri videoShareUri = FileProvider.getUriForFile(this.activity, "photo.color.changer.editor.provider", sharedVideoFile);
                    if (videoShareUri != null) {
                        String videoShareText = this.activity.getString(R.string.share_instructions, "photo.color.changer.editor");
                        Intrinsics.checkNotNull(videoShareText);
                        Intent videoShareIntent = new Intent();
                        videoShareIntent.setAction("android.intent.action.SEND");
                        videoShareIntent.putExtra("android.intent.extra.TEXT", videoShareText);
                        videoShareIntent.putExtra("android.intent.extra.STREAM", videoShareUri);
                        // The type is fixed to video/mp4 here rather than asked from the resolver
                        // as in case 3.
                        videoShareIntent.setType("video/mp4");
                        videoShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        this.activity.startActivity(Intent.createChooser(videoShareIntent, "Share video via"));
                    }
                    AdManager.show();
                    return Unit.INSTANCE;
                case 5:
                    this.activity.fetchNotificationsAsync(this.url == null ? "" : this.url);
                    return Unit.INSTANCE;
                default:
                    // Behaves exactly like case 5.
                    this.activity.fetchNotificationsAsync(this.url == null ? "" : this.url);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Reached for any throwable from any branch, including the share steps. The local file
            // in the files directory is left in place either way.
            if (insertedRow != null) {
                activity.getContentResolver().delete(insertedRow, null, null);
            }
            // The original exception escapes unchanged even though invoke declares no checked
            // exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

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
    public final int action;
    public final PushNotiSideBySideActivity activity;
    public final String url;
    /** The media store row of the running action, removed again if the action fails. */
    private Uri insertedRow;

    public MediaSaveAndShareCoroutine(PushNotiSideBySideActivity pushNotiSideBySideActivity, String str, int i) {
        super(0);
        this.action = i;
        this.activity = pushNotiSideBySideActivity;
        this.url = str;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.action) {
                case 0:
                    PushNotiSideBySideActivity pushNotiSideBySideActivity = this.activity;
                    // A null url becomes an empty string for action 0, action 5 and the default.
                    String pageUrl = this.url == null ? "" : this.url;
                    int mode = PushNotiSideBySideActivity.MODE_DEFAULT;
                    pushNotiSideBySideActivity.setUpWebView(pageUrl);
                    return Unit.INSTANCE;
                case 1:
                    PushNotiSideBySideActivity pushNotiSideBySideActivity2 = this.activity;
                    final FileSystem saver = new AndroidFileSystem(pushNotiSideBySideActivity2);
                    // Locale.US keeps the digits ASCII in every locale. Millisecond precision
                    // keeps names distinct for saves within the same second. The same name is used
                    // for the private copy and for the media-store entry.
                    String format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(Long.valueOf(System.currentTimeMillis()));
                    final String fileName = format + ".jpg";
                    // The "external_primary" volume name exists only from API 29 on; older
                    // releases use "external".
                    Uri contentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Images.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_display_name", fileName);
                    // insert returns null when the media store refuses the row. The target is then
                    // null, and checkNotNull below throws after the download has already been
                    // written to the files directory. A row that was inserted is deleted again when
                    // a later step throws.
                    Uri insert = insertedRow = pushNotiSideBySideActivity2.getContentResolver().insert(contentUri, contentValues);
                    final Path target = insert != null ? PathUtilsKt.toOkioPath(insert) : null;
                    final File file = new File(pushNotiSideBySideActivity2.getFilesDir(), fileName);
                    String separator = Path.DIRECTORY_SEPARATOR;
                    final Path source = Path.get(file);
                    // The download goes first to a private file in the files directory. The saver
                    // then copies from that source into the media-store target.
                    InputStream openStream = new URL(this.url).openStream();
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            Intrinsics.checkNotNull(openStream);
                            ByteStreamsKt.copyTo(openStream, fileOutputStream, 8192);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(fileOutputStream, th);
                            // The original throwable is rethrown once the output is closed. The
                            // outer catch closes the input the same way.
                            throw th;
                        }
                        CloseableKt.closeFinally(fileOutputStream, null);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(openStream, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(openStream, null);
                    Intrinsics.checkNotNull(target);
                    saver.copy(source, target);
                    return Unit.INSTANCE;
                case 2:
                    PushNotiSideBySideActivity pushNotiSideBySideActivity3 = this.activity;
                    final FileSystem saver2 = new AndroidFileSystem(pushNotiSideBySideActivity3);
                    String format2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(Long.valueOf(System.currentTimeMillis()));
                    final String fileName2 = format2 + ".mp4";
                    Uri contentUri2 = Build.VERSION.SDK_INT >= 29 ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Video.Media.getContentUri("external");
                    ContentValues contentValues2 = new ContentValues();
                    contentValues2.put("_display_name", fileName2);
                    // Video entries get an explicit MIME type, while image entries in actions 1
                    // and 3 set only the display name.
                    contentValues2.put("mime_type", "video/mp4");
                    Uri insert2 = insertedRow = pushNotiSideBySideActivity3.getContentResolver().insert(contentUri2, contentValues2);
                    final Path target2 = insert2 != null ? PathUtilsKt.toOkioPath(insert2) : null;
                    final File file2 = new File(pushNotiSideBySideActivity3.getFilesDir(), fileName2);
                    String separator2 = Path.DIRECTORY_SEPARATOR;
                    final Path source2 = Path.get(file2);
                    InputStream openStream2 = new URL(this.url).openStream();
                    try {
                        FileOutputStream fileOutputStream2 = new FileOutputStream(file2);
                        try {
                            Intrinsics.checkNotNull(openStream2);
                            ByteStreamsKt.copyTo(openStream2, fileOutputStream2, 8192);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(fileOutputStream2, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(fileOutputStream2, null);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(openStream2, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(openStream2, null);
                    Intrinsics.checkNotNull(target2);
                    saver2.copy(source2, target2);
                    return Unit.INSTANCE;
                case 3:
                    PushNotiSideBySideActivity pushNotiSideBySideActivity4 = this.activity;
                    final FileSystem saver3 = new AndroidFileSystem(pushNotiSideBySideActivity4);
                    String format3 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(Long.valueOf(System.currentTimeMillis()));
                    final String fileName3 = format3 + ".jpg";
                    Uri contentUri3 = Build.VERSION.SDK_INT >= 29 ? MediaStore.Images.Media.getContentUri("external_primary") : MediaStore.Images.Media.getContentUri("external");
                    ContentValues contentValues3 = new ContentValues();
                    contentValues3.put("_display_name", fileName3);
                    Uri insert3 = insertedRow = pushNotiSideBySideActivity4.getContentResolver().insert(contentUri3, contentValues3);
                    final Path target3 = insert3 != null ? PathUtilsKt.toOkioPath(insert3) : null;
                    final File file3 = new File(pushNotiSideBySideActivity4.getFilesDir(), fileName3);
                    String separator3 = Path.DIRECTORY_SEPARATOR;
                    final Path source3 = Path.get(file3);
                    InputStream imageStream = new URL(this.url).openConnection().getInputStream();
                    Bitmap decodeStream = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    FileOutputStream fileOutputStream3 = new FileOutputStream(file3);
                    // When the download does not decode, nothing is written, and the empty file is
                    // still saved and shared.
                    if (decodeStream != null) {
                        try {
                            decodeStream.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream3);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(fileOutputStream3, th);
                            throw th;
                        }
                    }
                    CloseableKt.closeFinally(fileOutputStream3, null);
                    Intrinsics.checkNotNull(target3);
                    saver3.copy(source3, target3);
                    Uri shareUri = FileProvider.getUriForFile(pushNotiSideBySideActivity4, "photo.color.changer.editor.provider", file3);
                    if (shareUri != null) {
                        String shareText = pushNotiSideBySideActivity4.getString(R.string.share_instructions, "photo.color.changer.editor");
                        Intrinsics.checkNotNull(shareText);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.SEND");
                        intent.putExtra("android.intent.extra.TEXT", shareText);
                        intent.putExtra("android.intent.extra.STREAM", shareUri);
                        // The type comes from the resolver for the shared URI. Flag 1 is
                        // FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read that
                        // URI.
                        intent.setType(pushNotiSideBySideActivity4.getContentResolver().getType(shareUri));
                        intent.addFlags(1);
                        pushNotiSideBySideActivity4.startActivity(Intent.createChooser(intent, "Choose an app"));
                    }
                    // The ad is triggered whether or not the share chooser opened.
                    AdManager.show();
                    return Unit.INSTANCE;
                case 4:
                    PushNotiSideBySideActivity pushNotiSideBySideActivity5 = this.activity;
                    final FileSystem saver4 = new AndroidFileSystem(pushNotiSideBySideActivity5);
                    String format4 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(Long.valueOf(System.currentTimeMillis()));
                    final String fileName4 = format4 + ".mp4";
                    Uri contentUri4 = Build.VERSION.SDK_INT >= 29 ? MediaStore.Video.Media.getContentUri("external_primary") : MediaStore.Video.Media.getContentUri("external");
                    ContentValues contentValues4 = new ContentValues();
                    contentValues4.put("_display_name", fileName4);
                    contentValues4.put("mime_type", "video/mp4");
                    Uri insert4 = insertedRow = pushNotiSideBySideActivity5.getContentResolver().insert(contentUri4, contentValues4);
                    final Path target4 = insert4 != null ? PathUtilsKt.toOkioPath(insert4) : null;
                    final File file4 = new File(pushNotiSideBySideActivity5.getFilesDir(), fileName4);
                    String separator4 = Path.DIRECTORY_SEPARATOR;
                    final Path source4 = Path.get(file4);
                    InputStream openStream3 = new URL(this.url).openStream();
                    try {
                        FileOutputStream fileOutputStream4 = new FileOutputStream(file4);
                        try {
                            Intrinsics.checkNotNull(openStream3);
                            ByteStreamsKt.copyTo(openStream3, fileOutputStream4, 8192);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(fileOutputStream4, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(fileOutputStream4, null);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(openStream3, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(openStream3, null);
                    Intrinsics.checkNotNull(target4);
                    saver4.copy(source4, target4);
                    Uri shareUri2 = FileProvider.getUriForFile(pushNotiSideBySideActivity5, "photo.color.changer.editor.provider", file4);
                    if (shareUri2 != null) {
                        String shareText2 = pushNotiSideBySideActivity5.getString(R.string.share_instructions, "photo.color.changer.editor");
                        Intrinsics.checkNotNull(shareText2);
                        Intent intent2 = new Intent();
                        intent2.setAction("android.intent.action.SEND");
                        intent2.putExtra("android.intent.extra.TEXT", shareText2);
                        intent2.putExtra("android.intent.extra.STREAM", shareUri2);
                        // The type is fixed here, unlike action 3, which asks the resolver.
                        intent2.setType("video/mp4");
                        intent2.addFlags(1);
                        pushNotiSideBySideActivity5.startActivity(Intent.createChooser(intent2, "Share video via"));
                    }
                    AdManager.show();
                    return Unit.INSTANCE;
                case 5:
                    this.activity.fetchNotificationsAsync(this.url == null ? "" : this.url);
                    return Unit.INSTANCE;
                default:
                    this.activity.fetchNotificationsAsync(this.url == null ? "" : this.url);
                    return Unit.INSTANCE;
            }
        } catch (Throwable th) {
            if (insertedRow != null) {
                activity.getContentResolver().delete(insertedRow, null, null);
            }
            // Every failure, checked I/O exceptions included, leaves this method unwrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

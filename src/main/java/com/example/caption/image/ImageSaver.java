/*
 * Saves bitmaps as JPEG files in the shared Pictures folder and resolves content URIs to file
 * paths. saveBitmap asks createImageFile for a target. On Android Q and later that target comes
 * from a new MediaStore row whose DATA path is read back through getPathFromUri. On older
 * versions, or when no path comes back, the file is placed directly under the external Pictures
 * directory. After writing, a media-scan broadcast is sent for the file. Every MediaStore and
 * broadcast call goes through App.getInstance().
 */
package com.example.caption.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.example.caption.App;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaver {

    private static File createImageFile(String extension, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            // An empty title falls back to the current time in milliseconds, for example
            // "1700000000000".
            fileName = String.valueOf(System.currentTimeMillis());
        }
        File pictureFile = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = insertImageUri(extension, fileName);
            String picturePath = getPathFromUri(uri, App.getInstance().getContext());
            if (!TextUtils.isEmpty(picturePath)) {
                pictureFile = new File(picturePath);
            }
        }
        // Below Q, or when no path comes back, the file goes directly under the public Pictures
        // directory, and any existing file of that name is deleted so the new image replaces it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || pictureFile == null) {
            String pictureFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES;
            File pictureFileDir = new File(pictureFilePath);
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdir();
            }
            // The extension is appended only on this path. On Q and later the MediaStore display
            // name is the bare fileName, and the MIME type carries the format instead.
            String pictureName = !TextUtils.isEmpty(extension) ? fileName + "." + extension : fileName;
            pictureFile = new File(pictureFileDir, pictureName);
            if (pictureFile.exists()) {
                pictureFile.delete();
            }
        }

        return pictureFile;
    }

    /**
     * Inserts a row into the external images collection under Pictures. If the extension maps to a
     * video MIME type, the row goes to the video collection under Movies instead; "jpg" gives
     * "image/jpeg" and stays with images.
     */
    private static Uri insertImageUri(String extension, String fileName) {

        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        String mimeType = getMimeType(extension);
        if (!TextUtils.isEmpty(mimeType)) {
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            if (mimeType.startsWith("video")) {
                external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            }
        }

        ContentResolver resolver = App.getInstance().getContext().getContentResolver();
        return resolver.insert(external, contentValues);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Bitmap.createBitmap rejects sizes of zero or less, so a drawable without an intrinsic
        // size (one that reports -1) makes this call throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Only content-scheme URIs are queried, and the DATA column of the first row is read. A null
     * URI, another scheme, an empty cursor or a missing column all end with null, because every
     * exception is swallowed.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        String filePath = null;
        try {
            String scheme = uri.getScheme();
            if (scheme != null && scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                ContentResolver contentResolver = context.getContentResolver();
                try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                    cursor.moveToFirst();
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            }
        } catch (Exception e) {
        }

        return filePath;
    }

    public static String getMimeType(String extension) {
        if (!TextUtils.isEmpty(extension)) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // Lowercasing lets "JPG" resolve the same way as "jpg".
            return mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return null;
    }

    /**
     * Failures are only printed. The caller gets no result, so it cannot tell whether the file was
     * written.
     */
    public static void saveBitmap(Bitmap b, int quality, String title) {
        try {
            File pictureFile = createImageFile("jpg", title);
            FileOutputStream fos = new FileOutputStream(pictureFile);
            b.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            // 关闭文件输出流
            fos.flush();
            fos.close();
            // The broadcast asks the media scanner to index the new file so that gallery apps can
            // list it.
            scanFile(pictureFile);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public static void scanFile(File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent =
            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        App.getInstance().sendBroadcast(intent);
    }
}

/*
 * Turns a picker or camera result into a file in StorageHelper's media folder, plus a UserProfile
 * that describes it. handleActivityResult checks the result and picks a path by request code.
 * Content Uris are streamed into a new file by copyContent, and the camera bitmap is written as
 * JPEG by saveThumbnail. Both end in profile. extensionOf works out the extensions of videos and
 * documents, and newFileName makes the random flat name. I/O and permission errors are caught at
 * the top and become an empty profile.
 */
package com.nortedor.mmps.utilities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.nortedor.mmps.e.UserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Turns the result of a picker or camera intent into a local file ready for upload.
 */
public class FilePicker {

    /**
     * Handles request codes 1003 and 1004 (gallery image), 1005 (camera thumbnail), 1006 and 1007
     * (picked or recorded video) and 1008 (document). The file is copied into StorageHelper's
     * media folder under a fresh flat name; the returned profile holds that name as userId (the
     * storage key), the local path as imagePath and the type as name: "image", "video" or the
     * document's extension. Cancel, missing data, an unknown code or a failed copy give an empty
     * profile, never null.
     */
    public UserProfile handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // Checked first, so the cases below can call data.getData() without a null check.
        if (resultCode != Activity.RESULT_OK || data == null)
            return new UserProfile();
        try {
            switch (requestCode) {
                case 1003:
                case 1004:
                    // The bytes are copied unchanged. Only the name gets the jpg extension.
                    return copyContent(activity, data.getData(), "image", "jpg");
                case 1005:
                    return saveThumbnail(data.getExtras());
                case 1006:
                case 1007: {
                    Uri uri = data.getData();
                    // extensionOf may return null, and then the file name has no extension.
                    return copyContent(activity, uri, "video", extensionOf(activity, uri));
                }
                case 1008: {
                    Uri uri = data.getData();
                    String extension = extensionOf(activity, uri);
                    // For example, "Report.PDF" gives type "pdf" and a name ending in ".pdf". With
                    // no extension found, the type is "file" and the name is the bare random id.
                    return copyContent(activity, uri, extension != null ? extension : "file", extension);
                }
                default:
                    return new UserProfile();
            }
        } catch (IOException | SecurityException e) {
            // Covers a failed copy and a provider that refuses access.
            e.printStackTrace();
            return new UserProfile();
        }
    }

    private UserProfile copyContent(Activity activity, Uri uri, String type, String extension) throws IOException {
        // No Uri gives an empty profile before any file is touched.
        if (uri == null)
            return new UserProfile();
        String fileName = newFileName(extension);
        File file = new File(new StorageHelper().getMediaPath() + fileName);
        // May throw FileNotFoundException, which is caught in handleActivityResult.
        InputStream in = activity.getContentResolver().openInputStream(uri);
        // Returning here leaves nothing on disk, since the output stream is not opened yet.
        if (in == null)
            return new UserProfile();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8192-byte chunks, so memory use does not grow with the file size.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // The nested finally blocks close out, then in, each even if the copy throws.
                out.close();
            }
        } finally {
            in.close();
        }
        // Reached only after both streams have closed normally.
        return profile(fileName, file, type);
    }

    /**
     * The camera intent is started without an output file, so only the small bitmap in the
     * "data" extra comes back.
     */
    private UserProfile saveThumbnail(Bundle extras) throws IOException {
        // extras.get returns an untyped value. The instanceof test also rejects null.
        Object thumbnail = extras != null ? extras.get("data") : null;
        if (!(thumbnail instanceof Bitmap))
            return new UserProfile();
        String fileName = newFileName("jpg");
        File file = new File(new StorageHelper().getMediaPath() + fileName);
        // Opened only once a bitmap is confirmed, so a missing thumbnail leaves no empty file. It
        // is written as JPEG at quality 100.
        OutputStream out = new FileOutputStream(file);
        try {
            ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        return profile(fileName, file, "image");
    }

    private UserProfile profile(String fileName, File file, String type) {
        UserProfile profile = new UserProfile();
        // userId carries the flat file name, which is the storage key. imagePath is the absolute
        // local path, and name is the type.
        profile.setUserId(fileName);
        profile.setImagePath(file.getAbsolutePath());
        profile.setName(type);
        return profile;
    }

    /**
     * A random name without a folder part, so it can be used as the storage key as it is.
     */
    private String newFileName(String extension) {
        // A null extension gives the bare random id with no trailing dot.
        return extension != null ? ViewUtils.randomId() + "." + extension : ViewUtils.randomId();
    }

    /**
     * The lower-case extension of the picked file's display name, else the one its MIME type
     * maps to, else null.
     */
    private String extensionOf(Activity activity, Uri uri) {
        if (uri == null)
            return null;
        ContentResolver resolver = activity.getContentResolver();
        // A file Uri has no provider to ask; its last segment is the file name.
        String displayName = uri.getLastPathSegment();
        // When the query returns a cursor, its answer replaces the last-segment guess, even when
        // that answer is null.
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                // An empty cursor leaves no name, so the MIME type is tried next.
                displayName = cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
        if (displayName != null) {
            int dot = displayName.lastIndexOf('.');
            // The dot must not be the last character. For example, "Clip.MP4" gives "mp4", while
            // "archive." falls through to the MIME type.
            if (dot >= 0 && dot < displayName.length() - 1)
                return displayName.substring(dot + 1).toLowerCase(Locale.US);
        }
        String mimeType = resolver.getType(uri);
        if (mimeType == null)
            return null;
        // Returns null for a MIME type with no known extension.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }
}

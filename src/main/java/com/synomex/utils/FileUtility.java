package com.synomex.utils;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.synomex.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * File name, extension, size and type helpers for the files the app stores, downloads and sends.
 */
public class FileUtility {

    private static final String TAG = FileUtility.class.getSimpleName();

    /** The extension without its dot, lower-cased by nobody: "a/b.Pdf" gives "Pdf", none gives "". */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) return "";
        String name = getFileName(fileName);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The extension with its dot (".jpg"), or "" when there is none. */
    public static String getExtensionWithDot(String fileName) {
        String extension = getExtension(fileName);
        return extension.isEmpty() ? "" : "." + extension;
    }

    /** The last part of a path. */
    public static String getFileName(String path) {
        if (path == null) return null;
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** The file name without its extension. */
    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        if (name == null) return null;
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) return 0;
        File file = new File(path);
        return file.exists() ? file.length() : 0;
    }

    /** "12 KB" style size text. */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExist(File file) {
        return file != null && file.exists();
    }

    public static void deleteFileFromPath(String path) {
        if (isFileExist(path)) new File(path).delete();
    }

    /** The MIME type of a content or file URI, from the provider or from the extension. */
    public static String getMimeType(Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return App.getInstance().getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (TextUtils.isEmpty(extension)) extension = getExtension(uri.getPath());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    public static boolean isImageFile(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isAudioFile(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio");
    }

    /** True for the video containers the player reads (mp4, 3gp, mkv, webm). */
    public static boolean havingSupportedVideoFormat(String path) {
        String extension = getExtension(path).toLowerCase(Locale.US);
        return extension.equals("mp4") || extension.equals("3gp") || extension.equals("mkv") || extension.equals("webm");
    }

    /**
     * The folder downloads go to: under the web app folder when inWebDir (the pages read the
     * files there), else under the media folder; subFolder may be "". Created when missing.
     */
    public static String getDownloadFileParentDir(String subFolder, boolean inWebDir) {
        File base = inWebDir ? Utility.getHtmlDirFromSandbox() : Utility.getMediaDirPath();
        File dir = TextUtils.isEmpty(subFolder) ? base : new File(base, subFolder);
        Utility.makeDirectory(dir);
        return dir.getAbsolutePath();
    }

    public static void writeDataToFile(byte[] data, String path) {
        if (data == null || TextUtils.isEmpty(path)) return;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }
}

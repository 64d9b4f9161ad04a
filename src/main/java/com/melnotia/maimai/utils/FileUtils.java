package com.melnotia.maimai.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's file helpers (sizes, copies, text, folders, paths of picked files).
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Length in bytes; 0 for a missing file.
     */
    public static long getFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * Deletes a file; true when it is gone afterwards.
     */
    public static boolean deleteFile(File file) {
        return file == null || !file.exists() || file.delete();
    }

    public static boolean copyFile(File from, File to) {
        if (from == null || to == null || !from.isFile()) {
            return false;
        }
        File dir = to.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The files directly in the folder; empty when it has none or does not exist.
     */
    public static List<File> listFilesInDir(String dirPath) {
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Extension without the dot ("mp3"); "" when the name has none.
     */
    public static String getFileExtension(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1);
    }

    /**
     * A sub-folder of the app's files folder (external when there is one); not created here.
     */
    public static File getChildDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), name);
    }

    public static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The stream's bytes as UTF-8 text ("" when it cannot be read); the stream is left open.
     */
    public static String readStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            return "";
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The file path behind a picked uri: the path of a file uri, or the media store's path of a
     * content uri; null when there is none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int col = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return col >= 0 ? cursor.getString(col) : null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    public static String getPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }
}

// Stand-in for the GSYRecordWave library: only the members this app calls.
package com.shuyu.waveview;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The audio cache under the shrunk name the app uses: u2bd.ʻ() is the shared cache, ʻ(Context)
 * gives it a folder, ʻ(url) gives the local file when cached and the URL otherwise, ʼ(url) tells
 * whether it is cached, ʽ(url) downloads it in the background.
 */
public class u2bd {
    private static final String TAG = "AudioCache";
    private static final u2bd INSTANCE = new u2bd();

    private final ExecutorService downloader = Executors.newSingleThreadExecutor();
    private volatile File folder;

    private u2bd() {
    }

    public static u2bd ʻ() {
        return INSTANCE;
    }

    public u2bd ʻ(Context context) {
        if (folder == null && context != null) {
            folder = new File(context.getCacheDir(), "audio-cache");
        }
        return this;
    }

    public String ʻ(String url) {
        File file = fileFor(url);
        return file != null && file.isFile() ? file.getAbsolutePath() : url;
    }

    public boolean ʼ(String url) {
        File file = fileFor(url);
        return file != null && file.isFile();
    }

    public void ʽ(final String url) {
        final File file = fileFor(url);
        if (file == null || file.isFile() || !url.startsWith("http")) {
            return;
        }
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                download(url, file);
            }
        });
    }

    private File fileFor(String url) {
        if (folder == null || url == null || url.isEmpty()) {
            return null;
        }
        return new File(folder, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    private static void download(String url, File file) {
        File partial = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!partial.renameTo(file)) {
                partial.delete();
            }
        } catch (Exception e) {
            partial.delete();
            Log.w(TAG, "download failed: " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

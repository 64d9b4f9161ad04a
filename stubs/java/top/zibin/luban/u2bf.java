// Stand-in for the Luban image compression library: only the members this app calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The compressor under the shrunk name the app uses: ʻ(Context) starts, ʻ(String) names the
 * source, ʼ(int) sets the JPEG quality, ʽ(String) writes the JPEG into the cache folder and
 * returns it.
 */
public class u2bf {
    private final Context context;
    private String source;
    private int quality = 60;

    private u2bf(Context context) {
        this.context = context;
    }

    public static u2bf ʻ(Context context) {
        return new u2bf(context);
    }

    public u2bf ʻ(String path) {
        source = path;
        return this;
    }

    public u2bf ʼ(int quality) {
        this.quality = quality;
        return this;
    }

    /** Compresses the image at path (the source when path is null) and returns the new file. */
    public File ʽ(String path) throws IOException {
        String input = path != null ? path : source;
        Bitmap bitmap = BitmapFactory.decodeFile(input);
        if (bitmap == null) {
            throw new IOException("cannot decode image " + input);
        }
        File target = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return target;
    }
}

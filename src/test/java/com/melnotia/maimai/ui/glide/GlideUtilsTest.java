/*
 * Tests GlideUtils end to end against a local HttpServer, started fresh for each test on a free
 * port, that serves a red PNG, three SVGA files and a 404. setUp also builds an AppCompatActivity
 * and initialises AppContext and Logger before any load. Each test puts an ImageView or View of a
 * fixed size into the activity, starts a load and waits for the drawable or background to appear.
 * SVGA loads report the decoded GlideSvgaDrawable through keepIn's listener, so tests can read its
 * frame count and FPS.
 */
package com.melnotia.maimai.ui.glide;

import static com.melnotia.launch.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melnotia.backend.endpoints.WalletEndpoints;
import com.melnotia.log.LogConfig;
import com.melnotia.log.Logger;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.ui.glide.svga.GlideSvgaDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

/**
 * GlideUtils loads pictures from a server (here a local HTTP server on 127.0.0.1) into
 * views, with its transforms, and SVGA animations through the SVGA stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideUtilsTest {

    /**
     * Holds the log file Logger writes to; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/red.png", exchange -> send(exchange, png(Color.RED, 40, 40)));
        server.createContext("/movie.svga", exchange -> send(exchange, WalletEndpoints.svgaMovie(20, 10)));
        // A zip whose single entry is movie.binary; the test expects 10 frames from it.
        server.createContext("/binary.svga", exchange -> send(exchange, zip("movie.binary", new byte[]{0x12, 4, 0x18, 20, 0x20, 10})));
        // A zip holding only movie.spec, a JSON description with fps 25 and frames 30.
        server.createContext("/spec.svga", exchange -> send(exchange, zip("movie.spec", "{\"movie\":{\"fps\":25,\"frames\":30}}".getBytes())));
        server.createContext("/missing.png", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // Built from the port actually bound, since port 0 was asked for.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // What the Application does at start.
        AppContext.init(activity);
        // Logger writes to a file in the temporary folder, so each test gets its own log.
        Logger.init(new LogConfig.Builder(activity).setFile(folder.newFile("app.log")).build());
    }

    @After
    public void tearDown() {
        // Stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void loadsAServerPictureIntoAnImageView() {
        ImageView view = new ImageView(activity);
        // The view is laid out 80 by 80, giving Glide a target size to load at.
        activity.setContentView(view, new FrameLayout.LayoutParams(80, 80));

        GlideUtils.loadImage(activity, view, base + "/red.png");

        waitFor(() -> view.getDrawable() != null);
        // Drawn into a bitmap because the drawable may not be a BitmapDrawable.
        Bitmap shown = bitmapOf(view.getDrawable());
        // The centre pixel of the 40 by 40 red PNG must read pure red.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void loadsAPictureOfTheAppsOwnResources() {
        android.view.View view = new android.view.View(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(80, 80));

        // The resource's URI goes through the same loading path as a server URL.
        GlideUtils.loadView(activity, view, GlideUtils.getDrawableUri(tv.master.common.R.drawable.ic_mine_avatar));

        // loadView sets the result as the view's background rather than as an image drawable.
        waitFor(() -> view.getBackground() != null);
    }

    @Test
    public void roundedCornersLeaveTheCornersClear() {
        ImageView view = new ImageView(activity);
        // At 40 by 40 with a radius of 15, the corner pixel (0,0) lies outside the rounded corner.
        activity.setContentView(view, new FrameLayout.LayoutParams(40, 40));

        GlideUtils.loadImageWithRadius(activity, view, base + "/red.png", 15);

        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // Alpha 0 at (0,0) means the corner was cut away while the centre stayed red.
        assertEquals("corner cut away", 0, Color.alpha(shown.getPixel(0, 0)));
    }

    @Test
    public void aMissingPictureShowsTheErrorPictureAndAnEmptyUrlChangesNothing() {
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(80, 80));

        // Checked right away: with an empty URL the view still has no drawable.
        GlideUtils.loadView(activity, view, "");
        assertEquals(null, view.getDrawable());

        // The last argument is the picture shown when the load fails, and the server answers 404.
        GlideUtils.loadImage(activity, view, base + "/missing.png", tv.master.common.R.drawable.ic_mine_avatar);
        waitFor(() -> server != null && view.getDrawable() != null);
        // A 404 leaves the placeholder/error picture in place.
        assertNotNull(view.getDrawable());
    }

    @Test
    public void svgaAnimationLoadsAndPlaysItsFrames() {
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(80, 80));
        AtomicReference<GlideSvgaDrawable> ready = new AtomicReference<>();

        // keepIn captures the drawable, and the view gets it too, as checked below.
        GlideUtils.loadSvgaWithCallback(activity, view, base + "/movie.svga", keepIn(ready));

        waitFor(() -> ready.get() != null && view.getDrawable() != null);
        GlideSvgaDrawable drawable = ready.get();
        // Frames and FPS must match the movie served at /movie.svga.
        assertEquals(10, drawable.getVideoItem().frames);
        assertEquals(20, drawable.getVideoItem().FPS);
        // The view started it: 10 frames at 20 a second run 500 ms a pass.
        assertEquals(Long.valueOf(500), drawable.getDuration());
        assertTrue(view.getDrawable() instanceof GlideSvgaDrawable);
    }

    @Test
    public void twoZippedAnimationsEachShowTheirOwnMovie() {
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(80, 80));
        AtomicReference<GlideSvgaDrawable> ready = new AtomicReference<>();
        RequestListener<GlideSvgaDrawable> listener = keepIn(ready);

        GlideUtils.loadSvgaWithCallback(activity, view, base + "/binary.svga", listener);
        waitFor(() -> ready.get() != null);
        // getAndSet(null) clears the holder so the next wait sees only the second load's result.
        assertEquals(10, ready.getAndSet(null).getVideoItem().frames);

        // An animation in the older layout, whose zip holds the JSON description only.
        GlideUtils.loadSvgaWithCallback(activity, view, base + "/spec.svga", listener);
        waitFor(() -> ready.get() != null);
        assertEquals(30, ready.get().getVideoItem().frames);
        assertEquals(25, ready.get().getVideoItem().FPS);
    }

    /** A listener that keeps each loaded animation in ready. */
    private static RequestListener<GlideSvgaDrawable> keepIn(AtomicReference<GlideSvgaDrawable> ready) {
        return new RequestListener<GlideSvgaDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GlideSvgaDrawable> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide, so the error picture is still
                // set on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideSvgaDrawable resource, Object model, Target<GlideSvgaDrawable> target, DataSource dataSource, boolean isFirstResource) {
                ready.set(resource);
                // Returning false lets Glide still set the drawable on the target, which the tests
                // check on the view.
                return false;
            }
        };
    }

    /**
     * Builds an in-memory zip with one entry, the form in which the .svga files are served.
     */
    private static byte[] zip(String name, byte[] content) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        // The exact body length is sent as Content-Length before the body is written.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] png(int color, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Every pixel has the one colour, so any sampled point reads it back.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
        // each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        // A drawable draws nothing until it has bounds, so they are set to span the whole bitmap.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }
}

/*
 * Checks the app's Logger under Robolectric. One test points it at a file in a temporary folder
 * and expects a tagged debug line in two places: in ShadowLog's captured logcat, and in the file
 * once the background writer has written it. The other test sets the level to WARN and expects
 * only the error to reach logcat. Each test calls Logger.init with its own configuration, so
 * neither depends on the other's setup.
 */
package com.melnotia.log;

import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.melnotia.launch.Waiting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tagAndMessageReachLogcatAndTheLogFile() throws Exception {
        // The logs subfolder does not exist yet in the fresh temporary root, so read returns an
        // empty string until the writer has created the file.
        File file = new File(folder.getRoot(), "logs/app.log");
        Logger.init(new LogConfig.Builder(RuntimeEnvironment.getApplication()).setFile(file).build());

        // The assertions below expect the %s placeholder filled with the argument, giving the text
        // "joined 42".
        Logger.tag("Room").debugAll("joined %s", "42");

        boolean inLogcat = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The |= keeps the flag true once any captured item matches on priority, tag and text
            // together.
            inLogcat |= item.type == Log.DEBUG && "Room".equals(item.tag) && item.msg.contains("joined 42");
        }
        assertTrue("logcat has the tagged line", inLogcat);
        // xlog writes the file on its own thread
        Waiting.waitFor(() -> read(file).contains("|Room|joined 42"));
    }

    /** The log file's text so far; empty before the writer has made it. */
    public static String read(File file) {
        try {
            // A missing file yields an empty string instead of an exception, so waitFor keeps
            // polling rather than failing on its first try.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void logcatDropsPrioritiesBelowTheConfiguredLevel() {
        File file = new File(folder.getRoot(), "app.log");
        Logger.init(new LogConfig.Builder(RuntimeEnvironment.getApplication()).setFile(file).setLogLevel(Log.WARN).build());
        // Clears the lines captured during init, so only the two calls below are examined.
        ShadowLog.clear();

        Logger.tag("Lvl").debug("quiet");
        Logger.tag("Lvl").error("loud");

        boolean quiet = false, loud = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            quiet |= item.msg.contains("quiet");
            loud |= item.msg.contains("loud");
        }
        assertTrue("error passes", loud);
        // Only logcat filtering is checked here; the file's contents are not examined.
        assertTrue("debug is filtered", !quiet);
    }
}

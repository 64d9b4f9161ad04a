/*
 * Checks small rules that the core helpers keep, running under Robolectric with CoreTestApp as the
 * application, so the helpers' static setup is in place. Each test calls the helpers directly and
 * asserts on what they answer, without driving any screen. The rules cover typed settings and
 * their defaults, what a release build reports after stored settings are reread, uid matching, URL
 * parsing, EventBus registration, log lines and finding an activity. The release-build test calls
 * CoreTestApp.restart first, so the checks after it read settings back from disk.
 */
package com.melnotia.maimai.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.common.app.AppContext;
import com.melnotia.maimai.common.storage.config.ConfigStorage;
import com.melnotia.maimai.common.util.ClipboardUtils;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.log.LogItem;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.utils.PreferenceUtils;
import com.melnotia.maimai.utils.UrlUtils;

import io.agora.openacall.KitoAudioEngine;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * The rules the core jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class CoreRulesTest {

    @Test
    public void configStorageKeepsTypesPerGroupAndAnswersTheDefault() {
        // The values are stored as Long and Integer. Later reads go through assertEquals(Object,
        // Object), so the type must come back unchanged: an Integer 966 read back as a Long would
        // not equal 966.
        ConfigStorage.put("userinfo", "uid", 5L);
        ConfigStorage.put("userinfo", "countryCode", 966);
        ConfigStorage.put("hideRemind", true);
        assertEquals(5L, ConfigStorage.get("userinfo", "uid", 0L));
        assertEquals(966, ConfigStorage.get("userinfo", "countryCode", 0));
        assertEquals(true, ConfigStorage.get("AppConfig", "hideRemind", false));
        // A key is scoped to its group: "uid" was stored under "userinfo", so "WeekRankSwitch" has
        // no value and answers the default 0L.
        assertEquals("other group", 0L, ConfigStorage.get("WeekRankSwitch", "uid", 0L));
        // Putting null clears the stored 5L, so the next read answers whatever default the caller
        // passes, here -1L.
        ConfigStorage.put("userinfo", "uid", null);
        assertEquals(-1L, ConfigStorage.get("userinfo", "uid", -1L));
    }

    @Test
    public void preferenceUtilsAnswersTheDefaultUntilSet() {
        Context app = RuntimeEnvironment.getApplication();
        // Until "receive_push" is written, the read answers the given default, true. After the
        // write of false, that same default no longer wins.
        assertEquals(Boolean.TRUE, PreferenceUtils.get(app, "receive_push", true));
        PreferenceUtils.put(app, "receive_push", false);
        assertEquals(Boolean.FALSE, PreferenceUtils.get(app, "receive_push", true));
        assertEquals(100, PreferenceUtils.getInt(app, "current_volume", 100));
    }

    @Test
    public void aReleaseBuildIsNeverInDebugModeAndSkipsNoCheck() throws Exception {
        // Pending writes reach the disk and cached preferences are dropped before any check, so
        // each answer below comes from what is stored rather than from memory.
        CoreTestApp.restart();
        // Turning the debug switch on still leaves every check false, because the switch counts
        // only in a debug build.
        AppState.debugMode.set(true);
        assertFalse(ClipboardUtils.isDebugBuild());
        assertFalse("the debug switch needs a debug build", ClipboardUtils.isDebuggable());
        assertFalse(ClipboardUtils.isTestEnvironment());
        assertFalse(ClipboardUtils.shouldSkipEmulatorCheck());
        assertFalse(ClipboardUtils.isVerifyDisabled());
    }

    @Test
    public void audioEngineUidsMatchTheAccountUid() {
        KitoAudioEngine engine = KitoAudioEngine.Companion.getInstance();
        assertTrue(engine.equalsUid(10001L, "10001"));
        // 4_294_967_296 is 2^32, so big is 2^32 + 7. uidToInt keeps the low 32 bits and gives 7,
        // which is why equalsUid(big, "7") matches.
        long big = 4_294_967_296L + 7;
        assertEquals(7, engine.uidToInt(big));
        assertTrue("the engine's 32-bit uid", engine.equalsUid(big, "7"));
        assertFalse(engine.equalsUid(10001L, "10002"));
        // An empty uid string never equals a real uid.
        assertFalse(engine.equalsUid(10001L, ""));
    }

    @Test
    public void urlParamsAreDecodedAndSorted() {
        // %3A%2F%2F decodes to "://" and %2F to "/", so the url value comes back as a plain
        // address.
        Map<String, String> p = UrlUtils.parseParams("url=https%3A%2F%2Fh5.example%2Froom%2F42&b=1");
        assertEquals("https://h5.example/room/42", p.get("url"));
        // "url" comes first in the query, yet "b" is the first key, so the map iterates in sorted
        // key order ("b" before "url").
        assertEquals("b", p.keySet().iterator().next());
        assertEquals("h5.example", UrlUtils.getDomain("https://h5.example/room/42"));
        // A null URL answers an empty domain, not an exception.
        assertEquals("", UrlUtils.getDomain(null));
    }

    public static class Receiver {
        String got;

        @Subscribe
        public void on(String msg) {
            got = msg;
        }
    }

    @Test
    public void eventBusHelperDeliversToBoundReceiversOnly() {
        // EventBus itself throws when registering an object that has no @Subscribe method, so this
        // line checks that the helper accepts such an object quietly.
        EventBusHelper.registerMessageReceiver(new Object() { });
        Receiver r = new Receiver();
        EventBusHelper.registerMessageReceiver(r);
        // A second registration of the same receiver must not throw either, though EventBus
        // rejects double registration.
        EventBusHelper.registerMessageReceiver(r);
        EventBusHelper.postMessage("hello");
        // The message is checked straight after posting, so delivery happens on the posting
        // thread.
        assertEquals("hello", r.got);
        EventBusHelper.unregisterMessageReceiver(r);
        EventBusHelper.postMessage("again");
        // After unregistering, "again" never arrives and got keeps "hello".
        assertEquals("hello", r.got);
    }

    @Test
    public void trackIdsStepByTwoAndLogLinesCarryTheirFields() {
        LogManager.getInstance().init(RuntimeEnvironment.getApplication());
        long first = LogManager.getInstance().addAndGetTrackId();
        // Each call raises the track id by 2: if the first call gives n, the next gives n + 2.
        assertEquals(first + 2, LogManager.getInstance().addAndGetTrackId());
        LogItem item = LogItem.create("he", 9, "/x", 500, 3);
        // The text ends with the five fields joined by '|' in argument order. Anything before the
        // first '|' is left unchecked.
        assertTrue(item.text, item.text.endsWith("|he|9|/x|500|3"));
    }

    @Test
    public void appContextFindsTheActivityBehindAWrapper() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two wrappers deep, getActivity still reaches the activity by unwrapping base contexts.
        assertSame(activity, AppContext.getActivity(new ContextWrapper(new ContextWrapper(activity))));
        // The Application is neither an Activity nor a wrapper around one, so the lookup answers
        // null.
        assertNull(AppContext.getActivity(RuntimeEnvironment.getApplication()));
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getContext());
    }
}

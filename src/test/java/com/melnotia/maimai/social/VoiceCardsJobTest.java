/*
 * Checks the voice cards tab for a user allowed to publish. Another user uploads a voice so there
 * is a card to show, and the backend account is marked canPublishVoice before sign-in.
 * TabVoiceFragment is then hosted in a bare FragmentActivity. Once the singer's card and the
 * record button are shown, tapping the button must start TabVoiceRecordActivity.
 */
package com.melnotia.maimai.social;

import static com.melnotia.maimai.social.Steps.waitFor;
import static com.melnotia.maimai.social.Steps.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.LoginEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.main.home2.voice.list.TabVoiceFragment;
import com.melnotia.maimai.module.main.home2.voice.record.TabVoiceRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job (voice cards): the cards show others' voices, and a user who may publish voice cards records
 * one from the card's record button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class VoiceCardsJobTest {

    @Test
    public void aPublisherOpensTheRecorderFromACard() throws Exception {
        State.User singer = Backend.shared().state.createUser("Singer Sam");
        // Uploading a voice puts Singer Sam among the cards.
        Steps.post(singer, "/wallet/host/uploadVoice", "{\"voiceUrl\":\"/voice/3.aac\",\"voiceDuration\":6}");
        State.User me = Backend.shared().state.createUser("Me");
        // Set on the backend account before signedIn runs.
        Backend.shared().state.feature(LoginEndpoints.LoginState.class).account(me.uid).canPublishVoice = true;
        com.melnotia.maimai.account.Steps.signedIn(me);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup so the fragment's views inflate with the app's style.
        controller.get().setTheme(R.style.AppTheme);
        FragmentActivity host = controller.setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TabVoiceFragment(), "voice").commitNow();
        View root = host.getWindow().getDecorView();
        // Waits for both the singer's card and the record button to be shown.
        waitFor(() -> withText(root, "Singer Sam") != null && root.findViewById(R.id.btn_voice_record).isShown());

        root.findViewById(R.id.btn_voice_record).performClick();
        // Robolectric records the start instead of opening the screen, so the intent is read here.
        Intent record = shadowOf(host).getNextStartedActivity();
        assertEquals(TabVoiceRecordActivity.class.getName(), record.getComponent().getClassName());
    }
}

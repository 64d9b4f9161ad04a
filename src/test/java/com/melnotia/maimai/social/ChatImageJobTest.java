/*
 * Covers sending an image in a private chat. Each test creates two users, opens a conversation
 * with Steps.openConversation, logs in as the sender and opens the ChatFragment, then calls
 * pickPhoto. pickPhoto taps the photo button and captures the picker intent the screen started. It
 * writes a 64 by 64 PNG to the cache directory and returns that file's Uri as the picker's result.
 * The first test polls until some path stored in ObjectStorageEndpoints.Objects appears in an IMG
 * message the friend can fetch. The second test checks that text typed before picking the picture
 * is still in the input once the image row has its mid.
 */
package com.melnotia.maimai.social;

import static com.melnotia.maimai.social.Steps.idle;
import static com.melnotia.maimai.social.Steps.loggedInAs;
import static com.melnotia.maimai.social.Steps.waitFor;
import static com.melnotia.maimai.social.Steps.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.backend.endpoints.ObjectStorageEndpoints;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.oversea.ui.chat.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import tv.master.module.im.R;

/**
 * Private chat, an image: a picture picked in the chat is uploaded through the OSS
 * stand-in and sent to the other user as an image message with the stored file's address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class ChatImageJobTest {

    @Test
    public void aPickedPictureIsUploadedAndSent() throws Exception {
        State.User me = Backend.shared().state.createUser("Me");
        State.User friend = Backend.shared().state.createUser("Friend");
        String gid = Steps.openConversation(me, friend);
        loggedInAs(me);
        ChatFragment chat = Steps.openChat(me, friend, gid);

        pickPhoto(chat, "sent.png");

        Map<String, byte[]> stored = Backend.shared().state.feature(ObjectStorageEndpoints.Objects.class).byPath;
        // Any stored path counts because the test cannot know the key the upload chooses. The
        // friend's messages are fetched again on every poll, so a message that arrives late is
        // still seen.
        waitFor(() -> stored.keySet().stream().anyMatch(path -> {
            String messages = Steps.get(friend, "/chat/message?gid=" + gid);
            return messages.contains("\"IMG\"") && messages.contains(path);
        }));
    }

    @Test
    public void aPhotoSentWhileTypingKeepsTheDraft() throws Exception {
        State.User me = Backend.shared().state.createUser("Me");
        State.User friend = Backend.shared().state.createUser("Friend");
        String gid = Steps.openConversation(me, friend);
        loggedInAs(me);
        ChatFragment chat = Steps.openChat(me, friend, gid);
        chat.inputView.getEditText().setText("half a thought");

        pickPhoto(chat, "draft.png");

        // the server's reply for the image has been handled once the row holds its mid
        waitFor(() -> Steps.get(friend, "/chat/message?gid=" + gid).contains("\"IMG\"")
                && chat.messageAdapter.getData().stream().anyMatch(m -> m.isImage() && m.getMid() != 0));
        // The draft is checked only after the reply has been handled, so the test fails if the
        // draft is cleared either when the image is sent or when the reply arrives.
        assertEquals("half a thought", chat.inputView.getText().toString());
    }

    /** A picture picked through the chat's photo button and the system picker. */
    private static void pickPhoto(ChatFragment chat, String name) throws Exception {
        Activity screen = chat.getActivity();
        withText(chat.inputView, screen.getString(R.string.select_photo)).performClick();
        // The picker start is read only after this step, because getNextStartedActivityForResult
        // returns null when no activity has been started for a result.
        idle();
        // Reading the entry also removes it from Robolectric's queue, so a second call would not
        // return this intent.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real encoded PNG is written so the file can be decoded as an image. The quality
            // value of 100 is ignored for a lossless format such as PNG.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered to the screen as if the picker had returned RESULT_OK with the
        // file's Uri as its data.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }
}

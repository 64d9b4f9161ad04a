/*
 * Runs the FAQ flow as a logged-in user with no other users involved. The FAQ screen loads its
 * questions from the backend, a category opens FAQChatActivity, and a question is sent from its
 * input panel. The answer is checked by building a second FAQChatActivity from the same intent,
 * which loads the conversation's history.
 */
package com.melnotia.maimai.social;

import static com.melnotia.maimai.social.Steps.loggedInAs;
import static com.melnotia.maimai.social.Steps.waitFor;
import static com.melnotia.maimai.social.Steps.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.backend.Backend;
import com.melnotia.backend.State;
import com.melnotia.home.HomeTestApp;
import com.melnotia.maimai.module.faq.FAQActivity;
import com.melnotia.maimai.module.faq.FAQChatActivity;
import com.melnotia.maimai.oversea.view.ChatInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * FAQ: the FAQ screen lists the questions of a category and opens the customer-service
 * chat, where a question is sent and the service's answer shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApp.class)
public class FaqJobTest {

    @Test
    public void categoriesShowAndAQuestionToCustomerServiceIsAnswered() {
        State.User me = Backend.shared().state.createUser("Me");
        loggedInAs(me);

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // The question list comes from the backend, so the test waits for one of its questions.
        waitFor(() -> withText(faq.getWindow().getDecorView(), "How do I change my nickname?") != null);
        // cat6 opens the customer-service chat; the started intent is only recorded, so it is
        // checked here and built below.
        faq.findViewById(R.id.cat6).performClick();
        Intent next = shadowOf(faq).getNextStartedActivity();
        assertEquals(FAQChatActivity.class.getName(), next.getComponent().getClassName());

        FAQChatActivity chat = Robolectric.buildActivity(FAQChatActivity.class, next).setup().get();
        ChatInputView input = chat.findViewById(R.id.input_panel);
        input.getEditText().setText("Where is my gift?");
        withText(input, chat.getString(R.string.chatroom_send)).performClick();
        View root = chat.getWindow().getDecorView();
        // Waits for the question to show in the chat and for the input to be cleared after
        // sending.
        waitFor(() -> withText(root, "Where is my gift?") != null && input.getText().length() == 0);

        // the answer is in the chat's history when it is opened again
        FAQChatActivity again = Robolectric.buildActivity(FAQChatActivity.class, next).setup().get();
        // The answer quotes the question text exactly.
        waitFor(() -> withText(again.getWindow().getDecorView(),
                "Thanks, we received: \"Where is my gift?\". Customer service will answer here.") != null);
    }
}

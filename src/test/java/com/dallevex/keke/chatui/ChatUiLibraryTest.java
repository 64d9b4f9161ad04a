/*
 * Runs the chat UI library under Robolectric, which supplies a real Activity for views and
 * resources. One test turns message text into spans and back. Another drives the emotion panel's
 * click listener against an EditText, and a third lays out a RecyclerView so ChatAdapter binds a
 * system message row. The last reads a drawable resource with GifDecoder.
 */
package com.dallevex.keke.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.dallevex.keke.chatui.adapter.ChatAdapter;
import com.dallevex.keke.chatui.adapter.EmotionGridAdapter;
import com.dallevex.keke.chatui.adapter.holder.ChatSystemViewHolder;
import com.dallevex.keke.chatui.enity.ChatSystemInfo;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.dallevex.keke.chatui.parser.ChatTextFormatter;
import com.dallevex.keke.chatui.parser.EmojiSpan;
import com.dallevex.keke.chatui.util.EmotionInputHandler;
import com.dallevex.keke.chatui.util.GifDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import tv.master.module.im.R;

/**
 * The chat UI library: emotion codes become images, the emotion panel edits whole codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatUiLibraryTest {

    @Test
    public void knownEmotionCodesBecomeImagesAndUnknownOnesStayText() {
        // Only ":smile:" is expected to match a known emotion here; ":foo:" has the same shape but
        // must stay plain text.
        Spanned text = ChatTextFormatter.formatLarge(":smile: hi :foo:");
        EmojiSpan[] spans = text.getSpans(0, text.length(), EmojiSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        // The single span covers the whole code, from its first colon to its last, and nothing
        // beyond it.
        assertEquals(":smile:".length(), text.getSpanEnd(spans[0]));
        // Turning the spanned text back into plain text must give the input unchanged, with the
        // code text kept under its image.
        assertEquals(":smile: hi :foo:", ChatTextFormatter.toPlainText(text));
    }

    @Test
    public void emotionPanelInsertsAtCursorAndDeletesWholeCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        EmotionInputHandler handler = new EmotionInputHandler();
        handler.bindEditText(edit);
        GridView page = new GridView(activity);
        // The page holds two emotions, so positions 0 and 1 insert and position 2, the cell after
        // them, deletes.
        page.setAdapter(new EmotionGridAdapter(activity, Arrays.asList("smile", "heart"), 40));
        edit.setText("a");
        // The cursor goes after "a", so an insertion is expected at the end.
        edit.setSelection(1);

        // Position 1 is "heart", which goes in wrapped in colons at the cursor.
        handler.getItemClickListener().onItemClick(page, null, 1, 1);
        assertEquals("a:heart:", edit.getText().toString());
        // The last cell deletes: first the whole code, then one character.
        handler.getItemClickListener().onItemClick(page, null, 2, 2);
        assertEquals("a", edit.getText().toString());
        // With no code left before the cursor, a delete removes just the single character "a".
        handler.getItemClickListener().onItemClick(page, null, 2, 2);
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void chatAdapterShowsEachMessageWithItsHolder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ChatAdapter adapter = new ChatAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        ChatSystemInfo line = new ChatSystemInfo();
        line.content = "Welcome";
        MessageInfo message = new MessageInfo();
        // The TYPE_SYSTEM type is what should make the adapter choose ChatSystemViewHolder for
        // this row.
        message.setData(MessageInfo.TYPE_SYSTEM, line);
        adapter.addMessage(message);
        // An exact measure and layout make the RecyclerView create and bind its visible rows,
        // without which findViewHolderForAdapterPosition would find no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertTrue(row instanceof ChatSystemViewHolder);
        assertEquals("Welcome", ((TextView) row.itemView.findViewById(R.id.chat_item_content)).getText().toString());
    }

    @Test
    public void gifDecoderTakesAStillImageAsOneFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifDecoder decoder = new GifDecoder();
        // read is expected to return a frame count of 1 for a still image, and getFirstFrame must
        // then give that frame.
        assertEquals(1, decoder.read(activity.getResources().openRawResource(R.drawable.emoji_smile)));
        assertNotNull(decoder.getFirstFrame());
    }
}

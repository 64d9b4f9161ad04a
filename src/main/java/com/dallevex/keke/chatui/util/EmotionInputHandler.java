package com.dallevex.keke.chatui.util;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.dallevex.keke.chatui.adapter.EmotionGridAdapter;
import com.dallevex.keke.chatui.parser.ChatTextFormatter;
import com.dallevex.keke.chatui.parser.DrawableRef;
import com.dallevex.keke.chatui.parser.EmotionRegistry;

import java.util.regex.Matcher;

/**
 * Puts the emotions picked on the emotion pages into the bound EditText. A tap on an emotion
 * inserts its :name: code at the cursor, shown as the image; a tap on the last cell (delete)
 * removes the emotion or the character before the cursor.
 */
public class EmotionInputHandler {

    private EditText editText;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (editText == null || !(parent.getAdapter() instanceof EmotionGridAdapter)) {
                return;
            }
            EmotionGridAdapter adapter = (EmotionGridAdapter) parent.getAdapter();
            if (position == adapter.getCount() - 1) {
                deleteBeforeCursor();
            } else {
                insertEmotion(adapter.getEmotion(position));
            }
        }
    };

    public AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
    }

    public void release() {
        editText = null;
    }

    private void insertEmotion(String name) {
        DrawableRef ref = EmotionRegistry.get(name);
        if (ref == null) {
            return;
        }
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), ChatTextFormatter.formatLarge(ref.code));
    }

    private void deleteBeforeCursor() {
        Editable text = editText.getText();
        int cursor = editText.getSelectionStart();
        if (cursor <= 0) {
            return;
        }
        // An emotion code that ends at the cursor goes as a whole, like the one image it shows.
        int deleteFrom = cursor - 1;
        Matcher matcher = ChatTextFormatter.emojiPattern.matcher(text.subSequence(0, cursor));
        while (matcher.find()) {
            if (matcher.end() == cursor && EmotionRegistry.get(matcher.group(1)) != null) {
                deleteFrom = matcher.start();
            }
        }
        text.delete(deleteFrom, cursor);
    }
}

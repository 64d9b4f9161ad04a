/*
 * Checks that HtmlHelper.fromHtml turns a markup string into a Spanned whose text drops the tags
 * and whose spans carry bold, italic, colour, image and link. The first test passes its own
 * ImageUrlPrefixes lambda, which returns a sized ColorDrawable for sources starting with
 * DRAWABLE_PREFIX. The second relies on HtmlTextView.setHtml and the app's own drawables, and the
 * third passes a tag handler to watch unknown tags. Spans are found with getSpans over the whole
 * text and checked against the text between their start and end.
 */
package com.melnotia.maimai.view.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnotia.maimai.view.HtmlTextView;
import com.melnotia.maimai.view.html.ImageUrlPrefixes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Tags and emoticon pictures in a message become spans shown in a TextView.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlHelperTest {

    @Test
    public void tagsAndEmoticonsBecomeSpansInATextView() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextView view = new TextView(activity);
        ImageUrlPrefixes emoticons = source -> {
            Drawable d = new ColorDrawable(Color.YELLOW);
            d.setBounds(0, 0, 16, 16);
            // Only sources with the drawable prefix get a picture, and all others get null; bounds
            // are set because an ImageSpan draws its drawable at its bounds.
            return source.startsWith(ImageUrlPrefixes.DRAWABLE_PREFIX) ? d : null;
        };

        // The null last argument means no tag handler; every tag here is one that fromHtml turns
        // into a span itself.
        view.setText(HtmlHelper.fromHtml("<b>Ann</b> says <font color=\"#FF0000\">hello</font>"
                + "<img src=\"drawable://smile\"/> <a href=\"https://site.example/room\">join</a>", emoticons, null));

        Spanned text = (Spanned) view.getText();
        // The image becomes the object replacement character U+FFFC, a single character between
        // "hello" and the space.
        assertEquals("Ann says hello\uFFFC join", text.toString());
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("Ann", text.subSequence(text.getSpanStart(bold[0]), text.getSpanEnd(bold[0])).toString());
        ForegroundColorSpan[] colour = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // The colour #FF0000 parses to Color.RED and covers only "hello".
        assertEquals(Color.RED, colour[0].getForegroundColor());
        assertEquals("hello", text.subSequence(text.getSpanStart(colour[0]), text.getSpanEnd(colour[0])).toString());
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals("drawable://smile", images[0].getSource());
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://site.example/room", links[0].getURL());
    }

    @Test
    public void htmlTextViewShowsTheAppsEmoticonPictures() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HtmlTextView view = new HtmlTextView(activity);

        view.setHtml("<i>Bob</i> smiles <img src=\"drawable://ic_mine_avatar\"/>");

        Spanned text = (Spanned) view.getText();
        assertEquals("Bob smiles \uFFFC", text.toString());
        // Offsets 0 to 3 cover "Bob", so the style span found there is the italic one.
        assertEquals(Typeface.ITALIC, text.getSpans(0, 3, StyleSpan.class)[0].getStyle());
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals("the picture comes from the app's drawables", 1, images.length);
        // A positive bounds width shows that HtmlTextView gave the drawable a size before wrapping
        // it in a span.
        assertTrue(images[0].getDrawable().getBounds().width() > 0);
    }

    @Test
    public void unknownTagsGoToTheTagHandler() {
        StringBuilder seen = new StringBuilder();
        // The handler records each call as + for opening or - for closing, followed by the tag
        // name.
        Spanned text = HtmlHelper.fromHtml("a<gift>rose</gift>b", null,
                (opening, tag, output, xmlReader) -> seen.append(opening ? "+" : "-").append(tag));

        // "arroseb".replace("rr", "r") gives "aroseb": the text inside the tag stays in place and
        // the tags themselves add no characters.
        assertEquals("arroseb".replace("rr", "r"), text.toString());
        // One opening call and then one closing call reach the handler; the message shows what was
        // recorded if this fails.
        assertTrue(seen.toString(), seen.toString().equals("+gift-gift"));
    }
}
